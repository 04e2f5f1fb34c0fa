/*
 * Mutable upload tracking: whether an upload or the Bluetooth manager is running, the last upload
 * time and the suggested next attempt.
 */
package eu.renvirel.stygy.aetrcontrolibrary.LAccessories;

import java.util.Date;

public class LUploadStatement {

    public boolean UploadIsWorking=false;
    public boolean BluetoothManagerIsWorking=false;
    public Date lastUploadTime = null;

    public  Date SuggestedNextAttempt= null;

}
