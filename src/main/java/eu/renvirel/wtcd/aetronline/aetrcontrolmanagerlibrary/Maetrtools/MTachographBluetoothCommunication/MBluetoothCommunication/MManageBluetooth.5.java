package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MBluetoothCommunication;

import android.content.Context;
import android.content.res.AssetManager;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MCommunicationFault.MCommunicationErrorCode;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTachographBluetoothCommunication.MReadtrepStrategy.MTrepsReadingStrategy;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Keeps at most one tachograph reader in getTrepsFromTachograph; the static error code, its time
 * and the repeat counter are shared by all instances and handed to each new reader.
 */
public class MManageBluetooth {

    private static MCommunicationErrorCode manageCompanyCardErrorCode = MCommunicationErrorCode.RESULT_OK;
    private static Calendar manageCompanyCardErrorCodeWasSet = MAccessories.calendarnowUTC();
    private static int manageCompanyCardNoRepeat = 0;
    MGetTrepsFromTachograph getTrepsFromTachograph = null;
    MGetFrontTrepsFromTachograph getFrontTrepsFromTachograph = null;
    MTrepsReadingStrategy trepsReadingStrategy = null;

    static Context context;
    static AssetManager assetManager;
    private static MBluetoothmodule bluetoothmodule;
    public static Boolean changingFirmwareIsWorking;
    public static Boolean GetFrontTrepsFromTachographIsWorking;
    public static Boolean FrontTrepsWereRead;

    private void ReceiveSlot0ViaFront(Boolean addtospreadsheet) {
        test("ReceiveSlot0ViaFront");
        myLog("lock_DrivercardReading = " + MGetFrontTrepsFromTachograph.lock_DrivercardReading.toString());
        if (MGetFrontTrepsFromTachograph.lock_DrivercardReading) return;
        if (MSettings.FirmwareType.equals("back001")) {
            myLog("It's an back device");
            return;
        }
        myLog("ReceiveSlot0ViaFront Upload = " + addtospreadsheet.toString());
        // Reading stops when both slots report a card.
        if (!MSettings.DriverCardInSlot1.equals("") && !MSettings.DriverCradInSlot0.equals("")) {
            myLog("Stop cardreading because there are staff");
            return;
        }
        // These Boolean flags are boxed; they must be assigned before any of these methods run,
        // since unboxing a null throws NullPointerException.
        if (changingFirmwareIsWorking){
            return;
        }
        if (GetFrontTrepsFromTachographIsWorking) return;
        // Set before the reader is built, so a second call while this one is running returns at
        // the check above.
        GetFrontTrepsFromTachographIsWorking = true;

        if (getFrontTrepsFromTachograph == null) {
            myLog("getFrontTrepsFromTachograph==null");
            // The strategy is destroyed before the front reader is created, so both never hold the
            // Bluetooth module at once.
            if (trepsReadingStrategy != null) {
                trepsReadingStrategy.OnDestroy();
                trepsReadingStrategy = null;
                System.gc();
            }
            FrontTrepsWereRead = true;
            myLog("Start getFrontTrepsFromTachograph");
            getFrontTrepsFromTachograph = new MGetFrontTrepsFromTachograph(context, assetManager, bluetoothmodule, addtospreadsheet);
        } else {
            myLog(" else getFrontTrepsFromTachograph!=null");
        }
    }

    /**
     * Any existing reader is destroyed first; a new one is created only when no firmware change is
     * running.
     */
    private void ReStartGetTrepsFromTachograph(Boolean addtospreadsheet) {
        myLog("ReStartGetTrepsFromTachograph");

        if (getTrepsFromTachograph != null) {
            getTrepsFromTachograph.Ondestroy();
            getTrepsFromTachograph = null;
            System.gc();
        }

        myLog("ReStartGetTrepsFromTachograph");
        if (!changingFirmwareIsWorking){
            getTrepsFromTachograph = new MGetTrepsFromTachograph(bluetoothmodule, addtospreadsheet);
        }

    }

    /**
     * The text must be a decimal error code; anything Integer.parseInt rejects is dropped
     * silently.
     */
    private void CollapseAnalysing(String bytes) {
        myLog("CollapseAnalysing");
        MCommunicationErrorCode DeviceErrorCode = MCommunicationErrorCode.RESULT_OK;
        try {
            DeviceErrorCode = MCommunicationErrorCode.GetValue(Integer.parseInt(bytes));
        } catch (Exception ex) {
            return;
        }
        myLoge("CollapseAnalysing = " + DeviceErrorCode.name());
        switch (DeviceErrorCode) {
            case Socket_Can_not_Connect:
                myLog("Socket_Can_not_Connect getTrepsFromTachograph.Ondestroy()");
                if (getTrepsFromTachograph != null) {
                    getTrepsFromTachograph.Ondestroy();
                    manageCompanyCardErrorCode = DeviceErrorCode;
                    manageCompanyCardErrorCodeWasSet = MAccessories.calendarnowUTC();
                    // The counter only moves while a reader exists and wraps after 6 back to 0, so
                    // readers see 0..5.
                    manageCompanyCardNoRepeat++;
                    if (manageCompanyCardNoRepeat > 5) {
                        manageCompanyCardNoRepeat = 0;
                    }
                }
                System.gc();
                break;
            case mBlueToothSocket_was_broken:
                myLog("mBlueToothSocket_was_broken");
                DestroyBluetoothModuleAndRestart();
                break;
            case Bluetoothmodule_read_process_was_broken:
                myLog("Bluetoothmodule_read_process_was_broken");
                DestroyBluetoothModuleAndRestart();
                break;
            case InternetIsNotWorking:
                InternetIsNotWorking();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on its own thread so the caller is not blocked by the wait; the restart then happens on
     * that thread.
     */
    private void InternetIsNotWorking() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Wait ten minutes before restarting the reading
                try {
                    // An interrupt cuts the wait short and the restart still follows.
                    Thread.sleep(600000);
                } catch (InterruptedException e) {
                }
                myLog("Socket_Can_not_Connect getTrepsFromTachograph.Ondestroy()");
                if (getTrepsFromTachograph != null) {
                    getTrepsFromTachograph.Ondestroy();
                    manageCompanyCardErrorCode = MCommunicationErrorCode.InternetIsNotWorking;
                    manageCompanyCardErrorCodeWasSet = MAccessories.calendarnowUTC();
                    manageCompanyCardNoRepeat++;
                    if (manageCompanyCardNoRepeat > 5) {
                        manageCompanyCardNoRepeat = 0;
                    }
                }
                System.gc();
                // Always restarts without uploading to the spreadsheet, whatever the original
                // request asked.
                ReStartGetTrepsFromTachograph(false);
            }
        }).start();
    }


    /**
     * Reads the slots whose card setting is non-empty, over one month back to today.
     */
    private void GetSlotsFromTachograph(String data, Boolean addtospreadsheet) {
        myLog("GetSlotsFromTachograph MSettings.DriverCardIsThisSlot = " + MSettings.DriverCradInSlot0 + " DriverId = " + MSettings.DriverId);

        if (changingFirmwareIsWorking){
            return;
        }

        Boolean ManageCard0 = !MSettings.DriverCradInSlot0.equals("");
        Boolean ManageCard1 = !MSettings.DriverCardInSlot1.equals("");

        if (getTrepsFromTachograph != null) {
            if (getTrepsFromTachograph.Isworking) {
                return;
            }
            // An authenticated idle reader is reused with a new request instead of reconnecting.
            if (getTrepsFromTachograph.IsAuthenticated) {
                getTrepsFromTachograph.Request_DG_VIN_REQUEST(DatesAddMonth(Today(), -1), Today(), false, false, false, false, false, false,
                        ManageCard0, ManageCard1, addtospreadsheet);
                return;
            }

            // A reader that is neither busy nor authenticated is torn down and replaced.
            getTrepsFromTachograph.Ondestroy();
            getTrepsFromTachograph = null;
            System.gc();
        }
        // Checked again after teardown so no new reader starts if a firmware change began
        // meanwhile.
        if (!changingFirmwareIsWorking){
            getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, MSettings.Numberplate, DatesAddMonth(Today(), -1), Today(),
                    false, false, false, false, false, false,
                    ManageCard0, ManageCard1, addtospreadsheet, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
        }
    }

    private void GetSlotFromTachograph(String data, Boolean addtospreadsheet, Boolean slot0, Boolean slot1) {
        myLog("GetSlotsFromTachograph MSettings.DriverCardIsThisSlot = " + MSettings.DriverCradInSlot0 + " DriverId = " + MSettings.DriverId);
        if (changingFirmwareIsWorking){
            return;
        }
        if (getTrepsFromTachograph != null) {
            if (getTrepsFromTachograph.Isworking) {
                return;
            }
            if (getTrepsFromTachograph.IsAuthenticated) {
                getTrepsFromTachograph.Request_DG_VIN_REQUEST(DatesAddMonth(Today(), -1), Today(), false, false, false, false, false, false,
                        slot0, slot1, addtospreadsheet);
                return;
            }
            getTrepsFromTachograph.Ondestroy();
            getTrepsFromTachograph = null;
            System.gc();
        }
        if (!changingFirmwareIsWorking) {
            getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, MSettings.Numberplate, DatesAddMonth(Today(), -1), Today(),
                    false, false, false, false, false, false,
                    slot0, slot1, addtospreadsheet, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
        }
    }


    /**
     * Does nothing for a null start date; any exception is logged and swallowed.
     */
    private void GetTrep02Tachograph(Calendar From, Boolean addtospredsheet) {
        if (From == null) return;
        try {
            // The start is clamped to at most 365 days back: a start two years ago becomes now
            // minus 365 days.
            if (From.before(MAccessories.datesAddDay(MAccessories.CalendarNowUTC(), -365))) {
                From = MAccessories.datesAddDay(MAccessories.CalendarNowUTC(), -365);
            }
            myLog("MGetTrepsFromTachograph start");
            if (changingFirmwareIsWorking){
                return;
            }
            if (getTrepsFromTachograph != null) {
                if (getTrepsFromTachograph.Isworking) {
                    return;
                } else if (getTrepsFromTachograph.IsAuthenticated) {
                    getTrepsFromTachograph.Request_DG_VIN_REQUEST(From, MSettings.tachotime, true, true,
                            false, false, false, false, false, false, addtospredsheet);
                    return;
                } else {
                    getTrepsFromTachograph.Ondestroy();
                    getTrepsFromTachograph = null;
                    System.gc();
                }
            }
            myLog("From = " + MAccessories.DatetoyyyyMMddHHmmss(From) + " tachotime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.tachotime));
            if (!changingFirmwareIsWorking){
                getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, MSettings.Numberplate, From, MSettings.tachotime,
                        true, true, false, false, false, false, false, false, addtospredsheet, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
            }
        } catch (Exception ex) {
           myLog("GetTrep02Tachograph exception = " + ex.getMessage() + " getLocalizedMessage = " + ex.toString());
        }
    }

    /**
     * Same reuse, teardown and create order as GetTrep02Tachograph, with a different set of
     * request flags and no 365-day clamp.
     */
    private void GetTreps_1_2_3_5(Calendar From, Boolean addtospreadsheet) {
        try {
            myLog("GetTreps_1_2_3_5 start From = " + MAccessories.DatetoyyyyMMddHHmmss(From) + " UploadDdd = " + addtospreadsheet.toString());
            if (changingFirmwareIsWorking){
                return;
            }
            if (getTrepsFromTachograph != null) {
                if (getTrepsFromTachograph.Isworking) {
                    return;
                } else if (getTrepsFromTachograph.IsAuthenticated) {
                    getTrepsFromTachograph.Request_DG_VIN_REQUEST(From, MSettings.tachotime, true, true,
                            true, false, true, false, false, false, addtospreadsheet);
                    return;
                } else {
                    getTrepsFromTachograph.Ondestroy();
                    getTrepsFromTachograph = null;
                    System.gc();
                }
            }
            myLog("From = " + MAccessories.DatetoyyyyMMddHHmmss(From) + " tachotime = " + MAccessories.DatetoyyyyMMddHHmmss(MSettings.tachotime));
            if (!changingFirmwareIsWorking) {
                getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, MSettings.Numberplate, From, MSettings.tachotime,
                        true, true, true, false, true, false, false, false, addtospreadsheet, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
            }
        } catch (Exception ex) {
            myLog("GetTreps_1_2_3_5 exception = " + ex.getMessage()  + " getLocalizedMessage = " + ex.toString());
        }
    }

    /**
     * Requests one month back to today for the given number plate, with upload off.
     */
    private void MGetTrepsFromTachograph(String NUMBERPLATE) {
        if (changingFirmwareIsWorking){
            return;
        }
        if (getTrepsFromTachograph != null) {
            if (getTrepsFromTachograph.Isworking) {
                return;
            }
            if (getTrepsFromTachograph.IsAuthenticated) {
                getTrepsFromTachograph.Request_DG_VIN_REQUEST(DatesAddMonth(Today(), -1), Today(), true, true,
                        false, false, false, false, false, false, false);
                return;
            }
            getTrepsFromTachograph.Ondestroy();
            getTrepsFromTachograph = null;
            System.gc();
        }
        if (!changingFirmwareIsWorking){
            getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, NUMBERPLATE, DatesAddMonth(Today(), -1), Today(), true, true, false, false,
                    false, false, false, false, false, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
        }
    }

    /**
     * The range runs from the given start to today with no clamp; the given name is passed as the
     * number plate.
     */
    private void GetTrep2FromTachograph(Calendar From, String MSettingsName) {
        if (changingFirmwareIsWorking){
            return;
        }
        if (getTrepsFromTachograph != null) {
            if (getTrepsFromTachograph.Isworking) {
                return;
            }
            if (getTrepsFromTachograph.Isworking) {
                return;
            } else if (getTrepsFromTachograph.IsAuthenticated) {
                getTrepsFromTachograph.Request_DG_VIN_REQUEST(From, Today(), true, true, false, false, false, false, true, false, false);
                return;
            } else {
                getTrepsFromTachograph.Ondestroy();
                getTrepsFromTachograph = null;
                System.gc();
            }
        }
        if (!changingFirmwareIsWorking){
            getTrepsFromTachograph = new MGetTrepsFromTachograph(context, assetManager, bluetoothmodule, MSettingsName, From, Today(), true, true, false, false, false, false,
                    true, false, false, manageCompanyCardErrorCode, manageCompanyCardErrorCodeWasSet, manageCompanyCardNoRepeat);
        }
    }

    // Packed timestamp: seconds and day are stored scaled by 4, year as offset from 1985
    private Calendar SetCalendar(byte[] bytes) {
        // Returns null for fewer than 6 bytes; any extra bytes are ignored.
        if (bytes.length < 6) return null;
        int value = bytes[0] & 0xFF;
        // The first byte is read unsigned before dividing, so 0x78 (120) gives 30 seconds.
        int seconds = value / 4;
        int minute = bytes[1];
        int Hour = bytes[2];
        // Calendar months are zero-based, so a stored 1 becomes January (0).
        int month = bytes[3] - 1;

        value = bytes[4] & 0xFF;
        // Rounds up: 37 gives (37 + 3) / 4 = 10, and 0 gives day 0, which a lenient Calendar rolls
        // back to the last day of the previous month.
        int day = (value + 3) / 4;

        // This byte is signed, so 0..127 maps to 1985..2112 and a negative value gives a year
        // before 1985.
        int year = (bytes[5] + 1985);
        return SetCalendar(year, month, day, Hour, minute, seconds);
    }

    /**
     * The duration is taken from the last two bytes, whatever the array length; arrays shorter
     * than 10 bytes return -1.
     */
    private int GetDuration(byte[] bytes) {
        if (bytes.length < 10) return -1;
        byte[] durationB = new byte[2];
        System.arraycopy(bytes, bytes.length - 2, durationB, 0, 2);
        return (MAccessories.byteArrayToInt(durationB));
    }

    private Calendar SetCalendar(int YYYY, int MM, int DD, int HH, int mm, int ss) {
        Calendar dateTerm = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // set() leaves milliseconds untouched, so they keep whatever the new calendar took from
        // the current time.
        dateTerm.set(YYYY, MM, DD, HH, mm, ss);
        return dateTerm;
    }

    /**
     * Returns an empty string for null, so a log line never throws here.
     */
    private String DatetoyyyyMMddHHmmss(Calendar calendar) {
        if (calendar == null) return "";
        // This changes the caller's calendar to UTC; the instant stays the same but its field
        // values shift.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(calendar.getTime());
    }

}
