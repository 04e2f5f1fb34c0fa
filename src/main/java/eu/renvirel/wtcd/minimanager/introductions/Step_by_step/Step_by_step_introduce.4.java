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
 * Activity that reads feature introductions aloud. Each Introduce_ method builds a fresh
 * Text_To_Google_Voice and speaks a fixed list of string resources in order on a separate thread.
 */
public class Step_by_step_introduce extends AppCompatActivity
{

    Context context;


    /**
     * Static, so every instance of this activity shares it. It is handed to every
     * Text_To_Google_Voice built here.
     */
    public static Handler handler_step_by_step_introduce = null;


    /**
     * Only one speaker is held at a time. Each introduction releases the previous instance before
     * building a new one.
     */
    Text_To_Google_Voice text_to_google_voice;



    // Bevezetés: Használt járművek
    //------------------------------
    private void Introduce_use_vehicles()
    {
        // The previous speaker goes through onDestroy and the field is cleared before
        // start_Voice_toast and the new constructor run. Skipping this would leave the old
        // instance in place next to the new one.
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();


        if ( text_to_google_voice == null ) {
            // The constructor takes the shared handler and the database and service handler from
            // MiniGlobalDatas as they are at this moment. Later changes to those globals do not
            // reach this instance.
            text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        Thread speaker_thread = new Thread (new Runnable() {
            // The sentences are spoken off the calling thread, so this method returns right after
            // start(). The order of the calls below is the order they are spoken.
            @Override
            public void run() {

                // Every call reads the field again and skips when it is null. If the field is
                // cleared while the thread runs, the remaining sentences are dropped without an
                // error.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.used_vehicles_), Locale.getDefault().getLanguage(), Gender.female, 100);

                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.function_from_the_menu), Locale.getDefault().getLanguage(), Gender.female, 100);

                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.it_shows_which_vehicle_you_drove_on_which_working_day_and_how_many_kilometres), Locale.getDefault().getLanguage(), Gender.female, 100);

                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.the_default_time_interval_is_the_last_28_days_for_which_the_driven_kilometres_are_totalled), Locale.getDefault().getLanguage(), Gender.female, 100);

                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.a_different_time_interval_can_be_set), Locale.getDefault().getLanguage(), Gender.female, 100);

                // Only the last call of each sequence passes the extra true argument. Keep it on
                // whichever call ends up last.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.click_into_icon), Locale.getDefault().getLanguage(), Gender.female, 100, true);
            }
        });
        speaker_thread.start();
    }




    // Bevezetés: Munkaidő jelentés
    //------------------------------
    private void Introduce_work_time_report()
    {
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();


        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice( context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                // Same pattern as Introduce_use_vehicles: release, rebuild, then speak on a new
                // thread.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.work_time_report), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.detailed_timesheet_the_purpose_is_to_check_payroll_data_that_is_dependent_on_working_time),Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (
                            getString(R.string.For_sole_proprietorships_and_sole_traders_records_in_accordance_with_the_legislation_in_force),
                            Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.click_into_icon),Locale.getDefault().getLanguage(), Gender.female, 100, true);
            }
        });
        speaker_thread.start();
    }




    // Bevezetés: Hangos kiértékelés
    //-------------------------------
    private void Introduce_vocal_evaluation()
    {
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();



        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice( context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                // DemoMode is read when the thread reaches this line, not when the method was
                // called. It chooses between the sample-data prompt and the live-service prompt,
                // and exactly one of them is spoken.
                if ( CGlobalDatas.DemoMode )
                {
                    if ( text_to_google_voice != null )
                        text_to_google_voice.text_to_speech (getString(R.string.Click_on_the_marked_icon_to_see_the_report_with_sample_data), Locale.getDefault().getLanguage(), Gender.female, 100);
                }
                else
                {
                    if ( text_to_google_voice != null )
                        text_to_google_voice.text_to_speech (getString(R.string.Click_on_the_selected_icon_to_view_the_service), Locale.getDefault().getLanguage(), Gender.female, 100);
                }


                // concat(".") adds a full stop to resources that lack one, for example "Loud
                // evaluation" becomes "Loud evaluation.". Resources spoken without concat are
                // passed as they are.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.Loud_evaluation).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.after_evaluating_the_card).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);



                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.after_evaluating_the_driver_activities_we_evaluate_the_last_28_days_out_loud), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.in_the_infringement_function).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (
                            getString(R.string.If_you_click_on_the_explanation_icon_on_the_right_side_of_the_header_I_will_give_you_a_vocal_general_assessment_of_your_driving_and_resting_times_in_the_last_period).concat("."),
                            Locale.getDefault().getLanguage(), Gender.female, 100);


                // The true flag stays on this final prompt whichever DemoMode branch ran above.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.click_into_icon),Locale.getDefault().getLanguage(), Gender.female, 100, true);
            }
        });
        speaker_thread.start();
    }




    // Bevezetés: Hangos javaslatadás
    //-------------------------------
    private void Introduce_suggestion()
    {
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();



        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice( context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                // Same DemoMode choice as in Introduce_vocal_evaluation, read at the time the
                // thread runs.
                if ( CGlobalDatas.DemoMode )
                {
                    if ( text_to_google_voice != null )
                        text_to_google_voice.text_to_speech (getString(R.string.Click_on_the_marked_icon_to_see_the_report_with_sample_data), Locale.getDefault().getLanguage(), Gender.female, 100);
                }
                else
                {
                    if ( text_to_google_voice != null )
                        text_to_google_voice.text_to_speech (getString(R.string.Click_on_the_selected_icon_to_view_the_service), Locale.getDefault().getLanguage(), Gender.female, 100);
                }


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.Suggestion_to_avoid_a_penalty).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.in_the_infringement_function).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( getString(R.string.if_you_click_on_the_icon_to_the_left_of_the_offence_and_it_is_possible_to_avoid_or_reduce_the_penalty_we_will_explain_the_procedure_to_follow).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                // The sequence ends on the shared click_into_icon prompt with the true flag, like
                // the other introductions.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.click_into_icon),Locale.getDefault().getLanguage(), Gender.female, 100, true);
            }
        });
        speaker_thread.start();
    }




    // Bevezetés: Web-boltok
    //-------------------------------
    private void Introduce_webshops()
    {
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();



        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice( context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                // This sequence has two topics, each a heading followed by its description.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( getString(R.string.webshop).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( getString(R.string.using_the_service).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( getString(R.string.the_service_is_free_for_one_month_from_the_first_top_up_of_your_driver_card).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                // The literal "@bell#" goes through the same call as the spoken sentences and sits
                // between the two topics.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( "@bell#", Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( getString(R.string.purchase_a_device).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                // Here the description of the last topic carries the true flag, not
                // click_into_icon.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( getString(R.string.you_can_buy_a_micro_usb_usb_c_card_reader_and_front_device_for_tachograph).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100, true);
            }
        });
        speaker_thread.start();
    }




    // Bevezetés: Kiegészítő szolgáltatások
    //---------------------------------------
    private void Introduce_Supplementary_services()
    {
        if ( text_to_google_voice != null ) {
            text_to_google_voice.onDestroy();
        }
        text_to_google_voice = null;



        start_Voice_toast();



        if ( text_to_google_voice == null ) {
            text_to_google_voice = new Text_To_Google_Voice( context, handler_step_by_step_introduce, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
        }




        // Lépjen be az adott ikonra
        //--------------------------
        Thread speaker_thread = new Thread (new Runnable() {
            @Override
            public void run() {

                // This sequence has four topics, each a heading followed by one description,
                // separated by "@bell#".
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.supplementary_services).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);



                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.storing_your_data_securely).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.the_data_on_your_driver_card_is_stored_securely_on_our_server_while_you_use_our_services_the_stored_data_can_be_downloaded_at_any_time).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                // Each "@bell#" comes between one topic's description and the next heading, so
                // keep it there when topics are added or reordered.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( "@bell#", Locale.getDefault().getLanguage(), Gender.female, 100);



                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.tachograph_downloading).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.you_can_also_download_the_tachograph_using_our_front_end_download_tool_you_can_buy_it_in_our_webshop).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( "@bell#", Locale.getDefault().getLanguage(), Gender.female, 100);



                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (getString(R.string.indication_of_crossing_a_country_border).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);


                // The resource name contains a date, but the text is only read from resources at
                // run time. This code does not check it.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (
                            getString(R.string.from_02_02_2022_all_border_crossings_must_be_recorded_in_the_tachograph_the_application_can_warn_you_when_you_cross_the_border_for_newer_vdo_tachographs_the_front_devicet_will_also_enter_the_country_code).concat("."),
                            Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( "@bell#", Locale.getDefault().getLanguage(), Gender.female, 100);


                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech ( getString(R.string.related_legislation).concat("."), Locale.getDefault().getLanguage(), Gender.female, 100);



                // The last topic's description carries the true flag. If another topic is added
                // after it, move the flag to the new last call.
                if ( text_to_google_voice != null )
                    text_to_google_voice.text_to_speech (
                            getString(R.string.You_can_read_and_listen_to_the_text_of_the_legislation_in_force_on_driving_and_rest_periods).concat("."),
                            Locale.getDefault().getLanguage(), Gender.female, 100, true);

            }
        });
        speaker_thread.start();
    }

}
