/*
 * Names each card insertion state: none, one or two cards, company card cases, and NULL.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

public enum MCardStatements {
    noinserted,
    onecardinserted,
    twocardsinserted,
    onecardandcompanycardinserted,
    companycardinserted,
    NULL
}
