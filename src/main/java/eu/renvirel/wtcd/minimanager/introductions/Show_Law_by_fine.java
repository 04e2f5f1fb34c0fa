/*
 * Shows one law entry for a fine in a dialog-sized window. onCreate reads an Mtype_of_Fine name
 * and a fine value from the launching intent, sizes the window and hands three text views to
 * Show_laws_by_fines. Before that, attachBaseContext wraps the base context in the language kept
 * in the static MSettings.LocalLanguage, so the layout and strings load in that language. The
 * private log helpers write to Logcat and CAccessories when debug is true.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine;
import eu.renvirel.wtcd.minimanager.Shows.Show_laws_by_fines;

import java.util.Locale;

public class Show_Law_by_fine  extends Activity {

    Mtype_of_Fine message = null;
    String group = "Show_Law_by_fine";
    /**
     * Copied from CGlobalDatas.Debug_version when the activity is created, and checked by the log
     * helpers below.
     */
    Boolean debug = CGlobalDatas.Debug_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myLog("Show_Law_by_fine");
        setContentView(R.layout.activity_show__law_by_fine);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The window takes 80% of the screen width in pixels, so 1080 px gives 864 px, and its
        // height wraps the content.
        int dialogWindowWidth = (int) (width * 0.8);//0.8
        getWindow().setLayout(dialogWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        Intent myintent = getIntent();
        if(myintent==null){
            finish();
        }
        // The popupitem extra must hold the exact name of an Mtype_of_Fine constant, because
        // Enum.valueOf throws for any other string and for a missing extra.
        message = Mtype_of_Fine.valueOf(myintent.getStringExtra(CGlobalHandlerTypes.popupitem.name()));
        // A missing fine extra reads as 0.
        int fine = myintent.getIntExtra("fine", 0);
        TextView Join_to_Law3 = (TextView) findViewById(R.id.showlaw_Join_to_Law);
        TextView article = (TextView) findViewById(R.id.showlaw_article);
        TextView explanation = (TextView) findViewById(R.id.showlaw_explanation);
        // The fifth view slot is passed as null, so Show_laws_by_fines gets only these three
        // views.
        new Show_laws_by_fines(this,message,fine,Join_to_Law3,article,null,explanation);
        // Tapping outside the window closes the activity.
        setFinishOnTouchOutside(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so everything inflated there already uses the chosen locale.
        super.attachBaseContext(
                updateBaseContextLocale(
                        base));
    }

    /**
     * Takes the language from MSettings.LocalLanguage. If none is set, it uses the device language
     * and stores it back, so later screens reuse the same choice. Locale.setDefault then changes
     * the process-wide default as well.
     */
    private Context updateBaseContextLocale(Context context) {
        String Language = MSettings.LocalLanguage;
        if (Language == null) {
            Language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = Language;
        }
        Locale locale = new Locale(Language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Returns a new context that carries the locale and leaves the given context as it was.
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(
            Context context,
            Locale locale) {
        // Older path: sets the deprecated locale field, pushes it into the existing Resources and
        // returns the same context.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(
                configuration,
                resources.getDisplayMetrics());
        return context;
    }


    private void myLoge(String inputstring) {

        if (!debug) {
            return;
        }
        myLoge(group, inputstring);
    }

    /**
     * Writes at error level to Logcat and also to CAccessories, but only when debug is true.
     */
    private void myLog(String inputstring) {
        if (!debug) {
            return;
        }
        myLoge(group, inputstring);
        CAccessories.myLog(group, inputstring);
    }

    private void myLoge(String group, String inputstring) {
        if (!debug) {
            return;
        }
        Log.e(group, inputstring);
    }

    private void myLog(String group, String inputstring) {
        if (!debug) {
            return;
        }
        Log.e(group, inputstring);
        CAccessories.myLog(group, inputstring);
    }


    /**
     * The Logcat part goes through myLoge, which still checks debug, so only the CAccessories call
     * runs whatever debug is.
     */
    private void myLogAlways(String inputstring) {

        myLoge(group, inputstring);
        CAccessories.myLog(group, inputstring);
    }

}
