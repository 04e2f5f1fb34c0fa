package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;
import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import java.util.Locale;

/**
 * Activity that gives short spoken introductions to the app's reports and menu functions. Each
 * Introduce_ method replaces the shared voice instance, then speaks a fixed sequence of string
 * resources on its own background thread.
 */
public class  Step_by_step_introduce extends AppCompatActivity {

    /**
     * Static, so every instance of this activity passes the same handler to each
     * Text_To_Google_Voice it creates.
     */
    public static Handler handler_step_by_step_introduce;

    Context context;

    /**
     * Boxed flag that only Introduce_report reads. Introduce_report only ever sets it to true, so
     * after the first run that method stops right after its cleanup.
     */
    private Boolean Step_by_step_introduce_Vocally;

    Text_To_Google_Voice text_to_google_voice;

    /**
     * Speaks an overview of the evaluation report, then lists the reports available from the app.
     */
    private void Introduce_report() {

        // The earlier narration is stopped before the flag check. A repeated call therefore
        // silences the current speech even when it then plays nothing new.
        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        // The flag is set before the voice exists, so any later call returns here instead of
        // starting a second narration of the same text.
        if (Step_by_step_introduce_Vocally) {
            return;
        }
        Step_by_step_introduce_Vocally = true;
        start_Voice_toast();
        text_to_google_voice=new Text_To_Google_Voice(context,
                handler_step_by_step_introduce,
                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);
        // The phrases are spoken off the UI thread. The thread is neither stored nor joined, so a
        // later Introduce_ call runs alongside it rather than stopping it.
        new Thread(new Runnable() {
            public void run() {
                // Each guard reads the shared field again. If the field is null at that moment,
                // the phrase is skipped. If another Introduce_ call has replaced the field, the
                // remaining phrases go to the new instance.
                if(text_to_google_voice!=null ){
                    // The language is looked up for each phrase as the default locale's language
                    // code, such as "en". A locale change during the sequence takes effect from
                    // the next phrase.
                    text_to_google_voice.text_to_speech(getString(R.string.Your_evaluation_is_ready),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100   );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.The_server_has_sent_an_email_to_the_email_address_you_provided),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.The_Email_contains_the_driver_card_details_an_offence_report_and_a_labour_report),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.The_following_reports_are_available_from_the_app),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.graphical_driver_s_activities),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.infringement_report),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.a_vocal_assessment_of_the_last_28_days),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.suggestions_if_possible_to_avoid_possible_penalties),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.work_time_report),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.used_vehicles_),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.driving_times_),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.rest_periods),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.an_overview_of_the_current_status_of_the_driver),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}

                // In every sequence here, only the closing phrase gets the extra true argument.
                // New phrases belong above this call so that it stays last.
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.possible_weekly_rest_periods_compensations),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100, true    );}
            }
        }).start();

    }

    /**
     * Introduces the infringement report and the three places it can be obtained: by e-mail, on
     * the web and in the application. Unlike Introduce_report, this one has no run-once flag and
     * restarts on every call.
     */
    private void Introduce_infringement_report(){
        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        start_Voice_toast();

        // A new instance for each introduction. It is built only after the previous one has been
        // destroyed and start_Voice_toast has run, the same order as in the other Introduce_
        // methods.
        text_to_google_voice=new Text_To_Google_Voice(context,
                handler_step_by_step_introduce,
                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);

        new Thread(new Runnable() {
            public void run() {
                // In demo mode the opening phrase points to a report with sample data rather than
                // the live service. All later phrases are the same in both modes.
                if(CGlobalDatas.DemoMode){
                    if(text_to_google_voice!=null ){
                        text_to_google_voice.text_to_speech(getString(R.string.Click_on_the_marked_icon_to_see_the_report_with_sample_data),
                                Locale.getDefault().getLanguage(),
                                Gender.female,
                                100   );}
                }else{
                    if(text_to_google_voice!=null ){
                        text_to_google_voice.text_to_speech(getString(R.string.Click_on_the_selected_icon_to_view_the_service),
                                Locale.getDefault().getLanguage(),
                                Gender.female,
                                100  );}
                }
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.infringement_report),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );

                }
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.via_email),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );

                }
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.after_the_evaluation_of_the_driver_s_activities_the_server_will_send_you_the_infringement_report_in_pdf_format_by_e_mail),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );

                }
                // This literal goes in without getString, so it is the same in every locale. It
                // sits between the delivery channels announced around it.
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech("@bell#",
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );

                }
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.on_the_web),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );

                }
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech("@bell#",
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );

                }
                // Closing phrase of this sequence. Like the others, it carries the extra true
                // argument.
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.in_the_application),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  ,
                            true    );

                }
            }
        }).start();

    }

    /**
     * Introduces the graph of the last 28 days of driver activity and explains how to open a day's
     * details.
     */
    private void Introduce_show_events() {

        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        start_Voice_toast();


        text_to_google_voice =new Text_To_Google_Voice(context,
                    handler_step_by_step_introduce,

                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);


        new Thread(new Runnable() {
            public void run() {
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.This_function_shows_the_last_28_days_of_driver_activity_in_your_graph),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.You_can_click_on_the_selected_day_to_view_the_events_in_detail_both_graphically_and_chronologically),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.Red_means_driving_blue_means_other_work),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                // Last of the four phrases, and the only one given the extra true argument.
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.The_graph_can_be_zoom_and_collapsed_with_two_fingers),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  ,
                            true    );}
            }
        }).start();

    }

    /**
     * Announces the function and then each field shown for a rest period, ending with the prompt
     * to click the icon.
     */
    private void Introduce_rest_times(){

        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;
        start_Voice_toast();

        text_to_google_voice =new Text_To_Google_Voice(context,
                handler_step_by_step_introduce,
                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);

        new Thread(new Runnable() {
            public void run() {
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.function_from_the_menu),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.it_shows_the_driver_s_daily_and_weekly_rest_periods),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.the_following_information_is_displayed),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.week_to_which_week_the_rest_period_is_assigned),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.start_of_the_rest_period),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.end_of_rest_period),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}

                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.length_of_rest_period),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.type_of_rest_regular_reduced_split_staff_daily_rest_period_regular_weekly_rest_period_reduced_weekly_rest_period),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.country_in_which_country_the_rest_period_started),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.law_used_under_which_law_should_driving_and_rest_periods_be_treated_aetr_agreement_brexit_treaty_ec_regulation_561_2006),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.is_driver_of_international_transport_of_goods_based_on_mobility_pack),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.number_of_reduced_weekly_rest_periods_abroad_according_to_the_mobility_package),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}

                // Closing prompt. It is the only call in this sequence with the extra true
                // argument, so any new field description goes above it.
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.click_into_icon),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  ,
                            true    );}
            }
        }).start();

    }

    /**
     * Introduces the driving-time summary. Its default interval is the last 28 days, and the
     * narration says a different interval can be chosen.
     */
    private void Introduce_driving_times() {

        if (text_to_google_voice != null) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;

        start_Voice_toast();
        text_to_google_voice =new Text_To_Google_Voice(context,
                handler_step_by_step_introduce,
                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);

        new Thread(new Runnable() {
            public void run() {
                if(text_to_google_voice!=null ){
                    text_to_google_voice.text_to_speech(getString(R.string.driving_times_),
                            Locale.getDefault().getLanguage(),
                            Gender.female,
                            100  );}
                if(text_to_google_voice!=null ){text_to_google_voice.text_to_speech(getString(R.string.function_from_the_menu),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );}
                if(text_to_google_voice!=null ){text_to_google_voice.text_to_speech(getString(R.string.displays_how_much_you_drove_on_each_working_day),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );}
                if(text_to_google_voice!=null ){text_to_google_voice.text_to_speech(getString(R.string.the_default_time_interval_is_the_last_28_days_for_which_the_driving_times_are_summed),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );}
                if(text_to_google_voice!=null ){text_to_google_voice.text_to_speech(getString(R.string.a_different_time_interval_can_be_set),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  );}


                // Same closing prompt and trailing true argument as the rest-period sequence.
                if(text_to_google_voice!=null ){text_to_google_voice.text_to_speech(getString(R.string.click_into_icon),
                        Locale.getDefault().getLanguage(),
                        Gender.female,
                        100  ,
                        true    );}
            }
        }).start();

    }

}
