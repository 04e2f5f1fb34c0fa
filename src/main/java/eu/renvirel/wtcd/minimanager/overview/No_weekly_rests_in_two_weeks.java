/*
 * Shows a driver's weekly rests from the current and previous week as up to seven table rows, with
 * totals of regular and reduced rests. Unlike the four-week screen, it extends plain Activity, and
 * its first totals come from the fortnight counts in MGlobalDriverData.event, choosing whichever
 * fortnight, odd or even, holds more rests. When a weekly rest plan exists, onCreate filters it by
 * start date and week number, passes each kept entry to showline with a running row index, and
 * overwrites the totals with its own counts. attachBaseContext applies the language from MSettings
 * before onCreate runs, and the myLog helpers log only when debug was set when the activity object
 * was built.
 */
package eu.renvirel.wtcd.minimanager.overview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRstr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.TachographTimeEventStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.weekly_restStr;

import java.util.Locale;

public class No_weekly_rests_in_two_weeks extends Activity {
    /**
     * Read from CGlobalDatas.Debug_version once, at construction; every logging helper below
     * checks this copy, not the global flag.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Tag used by all the logging helpers in this class.
     */
    String group = "No_weekly_rests_in_two_weeks";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loop counters, assigned only when a plan exists and read only inside that branch.
        int no_reduced;
        int no_normal;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_weekly_rests_in_two_weeks);

        WaterMarkLinearLayout aWaterMarkLinearLayout = findViewById(R.id.overview_container);
        // demo watermark only while debug text is shown
        if (CGlobalDatas.DemoMode) {
            // Clearing DemoMode writes the shared static, so other screens also see it off
            // afterwards; the watermark is enabled only when both flags were true.
            if (!CGlobalDatas.showdebugtext) {
                CGlobalDatas.DemoMode = false;
            }
        }
        aWaterMarkLinearLayout.EnableShowDemo(CGlobalDatas.DemoMode);

        // These labels first show the fortnight counts from MGlobalDriverData.event, which stay on
        // screen when weekly_rest_planning is null.
        TextView no_reduced_weeklyrest_text = findViewById(R.id.overview_no_reducedweeklyerest_in_twoweek);
        TextView no_weeklyrest_text = findViewById(R.id.overview_no_weeklyerest_in_twoweek);
        // show the fortnight with more weekly rests
        if ((MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_odd + MGlobalDriverData.event.no_weekly_rest_fortnight_odd) < (MGlobalDriverData.event.no_weekly_rest_fortnight_even + MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_even)) {
            // The even fortnight is shown only when its total is strictly larger, so a tie shows
            // the odd one. Example: odd 1 reduced plus 1 regular makes 2 and even 1 plus 2 makes
            // 3, so the even counts appear.
            no_reduced_weeklyrest_text.setText(String.valueOf(MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_even));
            no_weeklyrest_text.setText(String.valueOf(MGlobalDriverData.event.no_weekly_rest_fortnight_even));
        } else {
            no_reduced_weeklyrest_text.setText(String.valueOf(MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_odd));
            no_weeklyrest_text.setText(String.valueOf(MGlobalDriverData.event.no_weekly_rest_fortnight_odd));
        }
        // Reference week for the filter below: an entry is kept when its week number is at most
        // one below this one.
        int no_week = MAccessories.NoWeekByUTCFromLocal(MGlobalDriverData.start_date);
        myLog("noweek = " + no_week);
        if (MGlobalDriverData.weekly_rest_planning != null) {
        int weekly_rest_index = 0;
        no_reduced = 0;
        no_normal = 0;
        // Walks the plan from its last index to its first, so row 0 gets the highest-index entry
        // that passes the filter.
        for (int i = (MGlobalDriverData.weekly_rest_planning.size()-1); i >=0; i--) {
                // The cast requires every element of weekly_rest_planning to be a weekly_restStr.
                weekly_restStr aweekstr = (weekly_restStr) MGlobalDriverData.weekly_rest_planning.get(i);
                // Only rests that began strictly before start_date are considered; one starting
                // exactly at start_date is skipped.
                if (aweekstr.start_weekly_rest.before(MGlobalDriverData.start_date)) {
                    // Example: with no_week 20, weeks 19 and 20 pass and week 18 fails. There is
                    // no upper bound, so a higher week number also passes when the rest began
                    // before start_date.
                    if (aweekstr.no_week_start2 >= (no_week - 1)) {
                        myLog("start_weekly_rest = " + CAccessories.DatetoyyyyMMddHHmm(aweekstr.start_weekly_rest) + " no_week_start2 = " + aweekstr.no_week_start2);
                        // The row index grows only for kept entries, so rows fill without gaps;
                        // entries after the seventh still add to the counts, but showline draws
                        // nothing for them.
                        showline(weekly_rest_index, aweekstr);
                        //count weeklyrests
                        switch (aweekstr.weekly_rest_type) {
                            case normal_weekly_rest:
                            case bus_normal_normal_weeklyrest:
                            case forced_normal_weekly_rest:
                            case pressured_normal_weekly_rest: {
                                no_normal++;
                                break;
                            }
                            case reduced_weekly_rest:
                            case bus_normal_reduced_weeklyrest:
                            case postponed_reduced_weekly_rest:
                            case fine_normal_weekly_rest:
                            case pressured_reduced_weekly_rest:
                            case forced_reduced_weekly_rest: {
                                no_reduced++;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        weekly_rest_index++;
                    }
                }
            }
            // The counts from the filtered plan replace the fortnight counts written earlier.
            no_reduced_weeklyrest_text.setText(String.valueOf(no_reduced));
            no_weeklyrest_text.setText(String.valueOf(no_normal));
        }
        }
        /**
         * Writes one weekly rest into display row lineno, using views whose ids end in 01 to 07
         * for rows 0 to 6: week number, start, end and a type icon. A null entry or an index
         * outside 0 to 6 leaves the screen untouched.
         */
        void showline(int lineno, weekly_restStr aweekstr) {
            TextView no_week_TextView;
            TextView from_TextView;
            TextView to_TextView;
            // Left null by the default case below; the early return on no_week_TextView keeps it
            // from being used in that case.
            ImageView type_ImageView = null;
            if (aweekstr == null) return;
            switch (lineno) {
                case 0: {
                    no_week_TextView = findViewById(R.id.noweek01);
                    from_TextView = findViewById(R.id.from01);
                    to_TextView = findViewById(R.id.to01);
                    type_ImageView = findViewById(R.id.type01);
                    break;
                }
                case 1: {
                    no_week_TextView = findViewById(R.id.noweek02);
                    from_TextView = findViewById(R.id.from02);
                    to_TextView = findViewById(R.id.to02);
                    type_ImageView = findViewById(R.id.type02);
                    break;
                }

                case 2: {
                    no_week_TextView = findViewById(R.id.noweek03);
                    from_TextView = findViewById(R.id.from03);
                    to_TextView = findViewById(R.id.to03);
                    type_ImageView = findViewById(R.id.type03);
                    break;
                }
                case 3: {
                    no_week_TextView = findViewById(R.id.noweek04);
                    from_TextView = findViewById(R.id.from04);
                    to_TextView = findViewById(R.id.to04);
                    type_ImageView = findViewById(R.id.type04);
                    break;
                }
                case 4: {
                    no_week_TextView = findViewById(R.id.noweek05);
                    from_TextView = findViewById(R.id.from05);
                    to_TextView = findViewById(R.id.to05);
                    type_ImageView = findViewById(R.id.type05);
                    break;
                }
                case 5: {
                    no_week_TextView = findViewById(R.id.noweek06);
                    from_TextView = findViewById(R.id.from06);
                    to_TextView = findViewById(R.id.to06);
                    type_ImageView = findViewById(R.id.type06);
                    break;
                }
                case 6: {
                    no_week_TextView = findViewById(R.id.noweek07);
                    from_TextView = findViewById(R.id.from07);
                    to_TextView = findViewById(R.id.to07);
                    type_ImageView = findViewById(R.id.type07);
                    break;
                }
                // A negative index or one above 6 nulls every text view, and the following check
                // returns early.
                default:
                    from_TextView = null;
                    no_week_TextView = null;
                    to_TextView = null;
                    break;
            }
            if (no_week_TextView == null)
                return;
            no_week_TextView.setText(String.valueOf(aweekstr.no_week_start2));
            // Start and end times are formatted as month-day and hour-minutes in the time zone
            // returned by MToolUtc.GetTimeZone for MSettings.VehicleHostCountryCode, joined by a
            // space.
            from_TextView.setText(MAccessories.Month_Day(aweekstr.start_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)).concat(" ").concat(MAccessories.Hour_Minutes(aweekstr.start_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode))));
            to_TextView.setText(MAccessories.Month_Day(aweekstr.stop_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)).concat(" ").concat(MAccessories.Hour_Minutes(aweekstr.stop_weekly_rest, MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode))));
            type_ImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // icon
            switch (aweekstr.weekly_rest_type) {
                case normal_weekly_rest:
                case forced_normal_weekly_rest:
                case pressured_normal_weekly_rest:
                case bus_normal_normal_weeklyrest:
                    type_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.weeklyrest45h));
                    type_ImageView.setVisibility(View.VISIBLE);
                    break;
                case reduced_weekly_rest:
                case bus_normal_reduced_weeklyrest:
                case postponed_reduced_weekly_rest:
                case fine_normal_weekly_rest:
                case pressured_reduced_weekly_rest:
                case forced_reduced_weekly_rest:
                    type_ImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.weeklyrest24h));
                    type_ImageView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Each text view auto-sizes uniformly between 4 and 60 dip in 1 dip steps, so the text
            // scales to the size of its cell.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    no_week_TextView,
                    4, 60, 1,
                    TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    from_TextView,
                    4, 60, 1,
                    TypedValue.COMPLEX_UNIT_DIP);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    to_TextView,
                    4, 60, 1,
                    TypedValue.COMPLEX_UNIT_DIP);

        }

        /**
         * Drops the static PlanningOverview.enduserhandler reference and then finishes, so closing
         * through this handler always clears it.
         */
        public void onCloseActivity (View view){
            PlanningOverview.enduserhandler = null;
            finish();
        }

/***** attachBaseContext() is use for change the locale language **********************************************************************************/
@Override
protected void attachBaseContext(Context newBase) {
    // Runs before onCreate, so the wrapped context decides which language the layout and strings
    // are loaded in.
    super.attachBaseContext(updateBaseContextLocale(newBase));
}

    /**
     * Uses MSettings.LocalLanguage when it is set; otherwise it falls back to the default locale's
     * language and saves that into MSettings for later screens.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        if (language == null) {
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        }

        Locale locale = new Locale(language);
        // Changes the process-wide default Locale as well, not just this activity's resources.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    /**
     * Applies the locale to the configuration and returns a context created from it; the original
     * context is not returned.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    /**
     * Variant that updates the existing Resources configuration in place through the deprecated
     * locale field and returns the context it was given.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();

        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

/*************** end of locale language set up*********************************/

    private void myLoge(String text) {
        // Debug-only shortcut to myLoge(group, text) with this class's tag.
        if (!debug) return;
        myLoge(group, text);
    }

    /**
     * When debug is on, logs text to Log.e and CAccessories.myLog under this class's tag,
     * replacing a null text with the word null.
     */
    private void myLog(String text) {
        String deftext;
        if (debug == false)
            return;
        deftext = "null";
        if (text != null)
            deftext = text;
        myLoge(group, deftext);
        CAccessories.myLog(group, deftext);
    }

    /**
     * Same output as myLog(String), but the debug flag is not checked.
     */
    private void myLogAlways(String text) {
        String deftext;
        deftext = "null";
        if (text != null)
            deftext = text;
        Log.e(group, deftext);
        CAccessories.myLog(group, deftext);
    }

    /**
     * Debug-only Log.e call with a tag supplied by the caller.
     */
    private void myLoge(String group, String text) {
        if (!debug) return;
        Log.e(group, text);
    }

    /**
     * Debug-only log to Log.e and CAccessories.myLog with a tag supplied by the caller.
     */
    private void myLog(String group, String text) {
        if (debug == false)
            return;
        Log.e(group, text);
        CAccessories.myLog(group, text);
    }

    /**
     * Joins driver id, formatted tachograph time, card statement, event type and duration into one
     * line; with a null event only Group is logged.
     */
    private void myLog(String Group, TachographTimeEventStr mytem) {
        if (debug == false)
            return;
        if (mytem == null) {
            myLog(Group);
            return;
        }
        myLog(Group.concat(" driver_id = ").concat(String.valueOf(mytem.DriverId)).concat(" tachographtime =").concat(LAccessories.DatetoyyyyMMddHHmmss(mytem.tachographtime))
                .concat(" card_statement = ").concat(mytem.cardStatements.name()).concat(" driverEventType = ").concat(String.valueOf(mytem.driverEventType.name()))
                .concat(" duration = ").concat(String.valueOf(mytem.duration)));
    }

    /**
     * Hands this class's tag, the Group text and the record to MAccessories.myLog for formatting.
     */
    private void myLog(String Group, MAETRstr mytem) {
        if (debug == false)
            return;
        MAccessories.myLog(group, Group, mytem);
    }

    /**
     * Click handler with an empty body; clicks routed to it have no effect.
     */
    public void onNoThing(View view) {

    }
}
