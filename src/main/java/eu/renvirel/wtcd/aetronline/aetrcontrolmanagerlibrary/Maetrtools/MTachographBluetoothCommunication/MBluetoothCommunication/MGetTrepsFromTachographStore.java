/*
 * Holds the settings for one download request from the tachograph: a date range, six trep flags,
 * two slot flags, an upload flag and, in the longer constructor, a number plate, asset manager,
 * context and repeat count. Every field except debug is static, so each constructor call
 * overwrites the values that the rest of the library reads, and the most recently built instance
 * decides them. Both constructors clone the given dates into From and To and then fill days with
 * consecutive day values starting at From. Logging goes through a private debug flag that is
 * false, so none of the log lines print.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.util.Calendar;

public class MGetTrepsFromTachographStore {
    /**
     * Clones of the constructor arguments, so later changes to the caller's Calendar objects do
     * not move the stored range.
     */
    static public Calendar From = null;
    public static Calendar To = null;

    /**
     * Filled by the constructor starting at From, one day further per index.
     */
    public static Calendar[] days = null;
    public static Boolean trep1 = false;
    public static Boolean trep2 = false;
    public static Boolean trep3 = false;
    public static Boolean trep4 = false;
    public static Boolean trep5 = false;
    public static Boolean trep6 = false;
    public static Boolean slot0 = false;
    public static Boolean slot1 = false;
    public static Boolean UploadDdd = false;
    public static Boolean AuthenticationHasBeenReady = false;
    public static String NumberPlate= "";
    /**
     * The longer constructor always resets this to zero and does not use its _NoRepeat argument
     * for it.
     */
    public static int NoRepeat= 0;
    /**
     * Receives the _NoRepeat argument of the longer constructor.
     */
    public static int manageCompanyCardNoRepeat= 0;
    public static AssetManager assetManager = null;
    public static Context context = null;

    /**
     * Instance field, unlike the rest, and never set to true here, so every myLog and myLoge call
     * below returns early.
     */
    Boolean debug = false;
 /**
  * Sets only the range, flags and days, and leaves NumberPlate, assetManager, context and the
  * repeat counters at whatever an earlier call stored.
  */
 public MGetTrepsFromTachographStore(Calendar fromDate, Calendar toDate, Boolean withTrep1, Boolean withTrep2, Boolean withTrep3, Boolean withTrep4, Boolean withTrep5, Boolean withTrep6, Boolean withSlot0, Boolean withSlot1, Boolean uploadDdd)
    {
        From = (Calendar) fromDate.clone();
        To = (Calendar) toDate.clone();
        int i;


        // one entry per day of the range, plus a spare day at the end
        days = new Calendar[MAccessories.datesSubtructInDays(toDate, fromDate) + 2];

        trep1 = withTrep1;
        trep2 = withTrep2;
        trep3 = withTrep3;
        trep4 = withTrep4;
        trep5 = withTrep5;
        trep6 = withTrep6;
        slot0 = withSlot0;
        slot1 = withSlot1;
        UploadDdd= uploadDdd;
        myLog("MGetTrepsFromTachographStore.UploadDdd = "+UploadDdd.toString());


        // Starts the walk from a copy of From, so the stored start date is not advanced by the
        // loop.
        Calendar day = (Calendar) From.clone();
        for(i = 0; i < days.length; i++)
        {
            // Each entry is its own clone, so no array slot shares an object with the cursor that
            // datesAddDay moves on. If the day helper returns 2, the array has 4 slots holding
            // From, From+1, From+2 and From+3 days.
            days[i] = (Calendar) day.clone();
            day = MAccessories.datesAddDay(day, 1);

            myLog("index = "+i+" day = "+MAccessories.DatetoyyyyMMddHHmmss(days[i]));
        }

       myLog("From = "+MAccessories.DatetoyyyyMMddHHmmss(fromDate)+" To = "+MAccessories.DatetoyyyyMMddHHmmss(toDate));

    }


    /**
     * Does the same work as the shorter constructor and also stores the number plate, asset
     * manager, context and repeat count in the shared static fields.
     */
    public MGetTrepsFromTachographStore(Calendar fromDate, Calendar toDate, Boolean withTrep1, Boolean withTrep2, Boolean withTrep3, Boolean withTrep4, Boolean withTrep5, Boolean withTrep6, Boolean withSlot0, Boolean withSlot1, Boolean uploadDdd, String _NumberPlate, AssetManager _assetManager, Context _context, int _NoRepeat)
    {
        From = (Calendar) fromDate.clone();
        To = (Calendar) toDate.clone();
        int i;


        // one entry per day of the range, plus a spare day at the end
        days = new Calendar[MAccessories.datesSubtructInDays(toDate, fromDate) + 2];

        trep1 = withTrep1;
        trep2 = withTrep2;
        trep3 = withTrep3;
        trep4 = withTrep4;
        trep5 = withTrep5;
        trep6 = withTrep6;
        slot0 = withSlot0;
        slot1 = withSlot1;
        UploadDdd= uploadDdd;
        myLog("MGetTrepsFromTachographStore.UploadDdd = "+UploadDdd.toString());

        NumberPlate= _NumberPlate;
        NoRepeat= 0;

        assetManager = _assetManager;
        manageCompanyCardNoRepeat = _NoRepeat;
        context = _context;

        Calendar day = (Calendar) From.clone();
        for(i = 0; i < days.length; i++)
        {
            days[i] = (Calendar) day.clone();
            day = MAccessories.datesAddDay(day, 1);

            myLog("index = "+i+" day = "+MAccessories.DatetoyyyyMMddHHmmss(days[i]));
        }

        myLog("From = "+MAccessories.DatetoyyyyMMddHHmmss(fromDate)+" To = "+MAccessories.DatetoyyyyMMddHHmmss(toDate));

    }


    private void myLoge(String txt)
    {
        if(!debug)
        {
            return;
        }
        // Hands the text on under the class name as the log tag.
        myLoge("MGetTrepsFromTachographStore",txt);
    }


    private void myLoge(String lable, String txt)
    {
        Log.e(lable,txt);


    }


    private void myLog(String txt)
    {
        if(!debug)
        {
            return;
        }
        // When debug is on, the text goes both to the Android error log and to the library's own
        // logger.
        myLoge(txt);
        MAccessories.myLog("MGetTrepsFromTachographStore",txt);

    }

    private void myLog(String lable, String txt)
    {
        if(!debug)
        {
            return;
        }
        myLoge(lable,txt);
        MAccessories.myLog(lable,txt);

    }


}
