/*
 * Turns the stored driver warnings into cards and shows them in a list. When the activity is
 * created, it reads the warnings from the shared MiniGlobalDatas.database. createlist maps each
 * warning to a CardStr holding an icon, a title and text that depend on its case. ManageList then
 * binds the cards to the warninglist ListView through CardListAdapter, which builds every row from
 * the driver_card_simple layout. attachBaseContext sets the display language before any string is
 * loaded.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.WarningStr;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;
import java.util.Locale;

public class ShowWarnings extends FragmentActivity {

    /**
     * Copied once when the class loads, so a later change to CGlobalDatas.Debug_version does not
     * switch logging here on or off.
     */
    static Boolean debug = CGlobalDatas.Debug_version;
    static String group = "ShowWarnings";

    ArrayList<WarningStr> warnings = null;
    /**
     * createlist replaces this list, and the adapter keeps a reference to the list it was given.
     */
    ArrayList<CardStr> list = new ArrayList<CardStr>();
    ListView listView = null;
    CardListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_warnings);
        myLog(group);
        // If there is no database, or it returns null, no adapter is ever attached and the list
        // view stays empty.
        if (MiniGlobalDatas.database != null) {
            warnings = MiniGlobalDatas.database.Get_Warnings();
            if (warnings != null) {
                myLog("warnings = " + warnings.size());
                createlist(warnings);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so every getString call in this activity
        // resolves in the chosen language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * If no language is stored yet, the device's default language is taken and saved in
     * MSettings.LocalLanguage, so later screens reuse it. Locale.setDefault also changes the
     * process-wide default.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = "";
        if (MSettings.LocalLanguage == null) {
            language = Locale.getDefault().getLanguage();
            MSettings.LocalLanguage = language;
        } else
            language = MSettings.LocalLanguage;
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }

    /**
     * The context returned here resolves its resources in the given locale; the activity's base
     * context is wrapped with it.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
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

    private void createlist(ArrayList<WarningStr> warnings) {
        if (warnings == null)
            return;
        // A new list on each call, so calling createlist again does not add duplicate cards.
        list = new ArrayList<CardStr>();
        for (int i = 0; i < warnings.size(); i++) {
            WarningStr warning = warnings.get(i);
            myLog("name_of_case = " + warning.name_of_case.name());
            // The switch has no default branch, so any case other than these three adds no card.
            // Every card uses the same type and payment group; only the icon, title and text
            // differ.
            switch (warning.name_of_case) {
                case readdrivercard:
                    // The text has three lines joined by CR LF: "Deadline: " followed by the
                    // deadline formatted by DatetoyyyyMMdd, then the two advice strings.
                    list.add(new CardStr(ListviewCardsTypes.downloadtachograph, R.drawable.aetr_card_reading_simple_128, getString(R.string.Download_driver_card), getString(R.string.Deadline).concat(": ").concat(CAccessories.DatetoyyyyMMdd(warning.deadline)).concat("\r\n").concat(getString(R.string.Please_download_your_driver_card)).concat("\r\n").concat(getString(R.string.Frequently_downloading_helps_to_you)), PaymentGroups.tachographDownload));
                    break;
                case driverCardValidityStop:
                    list.add(new CardStr(ListviewCardsTypes.downloadtachograph, R.drawable.aetr_card_expire_simple_128, getString(R.string.Card_validity_stop), CAccessories.DatetoyyyyMMdd(warning.deadline).concat("\r\n").concat(getString(R.string.Please_change_your_driver_card)), PaymentGroups.tachographDownload));
                    break;
                case birthday:
                    list.add(new CardStr(ListviewCardsTypes.downloadtachograph, R.drawable.aetr_birthday_simple_128, getString(R.string.Happy_Birthday), CAccessories.DatetoyyyyMMdd(warning.deadline), PaymentGroups.tachographDownload));
                    break;
            }
        }
        ManageList();
    }

    private void ManageList() {
        // Called only after the list is filled; the adapter takes this list by reference.
        adapter = new CardListAdapter(this, list);
        listView = (ListView) findViewById(R.id.warninglist);
        listView.setAdapter(adapter);
    }

    /**
     * Each row comes from driver_card_simple, even though the super constructor is given the
     * driver_card layout.
     */
    private class CardListAdapter extends ArrayAdapter<CardStr> {

        private final Activity context;
        private final ArrayList<CardStr> itemname;

        public CardListAdapter(Activity context, ArrayList<CardStr> itemname) {
            super(context, R.layout.driver_card, itemname);
            this.context = context;
            this.itemname = itemname;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A new row is inflated on every call, and the passed-in view is not reused.
            View cardItemView = inflater.inflate(R.layout.driver_card_simple, null, true);

            TextView cardcontext = (TextView) cardItemView.findViewById(R.id.cardcontent);
            String content = itemname.get(position).content;
            myLog("content = " + content);
            cardcontext.setText(content);
            TextView cardtitle = (TextView) cardItemView.findViewById(R.id.cardtitle);
            myLog("content = " + itemname.get(position).tiltle);
            // Every colon is removed from the title, so "a:b" is shown as "ab". The title text is
            // then auto-sized between 4 and 60 dip in 1 dip steps.
            cardtitle.setText(itemname.get(position).tiltle.replace(":", ""));
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(cardtitle, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP);
            int image_id = itemname.get(position).image_id;
            ListviewCardsTypes cardsTypes = itemname.get(position).cardsTypes;
            myLog("id = " + image_id + " cardsTypes = " + cardsTypes);
            // A zero or negative id means the card has no icon, so the app icon is shown instead.
            if (image_id <= 0) {
                image_id = R.drawable.minimanager_icon_96;
            }
            ImageView card_imageView = (ImageView) cardItemView.findViewById(R.id.card_image);
            // Both click listeners only log the card type. The title listener is set only when the
            // image view exists.
            if (card_imageView != null) {
                card_imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myLog("onClick something + cardsTypes = " + cardsTypes);
                    }
                });
                if (cardtitle != null) {
                    cardtitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myLog("onClick something + cardsTypes = " + cardsTypes);
                        }
                    });
                }
                myLog("card_image!=null");
                card_imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                card_imageView.setImageDrawable(ContextCompat.getDrawable(context, image_id));
            } else {
                myLog("card_image==null");
            }
            return cardItemView;
        }
    }

    /**
     * myLog sends each message to LAccessories.myLog and also to Log.e. Every path checks debug
     * first.
     */
    private static void myLoge(String group, String messages) {
        if (debug) {
            Log.e(group, messages);
        }
    }

    private static void myLoge(String messages) {
        if (debug) {
            myLoge(group, messages);
        }
    }

    private static void myLog(String group, String messages) {
        if (debug) {
            LAccessories.myLog(group, messages);
            myLoge(group, messages);
        }
    }

    private static void myLog(String messages) {
        if (debug) {
            myLog(group, messages);
        }
    }
}
