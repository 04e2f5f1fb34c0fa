/*
 * Shows a scrolling list of service cards, each with an icon, a title and a description, on a
 * screen whose resources use a chosen language. attachBaseContext swaps in a context configured
 * with MSettings.LocalLanguage or the device language before onCreate runs. onCreate then builds
 * the card data, binds an adapter to the list view and, if a service handler exists, sends it a
 * statistic message. A layout-change listener rebinds the adapter whenever the main container gets
 * a new, non-empty size. Every log helper is gated by the static debug flag.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;
import java.util.Locale;

public class Driver_activity extends FragmentActivity {

    /**
     * Each of the four log helpers checks this flag, so setting it to false silences all of this
     * class's logging.
     */
    static Boolean debug = true;
    static String group = "Driver_activity";
    /**
     * Card data shared by reference with every adapter that ManageList creates; createlist
     * replaces it with a fresh list.
     */
    ArrayList<CardStr> list = new ArrayList<>();
    ListView listView = null;
    int cardheight = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_activity);
        CToolSystem toolsystem = new CToolSystem(this);
        // Must follow setContentView, because ManageList looks up R.id.cardlist in the inflated
        // layout; before that, findViewById returns null and setAdapter would throw.
        this.createlist();
        // Reports that this screen was opened; the helper returns quietly when no service handler
        // is set.
        this.sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"Driver_activity");

        // rebuild the list whenever the main container gets a new, non-empty size
        LinearLayout container = (LinearLayout)findViewById(R.id.driver_main_container);
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Layout passes can repeat with unchanged bounds, so only a change triggers a
                // rebuild, and only if the width and height are non-zero. For example, bounds
                // going from 0,0,0,0 to 0,0,720,1280 rebuild the list, while a later pass with the
                // same bounds does nothing.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    // view size changed
                    if (left!=right && top!=bottom)
                    {
                        // Sets a brand-new adapter, so the list view redraws every row.
                        ManageList();
                        myLog("ManageList again");
                    }
                }
            }
        });

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so every getString call in createlist already resolves through the
        // locale set here.
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    private Context updateBaseContextLocale(Context context) {
        String defaultlanguage = Locale.getDefault().getLanguage();
        // A null setting falls back to the current default language. Because the next line changes
        // that default, a later null setting reuses the language chosen here.
        String language = MSettings.LocalLanguage != null ? MSettings.LocalLanguage : defaultlanguage;
        Locale locale = new Locale(language);
        // Changes the process-wide default locale, not only this activity's, so any code that
        // reads Locale.getDefault sees it too.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    private Context updateResourcesLocale(Context context, Locale locale) {
        // The configuration is changed in place and then passed to createConfigurationContext. The
        // returned context, not the one passed in, carries the new locale.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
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

    private void createlist() {
        list = new ArrayList<>();
        // Each card takes a drawable id, a title and a description, where the description is a
        // main text plus a subscription note joined by a single space.
        list.add(new CardStr(R.drawable.finereport_256, getString(R.string.Infringement_evaluation), getString(R.string.Create_a_detailed_violation_report_for_arbitrary_time_intervals).concat(" ").concat(getString(R.string.For_subscribers_with_full_subsciption))));
        list.add(new CardStr(R.drawable.attestationofactivities_256, getString(R.string.Attestation_of_activity), getString(R.string.Automatically_create_form_of_attestation_of_activities_based_on_the_data_on_the_driver_card).concat(" ").concat(getString(R.string.For_subscribers_with_full_subsciption))));
        list.add(new CardStr(R.drawable.workingtimerecords_256, getString(R.string.Working_time_records), getString(R.string.Creating_working_time_records_complying_with_current_legislation_transferring_data_to_payroll_accounting).concat(" ").concat(getString(R.string.Optional_service))));
        list.add(new CardStr(R.drawable.minimalwage_256, getString(R.string.Minimum_wage_statement), getString(R.string.German_Austrian_Italian_French_minimum_wage_statement_Calculation_of_mission_fees).concat(" ").concat(getString(R.string.Optional_service))));
        list.add(new CardStr(R.drawable.mileage_indicator_256, getString(R.string.Mileage_statement), getString(R.string.Accounting_of_the_driver_and_vehicle_running_performance_based_on_driver_card_and_tachograph_data).concat(" ").concat(getString(R.string.Optional_service))));
        list.add(new CardStr(R.drawable.warning_256, getString(R.string.Warnings), getString(R.string.Warns_of_due_reading_of_the_driver_card_or_tachograph_renewal_of_the_driver_card_or_the_mandatory_calibration_of_the_tachograph).concat(" ").concat(getString(R.string.In_every_subscription_package))));
        // This card and the next use one string each, with no note appended.
        list.add(new CardStr(R.drawable.store_ddd_256, getString(R.string.store_ddd_files), getString(R.string.Storing_ddd_files_takes_place_on_the_www_renvirel_eu_server_during_subscription)));
        list.add(new CardStr(R.drawable.download_ddd_256, getString(R.string.Download_ddd_files), getString(R.string.Download_stored_ddd_files_from_the_www_renvirel_eu_server_In_every_subscription_package)));
        list.add(new CardStr(R.drawable.events, getString(R.string.Event_list), getString(R.string.Detailed_event_list_with_graphical_and_numerical_display).concat(" ").concat(getString(R.string.In_every_subscription_package))));

        if (CToolSystem.DisplayHeight >= CToolSystem.DisplayWidth) {
            cardheight = CToolSystem.DisplayHeight / 5;
        } else {
            cardheight = CToolSystem.DisplayHeight / 3;
        }
        ManageList();
    }

    private void ManageList() {
        final Activity activity = this;
        // A new adapter over the same list is built on every call, and the list view is looked up
        // again each time.
        CardListAdapter adapter = new CardListAdapter(activity, list);
        listView = (ListView) findViewById(R.id.cardlist);
        listView.setAdapter(adapter);
    }


    //Sending Messages to Mini Manager Service
    private void sendingmessagetoservive(CGlobalHandlerTypes types, String msg) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) {
            return;
        }
        // The message code is the enum's ordinal, which depends on declaration order, so
        // reordering CGlobalHandlerTypes changes the code the service receives. The screen name
        // travels in obj.
        Message msg2 = Message.obtain(null, types.ordinal());
        msg2.what = types.ordinal();
        msg2.obj = msg;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg2);
        myLog("message has been sent");
    }

    private static void myLoge(String group,String text)
    {
        if (debug==true)
        {
            Log.e(group, text);
        }
    }
    private static void myLoge(String text)
    {
        if (debug==true)
        {
            myLoge(group,text);
        }
    }
    /**
     * Writes through LAccessories and also through myLoge, so each debug line appears in Log.e
     * output as well.
     */
    private static void myLog(String group,String text)
    {
        if (debug==true)
        {
            LAccessories.myLog(group, text);
            myLoge(group,text);
        }
    }
    private static void myLog(String text)
    {
        if (debug==true)
        {
            myLog(group, text);
        }
    }

    /**
     * Keeps the activity for its layout inflater and a reference to the card list for per-position
     * lookups.
     */
    private class CardListAdapter extends ArrayAdapter<CardStr> {

        private final Activity context;
        private final ArrayList<CardStr> itemname;

        public CardListAdapter(Activity context, ArrayList<CardStr> itemname) {
            // The same list passed to the superclass sets the row count the list view asks for.
            super(context, R.layout.driver_card, itemname);
            this.context = context;
            this.itemname = itemname;
        }

        @Override
        public View getView(int position, View view, final ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflates a new row on every call and ignores the recycled view. With a null root,
            // the attach flag has no effect and the row is not attached here.
            View rowView = inflater.inflate(R.layout.driver_card, null, true);
            //*Set relation to xml views and manipulate the views
            TextView content = (TextView) rowView.findViewById(R.id.cardcontent);
            myLog("content = "+itemname.get(position).content);
            content.setText(itemname.get(position).content);
            TextView tiltle = (TextView) rowView.findViewById(R.id.cardtitle);
            myLog("content = "+itemname.get(position).tiltle);
            tiltle.setText(itemname.get(position).tiltle);
            // The row layout's box is the web shop's choice; nothing is chosen here.
            rowView.findViewById(R.id.cardcheckbox).setVisibility(View.GONE);
            int id=itemname.get(position).image_id;
            myLog("id = "+id);
            // Non-positive ids skip the image lookup, so the row keeps whatever image the layout
            // defines.
            if (id>0)
            {
                ImageView imageView = (ImageView) rowView.findViewById(R.id.card_image);
                // Guards against a row layout without a card_image view, in which case the row is
                // returned with only its texts set.
                if (imageView!=null)
                {
                    myLog("card_image!=null");
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    Drawable drawable = ContextCompat.getDrawable(context, id);
                    imageView.setImageDrawable(drawable);
                } else {
                    myLog("card_image==null");
                }
            }
            return rowView;
        }
    }
}
