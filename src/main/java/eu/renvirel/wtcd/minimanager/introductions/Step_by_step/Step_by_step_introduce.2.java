package eu.renvirel.wtcd.minimanager.introductions.Step_by_step;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.DownLoad_Basic_Voices;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.Google_voice.Voice_toast;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Activity that narrates the step-by-step introduction, one method per step, each showing a voice
 * toast and speaking its sentences on a background thread.
 */
public class Step_by_step_introduce extends AppCompatActivity {

	/**
	 * Waited on for at most one second while an open voice toast is being destroyed;
	 * start_Voice_toast goes on whether or not a permit arrives.
	 */
	Semaphore Wait_Voice_toast_Destroyed;

	Context context;
	Text_To_Google_Voice text_to_google_voice;

	/**
	 * Static, so the same handler is given to every speaker and is set as the voice toast's back
	 * handler.
	 */
	public static Handler handler_step_by_step_introduce;

	/**
	 * Set once the demo report has been narrated, so that narration runs only once.
	 */
	private Boolean Step_by_step_introduce_Vocally;

	/**
	 * With no saved language, the device language is used and stored back, so later calls keep it.
	 * Setting the default locale also sets the language of every speech call, since they read
	 * Locale.getDefault().
	 */
	private Context updateBaseContextLocale(Context context) {
		String language = MSettings.LocalLanguage;
		if (language == null) {
			language= Locale.getDefault().getLanguage();
			MSettings.LocalLanguage = language;
		}
		Locale locale = new Locale(language);
		Locale.setDefault(locale);

		return updateResourcesLocale(context, locale);
	}

	/**
	 * Returns a new context whose resources use the locale; the caller must use the returned
	 * context for strings to be localized.
	 */
	private Context updateResourcesLocale(Context context, Locale locale) {
		Configuration configuration = context.getResources().getConfiguration();
		configuration.setLocale(locale);
		myLog("reCreate", "updateResourcesLocale");
		return context.createConfigurationContext(configuration);
	}

	@SuppressWarnings("deprecation")
	private Context updateResourcesLocaleLegacy(Context context, Locale locale)
	{
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		myLog("reCreate", "updateResourcesLocaleLegacy");
		return context;
	}

	// Closes a running voice toast (waiting up to a second for it) and opens a new one
	private void start_Voice_toast()
	{
		myLog("Voice_toast_","start_Voice_toast 1");
		// Set before the old toast is told to close or a new one starts, so both report to this
		// activity's handler.
		CGlobalDatas.Back_handlerVoice_toast=handler_step_by_step_introduce;
		if (CGlobalDatas.handlerVoice_toast!=null)
		{
			myLog("Voice_toast_","onDestroy_text_to_google_voice");
			// The old toast is only destroyed if one is registered; with none, the new toast opens
			// at once.
			sendingmessageto_Voice_toast(CGlobalHandlerTypes.onDestroy_text_to_google_voice,CGlobalDatas.Voice_toast_id);
			try
			{
				myLog("Voice_toast_","Wait_Voice_toast_Destroyed");
				if(Wait_Voice_toast_Destroyed.tryAcquire(1, TimeUnit.SECONDS))
					myLog("Voice_toast_","Wait_Voice_toast_Destroyed succesful 11");
				else myLog("Voice_toast_","Wait_Voice_toast_Destroyed unsuccesful 11");

			} catch (InterruptedException e) {e.printStackTrace();}
		}
		// Cleared even if the destroy was not confirmed in time, so a stale handler is never
		// messaged again.
		CGlobalDatas.handlerVoice_toast =null;
		myLog("Voice_toast_","start_Voice_toast 2");
		Intent intent = new Intent(this, Voice_toast.class);
		intent.putExtra("Show_replay",false);
		startActivityForResult(intent, 5409);
	}

	//----------------------------------------------------------------------------------------------
	private void Introduce()
	{
	    // The previous speaker is destroyed before a new one is made, so two narrations never
	    // overlap.
	    if (text_to_google_voice != null) text_to_google_voice.onDestroy();
	    text_to_google_voice = null;

	    // The toast is started before the new speaker exists, so the destroy message goes only to
	    // the old toast.
	    start_Voice_toast();
	    text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

	    // Speech runs off the UI thread. Each sentence rechecks the field, so once a later step
	    // clears it, this step's remaining sentences are skipped.
	    new Thread(new Runnable() {
	        @Override
	        public void run() {
	            if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.Welcome_to_Mini_Manager_), Locale.getDefault().getLanguage(), Gender.female, 100);
	            if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.connect_your_card_reader), Locale.getDefault().getLanguage(), Gender.female, 100);
	            if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.If_you_do_not_have_a_card_reader_click_on_the_I_DO_NOT_HAVE_A_CARD_READER_button), Locale.getDefault().getLanguage(), Gender.female, 100);
	            // Only the last sentence of a sequence passes the extra true argument; keep it on
	            // the final call when sentences are added or reordered.
	            if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.If_you_already_have_a_subscription_or_a_Bluetooth_card_reader_select_the_bottom_button), Locale.getDefault().getLanguage(), Gender.female, 100,true);
	        }
	    }).start();
	}

    //----------------------------------------------------------------------------------------------
    private void Introduce_insert_card()
    {
        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;

        // Voices are fetched for the sentences the next step will speak: this step prepares the
        // demo card step's first sentence.
        DownLoad_Basic_Voices dbv = new DownLoad_Basic_Voices(context);
        dbv.download_voice(new VoiceStr(context.getString(R.string.A_test_card_will_show_the_process_how_the_app_reads_and_evaluates_the_driver_card), Locale.getDefault().getLanguage()));        //1
        // The call without arguments follows the queued sentences.
        dbv.download_voice();

        start_Voice_toast();
        text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.After_connecting_the_card_reader_insert_your_driver_card_into_the_card_reader), Locale.getDefault().getLanguage(), Gender.female, 100,true);
            }
        }).start();
    }

    //----------------------------------------------------------------------------------------------
    private void Introduce_demo_insert_card()
    {
        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;

        // Prefetches the sentence that the card reading step speaks.
        DownLoad_Basic_Voices dbv = new DownLoad_Basic_Voices(context);
        dbv.download_voice(new VoiceStr(context.getString(R.string.the_app_reads_both_g1_and_g2_cards), Locale.getDefault().getLanguage()));
        dbv.download_voice();

        start_Voice_toast();
        text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The demo card step reuses the sentence prefetched by the insert card step.
                if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.A_test_card_will_show_the_process_how_the_app_reads_and_evaluates_the_driver_card), Locale.getDefault().getLanguage(), Gender.female, 100);
                if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.After_connecting_the_card_reader_you_will_need_to_insert_your_driver_card_into_the_card_reader_in_the_future), Locale.getDefault().getLanguage(), Gender.female, 100,true);
            }
        }).start();
	}

    //----------------------------------------------------------------------------------------------
    private void Introduce_card_reading()
    {
        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;

        // Prefetches the first two sentences spoken by the data sending step.
        DownLoad_Basic_Voices dbv = new DownLoad_Basic_Voices(context);
        dbv.download_voice(new VoiceStr(context.getString(R.string.the_application_uploads_the_driver_card_data_to_the_server), Locale.getDefault().getLanguage()));           //4
        dbv.download_voice(new VoiceStr(context.getString(R.string.the_server_stores_the_driver_card_data_securely), Locale.getDefault().getLanguage()));                         //5
        dbv.download_voice();

        start_Voice_toast();
        text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The card reading step speaks the sentence prefetched by the demo card step.
                if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.the_app_reads_both_g1_and_g2_cards), Locale.getDefault().getLanguage(), Gender.female, 100,true);
            }
        }).start();
    }

    //----------------------------------------------------------------------------------------------
    private void Introduce_sending_data_to_internet()
    {
    	if (text_to_google_voice != null) text_to_google_voice.onDestroy();
    	text_to_google_voice  =null;

		// Prefetches the first two sentences spoken by the demo report step.
		DownLoad_Basic_Voices dbv = new DownLoad_Basic_Voices(context);
		dbv.download_voice(new VoiceStr(context.getString(R.string.prepared_reports), Locale.getDefault().getLanguage()));                                                        //2
		dbv.download_voice(new VoiceStr(context.getString(R.string.Click_on_the_selected_button_and_we_will_show_you_the_data_presenting_the_report), Locale.getDefault().getLanguage()));         //2
		dbv.download_voice();


		myLog("Voice_toast_","Introduce_sending_data_to_internet 1");
		start_Voice_toast();
		text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first two sentences were prefetched by the card reading step; the last two
                // were not.
                if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.the_application_uploads_the_driver_card_data_to_the_server), Locale.getDefault().getLanguage(), Gender.female, 100);            //4
                if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.the_server_stores_the_driver_card_data_securely), Locale.getDefault().getLanguage(), Gender.female, 100);                          //5
                if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.if_you_need_the_data_you_can_always_download_them), Locale.getDefault().getLanguage(), Gender.female, 100);                      //6
                if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.the_server_evaluates_the_driver_card_data_according_to_the_legislation_in_force), Locale.getDefault().getLanguage(), Gender.female, 100,true); //7
            }
        }).start();
	}

	//----------------------------------------------------------------------------------------------
	private void Introduce_demo_report()
	{
		// The current speaker is stopped even when the step returns early below.
		if (text_to_google_voice != null) text_to_google_voice.onDestroy();
		text_to_google_voice  =null;
		// After the first run, later calls only stop the current speaker and do nothing else.
		if (Step_by_step_introduce_Vocally) return;
		Step_by_step_introduce_Vocally =true;

		start_Voice_toast();
		text_to_google_voice = new Text_To_Google_Voice(context, handler_step_by_step_introduce,MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        // The downloads below sit in the same thread after the sentences, so they start only after
        // the last speech call returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
    			// These first two sentences were prefetched by the data sending step.
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.prepared_reports), Locale.getDefault().getLanguage(), Gender.female, 100);                                                            //2
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.Click_on_the_selected_button_and_we_will_show_you_the_data_presenting_the_report), Locale.getDefault().getLanguage(), Gender.female, 100);             //2
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.graphical_driver_s_activities), Locale.getDefault().getLanguage(), Gender.female, 100);                                                       //8
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.infringement_report), Locale.getDefault().getLanguage(), Gender.female, 100);                                                                   //9
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.a_vocal_assessment_of_the_last_28_days), Locale.getDefault().getLanguage(), Gender.female, 100);                                                //10
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.suggestions_if_possible_to_avoid_possible_penalties), Locale.getDefault().getLanguage(), Gender.female, 100);                           //11
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.work_time_report), Locale.getDefault().getLanguage(), Gender.female, 100);                                                                    //12
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.used_vehicles_), Locale.getDefault().getLanguage(), Gender.female, 100);                                                                         //13
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.driving_times_), Locale.getDefault().getLanguage(), Gender.female, 100);                                                                        //14
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.rest_periods), Locale.getDefault().getLanguage(), Gender.female, 100);                                                                          //15
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.an_overview_of_the_current_status_of_the_driver), Locale.getDefault().getLanguage(), Gender.female, 100);                                      //16
    			if (text_to_google_voice != null) text_to_google_voice.text_to_speech(getString(R.string.possible_weekly_rest_periods_compensations), Locale.getDefault().getLanguage(), Gender.female, 100,true);                            //17

                // Prefetches sentences that no step in this activity speaks, keeping them ready
                // for the report screens.
                DownLoad_Basic_Voices dbv = new DownLoad_Basic_Voices(context);
                dbv.download_voice(new VoiceStr(context.getString(R.string.infringement_report), Locale.getDefault().getLanguage()));                                                  //1
                dbv.download_voice(new VoiceStr(context.getString(R.string.This_function_shows_the_last_28_days_of_driver_activity_in_your_graph), Locale.getDefault().getLanguage()));     //2
                dbv.download_voice(new VoiceStr(context.getString(R.string.function_from_the_menu), Locale.getDefault().getLanguage()));                                             //3
                dbv.download_voice(new VoiceStr(context.getString(R.string.it_shows_the_driver_s_daily_and_weekly_rest_periods), Locale.getDefault().getLanguage()));                 //4
                dbv.download_voice(new VoiceStr(context.getString(R.string.driving_times_), Locale.getDefault().getLanguage()));                                                        //5
                dbv.download_voice(new VoiceStr(context.getString(R.string.used_vehicles_), Locale.getDefault().getLanguage()));                                                         //6
                dbv.download_voice(new VoiceStr(context.getString(R.string.work_time_report), Locale.getDefault().getLanguage()));                                                      //7
                dbv.download_voice(new VoiceStr(context.getString(R.string.detailed_timesheet_the_purpose_is_to_check_payroll_data_that_is_dependent_on_working_time), Locale.getDefault().getLanguage()));   //8
                dbv.download_voice(new VoiceStr(context.getString(R.string.Loud_evaluation), Locale.getDefault().getLanguage()));                                                        //9
                dbv.download_voice(new VoiceStr(context.getString(R.string.after_evaluating_the_card), Locale.getDefault().getLanguage()));                                              //10
                dbv.download_voice(new VoiceStr(context.getString(R.string.Suggestion_to_avoid_a_penalty), Locale.getDefault().getLanguage()));                                          //11
                dbv.download_voice(new VoiceStr(context.getString(R.string.in_the_infringement_function), Locale.getDefault().getLanguage()));                                          //12
                dbv.download_voice(new VoiceStr(context.getString(R.string.webshop), Locale.getDefault().getLanguage()));                                                               //13
                dbv.download_voice(new VoiceStr(context.getString(R.string.using_the_service), Locale.getDefault().getLanguage()));                                                     //14
                dbv.download_voice(new VoiceStr(context.getString(R.string.supplementary_services), Locale.getDefault().getLanguage()));                                                //15
                dbv.download_voice(new VoiceStr(context.getString(R.string.storing_your_data_securely), Locale.getDefault().getLanguage()));                                            //16
                dbv.download_voice();

            }
        }).start();

	}



}
