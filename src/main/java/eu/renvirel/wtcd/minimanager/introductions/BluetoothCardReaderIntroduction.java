/*
 * Shows the Bluetooth card reader introduction with its price and opens the web shop's cart page
 * to buy it. attachBaseContext first wraps the context in one that uses the stored app language.
 * If none is stored, it uses the device language and saves it back to MSettings.LocalLanguage.
 * That same language drives the price lookup and the shop URL.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.GetPrice;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;

import java.util.Locale;

public class BluetoothCardReaderIntroduction extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_card_reader_introduction);
        // Runs after attachBaseContext has replaced the default locale, so this normally matches
        // the app language chosen there.
        String language=Locale.getDefault().getLanguage();

        String device_price = GetPrice.getdevicePrice(language, PaymentGroups.bluetoothcardreader);
        TextView device_price_textView = (TextView) findViewById(R.id.bluetoothdeviceprice);
        // Cleared first so that a null price leaves the view blank; autosizing between 4 and 60
        // dip in 1 dip steps is set only when a price is shown.
        device_price_textView.setText("");
        if (device_price != null) {
            device_price_textView.setText(device_price);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(device_price_textView, 4, 60, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
    }

    public void onclickpurchasebutton(View v) {
        String local_language = MSettings.LocalLanguage;
        String item_id = GetPrice.getitemId(PaymentGroups.bluetoothcardreader);
        // With language de and item id 12 the URL path becomes de/penztar/?add-to-cart=12; item_id
        // must not be null, because String.concat throws on null.
        if (local_language == null) local_language = "en";
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://webshop.example/".concat(local_language).concat("/penztar/?add-to-cart=").concat(item_id))));
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // synchronize local language

        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;
        if(language==null){
            language= Locale.getDefault().getLanguage();
            MSettings.LocalLanguage=language;
        }
        Locale locale = new Locale(language);
        // Also changes the process-wide default locale, which later Locale.getDefault calls, such
        // as the one in onCreate, return.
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
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

}
