/*
 * Shows the driver's weekly-rest counts for the last four weeks and the current fortnight, and two
 * lists of possible next weekly rests, international and non-international, all read from the
 * shared MGlobalDriverData. onCreate fills the views once, then hands its own Handler to both list
 * adapters. Messages on that handler play a spoken introduction in demo mode or open ShowLaw with
 * legal text for a tapped row. The two click methods open ShowLaw with fixed text. A "subscribe"
 * result from ShowLaw is passed back to this screen's caller and closes it.
 */
package eu.renvirel.wtcd.minimanager.overview;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.FilesStatementStr;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.Ctools.type_of_rest;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.PlanStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.type_of_stay_statement;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.introductions.ShowLaw;

import java.util.ArrayList;
import java.util.Locale;

public class Next_possible_weekly_rests extends Activity {
    /**
     * Created in onCreate before any view is filled, because the adapters and sendmessagetohandler
     * need a non-null handler; cleared in onDestroy.
     */
    Handler handler = null;
    /**
     * Request code for every ShowLaw launch; onActivityResult does not compare it, so any
     * returning activity is handled the same way.
     */
    final int ShowLaw_activity = 5401;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before sendmessagetohandler and before the adapters are built, or the demo
        // message is silently dropped and the adapters receive null.
        createhandlerforthis();
        setContentView(R.layout.activity_next_possible_weekly_rests);
        WaterMarkLinearLayout linearlayout = findViewById(R.id.Next_possible_weekly_rests_container);


        // Writes the shared flag, so once demo mode is cleared here it stays off for other screens
        // too; it survives only while showdebugtext is set.
        if (CGlobalDatas.DemoMode && !CGlobalDatas.showdebugtext) {
            CGlobalDatas.DemoMode = false;
        }
        linearlayout.EnableShowDemo(CGlobalDatas.DemoMode);


        // FortnightEven ends up holding a reduced-rest count and FortnightOdd a regular-rest
        // count, whichever fortnight is chosen below.
        int FortnightOdd = 0,FortnightEven = 0;

        TextView FourWeek_TextView = findViewById(R.id.overview_no_reduced_weekly_rests_in_four_week);
        TextView FourWeekRegular_TextView = findViewById(R.id.no_regular_weekly_rests_in_four_week);
        FourWeek_TextView.setText(String.valueOf(MGlobalDriverData.no_reduced_weekly_rests_in_four_week));
        FourWeekRegular_TextView.setText(String.valueOf(MGlobalDriverData.no_regular_weekly_rests_in_four_week));

        TextView FortnightEven_TextView = findViewById(R.id.overview_no_reducedweeklyerest_in_twoweek);
        TextView FortnightOdd_TextView = findViewById(R.id.overview_no_weeklyerest_in_twoweek);

        // Queued rather than run directly, so the voice setup happens after onCreate returns, on
        // this activity's handler.
        if (CGlobalDatas.DemoMode) {sendmessagetohandler(CGlobalHandlerTypes.introducevoice);}

        if (MGlobalDriverData.event != null) {
            // Picks the fortnight with more weekly rests in total; a tie goes to the odd
            // fortnight. Example: odd 1 reduced + 0 regular = 1, even 1 + 1 = 2, so 1 < 2 and the
            // even values are shown, reduced 1 and regular 1.
            if ((MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_odd+MGlobalDriverData.event.no_weekly_rest_fortnight_odd) <
                    (MGlobalDriverData.event.no_weekly_rest_fortnight_even+MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_even)) {
                FortnightEven = MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_even;
                FortnightOdd = MGlobalDriverData.event.no_weekly_rest_fortnight_even;
                FortnightEven_TextView.setText(String.valueOf(FortnightEven));
                FortnightOdd_TextView.setText(String.valueOf(FortnightOdd));
            } else {
                FortnightEven = MGlobalDriverData.event.no_reduced_weekly_rest_fortnight_odd;
                FortnightOdd = MGlobalDriverData.event.no_weekly_rest_fortnight_odd;
                FortnightEven_TextView.setText(String.valueOf(FortnightEven));
                FortnightOdd_TextView.setText(String.valueOf(FortnightOdd));
            }

            // The adapter gets the activity handler so it can post messages back to MyCallback; a
            // missing list is skipped and that ListView keeps no adapter.
            if (MGlobalDriverData.possible_weeklyrets_internation != null) {
                ListView listViewInternational = findViewById(R.id.ListViewInternation);
                International_Adapter TempListAdapterInternation = new International_Adapter(this, MGlobalDriverData.possible_weeklyrets_internation,handler);

                if (listViewInternational != null) {
                    listViewInternational.setAdapter(TempListAdapterInternation);
                    // Both notifications plus invalidate force the list to rebuild its rows from
                    // the adapter just set.
                    TempListAdapterInternation.notifyDataSetChanged();
                    TempListAdapterInternation.notifyDataSetInvalidated();
                    listViewInternational.invalidate();
                } else {
                    myLog("listViewInternational == null");
                }
            }

            // The non-international list uses the same adapter class and handler, over the other
            // list from MGlobalDriverData.
            if (MGlobalDriverData.possible_weeklyrets_non_internation != null) {
                ListView listViewInternational = findViewById(R.id.ListViewNonInternation);
                International_Adapter TempListAdapterInternation = new International_Adapter(this, MGlobalDriverData.possible_weeklyrets_non_internation,handler);

                if (listViewInternational != null) {
                    listViewInternational.setAdapter(TempListAdapterInternation);
                    TempListAdapterInternation.notifyDataSetChanged();
                    TempListAdapterInternation.notifyDataSetInvalidated();
                    listViewInternational.invalidate();
                } else {
                    myLog("listViewInternational == null");
                }
            }
        } else {
            // Without an event there are no counts to show, so the screen closes at once.
            finish();
        }

    }
    /**
     * Only one speaker exists at a time; introducevoice returns early while it is set, and both
     * onDestroy and the onDestroy_text_to_google_voice message release it.
     */
    Text_To_Google_Voice text_to_google_voice = null;

    @Override
    protected void onDestroy() {
        // Releases the speaker first, then clears any queued handler messages so none reach
        // MyCallback after the activity is gone.
        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores full opacity after the click methods dimmed the layout to 0.5 before opening
        // ShowLaw.
        LinearLayout linearlayout = findViewById(R.id.Next_possible_weekly_rests_container);
        linearlayout.setAlpha(1f);
    }

    @Override
    protected void onActivityResult(int myrequestcode, final int myresultcode, final Intent myreturns){
        super.onActivityResult(myrequestcode, myresultcode, myreturns);

        try {
            // A null intent or a missing "message" extra throws here and the catch ignores it, so
            // only an explicit "subscribe" reply closes this screen with RESULT_OK.
            if (myreturns.getStringExtra("message").equals("subscribe")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("message","subscribe");
                setResult(RESULT_OK,returnIntent);
                finish();
            }

        } catch (Exception e) {
        }

    }



    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every string and layout this activity loads uses the locale
        // picked below.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        myLog("updateBaseContextLocale");
        String language = Locale.getDefault().getLanguage();
        // The language stored in CGlobalDatas.LocalLanguage wins over the device default;
        // Locale.setDefault then changes the process default, which the voice runnable later reads
        // with Locale.getDefault().
        if (CGlobalDatas.LocalLanguage != null) { language = CGlobalDatas.LocalLanguage;}
        myLog("language = " + language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        // createConfigurationContext returns a new context carrying the changed configuration, and
        // attachBaseContext uses that context as the activity's base.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        myLog("reCreate", "updateResourcesLocale");
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        myLog("reCreate", "updateResourcesLocaleLegacy");
        return context;
    }






    /**
     * Runs on the thread that built the handler; onCreate calls createhandlerforthis, so these
     * messages are handled on the main thread.
     */
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Senders put the enum ordinal in what, so this maps it back; a value outside the
            // enum's range throws.
            final CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());

            switch (handlerTypes) {
                case introducevoice:
                    try {
                        // Without a chosen voice language, or with a speaker already running, the
                        // introduction is skipped.
                        if (CGlobalDatas.voice_language == null) {return true;}

                        if (text_to_google_voice != null) {return true;}

                        // The speaker gets this handler and MiniGlobalDatas' database and service
                        // handler.
                        text_to_google_voice = new Text_To_Google_Voice(LGlobalData.context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

                        // The speech calls run on a new thread so the sequence does not block the
                        // handler's thread; each text is a string resource in the current default
                        // language with a female voice.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    text_to_google_voice.text_to_speech(getString(R.string.Unfortunately_the_mobility_package_complicated_the_planning_of_the_weekly_rest_period),Locale.getDefault().getLanguage(),Gender.female,100);
                                    text_to_google_voice.text_to_speech(getString(R.string.The_situation_is_further_complicated_by_the_fact_that_the_mobility_package_is_not_yet_part_of_the_AETR_agreement),Locale.getDefault().getLanguage(),Gender.female,100);
                                    text_to_google_voice.text_to_speech(getString(R.string.A_driver_shall_be_considered_to_be_engaged_in_international_transport_where_the_driver_starts_the_two_consecutive_reduced_weekly_rest_periods_side_the_Member_State_of_the_employers),Locale.getDefault().getLanguage(),Gender.female,100);
                                    text_to_google_voice.text_to_speech(getString(R.string.In_this_situation_the_next_weekly_rest_period_shall_be_preceded_by_a_rest_period_taken_as_compensation_for_those_two_reduced_weekly_rest_periods),Locale.getDefault().getLanguage(),Gender.female,100);
                                    text_to_google_voice.text_to_speech(getString(R.string.This_function_helps_you_to_decide_whether_it_is_possible_to_keep_the_second_reduced_weekly_rest),Locale.getDefault().getLanguage(),Gender.female,100);
                                    text_to_google_voice.text_to_speech(getString(R.string.When_to_start_compensation_depends_on_whether_you_have_kept_the_second_reduced_weekly_leave_abroad),Locale.getDefault().getLanguage(),Gender.female,100);
                                    // Only the last sentence passes the extra true argument.
                                    text_to_google_voice.text_to_speech(getString(R.string.I_suggest_you_also_check_out_the_graphic_planning_where_you_can_design_interactively),Locale.getDefault().getLanguage(),Gender.female,100,true);
                                } catch (Exception e) {
                                    myLog("introducevoice exception = " + e.getLocalizedMessage());
                                }
                            }
                        };

                        Thread thread = new Thread(runnable);
                        thread.start();

                        
                    } catch (Exception e) {

                    }
                    break;
                // Lets code holding this handler release the speaker, using the same steps as
                // onDestroy.
                case onDestroy_text_to_google_voice: {
                    if (text_to_google_voice != null) {
                        text_to_google_voice.onDestroy();
                    }
                    text_to_google_voice = null;
                } break;





        // arg1 is the row index and arg2 picks the list: zero means the non-international list,
        // any other value the international one. Example: arg1 = 2, arg2 = 0 reads row 2 of
        // possible_weeklyrets_non_internation.
        case ListViewPosition: {
            try {
                int position = msg.arg1;
                int nohours = msg.arg2;

                String law = "";
                Boolean internationalW = false;
                if (nohours == 0) {
                    internationalW = false;
                } else {
                    internationalW = true;
                }

                String Article = getString(R.string.Article_8);
                if (internationalW) {
                    // The row must exist in the shared list; a bad index or a non-PlanStr element
                    // throws and the outer catch drops the tap without opening anything.
                    PlanStr planStr = (PlanStr) MGlobalDriverData.possible_weeklyrets_internation.get(position);
                    myLog("international week weekly_rest_type= " + planStr.weekly_rest_type.name());

                    // Each handled rest type sends its own Statistic label to the service and
                    // appends the matching legal text; any other type leaves law empty.
                    switch (planStr.weekly_rest_type) {
                        case compensation: {
                            // fact_plan chooses between the text for a compensation already taken
                            // and the text for a planned one.
                            if (planStr.fact_plan) {
                                sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"fact compensation");

                                myLog("fact compensation");
                                law = law.concat(getString(R.string.Any_rest_taken_as_compensation_for_a_reduced_weekly_rest_period_shall_be_attached_to_another_rest_period_of_at_least_nine_hours_));
                            } else {
                                sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"plan compensation");
                                myLog("plan compensation");
                                law = law.concat(getString(R.string.Where_two_reduced_weekly_rest_periods_have_been_taken_consecutively_in_accordance_with_the_third_subparagraph_of_paragraph_6_the_next_weekly_rest_period_shall_be_preceded_by_a_rest_period_taken_as_compensation_for_those_two_reduced_weekly_rest_periods_));
                            }
                        } break;
                        case normal_weekly_rest:
                        case pressured_normal_weekly_rest: {
                            // A planned return home gets two texts separated by two CRLF pairs;
                            // any other stay statement gets the accommodation text.
                            if (planStr.possible_stay_statement.equals(type_of_stay_statement.return_to_home)) {
                                sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"return_homme");

                                myLog("return_homme");
                                law = law.concat(getString(R.string._8a_Transport_undertakings_shall_organise_the_work_of_drivers_in_such_a_way_that_the_drivers_are_able_to_return_to_the_employer_s_operational_centre_where_the_driver_is_normally_based_and_where_the_driver_s_weekly_rest_period_begins_in_the_Member_State_of_the_employer_s_establishment_or_to_return_to_the_drivers_place_of_residence_within_each_period_of_four_consecutive_weeks_in_order_to_spend_at_least_one_regular_weekly_rest_period_or_a_weekly_rest_period_of_more_than_45_hours_taken_in_compensation_for_reduced_weekly_rest_period_)).concat("\r\n").concat("\r\n");
                                law = law.concat(getString(R.string.However_where_the_driver_has_taken_two_consecutive_reduced_weekly_rest_periods_in_accordance_with_paragraph_6_the_transport_undertaking_shall_organise_the_work_of_the_driver_in_such_a_way_that_the_driver_is_able_to_return_before_the_start_of_the_regular_weekly_rest_period_of_more_than_45_hours_taken_in_compensation_));
                            } else {
                                sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"motel");
                                myLog("motel");
                                law = law.concat(getString(R.string._8_The_regular_weekly_rest_periods_and_any_weekly_rest_period_of_more_than_45_hours_taken_in_compensation_for_previous_reduced_weekly_rest_periods_shall_not_be_taken_in_a_vehicle_They_shall_be_taken_in_suitable_gender_friendly_accommodation_with_adequate_sleeping_and_sanitary_facilities_));
                            }
                        } break;
                        case reduced_weekly_rest:
                        case pressured_reduced_weekly_rest: {
                            sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"reduced_weekly_rest");

                            myLog("possible reduced_weekly_rest");
                            law = law.concat(getString(R.string.By_way_of_derogation_from_the_first_subparagraph_a_driver_engaged_in_international_transport_of_goods_may_outside_the_Member_State_of_establishment_take_two_consecutive_reduced_weekly_rest_periods_provided_that_the_driver_in_any_four_consecutive_weeks_takes_at_least_four_weekly_rest_periods_of_which_at_least_two_shall_be_regular_weekly_rest_periods_));
                        } break;
                    }
                } else {
                    PlanStr planStr = (PlanStr) MGlobalDriverData.possible_weeklyrets_non_internation.get(position);
                    myLog("non international week weekly_rest_type= " + planStr.weekly_rest_type.name());

                    // Rows from the non-international list are only logged; law stays empty, so
                    // the check below opens no ShowLaw screen for them.
                    switch (planStr.weekly_rest_type) {
                        case compensation: {
                            if (planStr.fact_plan) {
                                myLog("fact compensation");
                            } else {
                                myLog("plan compensation");
                            }
                        } break;
                        case normal_weekly_rest:
                        case pressured_normal_weekly_rest: {
                            if (planStr.possible_stay_statement.equals(type_of_stay_statement.return_to_home)) {
                                myLog("return_homme");
                            } else {
                                myLog("motel");
                            }
                        } break;
                        case reduced_weekly_rest:
                        case pressured_reduced_weekly_rest: {
                            myLog("possible reduced_weekly_rest");
                        } break;
                    }
                }

                // ShowLaw is opened only when some text was built; Article is always Article_8.
                if (!law.trim().equals("")) {
                    Intent myIntent1 = new Intent(Next_possible_weekly_rests.this, ShowLaw.class);
                    myIntent1.putExtra("NoLaw", "561/2006");
                    myIntent1.putExtra("Article",Article);
                    myIntent1.putExtra("LawExplanation",law);
                    startActivityForResult(myIntent1,ShowLaw_activity);
                }
            } catch (Exception e) {

            }
        } break;

        // Statistic messages carry no work for this screen.
        case Statistic:
            break;
    }
            return true;
        }
    }





   /**
    * Dims the layout to 0.5 before launching ShowLaw; onResume sets it back to 1 when this screen
    * returns. The view argument is not read.
    */
   public void onclickIntenationshowLaw(View view) {
       try {
           sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "onclickIntenationshowLaw");
           LinearLayout linearlayout = findViewById(R.id.Next_possible_weekly_rests_container);
           linearlayout.setAlpha(0.5f);
           String law = "";
           myLog("law = " + law);



       /*
         |-- 8. Article_8
         |  `-- 6. For the purpose of this paragraph, a driver shall be considered to be engaged in
               international transport where the
               driver starts the two consecutive reduced weekly rest periods outside the Member State
               of the employer's
               establishment and the country of the driver's place of residence.
               By way of derogation from the first subparagraph, a driver engaged in international transport
               of goods may, outside the Member State of establishment take two consecutive reduced weekly
               rest periods, provided that the driver, in any four consecutive weeks, takes at least four
               weekly rest periods, of which at least two shall be regular weekly rest periods.
       */
           law = law.concat(getString(R.string.For_the_purpose_of_this_paragraph_a_driver_shall_be_considered_to_be_engaged_in_international_transport_where_the_driver_starts_the_two_consecutive_reduced_weekly_rest_periods_outside_the_Member_State_of_the_employer_s_establishment_and_the_country_of_the_drivers_place_of_residence_)).concat("\r\n");
           law = law.concat(getString(R.string.By_way_of_derogation_from_the_first_subparagraph_a_driver_engaged_in_international_transport_of_goods_may_outside_the_Member_State_of_establishment_take_two_consecutive_reduced_weekly_rest_periods_provided_that_the_driver_in_any_four_consecutive_weeks_takes_at_least_four_weekly_rest_periods_of_which_at_least_two_shall_be_regular_weekly_rest_periods_));

           String Article = getString(R.string.Article_8);

           Intent myIntent1 = new Intent(this, ShowLaw.class);
           myIntent1.putExtra("NoLaw", "561/2006");
           myIntent1.putExtra("Article", Article);
           myIntent1.putExtra("LawExplanation", law);
           startActivityForResult(myIntent1, ShowLaw_activity);
       } catch (Exception e) {

       }

    }



    /**
     * Same flow as the international click, with the fortnight rule text instead.
     */
    public void onclickNonIntenationshowLaw(View view) {
        try {
            sendingmessagetoservive(CGlobalHandlerTypes.Statistic, "onclickNonIntenationshowLaw");
            LinearLayout linearlayout = findViewById(R.id.Next_possible_weekly_rests_container);
            linearlayout.setAlpha(0.5f);
            String law = "";
            myLog("law = " + law);
        /*
        `-- 6. In any two consecutive weeks a driver shall take at least
         |  -- two regular weekly rest periods; or
         `--	one regular weekly rest period and one reduced weekly rest period of at least 24 hours.
        */
            law = law.concat(getString(R.string._6_In_any_two_consecutive_weeks_a_driver_shall_take_at_least_)).concat("\n\r").concat(getString(R.string._two_regular_weekly_rest_periods_or)).concat("\n\r").concat(getString(R.string._one_regular_weekly_rest_period_and_one_reduced_weekly_rest_period_of_at_least_24_hours_));
            String Article = getString(R.string.Article_8);
            Intent myIntent1 = new Intent(this, ShowLaw.class);
            myIntent1.putExtra("NoLaw", "561/2006 ");
            myIntent1.putExtra("Article", Article);
            myIntent1.putExtra("LawExplanation", law);
            startActivityForResult(myIntent1, ShowLaw_activity);
        } catch (Exception e) {

        }

   }



    /**
     * Returns the existing handler if one is set, so repeated calls keep one handler and one
     * MyCallback.
     */
    private Handler createhandlerforthis() {
        myLog("createhandlerforthis");
        if (handler != null) {return handler;}
        MyCallback mCallback = new MyCallback();
        // Handler(Callback) binds to the calling thread's Looper, which is why the handler must be
        // built on the main thread.
        return this.handler = new Handler(mCallback);

    }

    /**
     * Does nothing when the service handler is null; otherwise the ordinal goes in what and the
     * text label in obj, for the service to read.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes handlerTypes,String Text) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) {return;}
        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();
        msg.obj = Text;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
        myLog("message has been sent");
    }

    private void sendmessagetohandler(CGlobalHandlerTypes handlerTypes){
        if (handler == null) {return;}
        // obtainMessage already sets this handler as the target, so only what needs to be filled
        // in.
        Message msg = handler.obtainMessage();
        msg.what = handlerTypes.ordinal();
        handler.sendMessage(msg);
    }


    /**
     * Tag for every log line this class writes through myLog(String).
     */
    String group = "Next_possible_weekly_rests";
    /**
     * Read once when the activity is constructed, so changing CGlobalDatas.Debug_version later
     * does not affect this instance.
     */
    Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Logs each entry through the single-entry overload; a null or empty list produces one note
     * line and returns.
     */
    private void myLog(ArrayList<FilesStatementStr> filesStatement) {
        if (filesStatement == null) {
            myLog("filesStatement == null");
            return;
        }
        if (filesStatement.size() == 0) {
            myLog("filesStatement.size == 0");
            return;
        }

        for (int x = 0;x < filesStatement.size();x++) {
            myLog(filesStatement.get(x));
        }
    }

    private void myLog(FilesStatementStr filesStatement) {
        // Builds one semicolon-separated line; String.concat throws on null, so both name fields
        // must be set, and both dates must be accepted by CAccessories.DatetoyyyyMMddHHmmss.
        myLog("filesStatement = ;".concat(filesStatement.DriverSureName).concat(" ").concat(filesStatement.DriverFirstName).concat(";").concat("CardWasRead  = ").concat(CAccessories.DatetoyyyyMMddHHmmss(filesStatement.CardWasRead)).concat(";").concat("UploadedTime = ").concat(CAccessories.DatetoyyyyMMddHHmmss(filesStatement.UploadedTime)).concat(";"));
    }

    private void myLoge(String m1, String m2) {
        if (debug) {
            Log.e(m1,m2);
        }
    }

    private void myLoge(String m2) {
        if (debug) {
            myLoge(group,m2);
        }
    }

    /**
     * With debug on, each line goes both to LAccessories.myLog and to Log.e under the same tag;
     * with debug off nothing is written.
     */
    private void myLog(String m1, String m2) {
        if (debug) {
            LAccessories.myLog(m1, m2);
            myLoge(m1, m2);
        }
    }

    private void myLog(String m2) {
        if (debug) {
            myLog(group,m2);
        }
    }

    public void onNoThing(View view){
    }



}
