/*
 * Shows the micro USB card reader offer with its price and opens the web shop checkout for it in a
 * browser. The price and the shop item id both come from GetPrice for the microusb payment group,
 * and attachBaseContext applies the stored UI language before onCreate.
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

public class MicroUSBCardreaderIntroduction extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_u_s_b_cardreader_introduction);



        // Looked up with the default locale's language, which updateBaseContextLocale has already
        // set from the stored setting.
        String price = GetPrice.getdevicePrice(Locale.getDefault().getLanguage(), PaymentGroups.microusb);
        TextView deviceprice = (TextView) this.findViewById(R.id.deviceprice);
        // Cleared first so a missing price leaves the field empty rather than showing the layout's
        // text.
        deviceprice.setText("");
        if (price != null) {
            deviceprice.setText(price);
            // Lets the price shrink or grow between 4 and 60 dp in 1 dp steps to fit the view.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(deviceprice, 4, 60,1, TypedValue.COMPLEX_UNIT_DIP);

        }

    }



    public void onclickpurchasebutton(View view) {


        String language = MSettings.LocalLanguage;
        String itemId = GetPrice.getitemId(PaymentGroups.microusb);
        // Falls back to en when no language was stored. The language becomes a path part of the
        // shop address and the item id becomes the add-to-cart query value.
        if (language == null) language = "en";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://webshop.example/" + language + "/penztar/?add-to-cart=" + itemId)));

        return;

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Change the language of the UI here and create a new (wrapped) context
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Stores the device language when none is set and makes it the process default before wrapping
     * the context.
     */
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
}
