/*
 * Shows the flag and name of the country whose code arrives in the "code2" extra, then speaks that
 * name followed by a prompt to park and enter the country code into the tachograph. Speech runs on
 * a background thread through a Text_To_Google_Voice helper, which is built with a handler bound
 * to the main looper so that it can ask the activity to finish or to release it. The base context
 * is rewrapped with the chosen language before any layout or string is loaded. onDestroy releases
 * the helper and drops pending handler messages.
 */
package eu.renvirel.wtcd.minimanager.Settings.BorderCrossing;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Planner.CountryInfo;

import java.util.Locale;

public class Border_Crossing_warning extends Activity {

    /**
     * Stays null when the intent has no extras, or is "" when the bundle lacks the key, and is
     * passed as is to both CountryInfo lookups.
     */
    String code2 = null;
    //////////////////////////////////////////////////////////
     Handler handler = null; 
    Text_To_Google_Voice text_to_google_voice = null;
    /**
     * Gates every logging helper at the end of the class.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group="Border_Crossing_warning";
    //////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_border_crossing_warning);

        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            code2 = bundle.getString("code2","");
        }

        // A null flag or name hides only its own view, and INVISIBLE keeps the view's layout
        // space.
        final Bitmap bitmap = new CountryInfo(this ).get_flag(code2);
        final String countryname = new CountryInfo(this ).get_name(code2);

        ImageView new_country_flag = (ImageView)findViewById(R.id.new_country_flag);
        TextView new_country_name = (TextView)findViewById(R.id.new_country_name);

        if (bitmap!=null) {
            new_country_flag.setVisibility(View.VISIBLE);
            new_country_flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
            new_country_flag.setImageBitmap(bitmap);
        }
        else new_country_flag.setVisibility(View.INVISIBLE);

        if (countryname!=null) {
            new_country_name.setVisibility(View.VISIBLE);
            new_country_name.setText(countryname);
        }
        else new_country_name.setVisibility(View.INVISIBLE);

        // Lets long country names shrink in 1 dip steps from 60 dip down to 4 dip so they fit the
        // view.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(new_country_name, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP);

        createhandler();
        text_to_google_voice = new Text_To_Google_Voice(LGlobalData.context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

        // Both calls reread the field, so a helper released by onDestroy or by the handler between
        // them skips the second call. The language comes from the default locale that
        // updateBaseContextLocale set.
        new Thread(new Runnable() {
            public void run() {

                Integer speed =90;
                Text_To_Google_Voice voice = text_to_google_voice;
                if (voice!=null)
                    voice.text_to_speech(countryname, java.util.Locale.getDefault().getLanguage(),  Gender.female,
                            speed);
                voice = text_to_google_voice;
                if (voice!=null)
                    voice.text_to_speech(getString(R.string.Please_park_and_enter_the_country_code_into_the_tachograph_), java.util.Locale.getDefault().getLanguage(),  Gender.female,
                            speed,true);

            } }).start();

        // A touch outside the window closes the activity.
        setFinishOnTouchOutside(true);
    }

    @Override
    protected void onDestroy() {

        // Releasing the helper and nulling the field also makes the background thread's later null
        // checks skip speech.
        if (text_to_google_voice!=null) text_to_google_voice.onDestroy();
        text_to_google_voice=null;

        // Passing null drops every pending message, so none is handled after destruction.
        if (handler!=null) handler.removeCallbacksAndMessages(null);
        handler = null;

        super.onDestroy();
    }

    public void onclick_close_Border_Crossing_warning(View view){
        // Closes without calling setResult, so the caller gets RESULT_CANCELED.
        finish();
    }

    /**
     * Drops any earlier handler first. The new one runs on the main looper, so messages sent from
     * any thread are handled on the UI thread.
     */
    private Handler createhandler(){

        if (handler!=null) handler.removeCallbacksAndMessages(null);
        handler = null;

        myLog("createhandler");

        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // msg.what is read as an ordinal of CGlobalHandlerTypes. A value outside the
                // values array throws here.
                CGlobalHandlerTypes handlerTypes = (CGlobalHandlerTypes.values[msg.what]);
                myLog("handlerTypes = " + handlerTypes.name());
                switch (handlerTypes) {
                    case finish_activity:
                        try {
                            Intent resultIntent = new Intent();
                            // The caller receives RESULT_OK with message "i_have_subscription".
                            resultIntent.putExtra("message", "i_have_subscription");
                            setResult(Activity.RESULT_OK, resultIntent);

                            finish();

                        } catch (Exception e) {

                        }
                        break;
                    // Lets the speech helper ask to be released without waiting for onDestroy.
                    case onDestroy_text_to_google_voice:
                        myLog("onDestroy_text_to_google_voice");
                        if (text_to_google_voice!=null) text_to_google_voice.onDestroy();
                        text_to_google_voice=null;
                        break;
                }
            }
        };

        return handler;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so setContentView and getString already use the chosen language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = java.util.Locale.getDefault().getLanguage();

        // A saved app language overrides the device language.
        if (MSettings.LocalLanguage!=null) {
            language = MSettings.LocalLanguage;
        }

        Locale locale = new Locale(language);
        // Also changes the process-wide default, which the speech thread reads later.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        // Changes the existing Resources in place and returns the same context, unlike
        // updateResourcesLocale, which returns a new context.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private void myLoge(String st1, String st2) {
        if (debug) {
            Log.e(st1, st2);
        }
    }

    private void myLoge(String st2)
    {
        if (debug)
            myLoge(group,st2);
    }

    /**
     * Writes to the LAccessories log and also through myLoge to Log.e, only when debug is set.
     */
    private void myLog(String st1, String st2){

        if (debug) {
            LAccessories.myLog(st1, st2);
            myLoge(st1,st2);
        }
    }

    private void myLog(String st2)
    {
        if (debug)
            myLog(group,st2);
    }
    ///////////////////////////////////////////////////////////////////////////////////////

}
