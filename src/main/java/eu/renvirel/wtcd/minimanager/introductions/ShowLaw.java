/*
 * Shows one legal reference passed by the caller: its number, article and explanation, taken from
 * the NoLaw, Article and LawExplanation extras. Users without the full subscription level get a
 * different layout, and hide_part_of_string replaces most of each text with dots. The subscribe
 * button hands a subscribe message back to the calling activity. The window is 80% of the screen
 * wide, wraps its content in height and closes on an outside touch.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.SubscriptionLevels;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

import java.util.Locale;

public class ShowLaw extends Activity {
    /**
     * Read when each instance is created; every log helper except myLogAlways skips output when it
     * is false.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "ShowLaw";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The same level test is repeated below for each text, and the layout chosen here must
        // contain the three TextViews looked up later.
        if(!MSettings.subscriptionLevel .equals(SubscriptionLevels.full))
            setContentView(R.layout.activity_show_law_subscription);
        else
            setContentView(R.layout.activity_show_law);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Width is 80% of the screen, e.g. 1080 pixels gives 864; height follows the content.
        getWindow().setLayout ((int)(width *.8),ViewGroup.LayoutParams.WRAP_CONTENT);

        Intent intent = getIntent();
        if (intent == null)
            finish();

        myLog("subscriptionLevel" + MSettings.subscriptionLevel);




        String s = intent.getStringExtra("NoLaw");

        if(!MSettings.subscriptionLevel .equals(SubscriptionLevels.full))
             s=hide_part_of_string(s,2);

        myLog("NoLaw = " + s);

        String art = intent.getStringExtra("Article");


        if(!MSettings.subscriptionLevel .equals(SubscriptionLevels.full))
            art=hide_part_of_string(art,3);
        myLog("Article = " + art);


        String lawexplanation = intent.getStringExtra("LawExplanation");


        if(!MSettings.subscriptionLevel .equals(SubscriptionLevels.full))
            lawexplanation=hide_part_of_string(lawexplanation,lawexplanation.length()/10);

        myLog("LawExplanation = " + lawexplanation);


        final TextView no = (TextView) findViewById(R.id.showlaw_Join_to_Law);
        no.setText(s);
        final TextView arts = (TextView) findViewById(R.id.showlaw_article);
        arts.setText(art);
        final TextView explanation = (TextView) findViewById(R.id.showlaw_explanation);
        explanation.setText(lawexplanation);

        setFinishOnTouchOutside(true);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Change the language of the UI here and create a new (wrapped) context
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        if (language==null) {
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage=language;
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);

    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    public void onclicksubscribe(View view) {
        myLog( "onclicksubscribe");
        Intent rintent = new Intent();
        rintent.putExtra("message","subscribe");
        // The caller receives RESULT_OK with message set to subscribe and decides what to do with
        // it.
        setResult(RESULT_OK, rintent);

        finish();
    }


    // Keeps the first size characters and replaces the rest with dots, stopping after index 500
    String hide_part_of_string(String anystring, int size) {
      // Builds the result by string concatenation, one character per step. With size 200 and a
      // 2000-character input, the result is 200 characters plus 301 dots, 501 in all, because the
      // method returns once the dot for index 500 is added.
      String hidden="";
        for(int i=0;i<anystring.length();i++) {
            if(i<size)
                hidden +=anystring.charAt(i);
            else {
                hidden += ".";
                if(i>=500)
                    return hidden;
            }
        }
        return hidden;
    }


    private void myLoge(String message) {
        if (!debug)
            return;
        myLoge(group, message);
    }

    private void myLoge(String tag, String message) {
        if (!debug)
            return;
        Log.e(tag, message);
    }

    private void myLog(String message) {
        if (!debug)
            return;
        myLog(group, message);
    }
    /**
     * Writes to Log.e and also to LAccessories.myLog, only in debug builds.
     */
    private void myLog(String tag, String message) {
        if (!debug)
            return;
        Log.e(tag, message);
        LAccessories.myLog(tag, message);
    }
    /**
     * Logs even when debug is off.
     */
    private void myLogAlways(String message) {
        Log.e(group, message);
        LAccessories.myLog(group, message);


    }
}
