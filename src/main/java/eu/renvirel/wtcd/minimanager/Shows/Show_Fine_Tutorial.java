/*
 * Shows a popup-sized activity that explains one type of fine. Before creation, the activity's
 * resources are rebuilt for the language in MSettings.LocalLanguage. onCreate then reads the fine
 * type and amount from the launching intent and hands them, together with four text views, to
 * Show_laws_by_fines. An optional Fine_Text extra then replaces the infringement text, and
 * touching outside the window closes the activity.
 */
package eu.renvirel.wtcd.minimanager.Shows;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine;

import java.util.Locale;

public class Show_Fine_Tutorial extends Activity {
    /**
     * This is static so that the static logging helpers can read it; every helper checks it before
     * writing.
     */
    static Boolean debug = true;
    static String group = "Show_Fine_Tutorial";
    Mtype_of_Fine message = null;

    private static void myLoge(String tag, String val)
    {
        if (debug) {
            Log.e(tag,val);
        }
    }
    private static void myLoge(String val)
    {
        if (debug) {
            myLoge(group,val);
        }
    }
    private static void myLog(String tag,String val)
    {
        if (debug) {
            CAccessories.myLog(tag,val);
            myLoge(tag,val);
        }
    }
    private static void myLog(String val)
    {
        if (debug) {
            myLog(group,val);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so the layout inflated there already uses the chosen
        // language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Falls back to the device language when MSettings.LocalLanguage is null. Locale.setDefault
     * changes the default for the whole process, not only this activity, so the next
     * Locale.getDefault call, including this method's own fallback on a later launch, returns the
     * chosen language.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = Locale.getDefault().getLanguage();
        if(MSettings.LocalLanguage != null)
            language = MSettings.LocalLanguage;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // createConfigurationContext returns a new context with this configuration instead of
        // altering the shared Resources object.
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



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_fine_tutorial);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The width is 85 % of the screen width, so a 1080 px screen gives 918 px; the height
        // follows the content.
        getWindow().setLayout((int)(width * 0.85),WindowManager.LayoutParams.WRAP_CONTENT);

        Intent intent = getIntent();
        if(intent == null)
            Show_Fine_Tutorial.this.finish();


        // The extra holds the name of an enum constant. Enum.valueOf throws if the name is null or
        // matches no Mtype_of_Fine constant.
        String message_string = intent.getStringExtra(CGlobalHandlerTypes.popupitem.name());

        // A missing fine extra reads as 0.
        int fine = intent.getIntExtra("fine",0);

        message = Mtype_of_Fine.valueOf(message_string);

        myLog("message = "+message.name());



        TextView Join_to_Law = (TextView) findViewById(R.id.tutorial_Join_to_Law);
        TextView article = (TextView) findViewById(R.id.tutorial_article);
        TextView infringement = (TextView) findViewById(R.id.tutorial_infringement);
        TextView explanation = (TextView) findViewById(R.id.tutorial_explanation);


        // Show_laws_by_fines receives the fine type, the amount and the four text views, and is
        // created before Fine_Text is applied.
        Show_laws_by_fines show_laws_by_fines = new Show_laws_by_fines(this,message,fine,Join_to_Law,article,infringement,explanation);


        try {
            // This runs after Show_laws_by_fines is created, so a present Fine_Text overwrites
            // whatever is already in the infringement view. If the extra is absent, the view keeps
            // its current text.
            String Fine_Text = intent.getStringExtra("Fine_Text");
            if(Fine_Text != null) {
                infringement.setText(Fine_Text);
            }
        }
        catch (Exception ignored)
        {
        }


        setFinishOnTouchOutside(true);

    }

}
