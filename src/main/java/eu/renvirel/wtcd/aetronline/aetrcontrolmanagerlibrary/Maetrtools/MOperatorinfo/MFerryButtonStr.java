/*
 * Two-byte record: card type marker -124 and a ferry button byte.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MOperatorinfo;

public class MFerryButtonStr {
    byte CardType  = -124;                //  1
    byte FerryButtonPushed = 0;         //  1
}
