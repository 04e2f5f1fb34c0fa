/*
 * Shows an explanation screen for one key: the activity picks an image, a title and a body text
 * from a string key and displays them. The key comes from the "InfoType" intent extra on first
 * launch. It falls back to "rested_breaktime" when the intent has no extras, and it is restored
 * from the saved-state bundle after recreation. onSaveInstanceState writes it back under the same
 * name. Before any resource is read, attachBaseContext substitutes a context configured for the
 * app's chosen language, so the strings set in onCreate come out in that language. A debug flag
 * gates most of the logging helpers.
 */
package eu.renvirel.wtcd.minimanager.overview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;

import java.util.Locale;

public class ExplainFunction extends Activity{

    /**
     * Key that selects which explanation is shown. It is set in onCreate and is the only value
     * carried across recreation through onSaveInstanceState.
     */
    String infoType = null;

    /**
     * Read when each activity instance is created. When it is false, every logging helper except
     * myLogAlways returns without output.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Log tag for this activity's helpers. The two-argument myLog overloads receive a parameter
     * with the same name, which hides this field inside them.
     */
    String group = "ExplainFunction";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain_function);
        // A null bundle means a fresh start, so the key comes from the launching intent. Otherwise
        // the activity is being recreated, for example after a rotation, and the key saved in
        // onSaveInstanceState keeps the same screen showing.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                // getString yields null when extras exist but hold no "InfoType" entry. Only the
                // no-extras case gets the default key.
                infoType = extras.getString("InfoType");
            }
            else infoType = "rested_breaktime";
        } else {
            infoType= savedInstanceState.getString("InfoType");
        }
        myLog("infoType = "+ infoType);
        // Each case below sets the image scale type and drawable, and puts the same string
        // resource into both the title and the body view.
        ImageView explainimage = findViewById(R.id.explain_image);
        TextView explainname = findViewById(R.id.explain_name);
        TextView explain = findViewById(R.id.explain);
        // Keys are matched exactly, including spellings such as "daily_drivintgtime", so callers
        // must send these literal strings. A key matching no case leaves whatever the layout
        // itself defines in the three views.
        switch (infoType){
             case "continuosly_workingtime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.workingtime));
                explainname.setText(R.string.Continuously_working_time);
                explain.setText(R.string.Continuously_working_time);
                break;

            case "daily_workingtime":
                 explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                 explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dailyworkingtime));
                 explainname.setText(R.string.Daily_working_time);
                 explain.setText(R.string.Daily_working_time);
                 break;

             case "daily_drivintgtime":
                 explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                 explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dailydriving));
                 explainname.setText(R.string.daily_driving_time);
                 explain.setText(R.string.daily_driving_time);
                 break;

             case "remained_daily_drivintgtime":
                 explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                 explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.drivingtoendofworkday));
                 explainname.setText(R.string.Remaining_daily_driving_time);
                 explain.setText(R.string.Remaining_daily_driving_time);
                 break;

            case "start_rest":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.endofworkday));
                explainname.setText(R.string.Start_rest);
                explain.setText(R.string.Start_rest);
                break;

            case "no_month":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Only this case and "average_workingtime" paint a white background behind the
                // image. Every other case keeps the layout's background.
                explainimage.setBackgroundColor(Color.WHITE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.month));
                explainname.setText(R.string.Number_of_month_of_average_weekly_working_time);
                explain.setText(R.string.Number_of_month_of_average_weekly_working_time);
                break;

            case "oneweek_drivingtime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.weeklydrivingtime));
                explainname.setText(R.string.Driving_time_in_a_week);
                explain.setText(R.string.Driving_time_in_a_week);
                break;

            case "twoweeks_drivingtime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.twoweekdrivingtime));
                explainname.setText(R.string.Driving_time_in_two_weeks);
                explain.setText(R.string.Driving_time_in_two_weeks);
                break;

            case "rested_breaktime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.breaktodriving));
                explainname.setText(R.string.remaining_break);
                explain.setText(R.string.remaining_break);
                break;

            case "last_of_next_rest":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.resttostartday));
                explainname.setText(R.string.The_next_rest_time);
                explain.setText(R.string.The_next_rest_time);
                break;

            case "remaining_time_start_rest":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.timetoendofday));
                explainname.setText(R.string.Remaining_time_until_start_rest);
                explain.setText(R.string.Remaining_time_until_start_rest);
                break;

            case "no_weeklyrestsinfourweek":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.reducedweeklyrestsinfourweeks));
                explainname.setText(R.string.Number_of_weekly_rests_in_four_weeks);
                explain.setText(R.string.Number_of_weekly_rests_in_four_weeks);
                break;

            case "no_weeklyerests_in_twoweek":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.reducedweeklyrestintwoweek));
                explainname.setText(R.string.Number_of_weekly_rests_in_fortnight);
                explain.setText(R.string.Number_of_weekly_rests_in_fortnight);
                break;

            case "rested_dailyworkingtime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.workingtimetoendofworkday));
                explainname.setText(R.string.Remaining_daily_working_time);
                explain.setText(R.string.Remaining_daily_working_time);
                break;

            case "rested_continuoslyworkingtime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.workingtobreak));
                explainname.setText(R.string.Remaining_continuously_working_time);
                explain.setText(R.string.Remaining_continuously_working_time);
                break;

            case "remaining_twoweeks_drivingtime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.drivingendoftwoweek));
                explainname.setText(R.string.Remaining_driving_time_in_two_weeks);
                explain.setText(R.string.Remaining_driving_time_in_two_weeks);
                break;

            case "rested_weekly_workingtime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.restedweeklyworkingtime));
                explainname.setText(R.string.Remaining_weekly_working_time);
                explain.setText(R.string.Remaining_weekly_working_time);
                break;

            case "oneweek_resteddrivingtime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.drivingtoendofweek));
                explainname.setText(R.string.Remaining_driving_time_in_a_week);
                explain.setText(R.string.Remaining_driving_time_in_a_week);
                break;

            case "average_workingtime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setBackgroundColor(Color.WHITE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.averageworkingtime));
                explainname.setText(R.string.Average_weekly_working_time);
                explain.setText(R.string.Average_weekly_working_time);
                break;

            case "weekly_workingtime":
                explainimage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                explainimage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.weeklyworkingtime));
                explainname.setText(R.string.Weekly_working_time);
                explain.setText(R.string.Weekly_working_time);
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the key so the recreated activity can read it back in onCreate. The bundle entry
        // uses the same "InfoType" name as the intent extra, so one lookup name serves both paths.
        super.onSaveInstanceState(outState);
        outState.putString("InfoType", infoType);
    }

    /**
     * Has the View parameter of a click handler. It only finishes the activity.
     */
    public void onCloseActivity (View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource lookup in this activity, including the strings
        // chosen in the switch, goes through the localized context returned here.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Uses MSettings.LocalLanguage when it is set. Otherwise it takes the device's default
     * language and stores it there, so later calls reuse it. It also replaces the process-wide
     * default Locale, which changes later Locale.getDefault() results, including those used for
     * date formatting in the list adapter. Example: LocalLanguage "de" gives new Locale("de") and
     * German resources.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        if(language == null){
            language  = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        // Sets the locale on the configuration obtained from the given context and returns a new
        // context built from it by createConfigurationContext. The returned context, not the
        // argument, is what carries the localized resources.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Alternative path that changes the given context's own resources in place through the
     * deprecated updateConfiguration call, then returns that same context.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * One-argument form that forwards to the two-argument myLoge with this activity's tag.
     */
    private void myLoge(String sss) {
        if (!debug) {return;}
        myLoge(group,sss);
    }

    /**
     * Replaces a null message with the text "null", then writes it both to logcat and through
     * CAccessories.myLog.
     */
    private void myLog(String sss) {
        if (!debug) {return;}
        if(sss == null) sss = "null";
        myLoge(group,sss);
        CAccessories.myLog(group,sss);
    }

    /**
     * Logs whatever the debug flag says, to logcat and through CAccessories.myLog.
     */
    private void myLogAlways(String sss) {
        if(sss == null) sss = "null";
        Log.e(group,sss);
        CAccessories.myLog(group,sss);
    }

    private void myLoge(String group, String sss) {
        if (!debug) {return;}
        Log.e(group,sss);
    }

    /**
     * Here the group argument is used as the tag instead of the field.
     */
    private void myLog(String group, String sss) {
        if (!debug) {return;}
        Log.e(group,sss);
        CAccessories.myLog(group, sss);
    }

    /**
     * Builds one line from the event's driver id, its tachograph time formatted by
     * DatetoyyyyMMddHHmmss, its card statement name, its event type name and its duration. The
     * parameter group becomes the message prefix, and the one-argument myLog logs it under the
     * field's tag. A null event logs just the prefix.
     */
    private void myLog(String group, TachographTimeEventStr Event){
        if (!debug) {return;}
        if (Event == null) myLog(group);
        else myLog(group.concat(" driver_id = ").concat(String.valueOf(Event.DriverId)).concat(" tachographtime =")
                .concat(LAccessories.DatetoyyyyMMddHHmmss(Event.tachographtime)).concat(" card_statement = ").concat(Event.cardStatements.name()).concat(" driverEventType = ")
                .concat(String.valueOf(Event.driverEventType.name())).concat(" duration = ").concat(String.valueOf(Event.duration)));
    }

    private void myLog(String group, MAETRstr MAETR){
        if (!debug) {return;}
        // Passes both the field tag and the parameter, because inside this method the bare name
        // refers to the parameter.
        MAccessories.myLog(this.group, group, MAETR);
    }

    /**
     * Handler that does nothing, so views routed here absorb taps without any effect.
     */
    public void onNoThing (View view) {
    }
}
