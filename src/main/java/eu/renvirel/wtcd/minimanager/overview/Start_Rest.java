/*
 * Shows two times: when the daily rest started, and when the last rest ended, worked back from the
 * current driver event. onCreate fills both text views once from the global driver data. The times
 * are formatted in the time zone of MSettings.VehicleHostCountryCode. Before that,
 * attachBaseContext swaps in a context and a default Locale for the chosen app language, so
 * strings and dates follow it. Closing clears PlanningOverview.enduserhandler before finishing.
 */
package eu.renvirel.wtcd.minimanager.overview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MAETRConstants;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;

import java.util.Calendar;
import java.util.Locale;

public class Start_Rest extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start__rest);
        WaterMarkLinearLayout linearLayout=findViewById(R.id.start_rest_container);
        // Demo mode stays on only when debug text is also shown. Otherwise the global flag itself
        // is switched off, which affects every later reader of it.
        if(CGlobalDatas.DemoMode &&!CGlobalDatas.showdebugtext) CGlobalDatas.DemoMode=false;
        linearLayout.EnableShowDemo(CGlobalDatas.DemoMode);
        TextView text= findViewById(R.id.start_rest);
        // Locale.getDefault() here is already the language set in updateBaseContextLocale, because
        // attachBaseContext runs before onCreate.
        text.setText(CAccessories.DatetoyyyyMMddHHmm( MGlobalDriverData.daily_rest_start, Locale.getDefault(), CToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
        text= findViewById(R.id.end_of_lastrest);
        // Moves event.date back by the part of the maximum daily rest not yet taken. For example,
        // a maximum of 660 with 60 already rested gives a shift of -600. Staff events use the
        // staff maximum and the staff rest instead.
        Calendar calendar = CAccessories.DatesAddSec(MGlobalDriverData.event.date, -(MAETRConstants.daily_rest_max-MGlobalDriverData.event.oneday_rest));
        if(MGlobalDriverData.event.staff){
            calendar = CAccessories.DatesAddSec(MGlobalDriverData.event.date, -(MAETRConstants.staff_daily_rest_max-MGlobalDriverData.event.staff_oneday_rest));
        }
        String e= MAccessories.Month_Day(calendar , MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode));
        e = e.concat(" ");
        e = e.concat(MAccessories.Hour_Minutes(calendar,MToolUtc.GetTimeZone(MSettings.VehicleHostCountryCode)));
        text.setText(e);

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale((newBase)));
    }
    //----- Multilanguage support function------
    private Context updateBaseContextLocale(Context context){
        // A null setting is filled from the device language and stored back, so later screens
        // reuse the same choice.
        if(MSettings.LocalLanguage==null){
            MSettings.LocalLanguage= Locale.getDefault().getLanguage();}

        Locale locale=new Locale(MSettings.LocalLanguage);
        Locale.setDefault(locale);
        return updateResourcesLocale(context,locale);
    }
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration =context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return  context.createConfigurationContext(configuration);
    }
    private Context updateResourcesLocaleLegacy(Context context, Locale locale)
    {
        Resources res =context.getResources();
        Configuration configuration = res.getConfiguration();
        configuration.locale = locale;
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return context;
    }

    public void onCloseActivity(View v) {
        PlanningOverview.enduserhandler=null;
        finish();
    }

    public void onNoThing(View v) {
        // do nothing
    }
}
