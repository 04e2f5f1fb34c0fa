/*
 * Card record holding a type marker and a button value; the enum has Null at ordinal 0, so Driving
 * is 1 and Rest is 4.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo;

public class MActivityButtonStr {
    byte CardType = -127; // 1
    byte ButtonValue = 0; // 1

    public enum ActivityButtons {
        Null,
        Driving,            //1
        Working,            //2
        Availability,       //3
        Rest;               //4
    }

}
