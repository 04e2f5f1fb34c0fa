package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MManageDDDDataBase;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MissingManualInput;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Shows.ShowFines;
import java.util.Calendar;

public class Step_by_step_introduce extends AppCompatActivity {
    String group;
    public static Handler handler_step_by_step_introduce;
    public static Handler handler_step_by_step_card_reading;
    public static Handler handler_step_by_step_demo_uploading_data;
    Boolean debug;

    Context context;

    private void Show_fines() {
        try {
            myLog("ShowFinesLock");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MManageDDDDataBase database = MiniGlobalDatas.database;
                    Boolean show = true;
                    Boolean removchars = false;
                    if(database != null) {
                        myLog("database.Get_Json_response(true");
                        Calendar[] lastJsontachographTime = new Calendar[1];
                        // Runs on the worker thread started above, so the database read never
                        // blocks the UI thread; results reach the screen only through handler
                        // messages.
                        MSettings.LastJsontachographTime = MiniGlobalDatas.database.Get_Json_response(lastJsontachographTime, show);
                        // The value kept is the time written into the one-element array, so the
                        // return value of Get_Json_response is always replaced here.
                        MSettings.LastJsontachographTime = lastJsontachographTime[0];
                    }
                    if(MSettings.LastJsontachographTime == null) {
                        // Without a tachograph time there is nothing to evaluate; the handler gets
                        // Show_fines with obj = true instead of the fines screen opening.
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Show_fines, show);
                        return;
                    }
                    // data older than 28 days: ask for a new card reading
                    if(CAccessories.CalendarNowUTCAddDays(-28).after(MSettings.LastJsontachographTime)){
                        myLog("after LastJsontachographTime");
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Show_fines, show);
                        return;
                    }
                    try {
                        MToolJson.Decoder(MGlobalDriverData.JsonResponse, removchars);
                        myLog("after Decoder");
                        DDDDatabaseFileStr last_ddd_of_aday = MiniGlobalDatas.database.Get_lastDddinADay();
                        if(last_ddd_of_aday != null) {
                            CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(last_ddd_of_aday.ddd, false, removchars);
                            if (CGlobalDatas.createdrivereventlist != null){
                                // A blank licence number from the card never overwrites the one
                                // already stored in the settings.
                                if(!(CGlobalDatas.createdrivereventlist.DrivingLicenceNumber.trim().equals("")))
                                    MSettings.driver_s_license_number = CGlobalDatas.createdrivereventlist.DrivingLicenceNumber;
                                if(CGlobalDatas.createdrivereventlist.DriverBirthday != null)
                                    MSettings.DriverBirthday = (Calendar) CGlobalDatas.createdrivereventlist.DriverBirthday.clone();
                            }
                        }
                        myLog("MissingManualInput");
                        new MissingManualInput(MSettings.LastJsontachographTime);
                        myLog("after MissingManualInput");
                        // ShowFines.lock_show_fines keeps a second ShowFines screen from being
                        // started while one is already requested or open; it is set before the
                        // activity starts.
                        if(ShowFines.lock_show_fines)
                            return;
                        ShowFines.lock_show_fines = show;
                        Intent intent = new Intent(context, ShowFines.class);
                        // The result comes back to this activity under request code 5403.
                        startActivityForResult(intent, 5403);
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {
            myLog("Show_fines exception = " + e.getLocalizedMessage());
        }
    }
    private void Show_fines(Boolean manual) {
        try {
            // Not cancelable, so only OK closes the dialog; OK does nothing besides closing it,
            // and the manual flag does not change what is shown.
            new androidx.appcompat.app.AlertDialog.Builder(context).setMessage(getString(R.string.The_data_is_too_old_please_read_driver_card_again)).setTitle(getString(R.string.Read_driver_card)).setIcon(R.drawable.minimanager_icon_96).setCancelable(false).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create().show();
        } catch (Exception e) {
        }
    }

    final void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes type) {
        // With no handler registered, the message is dropped silently and no error is raised.
        if(handler_step_by_step_introduce == null)
            return;
        Message message = handler_step_by_step_introduce.obtainMessage();
        // Receivers read message.what as a CGlobalHandlerTypes ordinal, so sender and receiver
        // must use the same enum order.
        message.what = type.ordinal();
        handler_step_by_step_introduce.sendMessage(message);
    }

    private void sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes type, Boolean manual) {
        if(handler_step_by_step_introduce == null)
            return;
        Message message = handler_step_by_step_introduce.obtainMessage();
        message.what = type.ordinal();
        message.obj = manual;
        handler_step_by_step_introduce.sendMessage(message);
    }
    private void sendmessagetoservicehandler(CGlobalHandlerTypes type, String text) {
        if(MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = type.ordinal();
        message.obj = text;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
        return;
    }
    private void sendmessagetoservicehandler(CGlobalHandlerTypes type) {
        if(MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        Message message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        message.what = type.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
        return;
    }
    private void sendmessageto_step_by_step_demo_uploading_data(CGlobalHandlerTypes type, String text) {
        if(handler_step_by_step_demo_uploading_data == null)
            return;
        Message message = handler_step_by_step_demo_uploading_data.obtainMessage();
        message.what = type.ordinal();
        message.obj = text;
        handler_step_by_step_demo_uploading_data.sendMessage(message);
    }

    private void sendmessageto_Step_by_step_card_reading(CGlobalHandlerTypes type, int argument, int extradata, String message) {
        myLog("sendmessageto_Step_by_step_card_reading");
        if(handler_step_by_step_card_reading == null)
            return;
        Message msg = handler_step_by_step_card_reading.obtainMessage();
        msg.what = type.ordinal();
        msg.arg1 = argument;
        msg.arg2 = extradata;
        msg.obj = message;
        handler_step_by_step_card_reading.sendMessage(msg);
        myLog("sendmessageto_Step_by_step_card_reading ready");
    }

    private void sendingmessagetoservive(CGlobalHandlerTypes messagecode) {
        if(MiniGlobalDatas.handlerMiniManagerService == null)
            return;
        // Message.obtain is given a null target; sendMessage then delivers it to the service
        // handler.
        Message msg = Message.obtain(null, messagecode.ordinal());
        msg.what = messagecode.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("message has been sent");
    }

    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes messagecode, String message) {
        if(CGlobalDatas.handlerVoice_toast == null)
            return;
        Message msg = Message.obtain(null, messagecode.ordinal());
        msg.what = messagecode.ordinal();
        msg.obj = message;
        CGlobalDatas.handlerVoice_toast.sendMessage(msg);
        myLog("message has been sent");
    }

    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes messagecode, int read) {
        if(CGlobalDatas.handlerVoice_toast == null)
            return;
        // Negative ids are never sent to the voice/toast handler.
        if(read < 0)
            return;
        Message msg = Message.obtain(null, messagecode.ordinal());
        msg.what = messagecode.ordinal();
        msg.arg1 = read;
        CGlobalDatas.handlerVoice_toast.sendMessage(msg);
        myLog("message has been sent actualmessage = " + messagecode.name() + " id = " + read);
    }

    private void sendingmessageto_Voice_toast(CGlobalHandlerTypes messagecode) {
        if(CGlobalDatas.handlerVoice_toast == null) {
            myLog("handlerVoice_toast == nul");
            return;
        }
        Message msg = Message.obtain(null, messagecode.ordinal());
        msg.what = messagecode.ordinal();
        CGlobalDatas.handlerVoice_toast.sendMessage(msg);
        myLog("sendingmessageto_Voice_toast message has been sent: " + messagecode.name());
    }

    /**
     * Each code equals the constant's position in the list (0 to 18), and GetValue depends on that
     * to turn an index into a constant.
     */
    enum Fragment_statements
    {
        Step_by_step_cardreading_wait_usb_device(0),
        Step_by_step_demo_card_insertation(1),
        Step_by_step_demo_card_reading(2),
        Step_by_step_demo_uploading_data(3),
        Step_by_step_demo_reports(4),
        Step_by_step_card_insertation(5),
        Step_by_step_card_reading(6),
        Step_by_step_uploading_data(7),
        Step_by_step_reports(8),
        Setp_by_step_usb_devive_Remove_and_Insert_again(9),
        Step_by_step_infringement_reports(10),
        Step_by_ste_demo_rest_times(11),
        Step_by_step_driving_times(12),
        Step_by_step_used_vehicles(13),
        Step_by_step_work_time_report(14),
        Step_by_step_vocal_evaluation(15),
        Step_by_step_suggestion(16),
        Step_by_step_Supplementary_services(17),
        Step_by_step_webshop(18)
        ;
        private final int code;
        Fragment_statements(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return this.code;
        }

        public boolean Compare(int value)
        {
            return this.code == value;
        }

        // out-of-range codes wrap around to the other end of the list
        public static Fragment_statements GetValue(int code)
        {
            Fragment_statements[] list = Fragment_statements.values();
            // Only one wrap step: any negative code becomes 18 (Step_by_step_webshop), and any
            // code of 19 or more becomes 0. For example, -1 and -7 both give Step_by_step_webshop,
            // and 19 and 40 both give Step_by_step_cardreading_wait_usb_device.
            if(code < 0)
                code = list.length - 1;
            else if(code >= list.length)
                code = 0;
            for(int counter = 0; counter < list.length; counter++)
                if(list[counter].Compare(code))
                    return list[counter];
            // This is reached only if some code stops matching its position in the list.
            return Step_by_step_cardreading_wait_usb_device;
        }
    };

    // region logging methods
    private void myLoge(String TAG, String message) {
        // debug is a Boolean object, so it must be assigned before any logging call, or unboxing
        // it throws a NullPointerException.
        if(debug)
            Log.e(TAG, message);
    }

    private void myLoge(String message) {
        if(debug)
            myLoge(group, message);
    }

    private void myLog(String TAG, String message) {
        if(debug) {
            // In debug mode every line goes both to LAccessories.myLog and to the Android error
            // log.
            LAccessories.myLog(TAG, message);
            myLoge(TAG, message);
        }
    }

    /**
     * group is used as the log tag, so it should be set before the first call.
     */
    private void myLog(String message) {
        if(debug)
            myLog(group, message);
    }
    // endregion logging methods
}
