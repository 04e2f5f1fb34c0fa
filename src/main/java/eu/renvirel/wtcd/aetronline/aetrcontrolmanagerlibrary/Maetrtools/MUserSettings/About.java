/*
 * Shows an about screen whose texts and sizes are filled in only after the root container has been
 * laid out. onCreate reads the app's version name, then registers a layout-change listener on the
 * container. Each time the container gets new, non-empty bounds, the listener sets every label's
 * text, stacks the labels from the top using a running offset, gives the leftover height to a
 * closing image and fits each label's font. Each label text is also written to a static field,
 * which therefore holds what was last shown. The version line joins the package version with the
 * Bluetooth module version and MAC address read from MSettings when the layout happens.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolTextMetric;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

public class About extends FragmentActivity {

    /**
     * Set to this activity in onCreate, and null until then.
     */
    Context context = null;

    /**
     * These are static, so they outlive any one instance and keep the texts set last, whichever
     * instance set them.
     */
    static String VersionText = "";
    static String ProductnameText = "";
    static String CompanyText = "";
    static String CompanyAddressText = "";
    static String MadeText = "";
    static String Madeby1Text = "";
    static String Madeby2Text = "";
    static String Madeby3Text = "";
    static String Madeby4Text = "";
    static String WebAddressText = "";
    static String EmailAddressText = "";
    static String HeaderText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.layout.activity_about);
        // Writes this screen's code, 2, into the shared MSettings status field. AlarmSettings
        // writes 21 into the same field.
        MSettings.StartSettingActivityStatus = 2;

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // GET_ACTIVITIES only adds activity details to the result, and only versionName is
            // read. If the package lookup fails, the stack trace is printed and VersionText keeps
            // whatever value the static field already held.
            info = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            VersionText =  info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Captured once so the listener can rebuild the version line from the bare version on
        // every layout. Appending to VersionText itself would lengthen the string on each layout
        // change.
        final String baseVersionText = VersionText;
        RelativeLayout aboutbackground = (RelativeLayout)findViewById(R.id.container_about);
        aboutbackground.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only when the container's bounds changed and it has non-zero width and
                // height, so relayouts with unchanged bounds and zero-size passes do nothing.
                if ((left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) && (left != right && top != bottom)) {
                    // The Bluetooth values are read here, at layout time rather than in onCreate.
                    // The line therefore shows MSettings as it stands when the view is laid out,
                    // in the form "version; module version; MAC".
                    VersionText = baseVersionText.concat("; ").concat(MSettings.BluetoothModuleSoftwareVersionNumber).concat("; ").concat(MSettings.BluetoothMacAddress);
                    TextView aboutheadertext = (TextView)findViewById(R.id.aboutheadertext);
                    HeaderText = getString(R.string.Mabout);
                    aboutheadertext.setText(HeaderText);

                    ImageView indicatoricon = (ImageView)findViewById(R.id.aboutheadericon);

                    TextView Productname = (TextView)findViewById(R.id.Productname);
                    ProductnameText = "RenviRel manager";
                    Productname.setText(ProductnameText);

                    TextView Version = (TextView)findViewById(R.id.Version);
                    Version.setText(VersionText);

                    TextView Company = (TextView)findViewById(R.id.Company);
                    CompanyText = "Example Company Ltd";
                    Company.setText(CompanyText);

                    TextView CompanyAddress = (TextView)findViewById(R.id.CompanyAddress);
                    CompanyAddressText = "1000 Exampleland, Sample City, Example Street 1";
                    CompanyAddress.setText(CompanyAddressText);

                    TextView Made = (TextView)findViewById(R.id.Made);
                    MadeText = "2010-2019";
                    Made.setText(MadeText);

                    TextView Madeby1 = (TextView)findViewById(R.id.Madeby1);
                    Madeby1Text = "Anna Example, Peter Sample,";
                    Madeby1.setText(Madeby1Text);

                    TextView Madeby3 = (TextView)findViewById(R.id.Madeby3);
                    Madeby3Text = "Maria Placeholder, John Doe ";
                    Madeby3.setText(Madeby3Text);

                    TextView WebAddress = (TextView)findViewById(R.id.WebAddress);
                    WebAddressText = "http://www.example-company.example ";
                    // Parsed as HTML and given LinkMovementMethod so that any link spans in the
                    // text react to taps.
                    WebAddress.setText(Html.fromHtml(WebAddressText));
                    WebAddress.setMovementMethod(LinkMovementMethod.getInstance());

                    TextView EmailAddress = (TextView)findViewById(R.id.EmailAddress);
                    EmailAddressText = "customer@example-company.example ";
                    EmailAddress.setText(EmailAddressText);

                    // Sizes scale from the longer side: one tenth of the height in portrait, one
                    // tenth of the width in landscape. For example, 600x1000 gives fontheight and
                    // iconheight of 100 and deltafontheight of 10.
                    int width = right  - left;
                    int height = bottom-top;
                    int currenttop = 0;
                    int iconheight = (int)(height*0.1);
                    int fontheight = (int)(height*0.1);
                    if(width>height){
                        iconheight = (int)(width*0.1);
                        fontheight = (int)(width*0.1);
                    }
                    int deltafontheight = (int)(fontheight*0.1);
                    // Multiplying and dividing by 72 leaves iconwidth equal to iconheight, so the
                    // icon box is square.
                    int iconwidth = iconheight * 72 / 72;

                    RelativeLayout.LayoutParams lparambtp_aboutheader = new RelativeLayout.LayoutParams(width,iconheight);
                    lparambtp_aboutheader.setMargins(0,0,0,0);
                    aboutheadertext.setLayoutParams(lparambtp_aboutheader);
                    // Left padding equal to the icon width keeps the header text clear of the
                    // icon, which sits at the same top-left origin.
                    aboutheadertext.setPadding(iconwidth,0,0,0);

                    RelativeLayout.LayoutParams lparamindicator_image = new RelativeLayout.LayoutParams(iconwidth,iconheight);
                    lparamindicator_image.setMargins(0,0,0,0);
                    indicatoricon.setLayoutParams(lparamindicator_image);

                    // currenttop is the running top margin of the next row: each row is placed at
                    // it, then it is advanced. With the example numbers it is 120 here, the
                    // Productname row.
                    currenttop += iconheight + 2*deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_Productname = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_Productname.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    Productname.setLayoutParams(lparambtp_Productname);
                    Productname.setPadding(0, 0, 0, 0);

                    // Each row box is fontheight tall, but the offset grows by only fontheight/2
                    // plus spacing, so the boxes overlap. Most fonts below are fitted to
                    // fontheight/2 to match this step. Example: 120 + 50 + 20 = 190 for Version.
                    currenttop += fontheight/2 + 2*deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_Version = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_Version.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    Version.setLayoutParams(lparambtp_Version);
                    Version.setPadding(0, 0, 0, 0);

                    currenttop += fontheight/2 + 2*deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_Company = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_Company.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    Company.setLayoutParams(lparambtp_Company);
                    Company.setPadding(0, 0, 0, 0);

                    // From here on the spacing drops from two deltafontheight to one. In the
                    // example 260 + 50 + 10 = 320 for CompanyAddress, then each further row adds
                    // 60.
                    currenttop += fontheight/2 + deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_CompanyAddress = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_CompanyAddress.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    CompanyAddress.setLayoutParams(lparambtp_CompanyAddress);
                    CompanyAddress.setPadding(0, 0, 0, 0);

                    currenttop += fontheight/2 + deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_Made = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_Made.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    Made.setLayoutParams(lparambtp_Made);
                    Made.setPadding(0, 0, 0, 0);

                    currenttop += fontheight/2 + deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_Madeby1 = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_Madeby1.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    Madeby1.setLayoutParams(lparambtp_Madeby1);
                    Madeby1.setPadding(0, 0, 0, 0);

                    currenttop += fontheight/2 + deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_Madeby3 = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_Madeby3.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    Madeby3.setLayoutParams(lparambtp_Madeby3);
                    Madeby3.setPadding(0, 0, 0, 0);

                    currenttop += fontheight/2 + deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_WebAddress = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_WebAddress.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    WebAddress.setLayoutParams(lparambtp_WebAddress);
                    WebAddress.setPadding(0, 0, 0, 0);
                    currenttop += fontheight/2 + deltafontheight;

                    RelativeLayout.LayoutParams lparambtp_EmailAddress = new RelativeLayout.LayoutParams(width, fontheight);
                    lparambtp_EmailAddress.setMargins(deltafontheight, currenttop, deltafontheight, 0);
                    EmailAddress.setLayoutParams(lparambtp_EmailAddress);
                    EmailAddress.setPadding(0, 0, 0, 0);

                    currenttop += fontheight/2 + deltafontheight;

                    // The image takes whatever height remains below the last row. In the example
                    // currenttop ends at 680, which leaves 320 of the 1000.
                    RelativeLayout.LayoutParams lparamaboutimage = new RelativeLayout.LayoutParams(width, height - currenttop);
                    lparamaboutimage.setMargins(0, currenttop, 0, 0);

                    ImageView aboutimage = (ImageView) findViewById(R.id.aboutimageView);
                    aboutimage.setLayoutParams(lparamaboutimage);
                    aboutimage.setBackgroundColor(Color.TRANSPARENT);


                    aboutheadertext.setGravity(Gravity.CENTER_VERTICAL);

                    // CalcMaxFontSize fits each label's font to the row width less both side
                    // margins and to a box height. That height is fontheight for the header,
                    // product name and company, and half of it for the rest. Company passes 0.7
                    // rather than 0.8 as the last argument.
                    float fTextSize = MToolTextMetric.CalcMaxFontSize(aboutheadertext, (width - 2 * deltafontheight), fontheight, 0.8f);
                    float fTextSizeProductname = MToolTextMetric.CalcMaxFontSize(Productname, (width - 2 * deltafontheight), fontheight, 0.8f);
                    float fTextSizeVersion = MToolTextMetric.CalcMaxFontSize(Version, (width - 2 * deltafontheight), fontheight / 2, 0.8f);
                    float fTextSizeCompany = MToolTextMetric.CalcMaxFontSize(Company, (width - 2 * deltafontheight), fontheight, 0.7f);
                    float fTextSizeCompanyAddress = MToolTextMetric.CalcMaxFontSize(CompanyAddress, (width - 2 * deltafontheight), fontheight / 2, 0.8f);
                    float fTextSizeMade = MToolTextMetric.CalcMaxFontSize(Made, (width - 2 * deltafontheight), fontheight / 2, 0.8f);
                    float fTextSizeMadeby1 = MToolTextMetric.CalcMaxFontSize(Madeby1, (width - 2 * deltafontheight), fontheight / 2, 0.8f);
                    float fTextSizeMadeby3 = MToolTextMetric.CalcMaxFontSize(Madeby3, (width - 2 * deltafontheight), fontheight / 2, 0.8f);
                    float fTextSizeWebAddress = MToolTextMetric.CalcMaxFontSize(WebAddress, (width - 2 * deltafontheight), fontheight / 2, 0.8f);
                    float fTextSizeEmailAddress = MToolTextMetric.CalcMaxFontSize(EmailAddress, (width - 2 * deltafontheight), fontheight / 2, 0.8f);

                    // The header ends at 0.8 of its fitted size, and each other label is likewise
                    // set, in pixels, to 0.8 of its own fitted size.
                    aboutheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
                    fTextSize = fTextSize * 0.8f;
                    aboutheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
                    Productname.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeProductname * 0.8f);
                    Version.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeVersion * 0.8f);
                    Company.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeCompany * 0.8f);
                    CompanyAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeCompanyAddress * 0.8f);
                    Made.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeMade * 0.8f);
                    Madeby1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeMadeby1 * 0.8f);
                    Madeby3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeMadeby3 * 0.8f);
                    WebAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeWebAddress * 0.8f);
                    EmailAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeEmailAddress * 0.8f);
                }
            }
        });
    }
}
