/*
 * Shows a two-option screen that sets the global reduced_rest_strict flag in CGlobalDatas to
 * strict or optimised, marking the chosen option with a yes icon and the other with a no icon.
 * Clicks change the flag at once, but saving to the mini database happens only in onDestroy. The
 * activity's resources are switched to the configured language before any layout is inflated.
 */
package eu.renvirel.wtcd.minimanager.Planner;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.Locale;

public class Set_reduced_rest_strict extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_reduced_rest_strict);
        getSupportActionBar().hide();
        // Runs after setContentView because showtick looks up views in the inflated layout.
        showtick();
        // A touch outside the window finishes the activity, which still passes through onDestroy
        // and saves the choice.
        setFinishOnTouchOutside(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the strings and layout inflated later already
        // use the chosen language.
        base = updateBaseContextLocale(base);
        super.attachBaseContext(base);
    }

    /**
     * Set language on activity's base context.
     */
    private Context updateBaseContextLocale(final Context context) {
        final String language = Locale.getDefault().getLanguage();
        final String localeToSwitchTo;
        // A language set in MSettings wins over the device default. new Locale takes it as a
        // language only, and Locale.setDefault changes the default for the whole process, not just
        // this screen.
        if (MSettings.LocalLanguage != null) {
            localeToSwitchTo = MSettings.LocalLanguage;
        } else {
            localeToSwitchTo = language;
        }

        final Locale locale = new Locale(localeToSwitchTo);
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(final Context context, final Locale locale) {

        final Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // Returns a new context built with the locale rather than the incoming one.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(final Context context, final Locale locale) {

        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    void showtick() {
        ImageView strict;
        ImageView optimised;

        strict = (ImageView) findViewById(R.id.strict);
        optimised = (ImageView) findViewById(R.id.optimised);
        if (CGlobalDatas.reduced_rest_strict) {
            strict.setImageResource(R.drawable.yes_32);
            optimised.setImageResource(R.drawable.no_32);
        } else {
            strict.setImageResource(R.drawable.no_32);
            optimised.setImageResource(R.drawable.yes_32);
        }
    }

    public void clickstrict(final View view) {
        CGlobalDatas.reduced_rest_strict = true;
        showtick();
    }

    public void clickoptimised(final View view) {
        CGlobalDatas.reduced_rest_strict = false;
        showtick();
    }

    @Override
    protected void onDestroy() {
        // Without a database, the choice is kept only in CGlobalDatas and is not saved here.
        if (MiniGlobalDatas.database != null) {
            MiniGlobalDatas.database.SAVE_reduced_rest_strict();
        }
        super.onDestroy();
    }
}
