/*
 * Shows the price of the device in payment group usbc and opens the shop's cart page for it
 * through an ACTION_VIEW intent. attachBaseContext applies the language from
 * MSettings.LocalLanguage before the layout loads. onCreate looks up the price for the current
 * default language. The purchase click builds the cart URL from the stored language and the item
 * id that GetPrice returns.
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

public class UsbCcardReaderIntroduction  extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb_ccard_reader_introduction);
        // attachBaseContext has already called Locale.setDefault, so this is the app's chosen
        // language, which can differ from the device language.
        String country = Locale.getDefault().getLanguage();
        String price = GetPrice.getdevicePrice(country, PaymentGroups.usbc);
        TextView textView = findViewById(R.id.deviceprice);
        // The field is cleared first, so when the price is null it stays empty.
        textView.setText("");
        if(price!=null){
            textView.setText(price);
            // The text is sized between 4 and 60 dip, in steps of 1 dip, to fit the view.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 4,60,1, TypedValue.COMPLEX_UNIT_DIP);
        }
    }


    public void onclickpurchasebutton(View view) {
        String LocalLanguage = MSettings.LocalLanguage;
        String itemid = GetPrice.getitemId(PaymentGroups.usbc);
        // Falls back to "en" when no language is stored.
        if(LocalLanguage==null){
            LocalLanguage="en";
        }
        String Web = "https://webshop.example/"+LocalLanguage+"/penztar/?add-to-cart=";
        // The item id is appended as the value of the add-to-cart query parameter.
        Uri uri = Uri.parse(Web.concat(itemid));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // ACTION_VIEW hands the URL to whichever app handles web links.
        startActivity(intent);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(
                updateBaseContextLocale(
                        base));
    }

    /**
     * Takes the language from the shared MSettings.LocalLanguage, filling it from the device
     * language when it is null, and makes it the process default.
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
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(
            Context context,
            Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(
                configuration,
                resources.getDisplayMetrics());
        return context;
    }

}
