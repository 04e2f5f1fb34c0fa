/*
 * Selects which data parts a download includes, the activity range and the driver card slots. The
 * no-argument constructor keeps the field defaults; the four-argument one turns every part off and
 * sets only the driver card, slot, upload and lastJsontime fields. The third copies part flags
 * from an existing configuration but takes a new activity range and driver card flag.
 */
package eu.renvirel.stygy.commonlibrary.CGlobals;

import java.util.Calendar;

public class DownloaderConfigurationStr implements  Cloneable {

    public Boolean Overview=true;
    public Boolean Activities=true;
    public Trep02 trep02 = Trep02.automatic; //set activities
    public int setabledays = -1;  // set activities
    public Calendar automaticFrom=null; // automatic set activities
    public Boolean EventsandFaults=true;
    public Boolean DetailedSpeed=false;
    public Boolean TechnicalData=true;
    public Boolean DriverCard=true;
    public Boolean Slot0DriverCard=false;
    public Boolean Slot1DriverCard=false;
    public    Boolean UploadDdd = false;
    public Calendar lastJsontime=null;



    public DownloaderConfigurationStr() {
    }

    @Override
    public    Object clone() {
        try {
            // Shallow copy: the Calendar fields are shared with the original, so changing a copied
            // Calendar in place changes both.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
    public DownloaderConfigurationStr( Boolean Driverslot, int activitiesdays, Boolean upload_ddd, Calendar lastJsonTime) {
        Overview = false;
        Activities = false;
        EventsandFaults = false;
        DetailedSpeed = false;
        TechnicalData = false;
        DriverCard = Driverslot;
        UploadDdd = upload_ddd;
        // 1 sets slot 0 only, 2 slot 1 only, 3 both, any other value neither.
        switch (activitiesdays) {
            case 1: Slot0DriverCard = true; Slot1DriverCard = false; break;
            case 2: Slot0DriverCard = false; Slot1DriverCard = true; break;
            case 3: Slot0DriverCard = true; Slot1DriverCard = true; break;
            default: Slot0DriverCard = false; Slot1DriverCard = false; break;
        }
        lastJsontime = lastJsonTime;
    }
    /**
     * Slot flags, UploadDdd, automaticFrom and lastJsontime are not copied from old and keep their
     * defaults.
     */
    public DownloaderConfigurationStr(DownloaderConfigurationStr old, Trep02 trep02,int setabledays,Boolean slot1){
        this.Overview = old.Overview;
        this.Activities = old.Activities;
        this.trep02 = trep02;
        this.setabledays = setabledays;
        this.EventsandFaults = old.EventsandFaults;
        this.DetailedSpeed = old.DetailedSpeed;
        this.TechnicalData = old.TechnicalData;
        this.DriverCard = slot1;

    }


}
