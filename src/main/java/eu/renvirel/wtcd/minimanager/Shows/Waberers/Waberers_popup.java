/*
 * Shows a popup-sized activity that the planning screen opens for a result. It displays the time
 * of the last simulation, in the vehicle host country's time zone, and an icon for the previous
 * event code. Tapping the layout or the button closes it, as does tapping outside the window. Its
 * resources are built in the language from CGlobalDatas.LocalLanguage, or the device default when
 * that is null.
 */
package eu.renvirel.wtcd.minimanager.Shows.Waberers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.simulation_statement;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;

import java.util.Locale;

public class Waberers_popup extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waberers_popup);

        //get the dimensions of the display
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
       // The window is sized to 85% of the display width and 35% of its height; on a 1080x2400
       // display that is 918x840 pixels.
       int width = dm.widthPixels;
       int height = dm.heightPixels;
        //define the size of the popup window
        getWindow().setLayout((int)(width*.85),(int) (height*.35));

        //finish the activity if out side touched
        setFinishOnTouchOutside(true);

        //update the time
        TextView lastSimulation_id=(TextView)findViewById(R.id.lastSimulation_id);
        // With no last simulation the field shows dashes and the delay check below is skipped.
        if (MGlobalDriverData.LastSimulation!=null) {
            lastSimulation_id.setText(CAccessories.DatetoyyyyMMddHHmm(MGlobalDriverData.LastSimulation, Locale.getDefault(), CToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
            if (MGlobalDriverData.Simulation_statement!=null)
               if (MGlobalDriverData.Simulation_statement.equals(simulation_statement.on_time)){
                   // The absolute difference counts a gap in either direction. Read as seconds,
                   // for example 90 minutes gives 5400 ≥ 3600, and the shared Simulation_statement
                   // changes from on_time to long_delays. Opening this popup can therefore change
                   // global state that other code reads.
                   if (Math.abs(CAccessories.DatesSubtructNowInRealSec(MGlobalDriverData.LastSimulation))>=60*60)
                       //then we need to acknowledge the long delay
                       MGlobalDriverData.Simulation_statement=simulation_statement.long_delays;
               }
        }
        else
            lastSimulation_id.setText("----");

        // set the image which shows the previous event code
        ImageView last_TypeOfEventCode_id =(ImageView) findViewById(R.id.last_TypeOfEventCode_id);
        // A null previous code leaves the layout's image. rest and d_break share one drawable.
        if (MGlobalDriverData.last_TypeOfEventCode!=null)
            switch (MGlobalDriverData.last_TypeOfEventCode){
                case driving:
                    last_TypeOfEventCode_id.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_vezetes_gomb);
                    break;
                case work:
                    last_TypeOfEventCode_id.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_munka_gomb);
                    break;
                case availability:
                    last_TypeOfEventCode_id.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_keszenlet_gomb);
                    break;
                case rest:
                case d_break:
                    last_TypeOfEventCode_id.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_piheno_gomb);
                    break;

            }


        //if we want to finish the activity if outside the dialog is clicked
        LinearLayout linearLayout=(LinearLayout)findViewById(R.id.popup_waberers) ;
        // A tap anywhere on the popup's root layout closes it, just like the button below; both
        // return to the planning screen's onActivityResult.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            finish();
        }
        });



        //if we want to finish the activity if the proper button is clicked
        Button popup_waberers_button=(Button)findViewById(R.id.popup_waberers_button);
        popup_waberers_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            };
        });


    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the layout and strings are inflated under the chosen locale.
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    private Context updateBaseContextLocale(Context context) {
        // Setting the JVM default locale also changes what Locale.getDefault() returns elsewhere,
        // including the date formatting in onCreate.
        String language = java.util.Locale.getDefault().getLanguage();
        if (CGlobalDatas.LocalLanguage != null)
            language = CGlobalDatas.LocalLanguage;
        java.util.Locale locale = new java.util.Locale(language);
        java.util.Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    /**
     * Returns a new context built from the changed configuration, rather than changing the one
     * passed in.
     */
    private Context updateResourcesLocale(Context context, java.util.Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Unlike the method above, this updates the given context's Resources in place and returns
     * that same context.
     */
    private Context updateResourcesLocaleLegacy(Context context, java.util.Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

}
