/*
 * Shows HTML, passed in as bytes under the intent extra EXTRA_HTML, in a full-screen WebView below
 * a custom action bar strip. onCreate sizes the strip and the WebView with layout weights that
 * depend on orientation. It then takes the bytes from the intent on first launch, or from the
 * saved state on recreation, and onSaveInstanceState writes them back under the same key.
 * attachBaseContext wraps the base context in one whose locale comes from
 * CGlobalDatas.LocalLanguage, or from the device language when that is unset, so resources load in
 * that language.
 */
package eu.renvirel.stygy.commonlibrary.MikiDrawer.html;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBarWithIcon;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CGlobalViewData;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.stygy.commonlibrary.R;

import java.io.File;
import java.util.Locale;

public class ActivityHtml extends AppCompatActivity {
    /**
     * debug gates every log call in the debug helpers at the end of the class, and group is the
     * tag they log under.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    String group = "ActivityHtml";

    /**
     * Used as the key for both the incoming intent extra and the saved-state bundle, so both
     * branches in onCreate read the same value.
     */
    public static final String EXTRA_HTML = "htmldata";

    private File mTmpFile;

    private ParcelFileDescriptor mFileDescriptor;

    private PdfRenderer mPdfRenderer;

    private byte[]HtmlData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myLog("onCreate");

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_html);
        getSupportActionBar().hide();
        // Created before the orientation test below, which reads the static
        // CToolSystem.DisplayHeight and DisplayWidth.
        new CToolSystem(this);


        LinearLayout containeractionbar = (LinearLayout) this.findViewById(R.id.container_actionbar);
        WebView JAVIEW = (WebView) this.findViewById(R.id.WebView);
        float weightcontaineractionbar;
        float weightJAVIEW;
        // Portrait, where height is at least width (a square screen included), uses the configured
        // tall percentages directly. Landscape derives the strip weight from width and height and
        // gives the WebView the rest, so the two weights add up to 1.
        if(CToolSystem.DisplayHeight>=CToolSystem.DisplayWidth) {
            weightcontaineractionbar = (float) CGlobalViewData.PercentActionBarTall;
            weightJAVIEW = (float) CGlobalViewData.PercentPageViewerTall;
        }else
        {
            weightcontaineractionbar = (float) CGlobalViewData.PERCENT(CToolSystem.DisplayWidth,CGlobalViewData.PercentActionBarTall)/CToolSystem.DisplayHeight;
            weightJAVIEW=1-weightcontaineractionbar;
        }

        // These casts need both views to sit in a LinearLayout, and the new weights only take
        // effect once the params are set back on each view.
        LinearLayout.LayoutParams pdflytParam = (LinearLayout.LayoutParams) containeractionbar.getLayoutParams();
        LinearLayout.LayoutParams JAVIEWParam = (LinearLayout.LayoutParams) JAVIEW.getLayoutParams();
        pdflytParam.weight = weightcontaineractionbar;
        JAVIEWParam.weight = weightJAVIEW;
        containeractionbar.setLayoutParams(pdflytParam);
        JAVIEW.setLayoutParams(JAVIEWParam);

        new CAetrActionBarWithIcon(containeractionbar,"GDPR");

        if (savedInstanceState == null) {
            // Loading the HTML on first launch
            final Bundle extras = getIntent().getExtras();

            if (extras != null) {
                // With no extras, or no entry under the key, HtmlData stays null and the try block
                // below throws before loading anything, so the WebView stays blank.
                HtmlData = extras.getByteArray(EXTRA_HTML);
            }
        } else {
            // Restoring from the saved state
            HtmlData = savedInstanceState.getByteArray(EXTRA_HTML);
        }
        try {
            myLog("CHtmlData length =" + HtmlData.length);
            String s = new String(HtmlData );
            myLog("CHtmlData length =" + s);
            // The text is re-encoded as Base64 without padding and passed to loadData with the
            // base64 encoding, so characters such as '#' or '%' in the HTML are not read as URL
            // syntax.
            String encodetext = Base64.encodeToString(s.getBytes(), Base64.NO_PADDING);
            JAVIEW.loadData(encodetext, "text/html; charset=utf-8", "base64");
        }catch (Exception e)
        {

        }
    }




    /***************************************************************************
     * M U L T I L A N G U A G E
     *
     ****************************************************************************/

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));

    }

    private Context updateBaseContextLocale(Context context) {
        myLog("updateBaseContextLocale");
        String language ;
        language = Locale.getDefault().getLanguage();
        // A language set in CGlobalDatas.LocalLanguage takes precedence over the device default.
        if(CGlobalDatas.LocalLanguage!=null)language=CGlobalDatas.LocalLanguage;

        myLog("language = "+language);
        Locale locale = new Locale(language);

        // Setting the JVM default locale affects the whole process, not only this activity.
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
        resources.updateConfiguration(configuration,
                resources.getDisplayMetrics());
        return context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the raw bytes, so an activity recreated after rotation reloads the same page from
        // savedInstanceState rather than from the intent.
        outState.putByteArray(EXTRA_HTML, HtmlData);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /****************************************************************************
     * D E B U G
     ***************************************************************************/
    private void myLoge(String line)
    {
        if(!debug)return;
        myLoge(group,line);
    }
    private void myLog(String line)
    {
        if(!debug)return;
        // Writes to both Logcat and CAccessories.myLog, while myLoge writes to Logcat only.
        myLoge(group,line);
        CAccessories.myLog(group,line);
    }

    private void myLoge(String group,String line)
    {
        if(!debug)return;
        Log.e(group,line);

    }
    private void myLog(String group,String line)
    {
        if(!debug)return;
        Log.e(group,line);
        CAccessories.myLog(group,line);
    }


}
