/*
 * Shows a single figure on screen: the driving time left before a break or before the end of daily
 * driving, or, after a border crossing, the flag and name of the country entered. onCreate
 * publishes this activity's Handler through MiniGlobalDatas.handlertoenduser. Every view change
 * then arrives as a CGlobalHandlerTypes message that MyCallback handles on the main thread,
 * whether it was posted from elsewhere or by this class's own background threads. The shared flag
 * disable_showing_time lets a country display hold the screen for two minutes by making
 * REFRESH_PAGES messages return early. Driving figures are read from the static MGlobalDriverData
 * state, and this class only chooses which one to display.
 */
package eu.renvirel.wtcd.minimanager.searchparking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.TextToSpeech.TTS_Voicegenerator;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Planner.CountryInfo;

public class ShowRestedDrivingTimeToParkingPlace extends Activity {
    /**
     * Created once by createhandlerforthis on the thread running onCreate, so its callback runs on
     * the main looper and may touch views.
     */
    Handler handler = null;
    /**
     * Set to the activity itself in onCreate and used for drawable lookups in the refresh branch.
     */
    Context context = null;
    final int Border_Crossing_warning_activity = 5401;
    /**
     * While true, REFRESH_PAGES and REFRESH_PAGES_Planning leave the screen untouched, so a
     * country flag shown after a border crossing is not overwritten by driving times. It is set on
     * the main thread and cleared by a sleeping background thread.
     */
    Boolean disable_showing_time = false;
    /**
     * Read from the launching intent; only when it is true does onCreate start waiting for a
     * border-crossing country.
     */
    Boolean onPauseSatement = false;
    TTS_Voicegenerator tts_voicegenerator = null;
    /**
     * Kept so onDestroy can interrupt the country wait loop, which then returns without posting
     * anything.
     */
    Thread country_wait_thread = null;

    String group = "ShowRestedDrivingTimeToParkingPlace";

    /**
     * Gates every logging helper except myLogAlways.
     */
    Boolean debug = true;

    /**
     * Logs regardless of debug, writing to both logcat and CAccessories.myLog and replacing a null
     * text with the word null; used for exceptions caught in the message handler.
     */
    private void myLogAlways(String text) {
        if (text == null) {
            text = "null";
        }
        Log.e(group, text);
        CAccessories.myLog(group, text);
    }

    /**
     * Logcat-only variant that reuses the class-wide group tag.
     */
    private void myLoge(String message) {
        if (!debug) {
            return;
        }
        myLoge(group, message);
    }

    private void myLoge(String group, String message) {
        if (!debug) {
            return;
        }
        Log.e(group, message);
    }

    /**
     * Logs to both logcat and CAccessories.myLog under the class tag when debug is on, turning a
     * null message into the word null.
     */
    private void myLog(String message) {
        if (!debug) {
            return;
        }
        if (message == null) {
            message = "null";
        }
        myLoge(group, message);
        CAccessories.myLog(group, message);
    }

    private void myLog(String group, String message) {
        if (!debug) {
            return;
        }
        Log.e(group, message);
        CAccessories.myLog(group, message);
    }

    /**
     * Logs the fields of a tachograph time event.
     *
     * @param group
     * @param event
     */
    private void myLog(String group, TachographTimeEventStr event) {
        if (!debug) {
            return;
        }
        if (event == null) {
            // With a null event only the group label is logged; this single-argument call resolves
            // to myLog(String message), so the label becomes the message under the class tag.
            myLog(group);
            return;
        }
        myLog(group.concat(" driver_id = ").concat(String.valueOf(event.DriverId)).concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(event.tachographtime)).concat(" card_statement = ").concat(event.cardStatements.name()).concat(" driverEventType = ").concat(String.valueOf(event.driverEventType.name())).concat(" duration = ").concat(String.valueOf(event.duration)));
    }

    /**
     * Passes both the class tag and the caller's label to MAccessories.myLog, which formats the
     * MAETRstr.
     */
    private void myLog(String groupName, MAETRstr text) {
        if (!debug) {
            return;
        }
        MAccessories.myLog(group, groupName, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_rested_driving_time_to_parking_place);
        context = this;
        tts_voicegenerator = new TTS_Voicegenerator(context);
        // Other code reaches this screen only through this global, so it must be set before any
        // message can arrive; onDestroy clears it again.
        MiniGlobalDatas.handlertoenduser = createhandlerforthis();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Defaults to false when the extra is absent, so a plain launch skips the country
            // wait.
            onPauseSatement = extras.getBoolean("onPauseSatement", false);
            if (onPauseSatement) {
                // The wait runs only if a border-crossing signal is already active; the crossed
                // country may not be known yet, so it is polled.
                if (CGlobalDatas.get_crossborder_signal) {
                    // Wait until the crossed country is known, then show it
                    Thread save_break_card_statement = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Polls once per second until another component fills in the country;
                            // an interrupt from onDestroy ends the loop without posting.
                            while (CGlobalDatas.actual_country_by_crossborder == null) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            // Sent through the Handler rather than drawn here, because this
                            // background thread must not touch views.
                            sendmessagetohandler(CGlobalHandlerTypes.Show_actual_country);
                        }
                    });
                    save_break_card_statement.start();
                    country_wait_thread = save_break_card_statement;
                }
            }
        }

        // Asks the service for the current night mode, whose reply is expected as a
        // Night_Mode_SwitchedOn or Night_Mode_SwitchedOff message. Nothing is sent if the service
        // handler is not registered.
        sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes.Get_Night_Mode_status);
        // Queued on the main looper, so the first figure is drawn after onCreate returns and the
        // layout is in place.
        sendmessagetohandler(CGlobalHandlerTypes.REFRESH_PAGES);
    }

    @Override
    protected void onDestroy() {
        // Cleared first so outside code stops posting to this finishing activity.
        MiniGlobalDatas.handlertoenduser = null;
        if (country_wait_thread != null) {
            country_wait_thread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * True for about one second after a tap; a second tap inside that window closes the screen.
     */
    Boolean was_first_click = false;

    /**
     * Bound to a view click. The first tap arms the flag; a tap within roughly a second calls
     * finish(). For example, taps 0.4 s apart close the screen, while taps 1.5 s apart only re-arm
     * it.
     */
    public void double_click(View view) {
        //FINISH Activity
        myLog("double_click" + " was_first_click = " + was_first_click);
        if (was_first_click) {
            finish();
            return;
        }
        was_first_click = true;

        // Clears the flag after one second even if interrupted, so a lone tap never leaves the
        // screen one tap from closing indefinitely.
        Thread wait_for_second_click = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                was_first_click = false;
            }
        });
        wait_for_second_click.start();
    }

    /**
     * Returns the existing Handler if one was built, so repeated calls never replace the instance
     * already published in the global.
     */
    private Handler createhandlerforthis() {
        if (handler != null) {
            return handler;
        } else {
            MyCallback callback = new MyCallback();
            handler = new Handler(callback);
            return handler;
        }
    }

    /**
     * Silently does nothing while the service handler is null. The enum's ordinal is carried in
     * what, and the receiver must decode it the same way.
     */
    private void sendmessagetohandlerMiniManagerService(CGlobalHandlerTypes actualmessage) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) {
            return;
        }
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = actualmessage.ordinal();
        myLog("sendmessagetohandlerMiniManagerService" + " actualmessage = " + actualmessage.name());
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }
    /**
     * Posts to this activity's own Handler, which is what lets background threads trigger view
     * updates safely; it is a no-op before createhandlerforthis has run.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes actualmessage) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = actualmessage.ordinal();
        handler.sendMessage(msg);
    }

    /**
     * Handles every message for this screen on the main thread and always reports it as consumed
     * by returning true.
     */
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Senders in this file store ordinal() in what, so the code is mapped back through the
            // values array; a what outside that array would throw here, before the switch.
            CGlobalHandlerTypes actualmessage = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + actualmessage.name());
            switch (actualmessage) {
                case BorderCrossing:
                    try {
                        // Blocks driving-time refreshes at once, before the flag and name are
                        // drawn, so a queued refresh cannot replace them.
                        disable_showing_time = true;
                        myLog("BorderCrossing");
                        if (tts_voicegenerator != null) {
                            tts_voicegenerator.warning_sound();
                        }
                        // The country code comes in msg.obj as a String from whoever posts
                        // BorderCrossing; a non-String object throws a ClassCastException, which
                        // the catch below logs.
                        String border_crossing_country = (String) msg.obj;
                        TextView hours = findViewById(R.id.overview_limited_continuosly_drivingtime);
                        ImageView drivinglefthours_img = findViewById(R.id.drivintimeevent);
                        // Flag and name are looked up separately; either may be null, and each
                        // view is hidden independently in that case.
                        Bitmap CountryFlagId = new CountryInfo(ShowRestedDrivingTimeToParkingPlace.this).get_flag(border_crossing_country);
                        String border_crossing_country_by_name = new CountryInfo(ShowRestedDrivingTimeToParkingPlace.this).get_name(border_crossing_country);
                        if (CountryFlagId != null) {
                            drivinglefthours_img.setVisibility(View.VISIBLE);
                            drivinglefthours_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            drivinglefthours_img.setImageBitmap(CountryFlagId);
                        } else {
                            drivinglefthours_img.setVisibility(View.INVISIBLE);
                        }

                        if (border_crossing_country_by_name != null) {
                            hours.setVisibility(View.VISIBLE);
                            hours.setText(border_crossing_country_by_name);
                        } else {
                            hours.setVisibility(View.INVISIBLE);
                        }
                        // Lets the label shrink or grow between 4 and 60 dip in 1 dip steps, so
                        // long country names fit the same view that normally shows a time.
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(hours
                                , 4
                                , 60
                                , 1
                                , TypedValue.COMPLEX_UNIT_DIP);

                        if (tts_voicegenerator != null) {
                            // Spoken after the warning sound played at the start of this case.
                            tts_voicegenerator.voiceInit(getString(R.string.Please_park_and_enter_the_country_code_into_the_tachograph_));
                        }
                        // Re-enable the time display after two minutes
                        Thread cancel_disable_showing_time = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(120000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                disable_showing_time = false;
                            }
                        });
                        cancel_disable_showing_time.start();

                    } catch (Exception e) {
                        myLogAlways("BorderCrossing" + " exception = " + e.getMessage());
                    }
                    break;

                // Same display as BorderCrossing, but the country is read from CGlobalDatas and no
                // sound or speech is played; this case is reached through the wait thread started
                // in onCreate.
                case Show_actual_country:
                {
                    try {
                        disable_showing_time = true;
                        myLog("BorderCrossing");
                        String border_crossing_country = CGlobalDatas.actual_country_by_crossborder;
                        TextView hours = findViewById(R.id.overview_limited_continuosly_drivingtime);
                        ImageView drivinglefthours_img = findViewById(R.id.drivintimeevent);
                        Bitmap CountryFlagId = new CountryInfo(ShowRestedDrivingTimeToParkingPlace.this).get_flag(border_crossing_country);
                        String border_crossing_country_by_name = new CountryInfo(ShowRestedDrivingTimeToParkingPlace.this).get_name(border_crossing_country);
                        if (CountryFlagId != null) {
                            drivinglefthours_img.setVisibility(View.VISIBLE);
                            drivinglefthours_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            drivinglefthours_img.setImageBitmap(CountryFlagId);
                        } else {
                            drivinglefthours_img.setVisibility(View.INVISIBLE);
                        }

                        if (border_crossing_country_by_name != null) {
                            hours.setVisibility(View.VISIBLE);
                            hours.setText(border_crossing_country_by_name);
                        } else {
                            hours.setVisibility(View.INVISIBLE);
                        }
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(hours
                                , 4
                                , 60
                                , 1
                                , TypedValue.COMPLEX_UNIT_DIP);


                        // Lifts the refresh block after 120000 ms, two minutes, just as in
                        // BorderCrossing; several crossings start several timers, and the earliest
                        // to finish clears the flag.
                        Thread cancel_disable_showing_time = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(120000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                disable_showing_time = false;
                            }
                        });
                        cancel_disable_showing_time.start();

                    } catch (Exception e) {
                        myLogAlways("Show_actual_country" + " exception = " + e.getMessage());
                    }
                }
                    break;

                case REFRESH_PAGES:
                case REFRESH_PAGES_Planning:
                    try {
                        // Returns true directly, skipping the break, while a country display is
                        // holding the screen.
                        if (disable_showing_time) {
                            return true;
                        }
                        // Without a current driver event there is nothing to show, and the
                        // previous figure stays on screen.
                        if (MGlobalDriverData.event == null) {
                            return true;
                        }
                        TextView main_value_of_limited_continuosly_drivingtime = (TextView) findViewById(R.id.overview_limited_continuosly_drivingtime);
                        ImageView drivinglefthours_img = findViewById(R.id.drivintimeevent);

                        int left_time_real = MGlobalDriverData.event.continuously_driving;
                        // While driving, the screen shows the time to the next break; in any other
                        // activity it shows what is left of daily driving, each with its own icon.
                        if (MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.driving)) {
                            drivinglefthours_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.drivingtobreak));
                            // Zero still counts as a valid figure here, so 0 is passed to
                            // SecToTime; only a negative value falls through to the night or "-"
                            // cases.
                            if (MGlobalDriverData.remaining_continuous_driving_time >= 0) {
                                main_value_of_limited_continuosly_drivingtime.setText(MAccessories.SecToTime(MGlobalDriverData.remaining_continuous_driving_time));
                                left_time_real = MGlobalDriverData.remaining_continuous_driving_time;

                            } else {
                                // The night-driving continuous figure is used only for a non-staff
                                // event with night driving while MSettings.ISBUS is set; otherwise
                                // the screen shows "-".
                                if (!MGlobalDriverData.event.staff
                                        && MGlobalDriverData.event.was_night_driving
                                        && MSettings.ISBUS
                                ) {
                                    main_value_of_limited_continuosly_drivingtime.setText(MAccessories.SecToTime(MGlobalDriverData.event.continuously_driving_night));
                                    left_time_real = MGlobalDriverData.event.continuously_driving_night;
                                    // A negative night figure first goes through SecToTime and is
                                    // then overwritten with "-".
                                    if (MGlobalDriverData.event.continuously_driving_night < 0) {
                                        main_value_of_limited_continuosly_drivingtime.setText("-");
                                    }

                                } else {
                                    main_value_of_limited_continuosly_drivingtime.setText("-");
                                }
                            }

                        } else {
                            // The daily test is strictly greater than zero, unlike the break test
                            // above; for example a remaining_daily_driving_time of 0 falls to
                            // real_remaining_daily_driving_time.
                            drivinglefthours_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.drivingtoendofworkday));
                            if (MGlobalDriverData.remaining_daily_driving_time > 0) {
                                main_value_of_limited_continuosly_drivingtime.setText(MAccessories.SecToTime(MGlobalDriverData.remaining_daily_driving_time));
                                left_time_real = MGlobalDriverData.remaining_daily_driving_time;

                            } else {

                                main_value_of_limited_continuosly_drivingtime.setText(MAccessories.SecToTime(MGlobalDriverData.real_remaining_daily_driving_time));
                                left_time_real = MGlobalDriverData.real_remaining_daily_driving_time;
                                // As above, a negative real remainder replaces the formatted text
                                // with "-".
                                if (MGlobalDriverData.real_remaining_daily_driving_time < 0) {
                                    main_value_of_limited_continuosly_drivingtime.setText("-");
                                }
                            }
                        }
                    } catch (Exception e) {
                        myLogAlways("REFRESH_PAGES" + "_Planning" + " exception = " + e.getMessage());
                    }
                    break;
                // Lets outside code close this screen by posting EndPIP to handlertoenduser.
                case EndPIP:
                    ShowRestedDrivingTimeToParkingPlace.this.finish();
                    break;

                // Day colours: the text colour and the container background are switched together;
                // any exception, such as a missing view, is swallowed.
                case Night_Mode_SwitchedOff:
                    try {
                        LinearLayout pip_container = findViewById(R.id.pip_container);
                        TextView tv = ((TextView) findViewById(R.id.overview_limited_continuosly_drivingtime));

                        tv.setTextColor(ContextCompat.getColor(ShowRestedDrivingTimeToParkingPlace.this, R.color.overview_dailyblueletter));
                        pip_container.setBackgroundColor(ContextCompat.getColor(ShowRestedDrivingTimeToParkingPlace.this, R.color.overview__white_background));

                    } catch (Exception e) {
                    }
                    break;

                // Night colours for the same two views, applied in answer to the status request
                // sent in onCreate or to a later switch.
                case Night_Mode_SwitchedOn:
                    try {
                        LinearLayout pip_container = findViewById(R.id.pip_container);
                        TextView tv = ((TextView) findViewById(R.id.overview_limited_continuosly_drivingtime));
                        tv.setTextColor(ContextCompat.getColor(ShowRestedDrivingTimeToParkingPlace.this, R.color.overview_nightblueletter));
                        pip_container.setBackgroundColor(ContextCompat.getColor(ShowRestedDrivingTimeToParkingPlace.this, R.color.overview_background_dark));
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    }
}
