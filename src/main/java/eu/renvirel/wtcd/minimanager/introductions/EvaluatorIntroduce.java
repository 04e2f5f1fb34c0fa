/*
 * Presents three expandable lists of driving-time, working-time and other legislation, and routes
 * user actions through a private Handler whose MyCallback opens the law and infringement screens
 * and drives spoken explanations. onCreate builds the Handler first because each
 * EvaluatorExpandableListAdapter is given it. The text_to_google_voice field is the single shared
 * speaker: each speech thread checks that the field still holds its own instance before every
 * sentence, so an onDestroy_text_to_google_voice message silences the rest of a queued script. A
 * static lock keeps the infringement screen from being opened twice before its result comes back.
 */
package eu.renvirel.wtcd.minimanager.introductions;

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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.Google_voice.Voice_toast;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class EvaluatorIntroduce extends Activity {

	public static EvaluatorIntroduce MAINACTIVITY;
	/**
	 * Static, so it spans every instance of this screen; it is taken in clickinfrigments and
	 * released in onActivityResult, both on the main thread, which matters because
	 * ReentrantLock.unlock must be called by the holding thread.
	 */
	static ReentrantLock LockOtherActivity = new ReentrantLock();
	/**
	 * Request codes that onActivityResult switches on; Voice_toast_Activity has no case there, so
	 * its result falls into the default branch and releases the lock if it is held.
	 */
	final int InfringementIntroduction_Acrtivity = 5401;
	final int ShowLaw_Activity = 5402;
	final int Voice_toast_Activity = 5403;
	
	/**
	 * Set in onCreate and cleared in onDestroy; the sending helpers return early once it is null,
	 * so late messages are dropped instead of queued.
	 */
	Handler handler;
	
	Text_To_Google_Voice text_to_google_voice = null;

	/**
	 * Gates myLog and myLoge; myLogAlways ignores it.
	 */
	Boolean debug = CGlobalDatas.Debug_version;
	String group = "EvaluatorIntroduce";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluator_introduce);
		// Must come before the adapters are built, since each one is handed this handler and would
		// otherwise receive null.
		createhandlertothis();
		myLog("EvaluatorIntroduce DemoMode = " + CGlobalDatas.DemoMode);
		// Statistic messages go to the service's handler and are silently dropped when that
		// handler is not set.
		sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"start EvaluatorIntroduce DemoMode:"+CGlobalDatas.DemoMode);
		ExpandableListView drivingtimeexpandablelistview = (ExpandableListView) findViewById(R.id.drivingtimeexpandablelistview);
		EvaluatorIntroduceData evaluatorintroducedata = new EvaluatorIntroduceData(this);

		ArrayList<ExpandableListDataStr> expandabledata = evaluatorintroducedata.getdrivingtimeData();

		drivingtimeexpandablelistview.setAdapter(new EvaluatorExpandableListAdapter(this, evaluatorintroducedata.getdrivingtimeTitlesList(), expandabledata, handler));
		// A null indicator hides the default expand arrow on each group row.
		drivingtimeexpandablelistview.setGroupIndicator(null);

		ExpandableListView workingtimeexpandablelistview = (ExpandableListView) findViewById(R.id.workingtimeexpandablelistview);
		expandabledata = evaluatorintroducedata.getworkingtimeData();
		workingtimeexpandablelistview.setAdapter(new EvaluatorExpandableListAdapter(this, evaluatorintroducedata.getworkingtimeTitlesList(), expandabledata, handler));
		workingtimeexpandablelistview.setGroupIndicator(null);

		ExpandableListView othersexpandablelistview = (ExpandableListView) findViewById(R.id.othersexpandablelistview);
		expandabledata = evaluatorintroducedata.getothersData();
		othersexpandablelistview.setAdapter(new EvaluatorExpandableListAdapter(this, evaluatorintroducedata.getothersTitlesList(), expandabledata, handler));
		othersexpandablelistview.setGroupIndicator(null);
		// The narration is queued through the handler, so it starts only after onCreate has
		// returned and the lists are in place.
		if (CGlobalDatas.DemoMode == true) {
			sendingmessagetothis(CGlobalHandlerTypes.introduce_show_law_voice);
		}
	}

	@Override
	protected void onDestroy() {
		sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"onDestroy EvaluatorIntroduce");
		// The speaker is stopped before the handler is cleared, and
		// removeCallbacksAndMessages(null) discards every pending message so none runs against the
		// destroyed activity.
		if (text_to_google_voice != null)
			text_to_google_voice.onDestroy();
		text_to_google_voice = null;
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}

	public void clickinfrigments(View v) {
		myLog("clickinfrigments");
		// isLocked is checked first because tryLock alone would succeed again for the main thread
		// that already holds this reentrant lock, raising its hold count instead of refusing the
		// second click.
		if (LockOtherActivity.isLocked()) {
			return;
		} else if (LockOtherActivity.tryLock() == false) {
			return;
		}
		sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"clickinfrigments");
		// Stops any speech before the infringement screen opens.
		sendingmessagetothis(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
		Intent intent = new Intent(this, InfringementIntroduction.class);
		intent.putExtra("DemoType", "webservices");
		startActivityForResult(intent, InfringementIntroduction_Acrtivity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every returning screen restores full opacity and stops speech before the request code is
		// examined.
		super.onActivityResult(requestCode, resultCode, data);
		myLog("onActivityResult");

		// The outer catch also covers a null result intent, where getStringExtra would throw; the
		// alpha and speech steps above it have already run by then.
		try {
		((LinearLayout) findViewById(R.id.legistations_container)).setAlpha((float) 1.0);

		sendingmessagetothis(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
		switch (requestCode) {
		case ShowLaw_Activity:
			String message = data.getStringExtra("message");
			myLog("message = " + message);
			// A "subscribe" answer from the law screen is passed on to whoever started this
			// screen, and this screen then closes.
			if (message.equals("subscribe") == true) {
				myLog("subscribe");
				Intent intent = new Intent();
				intent.putExtra("message", "subscribe");
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case InfringementIntroduction_Acrtivity:

			try {
				// Unlocks only when held, so a result arriving without a prior click does not
				// throw IllegalMonitorStateException.
				if (LockOtherActivity.isLocked()) {
					LockOtherActivity.unlock();
				}
				myLog("onActivityResult InfringementIntroduction_Acrtivity  LockOtherActivity.unlock()");
			} catch (Exception e) {
				myLog("onActivityResult registration_activity LockOtherActivity.unlock() exception = " + e.getLocalizedMessage());
			}
			break;
		default:
			if (LockOtherActivity.isLocked()) {
				LockOtherActivity.unlock();
			}

			break;
		}

		}
		catch (Exception e)
		{
			
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Runs before onCreate, so the layout and every getString call use the chosen language.
		super.attachBaseContext(updateBaseContextLocale(base));
	}

	private Context updateBaseContextLocale(Context context) {
		String language = MSettings.LocalLanguage;

		// With no stored language, the device language is taken and saved back so later screens
		// reuse it.
		if (language == null) {
			language = Locale.getDefault().getLanguage();
			MSettings.LocalLanguage = language;
		}
		Locale locale = new Locale(language);
		// Changing the JVM default matters here because the speech calls pass
		// Locale.getDefault().getLanguage().
		Locale.setDefault(locale);

		return updateResourcesLocale(context, locale);
	}

	private Context updateResourcesLocale(Context context, Locale locale) {
		Configuration configuration = context.getResources().getConfiguration();
		configuration.setLocale(locale);
		// createConfigurationContext returns a new Context carrying the locale, which
		// attachBaseContext installs in place of the original base.
		return context.createConfigurationContext(configuration);
	}

	@SuppressWarnings("deprecation")
	private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return context;
	}

	// region handler messaging
	private void createhandlertothis() {
		Handler.Callback callback = new MyCallback();
		handler = new Handler(callback);
		myLog("createhandlerformain");
	}

	private void sendingmessagetothis(CGlobalHandlerTypes cglobalhandlertypes) {
		myLog("CGlobalHandlerTypes = " + cglobalhandlertypes.name());
		if (handler == null)
			return;

		// The enum ordinal is the message type; MyCallback maps it back through
		// CGlobalHandlerTypes.values, so sender and receiver rely on the same enum order.
		Message msg = Message.obtain(null, cglobalhandlertypes.ordinal());
		msg.what = cglobalhandlertypes.ordinal();

		try {
			handler.sendMessage(msg);
		} catch (Exception e) {
		}
	}

	private void sendingmessagetothis(CGlobalHandlerTypes cglobalhandlertypes, String message) {
		myLog("CGlobalHandlerTypes = " + cglobalhandlertypes.name());
		if (handler == null)
			return;

		Message msg = Message.obtain(null, cglobalhandlertypes.ordinal());
		msg.what = cglobalhandlertypes.ordinal();
		// The text travels in obj, which the explain case casts back to String.
		msg.obj = message;

		try {
			handler.sendMessage(msg);
		} catch (Exception e) {
		}
	}

	private void sendmessagetoservicehandler(CGlobalHandlerTypes type, String message) {
		if (MiniGlobalDatas.handlerMiniManagerService == null)
			return;

		// obtainMessage binds the message to the service handler; what and obj are then set to the
		// type ordinal and the text.
		Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();

		msg.what = type.ordinal();
		msg.obj = message;

		MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
	}

	private void sendingmessageto_Voice_toast(CGlobalHandlerTypes cglobalhandlertypes, String message) {
		// The Voice_toast screen publishes this handler; when it is null the toast text is
		// dropped.
		if (CGlobalDatas.handlerVoice_toast == null)
			return;
		Message msg = Message.obtain(null, cglobalhandlertypes.ordinal());
		msg.what = cglobalhandlertypes.ordinal();
		msg.obj = message;
		CGlobalDatas.handlerVoice_toast.sendMessage(msg);
		myLog("message has been sent");
	}
	// endregion

	private void myLoge(String error) {
		if (debug == true)
			myLoge(group, error);
	}

	private void myLoge(String tag, String error) {
		if (debug == true)
			Log.e(tag, error);
	}

	private void myLog(String message) {
		if (debug == true)
			myLog(group, message);
	}

	/**
	 * Debug output goes both to logcat at error level and to LAccessories.
	 */
	private void myLog(String tag, String message) {
		if (debug == true) {
			Log.e(tag, message);
			LAccessories.myLog(tag, message);
		}
	}

	/**
	 * Logs even when debug is off.
	 */
	private void myLogAlways(String message) {
		Log.e(group, message);
		LAccessories.myLog(group, message);
	}

	// region inout messages
	class MyCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message message) {
			// An ordinal outside the enum throws here, before any case runs.
			CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[message.what];
			myLog("handlerTypes = " + handlerTypes.name());
			final String Text;
			switch (handlerTypes) {
			case ShowLaw:
				try {
					StringStringStr law = (StringStringStr) message.obj;
					myLog("law = " + law.Article);
					// Records the chosen article in the statistics, then dims the legislation
					// container to 0.25 opacity until onActivityResult restores 1.0.
					sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic,"law = ".concat(law.Article));
					((LinearLayout) findViewById(R.id.legistations_container)).setAlpha((float) 0.25);

					Intent intent = new Intent(EvaluatorIntroduce.this, ShowLaw.class);
					intent.putExtra("NoLaw", law.NoLaw);
					intent.putExtra("Article", law.Article);
					intent.putExtra("LawExplanation", law.LawExplanation);
					myLog(" law.LawExplanation = " + law.LawExplanation);

					// Queued rather than run directly, so the explanation starts once this message
					// is finished, while the law screen opens.
					sendingmessagetothis(CGlobalHandlerTypes.explain, law.LawExplanation);

					startActivityForResult(intent, ShowLaw_Activity);

				} catch (Exception e) {

				}
				break;
			case show_toast:
				try {
					String SpeechText = (String) message.obj;
					myLog("show_toast = " + SpeechText);
					sendingmessageto_Voice_toast(CGlobalHandlerTypes.show_toast, SpeechText);
				} catch (Exception e) {

				}

				break;
			case explain:
				try {

					Text = (String) message.obj;
					myLog("text = " + Text);
					// A second explain arriving while a speaker exists is ignored; the screens
					// that return and clickinfrigments destroy the speaker first, so the next law
					// can be read.
					if (text_to_google_voice == null) {
						// The regex splits on a newline followed by a carriage return; for example
						// "A\n\rB\n\r " yields "A", "B" and " ".
						final String[] t = Text.split("\n\\r");
						text_to_google_voice = new Text_To_Google_Voice(LGlobalData.context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
						// Captured so each spoken paragraph can confirm the field was not replaced
						// or cleared in the meantime.
						final Text_To_Google_Voice speaker = text_to_google_voice;
						Thread T = new Thread(new Runnable() {

							@Override
							public void run() {
								if (t != null) {
									// the last non-empty paragraph is spoken with a different flag
									int lastnotempty = t.length - 1;
									// With the pieces "A", "B" and " ", the index starts at 2,
									// skips the blank piece and stops at 1, so "B" gets the other
									// flag.
									while ((lastnotempty >= 0) && t[lastnotempty].trim().equals(""))
										lastnotempty--;

									for (int i = 0; i < t.length; i++) {
										if (t[i].trim().equals("") == false) {
											
											if (i == lastnotempty)
											{
												// Each paragraph is spoken only while the field
												// still points at this speaker; once it is cleared
												// or replaced, the remaining paragraphs are skipped.
												if (text_to_google_voice == speaker) speaker.text_to_speech(t[i].trim(),
														Locale.getDefault().getLanguage(), Gender.female, 100, true, true, false);
											}
											else
											{
												if (text_to_google_voice == speaker) speaker.text_to_speech(t[i].trim(),
														Locale.getDefault().getLanguage(), Gender.female, 100, false, true, false);
											}
										}
									}

								}
							}
						});
						T.start();

					}
				} catch (Exception e) {

				}
				break;
			case onDestroy_text_to_google_voice:
				// Shared stop point used by clicks, returning screens and the law flow; the next
				// explain or narration then creates a fresh speaker.
				if (text_to_google_voice != null)
					text_to_google_voice.onDestroy();
				text_to_google_voice = null;
				break;
			case introduce_show_law_voice:
				try {

					// Like explain, the narration starts only when no speaker is active.
					if (text_to_google_voice == null) {
						text_to_google_voice = new Text_To_Google_Voice(LGlobalData.context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

						// Published globally so the Voice_toast screen can send messages back to
						// this handler.
						CGlobalDatas.Back_handlerVoice_toast = handler;
						Intent intent = new Intent(EvaluatorIntroduce.this, Voice_toast.class);
						// Its result later reaches the default branch of onActivityResult.
						startActivityForResult(intent, Voice_toast_Activity);
						final Text_To_Google_Voice speaker = text_to_google_voice;
						// The sentences run in order on a background thread, each behind the same
						// identity check, so stopping the speaker cuts off the rest.
						Thread T = new Thread(new Runnable() {

							@Override
							public void run() {
								if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.You_can_read_and_listen_to_the_text_of_the_legislation_in_force_on_driving_and_rest_periods),
										Locale.getDefault().getLanguage(), Gender.female, 100);
							
								if (text_to_google_voice == speaker) speaker.text_to_speech(
										getString(R.string.Sometimes_incorrect_interpretations_of_the_law_can_be_heard_in_car_parks),
										Locale.getDefault().getLanguage(), Gender.female, 100);

								if (text_to_google_voice == speaker) speaker.text_to_speech(
										getString(R.string.You_can_check_and_clarify_the_interpretation_at_any_time),
										Locale.getDefault().getLanguage(), Gender.female, 100);

								if (text_to_google_voice == speaker) speaker.text_to_speech(
										getString(R.string.Knowing_the_law_is_very_important_for_you_because_if_you_make_a_mistake_and_you_are_being_checked_you_will_have_to_pay_the_fine_and_you_cannot_claim_that_you_heard_it_in_the_parking_lot),
										Locale.getDefault().getLanguage(), Gender.female, 100);

								if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.Unfortunately_there_is_no_guarantee_that_you_will_not_be_checked),
										Locale.getDefault().getLanguage(), Gender.female, 100);

								if (text_to_google_voice == speaker) speaker.text_to_speech(
										getString(R.string.When_you_are_checked_at_the_roadside_you_can_be_checked_for_offences_committed_in_the_last_28_days_and_when_you_are_checked_at_the_company_you_can_be_checked_for_offences_committed_in_the_last_year),
										Locale.getDefault().getLanguage(), Gender.female, 100);

								if (text_to_google_voice == speaker) speaker.text_to_speech(getString(R.string.The_function_only_works_for_customers_with_an_actual_subscription),
										Locale.getDefault().getLanguage(), Gender.female, 100,true);
								
							}
						});
						T.start();
					}
				} catch (Exception e) {

				}

				break;
			}

			// Returning true marks every message as handled, including types with no case.
			return true;
		}
	}

	// endregion
}
