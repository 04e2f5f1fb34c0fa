/*
 * Holds one tachograph time reading together with its driver, card state, activity, duration and
 * offset, all in public mutable fields. An instance is built from defaults, from a given Calendar,
 * or from a stored MDynamicEventStr, and clone makes a field-by-field copy.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal;

import eu.renvirel.stygy.commonlibrary.Ctools.CardStatements;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MDynamicEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;

import java.util.Calendar;

//Tachograph time event structure: driver, tachograph time, card statement and driver activity
public class TachographTimeEventStr implements Cloneable {

    public String DriverId;
    public Calendar tachographtime;
    public CardStatements cardStatements;
    public MDriverEvent.DriverEventType driverEventType;
    public int duration;
    public int offsetofrealtime;

    /**
     * DriverId is copied from MSettings at construction, so a later change there does not reach
     * existing instances; every constructor starts duration at -1 and offsetofrealtime at 0.
     */
    public TachographTimeEventStr() {
        this.DriverId = MSettings.DriverId;
        this.tachographtime = null;
        this.cardStatements = CardStatements.noinserted;
        this.driverEventType = MDriverEvent.DriverEventType.Null;
        this.offsetofrealtime = 0;
        this.duration = -1;
    }

    /**
     * Keeps the caller's Calendar reference rather than a copy, so later changes to it by the
     * caller show up here; the MDynamicEventStr constructor copies the time instead.
     */
    public TachographTimeEventStr(Calendar tachographtime) {
        this.DriverId = MSettings.DriverId;
        this.tachographtime = tachographtime;
        this.cardStatements = CardStatements.noinserted;
        this.driverEventType = MDriverEvent.DriverEventType.Null;
        this.offsetofrealtime = 0;
        this.duration = -1;
    }


    /**
     * Clones the source's tachograph_time, so editing this object's time leaves the source
     * untouched; a null tachograph_time or card_statement throws NullPointerException.
     */
    public TachographTimeEventStr(MDynamicEventStr dynamicEventStr) {
        this.DriverId = dynamicEventStr.driver_id;
        this.tachographtime = (Calendar) dynamicEventStr.tachograph_time.clone();
        // Only Inserted maps to onecardinserted, and every other card_statement value becomes
        // noinserted.
        switch (dynamicEventStr.card_statement) {
            case Inserted:
                this.cardStatements = CardStatements.onecardinserted;
                break;
            default:
                this.cardStatements = CardStatements.noinserted;
        }
        this.driverEventType = dynamicEventStr.driver_activity;
        this.offsetofrealtime = 0;
        this.duration = -1;
    }

    @Override
    public Object clone() {
        TachographTimeEventStr obj = null;
        try {
            // Object.clone copies fields shallowly, so the copy shares its Calendar with the
            // original; because the class implements Cloneable this call does not throw, and obj
            // would stay null only if it did.
            obj = (TachographTimeEventStr) super.clone();
        } catch (CloneNotSupportedException e) {

        }

        return obj;
    }
}
