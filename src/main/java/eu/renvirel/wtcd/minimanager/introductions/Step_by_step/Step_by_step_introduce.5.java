package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.UserStatement;
import eu.renvirel.stygy.commonlibrary.CInternet.CJsonErrors;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.Popup_waiting_for_endofprocess;
import eu.renvirel.stygy.commonlibrary.Ctools.CGetStringFromAssestfile;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.CMActivityEventDrawerDaily;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.html.ActivityHtml;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DriverEvent;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTheoreticals;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MToolWorker;
import eu.renvirel.wtcd.minimanager.Evaluations.General_Evaluation;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Others.ShowDrivingTimes;
import eu.renvirel.wtcd.minimanager.Others.ShowRests;
import eu.renvirel.wtcd.minimanager.Others.UsedVehicles;
import eu.renvirel.wtcd.minimanager.Planner.AETRPlan;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.GooglePlayBilling;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.OrderDevices;
import eu.renvirel.wtcd.minimanager.Settings.registration;
import eu.renvirel.wtcd.minimanager.Shows.ShowFines;
import eu.renvirel.wtcd.minimanager.introductions.EvaluatorIntroduce;
import eu.renvirel.wtcd.minimanager.overview.PlanningOverview;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Step_by_step_introduce extends AppCompatActivity {

    Context context;
    Text_To_Google_Voice text_to_google_voice;

    public static Handler handler_step_by_step_introduce;
    Fragment_statements fragment_statement;
    private Boolean Popup_waiting_for_endofprocess_lock;
    Semaphore Wait_Voice_toast_Destroyed;

    private Handler createhandler() {
        if (handler_step_by_step_introduce != null) {
            handler_step_by_step_introduce.removeCallbacksAndMessages(null);
        }
        handler_step_by_step_introduce = null;
        myLog("createhandler");
        handler_step_by_step_introduce = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                myLog("handlerTypes = " + handlerTypes.name());
                // the message codes are the ordinals of CGlobalHandlerTypes
                switch (handlerTypes.ordinal()) {
                    case 15:
                    {
                        Boolean PushLegalbutton = (Boolean) msg.obj;
                        Show_fines(PushLegalbutton);
                    }
                    break;
                    case 246:
                    {
                        CJsonErrors jsonErrors = (CJsonErrors) msg.obj;
                        myLog("jsonErrors = " + jsonErrors.name());
                    }
                    break;
                    case 366:
                    {
                        try {
                            if (text_to_google_voice != null) {
                                break;
                            }
                            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Overview),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Full_overview_of_Driver_status),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Daily_driving_time_Daily_driving_time_remaining),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.The_start_of_the_days_rest_and_the_time_remaining),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Start_and_length_of_the_next_weekly_rest),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Compensations),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }

                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Number_of_regular_and_reduced_weekly_breaks_in_current_week_and_last_week),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Number_of_regular_and_reduced_weekly_breaks_in_the_current_week_and_in_the_last_three_weeks),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Possible_weekly_rests_taking_into_account_the_mobility_package_AETR_and_Brexit_agreements),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Weekly_fortnightly_driving_time_driving_time_remaining),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Daily_weekly_working_time_and_remaining_time),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Average_weekly_working_time_in_the_last_month_indicated),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Click_on_the_selected_icon_to_view_the_details),
                                                Locale.getDefault().getLanguage(), Gender.female, 100, true);
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 99:
                    {
                        try {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("message", "i_have_subscription");
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 470:
                    case 203:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce vocal_evaluation,SimulationResponse");
                        try {
                            ImageView imageView = (ImageView) findViewById(R.id.step_by_step_buy);
                            imageView.setVisibility(View.VISIBLE);

                            ImageView next = (ImageView) findViewById(R.id.step_by_step_next_button);
                            next.setVisibility(View.GONE);

                            Popup_waiting_for_endofprocess.stopthisactivity = true;

                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce_reports");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_reports)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_reports;

                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Reports);
                            CGlobalDatas.userStatement = UserStatement.introduction;
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_reports.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.VISIBLE);

                            Introduce_report();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 463:
                    {
                        try {
                            String text = (String) msg.obj;
                            myLog("show_toast = " + text);
                            sendingmessageto_Voice_toast(CGlobalHandlerTypes.show_toast, text);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 472:
                        myLog("Voice_toast_", "Voice_toast_Destroyed release");
                        Wait_Voice_toast_Destroyed.release();
                        break;
                    case 464:
                        myLog("onDestroy_text_to_google_voice");
                        {
                            if (CGlobalDatas.handlerVoice_toast != null) {
                                myLog("Voice_toast_", "onDestroy_text_to_google_voice CGlobalDatas.handlerVoice_toast != null");
                                sendingmessageto_Voice_toast(CGlobalHandlerTypes.onDestroy_text_to_google_voice, CGlobalDatas.Voice_toast_id);
                                try {
                                    myLog("Voice_toast_", "Wait_Voice_toast_Destroyed 2");
                                    if (Wait_Voice_toast_Destroyed.tryAcquire(1, TimeUnit.SECONDS)) {
                                        myLog("Voice_toast_", "Wait_Voice_toast_Destroyed end successful 2");
                                    } else {
                                        myLog("Voice_toast_", "Wait_Voice_toast_Destroyed end unsuccessful 2");
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            if (fragment_statement == null) {
                                break;
                            }
                            switch (fragment_statement) {
                                case Step_by_step_demo_card_insertation:
                                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_card_reading);
                                    break;
                                case Step_by_step_demo_card_reading:
                                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_sending_data_to_internet);
                                    break;
                                case Step_by_step_demo_uploading_data:
                                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_reports);
                                    break;
                            }
                        }
                        break;
                    case 113:
                    {
                        {
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_card_reading) ||
                                    fragment_statement.equals(Fragment_statements.Step_by_step_uploading_data) ||
                                    fragment_statement.equals(Fragment_statements.Step_by_step_reports)
                            ) {
                                break;
                            }
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce WaitForCardInsertation");
                            try {
                                WaterMarkLinearLayout waterMarkLinearLayout = (WaterMarkLinearLayout) findViewById(R.id.step_by_stepmain_container);
                                waterMarkLinearLayout.EnableShowDemo(false);

                                TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_i_have_subcription_id);
                                TextView_i_have_subscription_id.setVisibility(View.GONE);

                            } catch (Exception e) {
                            }
                            try {
                                myLog("WaitForCardInsertation" + fragment_statement.name());
                                if (fragment_statement.equals(Fragment_statements.Step_by_step_card_insertation)) {
                                    break;
                                }
                                fragment_statement = Fragment_statements.Step_by_step_card_insertation;

                                if ((CGlobalDatas.userStatement == null) || (CGlobalDatas.userStatement.equals(UserStatement.Null)) || (CGlobalDatas.userStatement.equals(UserStatement.introduction))) {
                                    myLog("userStatement = " + (CGlobalDatas.userStatement == null ? "null" : CGlobalDatas.userStatement.name()));
                                    if (!CGlobalDatas.RegisteredUser) {
                                        if (text_to_google_voice != null) {
                                            text_to_google_voice.onDestroy();
                                        }

                                        MSettings.DriverFirstName = "";
                                        MSettings.DriverLastName = "";
                                        text_to_google_voice = null;
                                        Intent registration = new Intent(Step_by_step_introduce.this, registration.class);
                                        registration.putExtra("RegistrationMessage", true);
                                        startActivityForResult(registration, 5401);
                                        break;
                                    }
                                }
                                sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce WaitForCardInsertation");

                                ImageView next = (ImageView) findViewById(R.id.step_by_step_next_button);
                                next.setVisibility(View.GONE);


                                TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                                textView.setText(R.string.Waiting_for_card_insertion);
                                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                        4, 60, 1,
                                        TypedValue.COMPLEX_UNIT_DIP);

                                myLog("WaitForCardInsertation");
                                getSupportFragmentManager().beginTransaction()
                                        .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                        Step_by_step_demo_card_insertation.class, null)
                                        .commit();
                            } catch (Exception e) {
                            }
                        }
                        break;
                    }
                    case 480:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce start_demo");

                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Demonstration_card_reading);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            fragment_statement = Fragment_statements.Step_by_step_cardreading_wait_usb_device;

                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_cardreading_wait_usb_device.class, null)
                                    .commit();
                            myLog("MGlobalDriverData.JsonResponseSaved = " + MGlobalDriverData.JsonResponseSaved);
                            if (!MGlobalDriverData.JsonResponseSaved.equals("")) {
                                TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_i_have_subcription_id);
                                TextView_i_have_subscription_id.setVisibility(View.GONE);
                                myLog("step_by_step_i_have_subcription_id.setVisibility(View.GONE);");
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 481:
                    {
                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_card_reading);
                    }
                    break;
                    case 482:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce demo_card_reading");
                        try {
                            ImageView imageView = (ImageView) findViewById(R.id.step_by_step_buy);
                            imageView.setVisibility(View.GONE);

                            ImageView next = (ImageView) findViewById(R.id.step_by_step_next_button);
                            next.setVisibility(View.VISIBLE);

                            TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_i_have_subcription_id);
                            TextView_i_have_subscription_id.setVisibility(View.GONE);

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Demonstration_card_reading);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            fragment_statement = Fragment_statements.Step_by_step_demo_card_reading;

                            Introduce_card_reading();
                            myLog("demo_card_reading");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_card_reading.class, null).commit();
                            // move on to the upload demo after ten seconds if the user stays here
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(10000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    if (fragment_statement.equals(Fragment_statements.Step_by_step_demo_card_reading)) {
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.demo_sending_data_to_internet);
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                        break;
                    }
                    case 483:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce demo_sending_data_to_internet");
                        try {

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Demonstration_data_upload);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            fragment_statement = Fragment_statements.Step_by_step_demo_uploading_data;

                            Introduce_sending_data_to_internet();
                            myLog("demo_card_reading");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_uploading_data.class, null).commit();
                        } catch (Exception e) {

                        }
                    }
                    break;
                    case 484:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce demo_reports");
                        try {
                            ImageView imageView = (ImageView) findViewById(R.id.step_by_step_buy);
                            imageView.setVisibility(View.VISIBLE);

                            ImageView next = (ImageView) findViewById(R.id.step_by_step_next_button);
                            next.setVisibility(View.GONE);

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Demonstration_reports);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            fragment_statement = Fragment_statements.Step_by_step_demo_reports;

                            myLog("demo_reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_reports.class, null).commit();

                            Introduce_demo_report();

                            TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            TextView_i_have_subscription_id.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 485:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce WaitFor_usb_devive_Remove_and_Insert_again");
                        try {

                            if (fragment_statement.equals(Fragment_statements.Setp_by_step_usb_devive_Remove_and_Insert_again)) {
                                break;
                            }

                            TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_i_have_subcription_id);
                            TextView_i_have_subscription_id.setVisibility(View.GONE);

                            fragment_statement = Fragment_statements.Setp_by_step_usb_devive_Remove_and_Insert_again;

                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Your_registration_was_successful),
                                                Locale.getDefault().getLanguage(), Gender.female, 100);
                                    }
                                    if (text_to_google_voice != null) {
                                        text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Unplug_the_card_reader_and_plug_it_in_again),
                                                Locale.getDefault().getLanguage(), Gender.female, 100, true);
                                    }
                                }
                            }).start();

                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_wait_usb_device_remove_and_insert_again.class, null).commit();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 117:
                    {
                        CGlobalDatas.userStatement = UserStatement.introduction;
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce CardReading");
                        try {
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_card_reading)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_card_reading;

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Demonstration_card_reading);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            Introduce_card_reading();
                            myLog("demo_card_reading");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_card_reading.class, null).commit();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 119:
                    {
                        try {
                            int position = msg.arg1;
                            int maxstep = msg.arg2;
                            if (position > maxstep) {
                                maxstep = 269;
                            }
                            String name = "";
                            try {
                                name = (String) msg.obj;
                            } catch (Exception e) {
                            }
                            sendmessageto_Step_by_step_card_reading(CGlobalHandlerTypes.CardReaderPosition, position, maxstep, name);
                            myLog("CardReaderPosition position = " + position + " maxstep = " + maxstep + " Name = " + name);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 118:
                    {
                        CGlobalDatas.userStatement = UserStatement.introduction;
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce CardReadingWasSuccessfull");
                        try {
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_uploading_data)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_uploading_data;

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Data_uploading);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            Introduce_sending_data_to_internet();
                            myLog("demo_card_reading");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_uploading_data.class, null).commit();

                            if (Popup_waiting_for_endofprocess_lock == false) {
                                Popup_waiting_for_endofprocess_lock = true;
                                Popup_waiting_for_endofprocess.stopthisactivity = false;
                                Intent p1 = new Intent(Step_by_step_introduce.this, Popup_waiting_for_endofprocess.class);
                                startActivity(p1);
                            }

                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 221:
                    {
                        try {
                            String driver_s_license_number = (String) msg.obj;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    myLog("driver_s_license_number = " + driver_s_license_number);
                                    sendmessageto_step_by_step_demo_uploading_data(CGlobalHandlerTypes.Send_driver_s_license_number, driver_s_license_number);
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 222:
                    {
                        try {
                            String DriverBirthday_password = (String) msg.obj;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    myLog("DriverBirthday_password = ***");
                                    sendmessageto_step_by_step_demo_uploading_data(CGlobalHandlerTypes.Send_DriverBirthday_password, DriverBirthday_password);
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 486:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce Jump_to_show_result");
                        ImageView imageView = (ImageView) findViewById(R.id.step_by_step_buy);
                        imageView.setVisibility(View.VISIBLE);

                        ImageView next = (ImageView) findViewById(R.id.step_by_step_next_button);
                        next.setVisibility(View.GONE);
                        try {
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Jump_to_show_result");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_reports)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_reports;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Reports);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_reports.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                        Introduce_demo_report();
                    }
                    break;
                    case 487:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_driver_activity_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            if (MGlobalDriverData.JsonResponseSaved.equals("") && !MSettings.dddIsexisted) {
                                if (Popup_waiting_for_endofprocess_lock) {
                                    break;
                                }
                                Popup_waiting_for_endofprocess_lock = true;
                                Popup_waiting_for_endofprocess.stopthisactivity = false;
                                Intent p1 = new Intent(Step_by_step_introduce.this, Popup_waiting_for_endofprocess.class);
                                startActivity(p1);
                                GetDddFromAssets DddFromAssets = new GetDddFromAssets(CGlobalDatas.assetManager);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CGlobalDatas.DemoMode = true;
                                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(DddFromAssets.ddd, false, true);
                                        if (CGlobalDatas.createdrivereventlist == null) {
                                            return;
                                        }
                                        if (CGlobalDatas.createdrivereventlist.LastEventTime == null) {
                                            return;
                                        }
                                        // the last 29 days, counted back from the last event
                                        Calendar lastEventTime = (Calendar) CGlobalDatas.createdrivereventlist.LastEventTime.clone();
                                        long[] ListCalendarsInMillis = new long[29];
                                        for (int day = 0; day < 29; day++) {
                                            Calendar dayCalendar = (Calendar) lastEventTime.clone();
                                            dayCalendar.add(Calendar.DAY_OF_YEAR, -day);
                                            ListCalendarsInMillis[day] = dayCalendar.getTimeInMillis();
                                        }
                                        try {
                                            Thread.sleep(7500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Popup_waiting_for_endofprocess.stopthisactivity = true;
                                        Popup_waiting_for_endofprocess_lock = false;
                                        Intent drawer_intent = new Intent(context, CMActivityEventDrawerDaily.class);
                                        drawer_intent.putExtra("ListCalendarsInMillis", ListCalendarsInMillis);
                                        startActivityForResult(drawer_intent, 5402);
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.Show_events);
                                    }
                                }).start();
                                break;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (MiniGlobalDatas.database == null) {
                                            return;
                                        }
                                        DDDDatabaseFileStr lastDdd = MiniGlobalDatas.database.Get_lastDddinADay();
                                        ArrayList<DriverEvent> dynamicEvents = MiniGlobalDatas.database.GetDynamicEvents();
                                        if (lastDdd != null) {
                                            CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(lastDdd.ddd, false, false);
                                            if (CGlobalDatas.createdrivereventlist == null) {
                                                return;
                                            }
                                            if (dynamicEvents != null) {
                                                CGlobalDatas.createdrivereventlist.DynamicEvents.addAll(dynamicEvents);
                                            }
                                            if (!CGlobalDatas.createdrivereventlist.DrivingLicenceNumber.trim().equals("")) {
                                                MSettings.driver_s_license_number = CGlobalDatas.createdrivereventlist.DrivingLicenceNumber;
                                            }
                                            if (CGlobalDatas.createdrivereventlist.DriverBirthday != null) {
                                                MSettings.DriverBirthday = (Calendar) CGlobalDatas.createdrivereventlist.DriverBirthday.clone();
                                            }
                                        }
                                        if (CGlobalDatas.createdrivereventlist != null) {
                                            Calendar lastEventTime = (Calendar) CGlobalDatas.createdrivereventlist.LastEventTime.clone();
                                            long[] ListCalendarsInMillis = new long[29];
                                            for (int day = 0; day < 29; day++) {
                                                Calendar dayCalendar = (Calendar) lastEventTime.clone();
                                                dayCalendar.add(Calendar.DAY_OF_YEAR, -day);
                                                ListCalendarsInMillis[day] = dayCalendar.getTimeInMillis();
                                            }
                                            CGlobalDatas.vocal_introduction = true;
                                            Intent drawer_intent = new Intent(context, CMActivityEventDrawerDaily.class);
                                            drawer_intent.putExtra("ListCalendarsInMillis", ListCalendarsInMillis);
                                            startActivityForResult(drawer_intent, 5402);
                                            Introduce_show_events();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 513:
                        Introduce_show_events();
                        break;
                    case 488:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_infringement_report_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce_reports");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_infringement_reports)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_infringement_reports;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Infringement_report);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_infringement_reports.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.VISIBLE);

                            Introduce_infringement_report();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 502:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_vocal_general_evaluation_after_evaluation_button");
                        try {
                            if ((MGlobalDriverData.JsonResponseSaved.equals("")) && (MSettings.dddIsexisted == false)) {
                                CGlobalDatas.DemoMode = true;
                            } else {
                                CGlobalDatas.DemoMode = false;
                            }
                            if (CGlobalDatas.DemoMode) {
                                sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "explain");
                            }

                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            start_Voice_toast();
                            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);


                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    General_Evaluation general_evaluation = new General_Evaluation(context, MGlobalDriverData.EndofWatching4WeeksBlock, MGlobalDriverData.LeaveResidenceOrOperationsCentre, MGlobalDriverData.driverhostcountry, MGlobalDriverData.sum28DaysFine);
                                    if (general_evaluation.Texts == null) {
                                        return;
                                    }
                                    for (int index = 0; index < general_evaluation.Texts.length; index++) {
                                        if (index == general_evaluation.Texts.length - 1) {
                                            if (text_to_google_voice != null) {
                                                text_to_google_voice.text_to_speech(general_evaluation.Texts[index], Locale.getDefault().getLanguage(), Gender.female, 100, true);
                                            }
                                        } else {
                                            if (text_to_google_voice != null) {
                                                text_to_google_voice.text_to_speech(general_evaluation.Texts[index], Locale.getDefault().getLanguage(), Gender.female, 100);
                                            }
                                        }
                                    }


                                }
                            }).start();

                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 501:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_vocal_general_evaluation_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_vocal_evaluation");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_vocal_evaluation)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_vocal_evaluation;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Loud_evaluation);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_vocal_evaluation.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_vocal_evaluation();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 504:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_suggestion_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_suggestion");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_suggestion)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_suggestion;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.Suggestion_to_avoid_a_penalty);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("Push_step_by_step_suggestion_button");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_suggestion.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_suggestion();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 500:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_work_time_report_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            if ((MSettings.driver_s_license_number == null) || (MSettings.driver_s_license_number.trim().equals("")) || (MSettings.DriverBirthday == null)) {
                                break;
                            }
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                            if (text_to_google_voice != null) {
                                text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Please_wait_the_login_process_will_take_a_few_seconds),
                                        Locale.getDefault().getLanguage(), Gender.female, 100, true);
                            }

                            MSettings.PasswordfromBirthday = CAccessories.DatetoPasswordyyyyMMdd(MSettings.DriverBirthday);

                            myLog("call website = " + "https://www.driver-portal.example/private/login?username=".concat(MSettings.driver_s_license_number).concat("&password=").concat("***").concat("&lang=").concat(MSettings.LocalLanguage));

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.driver-portal.example/private/login?username=".concat(MSettings.driver_s_license_number).concat("&password=").concat(MSettings.PasswordfromBirthday).concat("&lang=").concat(MSettings.LocalLanguage).concat("&auto-login=1")));
                            startActivity(browserIntent);
                        } catch (Exception ex) {
                            myLog("StartWebServices exception = " + ex.getMessage());
                        }
                    }
                    break;
                    case 499:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_work_time_report_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_work_time_report_button");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_work_time_report)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_work_time_report;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.work_time_report);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_work_time_report.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_work_time_report();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 498:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_used_vehicles_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_used_vehicles_button");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Calendar lastJsontachographTime = MSettings.LastJsontachographTime;
                                    if (lastJsontachographTime != null && MGlobalDriverData.vehicles_base_on_events != null) {
                                        MToolJson.Decoder(MGlobalDriverData.JsonResponse, false);
                                    } else {
                                        CGlobalDatas.DemoMode = true;
                                        MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);
                                        GetDddFromAssets DddFromAssets = new GetDddFromAssets(CGlobalDatas.assetManager);
                                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(DddFromAssets.ddd, false, true);
                                        if (CGlobalDatas.createdrivereventlist == null) {
                                            return;
                                        }
                                    }
                                    if (MGlobalDriverData.vehicles_base_on_events == null) {
                                        CGlobalDatas.DemoMode = true;
                                        MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);
                                        GetDddFromAssets DddFromAssets = new GetDddFromAssets(CGlobalDatas.assetManager);
                                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(DddFromAssets.ddd, false, true);
                                        if (CGlobalDatas.createdrivereventlist == null) {
                                            return;
                                        }
                                    }
                                    try {
                                        Intent usedVehicles = new Intent(Step_by_step_introduce.this, UsedVehicles.class);
                                        startActivityForResult(usedVehicles, 5408);
                                    } catch (Exception e) {
                                        myLog("ShowUsedVehicles exception = " + e.getMessage());
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            myLog("ShowDrivingtimes exception = " + e.getLocalizedMessage());
                        }
                    }
                    break;
                    case 497:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_used_vehicles_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_driving_times");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_used_vehicles)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_used_vehicles;
                        } catch (Exception e) {
                        }
                        try {
                            CGlobalDatas.DemoMode = true;
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.used_vehicles);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_used_vehicles.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_use_vehicles();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 496:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_driving_time_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "ShowDrivingtimes");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    myLog("ShowDrivingtimes 2");
                                    if (MSettings.LastJsontachographTime != null && MGlobalDriverData.vehicles_base_on_events != null) {
                                        MGlobalDriverData.JsonResponse = MGlobalDriverData.JsonResponseSaved;
                                        MToolJson.Decoder(MGlobalDriverData.JsonResponse, false);
                                    } else {
                                        myLog("LastJsontachographTime == null");
                                        CGlobalDatas.DemoMode = true;
                                        MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);
                                    }
                                    if (MGlobalDriverData.vehicles_base_on_events == null) {
                                        myLog("MGlobalDriverData.vehicles_base_on_events == null");
                                        return;
                                    }
                                    try {
                                        Intent drivingTimes = new Intent(Step_by_step_introduce.this, ShowDrivingTimes.class);
                                        startActivityForResult(drivingTimes, 5407);
                                    } catch (Exception e) {
                                        myLog("ShowDrivingtimes exception = " + e.getMessage());
                                    }
                                }
                            }).start();
                        } catch (Exception e) {
                            myLog("ShowDrivingtimes exception = " + e.getLocalizedMessage());
                        }
                    }
                    break;
                    case 495:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_driving_times_button");
                        try {
                            CGlobalDatas.DemoMode = true;
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_driving_times");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_driving_times)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_driving_times;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.driving_times);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_driving_times.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_driving_times();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 494:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_rest_time_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            if ((MGlobalDriverData.JsonResponseSaved.equals("")) && (MSettings.LastJsonSeverCreated == null)) {
                                new AlertDialog.Builder(Step_by_step_introduce.this).setTitle(R.string.Warning)
                                        .setMessage(getString(R.string.This_function_works_after_first_driver_card_reading))
                                        .setIcon(R.drawable.minimanager_icon96).setCancelable(false)
                                        .setPositiveButton(getString(R.string.I_see), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).create().show();
                                break;
                            }
                            sendingmessagetoservive(CGlobalHandlerTypes.Get_Prg_closed);
                            Intent showRests = new Intent(Step_by_step_introduce.this, ShowRests.class);
                            startActivityForResult(showRests, 5406);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 493:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_rest_times_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_introduce_reports");
                            if (fragment_statement.equals(Fragment_statements.Step_by_ste_demo_rest_times)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_ste_demo_rest_times;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.rest_periods);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);
                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_demo_rest_times.class, null).commit();

                            TextView textView1 = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            textView1.setVisibility(View.GONE);

                            Introduce_rest_times();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 491:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_overview_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            CGlobalDatas.vocal_introduction = true;
                            if ((MGlobalDriverData.JsonResponseSaved.equals("")) && (MSettings.LastJsonSeverCreated == null)) {
                                if (Popup_waiting_for_endofprocess_lock) {
                                    break;
                                }
                                Popup_waiting_for_endofprocess_lock = true;
                                Popup_waiting_for_endofprocess.stopthisactivity = false;
                                Intent p1 = new Intent(Step_by_step_introduce.this, Popup_waiting_for_endofprocess.class);
                                startActivity(p1);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CGlobalDatas.DemoMode = true;
                                        MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);
                                        new MTheoreticals(null);
                                        MToolWorker.Interpereter(MGlobalDriverData.JsonResponseDate, true, null);
                                        System.gc();
                                        try {
                                            Thread.sleep(7500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Popup_waiting_for_endofprocess.stopthisactivity = true;
                                        Popup_waiting_for_endofprocess_lock = false;
                                        Intent overview = new Intent(context, PlanningOverview.class);
                                        overview.putExtra("DemoMode", CGlobalDatas.DemoMode);
                                        startActivityForResult(overview, 5405);
                                        sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.introduce_overview_voice);
                                    }
                                }).start();
                                break;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent overview = new Intent(Step_by_step_introduce.this, PlanningOverview.class);
                                    CGlobalDatas.DemoMode = false;
                                    overview.putExtra("DemoMode", CGlobalDatas.DemoMode);
                                    startActivityForResult(overview, 5405);
                                    sendmessagetohandler_Step_by_step_introduce(CGlobalHandlerTypes.introduce_overview_voice);
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 492:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_demo_next_weeklyrests_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            CGlobalDatas.vocal_introduction = true;
                            if ((MGlobalDriverData.JsonResponseSaved.equals("")) && (MSettings.LastJsonSeverCreated == null)) {
                                if (Popup_waiting_for_endofprocess_lock) {
                                    break;
                                }
                                Popup_waiting_for_endofprocess_lock = true;
                                Popup_waiting_for_endofprocess.stopthisactivity = false;
                                Intent p1 = new Intent(Step_by_step_introduce.this, Popup_waiting_for_endofprocess.class);
                                startActivity(p1);
                                GetDddFromAssets DddFromAssets = new GetDddFromAssets(CGlobalDatas.assetManager);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CGlobalDatas.DemoMode = true;
                                        CGlobalDatas.createdrivereventlist = new CreateDriverEventList_smart(DddFromAssets.ddd, false, true);
                                        if (CGlobalDatas.createdrivereventlist == null) {
                                            return;
                                        }
                                        MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);
                                        System.gc();
                                        Popup_waiting_for_endofprocess_lock = false;
                                        Popup_waiting_for_endofprocess.stopthisactivity = true;
                                        Intent plan = new Intent(Step_by_step_introduce.this, AETRPlan.class);
                                        plan.putExtra("DemoMode", CGlobalDatas.DemoMode);
                                        if (MGlobalDriverData.event != null) {
                                            plan.putExtra("last_place_country", MGlobalDriverData.event.Country_code);
                                            if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)
                                                    && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)) {
                                                plan.putExtra("earliest_planning_time", MGlobalDriverData.event.date.getTimeInMillis());
                                            } else {
                                                plan.putExtra("earliest_planning_time", MGlobalDriverData.event.start_main.getTimeInMillis());
                                            }
                                            if (CGlobalDatas.createdrivereventlist != null) {
                                                plan.putExtra("CountryCode", CGlobalDatas.createdrivereventlist.CountryCode);
                                            } else {
                                                plan.putExtra("CountryCode", 24);
                                            }
                                        } else if (CGlobalDatas.createdrivereventlist != null) {
                                            plan.putExtra("CountryCode", CGlobalDatas.createdrivereventlist.CountryCode);
                                            plan.putExtra("last_place_country", CGlobalDatas.createdrivereventlist.last_place_country);
                                            if (CGlobalDatas.createdrivereventlist.LastEventTime != null) {
                                                plan.putExtra("earliest_planning_time", CGlobalDatas.createdrivereventlist.LastEventTime.getTimeInMillis());
                                            } else {
                                                plan.putExtra("earliest_planning_time", CAccessories.NowUTCMillisec());
                                            }
                                        } else {
                                            plan.putExtra("last_place_country", 24);
                                            plan.putExtra("earliest_planning_time", CAccessories.NowUTCMillisec());
                                        }
                                        plan.putExtra("cardIssuingMemberState", CGlobalDatas.createdrivereventlist.cardIssuingMemberState);
                                        startActivityForResult(plan, 5404);
                                    }
                                }).start();
                                break;
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CGlobalDatas.DemoMode = false;
                                    if (CGlobalDatas.createdrivereventlist == null) {
                                        return;
                                    }
                                    Intent plan = new Intent(Step_by_step_introduce.this, AETRPlan.class);
                                    plan.putExtra("DemoMode", CGlobalDatas.DemoMode);
                                    if (MGlobalDriverData.event != null) {
                                        plan.putExtra("last_place_country", MGlobalDriverData.event.Country_code);
                                        if (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.d_break)
                                                && !MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.rest)
                                                && MGlobalDriverData.event.date != null) {
                                            plan.putExtra("earliest_planning_time", MGlobalDriverData.event.date.getTimeInMillis());
                                        } else {
                                            plan.putExtra("earliest_planning_time", MGlobalDriverData.event.start_main.getTimeInMillis());
                                        }
                                        if (CGlobalDatas.createdrivereventlist != null) {
                                            plan.putExtra("CountryCode", CGlobalDatas.createdrivereventlist.CountryCode);
                                        } else {
                                            plan.putExtra("CountryCode", 24);
                                        }
                                    } else if (CGlobalDatas.createdrivereventlist != null) {
                                        plan.putExtra("CountryCode", CGlobalDatas.createdrivereventlist.CountryCode);
                                        plan.putExtra("last_place_country", CGlobalDatas.createdrivereventlist.last_place_country);
                                        if (CGlobalDatas.createdrivereventlist.LastEventTime != null) {
                                            plan.putExtra("earliest_planning_time", CGlobalDatas.createdrivereventlist.LastEventTime.getTimeInMillis());
                                        } else {
                                            plan.putExtra("earliest_planning_time", CAccessories.NowUTCMillisec());
                                        }
                                    } else {
                                        plan.putExtra("last_place_country", 24);
                                        plan.putExtra("earliest_planning_time", CAccessories.NowUTCMillisec());
                                    }
                                    plan.putExtra("cardIssuingMemberState", CGlobalDatas.createdrivereventlist.cardIssuingMemberState);
                                    startActivityForResult(plan, 5404);
                                }
                            }).start();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 503:
                    case 505:
                    case 490:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_on_app_activity_button");
                        try {
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;

                            CGlobalDatas.vocal_introduction = true;

                            if ((MGlobalDriverData.JsonResponseSaved.equals("")) && (MSettings.LastJsonSeverCreated == null)) {
                                CGlobalDatas.DemoMode = true;
                                MToolJson.Decoder(CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager, "jsonsample.txt"), true);

                                GetDddFromAssets DddFromAssets = new GetDddFromAssets(CGlobalDatas.assetManager);

                                if ((DddFromAssets.ddd != null) && (ShowFines.lock_show_fines == false)) {
                                    ShowFines.lock_show_fines = true;
                                    CreateDriverEventList_smart MCreateDriverEventList_smart = new CreateDriverEventList_smart(DddFromAssets.ddd, false, CGlobalDatas.DemoMode);
                                    CGlobalDatas.createdrivereventlist = MCreateDriverEventList_smart;
                                    Intent show_demo = new Intent(context, ShowFines.class);
                                    startActivityForResult(show_demo, 5403);
                                }
                            } else {
                                Show_fines();
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 506:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "PushStep_Supplementary_services_Button");
                        try {

                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;

                            if (fragment_statement.equals(Fragment_statements.Step_by_step_Supplementary_services)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_Supplementary_services;
                        } catch (Exception e) {
                        }
                        try {
                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.supplementary_services);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_Supplementary_services.class, null).commit();

                            TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            TextView_i_have_subscription_id.setVisibility(View.GONE);

                            Introduce_Supplementary_services();

                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 508:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_GDPR_button");
                        try {
                            if (CGlobalDatas.GDPRhtml != null) {
                                Intent intent = new Intent(context, ActivityHtml.class);
                                String souredata = (CGlobalDatas.GDPRhtml);
                                intent.putExtra("htmldata", souredata.getBytes());
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 507:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_webshop_button");
                        try {

                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;

                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Step_by_step_webshop");
                            if (fragment_statement.equals(Fragment_statements.Step_by_step_webshop)) {
                                break;
                            }
                            fragment_statement = Fragment_statements.Step_by_step_webshop;
                        } catch (Exception e) {
                        }
                        try {
                            TextView TextView_i_have_subscription_id = (TextView) findViewById(R.id.step_by_step_i_have_subcription_id);
                            TextView_i_have_subscription_id.setVisibility(View.GONE);

                            TextView textView = (TextView) findViewById(R.id.step_by_step_header);
                            textView.setText(R.string.webshop);
                            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                    4, 60, 1,
                                    TypedValue.COMPLEX_UNIT_DIP);

                            myLog("reports");
                            getSupportFragmentManager().beginTransaction()
                                    .setReorderingAllowed(true).replace(R.id.step_by_step_fragment_container_view,
                                    Step_by_step_webshop.class, null).commit();

                            TextView TextView_i_have_supplementary_id = (TextView) findViewById(R.id.step_by_step_supplementary_services_id);
                            TextView_i_have_supplementary_id.setVisibility(View.GONE);

                            Introduce_webshops();
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 509:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_subscribe_button");
                        try {
                            Intent payment_intent = new Intent(Step_by_step_introduce.this, GooglePlayBilling.class);
                            startActivityForResult(payment_intent, 5410);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 510:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_buy_device_button");
                        try {
                            Intent webshop_intent = new Intent(Step_by_step_introduce.this, OrderDevices.class);
                            startActivity(webshop_intent);
                        } catch (Exception e) {
                        }
                    }
                    break;
                    case 511:
                    case 489:
                    {
                        try {
                            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_via_internet_button");
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            if ((MSettings.driver_s_license_number == null) || (MSettings.driver_s_license_number.trim().equals("")) || (MSettings.DriverBirthday == null)) {
                                break;
                            }
                            if (text_to_google_voice != null) {
                                text_to_google_voice.onDestroy();
                            }
                            text_to_google_voice = null;
                            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                            if (text_to_google_voice != null) {
                                text_to_google_voice.text_to_speech(Step_by_step_introduce.this.getString(R.string.Please_wait_the_login_process_will_take_a_few_seconds),
                                        Locale.getDefault().getLanguage(), Gender.female, 100, true);
                            }

                            MSettings.PasswordfromBirthday = CAccessories.DatetoPasswordyyyyMMdd(MSettings.DriverBirthday);

                            myLog("call website = " + "https://www.driver-portal.example/private/login?username=".concat(MSettings.driver_s_license_number).concat("&password=").concat("***").concat("&lang=").concat(MSettings.LocalLanguage));

                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.driver-portal.example/private/login?username=".concat(MSettings.driver_s_license_number).concat("&password=").concat(MSettings.PasswordfromBirthday).concat("&lang=").concat(MSettings.LocalLanguage).concat("&auto-login=1")));
                            startActivity(browserIntent);
                        } catch (Exception ex) {
                            myLog("StartWebServices exception = " + ex.getMessage());
                        }
                    }
                    break;
                    case 512:
                    {
                        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "Push_step_by_step_supplementary_services_laws_button");
                        try {
                            CGlobalDatas.DemoMode = !MSettings.dddIsexisted || CGlobalDatas.DemoMode;
                            Intent Mevaluationmanuali = new Intent(Step_by_step_introduce.this, EvaluatorIntroduce.class);
                            Mevaluationmanuali.putExtra("DemoType", "webservices");
                            startActivityForResult(Mevaluationmanuali, 5411);
                        } catch (Exception ex) {
                            myLog("PushLegalbutton exception = " + ex.getMessage());
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        return handler_step_by_step_introduce;
    }

}
