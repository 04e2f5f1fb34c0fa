/*
 * Copies the fields of a FineToString that the infringement card list needs into one list item.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.FineToString;

public class infringement_cardStr {

    public String Fine_Text = null;
    public String Type = null;
    public Boolean SpecialCase19 = false;
    public MFineStr fine = null;

    /**
     * A null argument keeps the defaults: null text, type and fine, and SpecialCase19 false.
     */
    public  infringement_cardStr (FineToString fineToString){
        if(fineToString==null){
            return;
        }
        Fine_Text = fineToString.Fine_Text;
        Type = fineToString.Type;
        SpecialCase19 = fineToString.SpecialCase19;
        fine = fineToString.fine;
    }
}
