/*
 * Lets the user choose how many minutes before the end of driving time a warning is given, and
 * whether voice volume is managed automatically. As in About, views get their text, position and
 * font size inside a layout-change listener on the root container, which acts only on new,
 * non-empty bounds. The spinner reports its choice into the static SelectedTime. The save button
 * turns that choice into StopWarningTime1 and StopWarningTime2 in MSettings, broadcasts a save
 * request and closes the screen. The checkbox writes EnableVoiceAutomaticManage at once and
 * broadcasts its own save request; neither broadcast carries the values, so receivers must take
 * them from MSettings.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MDriverEvent;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class AlarmSettings extends FragmentActivity implements DialogInterface.OnClickListener {

    /**
     * Set in onCreate. It is used for the spinner adapter and for sending broadcasts, so neither
     * may happen before onCreate.
     */
    Context context = null;

    static String HeaderText = "";
    static String ButtonText = "";
    /**
     * Holds the last spinner choice as text, for example "20". It is static, so onCreate resets it
     * to drop a value left by an earlier instance.
     */
    static String SelectedTime = "";
    static String AlarmRateText = "";
    static String UnitText = "";

    /**
     * Parses the minutes as an integer and stores them as seconds. Example: "20" gives
     * StopWarningTime1 of 1200 and, since that is at least 600, StopWarningTime2 of 600; "00"
     * gives 0 for both. An empty or non-numeric SelectedTime throws inside the try and the catch
     * swallows it, so nothing is saved and the screen stays open.
     */
    Button.OnClickListener onClickSaveSettings = new Button.OnClickListener() {
        public void onClick(View v) {
            try {
                String alarmRateText = SelectedTime;
                MSettings.StopWarningTime1 = Integer.valueOf(alarmRateText) * 60;
                myLog("alarmRateText = " + alarmRateText + " MSettings.StopWarningTime1 = " + MAccessories.SecToTime(true, MSettings.StopWarningTime1));
                // Below ten minutes (600 s) the second time is set to 0; otherwise it is set to
                // half the first time.
                if (MSettings.StopWarningTime1 < 600) {

                    MSettings.StopWarningTime2 = 0;
                } else {
                    MSettings.StopWarningTime2 = MSettings.StopWarningTime1 / 2;
                }
                // The values are written to MSettings before the broadcast, because the intent
                // carries no data.
                SAVE_StopWarningTime1();
                finish();
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.layout.activity_alarm_settings);
        // 21 marks this screen in the same shared status field that About sets to 2.
        MSettings.StartSettingActivityStatus = 21;
        SelectedTime = "";

        RelativeLayout alarmsettingsbackground = (RelativeLayout) findViewById(R.id.container_alarmsettings);
        alarmsettingsbackground.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Skips relayouts with unchanged bounds and zero-size passes; everything below is
                // rebuilt each time the bounds change.
                if ((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && (left != right && top != bottom)) {
                    TextView alarmsettingsheadertext = (TextView) findViewById(R.id.alarmsettingsheadertext);
                    HeaderText = getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Malarms_settings);
                    alarmsettingsheadertext.setText(HeaderText);

                    ImageView alarmsettingsindicatoricon = (ImageView) findViewById(R.id.alarmsettingsheadericon);

                    TextView alarmRateText = (TextView) findViewById(R.id.alarmRateText);
                    AlarmRateText = getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Mbefore_end_of_driving_time_send_a_warning);
                    AlarmRateText = AlarmRateText.concat(":");
                    alarmRateText.setText(AlarmRateText);

                    CheckBox setvolumeautomaticaly = (CheckBox) findViewById(R.id.setvolumeautomaticaly);
                    // Shows the stored setting; changes are saved by the click handler bound
                    // below.
                    setvolumeautomaticaly.setChecked(MSettings.EnableVoiceAutomaticManage);
                    // Bound here, not in the layout: the card reader's AlarmSettings shows the same layout and has no setvolume.
                    setvolumeautomaticaly.setOnClickListener(v2 -> setvolume(v2));

                    Spinner alarmRRate = (Spinner) findViewById(R.id.alarmRRate);
                    alarmRRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Stores the item text, not its position, for example "10". The save
                            // handler parses it later.
                            SelectedTime = parent.getItemAtPosition(position).toString();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    // Values start at the current warning time and step by 10 minutes, wrapping to 0 after 30
                    String[] alarmRRatevalues = new String[]{"30", "20", "10", "0"};
                    // Converts seconds to whole minutes, truncating. For example, 1500 s gives 25,
                    // so the list reads 25, 00, 10, 20.
                    int alarmRRatevalue = MSettings.StopWarningTime1 / 60;
                    for (int i = 0; i < 4; i++) {
                        try {
                            alarmRRatevalues[i] = String.format("%02d", alarmRRatevalue);
                        } catch (Exception e) {
                        }
                        alarmRRatevalue += 10;

                        if (alarmRRatevalue > 30) {
                            alarmRRatevalue = 0;
                        }
                    }
                    // The current value is the first entry, so the spinner's starting selection
                    // keeps it unless the user picks another.
                    ArrayAdapter aa = new ArrayAdapter(context, android.R.layout.simple_spinner_item, alarmRRatevalues);
                    aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    alarmRRate.setAdapter(aa);

                    myLog("MSettings.StopWarningTime1 = " + MAccessories.SecToTime(true, MSettings.StopWarningTime1));

                    TextView alarmRateunit = (TextView) findViewById(R.id.alarmRateunit);
                    UnitText = getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Min_minutes);
                    alarmRateunit.setText(UnitText);

                    // In portrait 600x1000 this gives fontheight 100 and deltafontheight 20; the
                    // spacing here is a fifth of fontheight, against a tenth in About.
                    int width = right - left;
                    int height = bottom - top;
                    int currenttop = 0;
                    int iconheight = (int) (height * 0.1);
                    int fontheight = (int) (height * 0.1);
                    if (width > height) {
                        iconheight = (int) (width * 0.1);
                        fontheight = (int) (width * 0.1);
                    }
                    int deltafontheight = (int) (fontheight * 0.2);
                    int iconwidth = iconheight * 72 / 72;

                    RelativeLayout.LayoutParams lparambtp_aboutheader = new RelativeLayout.LayoutParams(width, iconheight);
                    lparambtp_aboutheader.setMargins(0, 0, 0, 0);
                    alarmsettingsheadertext.setLayoutParams(lparambtp_aboutheader);
                    alarmsettingsheadertext.setPadding(iconwidth, 0, 0, 0);

                    RelativeLayout.LayoutParams lparamindicator_image = new RelativeLayout.LayoutParams(iconwidth, iconheight);
                    lparamindicator_image.setMargins(0, 0, 0, 0);
                    alarmsettingsindicatoricon.setLayoutParams(lparamindicator_image);

                    // Top offsets in the example are 140 for the prompt, 260 for the spinner, 330
                    // for the unit label, 470 for the checkbox and 610 for the button, with the
                    // image starting at 750.
                    currenttop += iconheight + 2 * deltafontheight;
                    currenttop += 0;

                    RelativeLayout.LayoutParams lparamalarmRateText = new RelativeLayout.LayoutParams(width, fontheight);
                    lparamalarmRateText.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    alarmRateText.setLayoutParams(lparamalarmRateText);
                    alarmRateText.setPadding(0, 0, 0, 0);
                    alarmRateText.setGravity(Gravity.CENTER);

                    currenttop += fontheight + deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_alarmRRate = new RelativeLayout.LayoutParams(width, fontheight);
                    // Left and right margins of width/2 minus two deltafontheight squeeze the
                    // spinner between them. In the example each margin is 260, which leaves 80
                    // between them.
                    lparambtp_alarmRRate.setMargins(width / 2 - deltafontheight * 2, currenttop, width / 2 - deltafontheight * 2, 0);
                    alarmRRate.setLayoutParams(lparambtp_alarmRRate);
                    alarmRRate.setPadding(0, 0, 0, 0);
                    alarmRRate.setGravity(Gravity.CENTER);

                    // Only half a row is added, so the unit label's box starts inside the
                    // spinner's row.
                    currenttop += fontheight / 2 + deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_alarmRateunit = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_alarmRateunit.setMargins(0, currenttop, 0, 0);
                    alarmRateunit.setLayoutParams(lparambtp_alarmRateunit);
                    alarmRateunit.setPadding(0, 0, 0, 0);
                    alarmRateunit.setGravity(Gravity.CENTER);

                    currenttop += fontheight + 2 * deltafontheight;

                    RelativeLayout.LayoutParams lparamsetvolumeautomaticaly = new RelativeLayout.LayoutParams(width, fontheight);
                    lparamsetvolumeautomaticaly.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    setvolumeautomaticaly.setLayoutParams(lparamsetvolumeautomaticaly);
                    setvolumeautomaticaly.setPadding(0, 0, 0, 0);

                    ButtonText = getString(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.string.Msave_alarm_settings);
                    Button btn_save_settings = (Button) findViewById(R.id.Savebutton);
                    btn_save_settings.setText(ButtonText);
                    btn_save_settings.setTextColor(Color.GREEN);
                    btn_save_settings.setOnClickListener(onClickSaveSettings);

                    currenttop += fontheight + 2 * deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_save_settings = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_save_settings.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    btn_save_settings.setLayoutParams(lparambtp_save_settings);
                    btn_save_settings.setPadding(0, 0, 0, 0);

                    currenttop += fontheight + 2 * deltafontheight;

                    // The image gets the height left below the button, 250 in the example.
                    RelativeLayout.LayoutParams lparamaboutimage = new RelativeLayout.LayoutParams(width, height - currenttop);
                    lparamaboutimage.setMargins(0, currenttop, 0, 0);

                    ImageView aboutimage = (ImageView) findViewById(R.id.alarmsettingsimageView);
                    aboutimage.setLayoutParams(lparamaboutimage);
                    aboutimage.setBackgroundColor(Color.TRANSPARENT);


                    alarmsettingsheadertext.setGravity(Gravity.CENTER_VERTICAL);

                    // Only the header's size is fitted. It is then cut to 0.6 of the fit and
                    // shared by the header, the prompt and the checkbox, while the spinner, unit
                    // label and button keep their own sizes.
                    float fTextSize = MToolTextMetric.CalcMaxFontSize(alarmsettingsheadertext, (width - 2 * deltafontheight), fontheight, 0.8f);
                    alarmsettingsheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
                    fTextSize = fTextSize * 0.6f;
                    alarmsettingsheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
                    alarmRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
                    setvolumeautomaticaly.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
                }
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Called from the checkbox's click listener. Reads the new checked state from the view, stores
     * it in MSettings and broadcasts a save request.
     */
    public void setvolume(View view) {
        myLog("setvolume");
        CheckBox setvolumeautomaticaly = (CheckBox) findViewById(R.id.setvolumeautomaticaly);
        MSettings.EnableVoiceAutomaticManage = setvolumeautomaticaly.isChecked();
        SAVE_EnableVoiceAutomaticManage();
    }

    private void SAVE_EnableVoiceAutomaticManage() {
        myLog("SAVE_EnableVoiceAutomaticManage");
        Intent save_EnableVoiceAutomaticManage = new Intent();
        save_EnableVoiceAutomaticManage.setAction("Save_EnableVoiceAutomaticManage");
        context.sendBroadcast(save_EnableVoiceAutomaticManage);
    }

    private void SAVE_StopWarningTime1() {
        Intent save_StopWarningTime1 = new Intent();
        save_StopWarningTime1.setAction("SAVE_StopWarningTime1");
        context.sendBroadcast(save_StopWarningTime1);
    }

    /**
     * Tag for this class's log lines. While debug is false, every helper below returns at once and
     * logs nothing.
     */
    String group = "AlarmSettings";
    Boolean debug = false;

    private void myLoge(String tag, String text) {
        if (!debug) {
            return;
        }
        Log.e(tag, text);
    }

    private void myLoge(String text) {
        if (!debug) {
            return;
        }
        myLoge(group, text);
    }

    /**
     * Sends the line to MAccessories.myLog and also, through myLoge, to Log.e.
     */
    private void myLog(String tag, String text) {
        if (!debug) {
            return;
        }
        MAccessories.myLog(tag, text);
        myLoge(tag, text);
    }

    private void myLog(String text) {
        if (!debug) {
            return;
        }
        myLog(group, text);
    }

    /**
     * Builds one line from the event's time, staff, card statement, activity type, number plate,
     * odometer and driver id, joined by quoted semicolons. A null event logs nothing.
     */
    private void LogDynamicEvent(String dynamicstr, MDriverEvent dynamic) {
        if (!debug) {
            return;
        }
        if (dynamic != null) {
            myLog("group ", dynamicstr + "\";\" " + "tachograph_time = " + MAccessories.DatetoyyyyMMddHHmmss(dynamic.time) + "\";\" " + "staff = " + dynamic.staff + "\";\" " + "card_statement = " + dynamic.card_statement.name() + "\";\" " + "" + "driver_id = " + "\";\" " + "driver_activity = " + dynamic.type.name() + "\";\" " + "Numberplate = " + dynamic.Numberplate + "\";\" " + "Odometer = " + dynamic.Odometer + "\";\" " + "DriverId = " + dynamic.DriverId);
        }
    }

    /**
     * This overload is chosen when the second argument is an MDriverEvent, and it forwards to
     * LogDynamicEvent.
     */
    private void myLog(String dynamicstr, MDriverEvent dynamic) {
        if (!debug) {
            return;
        }
        LogDynamicEvent(dynamicstr, dynamic);
    }
}
