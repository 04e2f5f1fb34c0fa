/*
 * Builds an About screen whose content is filled and sized entirely inside a layout-change
 * listener on the root container, once that container has a non-zero size. Each text is first
 * written to its static field and then set on its view; the version string is extended with two
 * LGlobalData values when both are present. Rows are stacked top to bottom by absolute top
 * margins, each derived from the previous row's, and each row's font is then fitted to its box
 * with LToolTextMetric. The whole pass runs again whenever the container's bounds change, for
 * example on rotation.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import CalleTec.LGlobalData;

import Evsarel.LToolTextMetric;

import android.content.Context;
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

import eu.renvirel.stygy.aetrcontrolcardreader.R;

public class About extends FragmentActivity
{
    /**
     * No view reads these static fields; each layout pass rewrites a field and immediately sets it
     * on its view, so across instances they only keep the last texts shown.
     */
    static String HeaderText = ""; //Az ablak fejléce
    static String ProductnameText = ""; //a termék neve
    static String VersionText = ""; //az aktuális verzió
    static String CompanyText = ""; //a cég neve
    static String CompanyAddressText = ""; //a cég címe
    static String MadeText = ""; //A készül dátuma
    static String Madeby1Text ="";
    static String Madeby2Text ="";
    static String Madeby3Text ="";
    static String Madeby4Text ="";
    static String WebAddressText = "";
    static String EmailAddressText = "";


    Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_about);

        RelativeLayout container = findViewById(R.id.container_about);
        // Filling and sizing happen here rather than in onCreate because the container's pixel
        // size is known only after layout. The listener stays attached and fires again on later
        // layouts.
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Layout listeners can be called even when bounds did not move, for example after
                // the setLayoutParams calls below request a new layout. Comparing old and new
                // bounds limits the work to real size changes.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)
                {
                    if ((left != right) && (top != bottom)) //nem kell pl 0 magasságúre állítni az objektumot mert nem látjuk
                    {
                        // Reset to the base value on every pass before appending, so repeated
                        // passes never stack the suffix twice. With both values present the text
                        // reads base; value; value.
                        VersionText = "21.002";
                        // Both must be non-null, because String.concat throws NullPointerException
                        // on a null argument.
                        if((LGlobalData.BluetoothModuleSoftwareVersionNumber != null) && (LGlobalData.usablecradreadermacaddress != null))
                        {
                            VersionText = VersionText.concat("; ").concat(LGlobalData.BluetoothModuleSoftwareVersionNumber).concat("; ").concat(LGlobalData.usablecradreadermacaddress);
                        }

                        TextView aboutheadertext = (TextView) findViewById(R.id.aboutheadertext);

                        HeaderText = getString((R.string.about));
                        aboutheadertext.setText(HeaderText);

                        ImageView aboutheadericon = (ImageView) findViewById(R.id.aboutheadericon);

                        //Ablak törzsének a beállítása
                        TextView Productnametext = (TextView) findViewById(R.id.Productname);
                        ProductnameText = getString((R.string.RenviRel_card_and_tachograph_reader));
                        Productnametext.setText(ProductnameText);

                        TextView Versiontext = (TextView) findViewById(R.id.Version);
                        Versiontext.setText(VersionText);

                        TextView Companytext = (TextView) findViewById(R.id.Company);
                        CompanyText = "Example Software Ltd";
                        Companytext.setText(CompanyText);

                        TextView CompanyAddresstext = (TextView) findViewById(R.id.CompanyAddress);
                        CompanyAddressText = "1000 Example Country, Example City, Sample street 1";
                        CompanyAddresstext.setText(CompanyAddressText);

                        TextView Madetext = (TextView) findViewById(R.id.Made);
                        MadeText = "2010-2023";
                        Madetext.setText(MadeText);

                        TextView Madeby1text = (TextView) findViewById(R.id.Madeby1);
                        Madeby1Text = "Jane Doe, John Doe,";
                        Madeby1text.setText(Madeby1Text);

                        TextView Madeby3text = (TextView) findViewById(R.id.Madeby3);
                        Madeby3Text = "Alex Sample, Sam Example ";
                        Madeby3text.setText(Madeby3Text);

                        TextView Webaddresstext = (TextView) findViewById(R.id.WebAddress);
                        WebAddressText = "http://www.vendor.example ";
                        // The text is parsed as HTML and the view gets LinkMovementMethod, so any
                        // link spans in the parsed result react to taps.
                        Webaddresstext.setText(Html.fromHtml(WebAddressText));
                        Webaddresstext.setMovementMethod(LinkMovementMethod.getInstance());

                        TextView Emailaddresstext = (TextView) findViewById(R.id.EmailAddress);
                        EmailAddressText = "customer@vendor.example ";
                        Emailaddresstext.setText(EmailAddressText);


                        // default_margin stays 0, so the header and icon sit flush with the frame
                        // edges while the body rows are inset by margin.
                        int default_margin = 0;
                        int frame_width = right - left;
                        int frame_height = bottom - top;

                        // The header uses 10% of the frame height, so the stacked rows always fit
                        // in the frame. For example, 1080x1920 gives 192 and 1920x1080 gives 108.
                        int header_height = (int) (0.10 * frame_height);   //az ablak fejlécének a magassága
                        if (frame_width > frame_height)
                        {
                            header_height = (int) (0.10 * frame_height); //a magasságból számolunk
                        }

                        // For the 1080x1920 case, margin = 19 and iconwidth = 192, so the icon is
                        // a square as tall as the header.
                        int margin = (int) (0.10 * header_height); //Az elemek közötti margó
                        int iconwidth = (header_height * 72) / 72;

                        //az ablak fejlecének a formatálása
                        RelativeLayout.LayoutParams layoutParams_aboutheadertext = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_aboutheadertext.setMargins(default_margin, default_margin, default_margin, default_margin);
                        aboutheadertext.setLayoutParams(layoutParams_aboutheadertext);
                        // Left padding of iconwidth pushes the header text to the right of the
                        // icon, which occupies the same top-left corner.
                        aboutheadertext.setPadding(iconwidth, default_margin, default_margin, default_margin);

                        //a header ikon formatálása
                        RelativeLayout.LayoutParams layoutParams_headericon = new RelativeLayout.LayoutParams(iconwidth, header_height);
                        layoutParams_headericon.setMargins(default_margin, default_margin, default_margin, default_margin);
                        aboutheadericon.setLayoutParams(layoutParams_headericon);

                        //ide jön a product neve
                        int Productname_y = default_margin + header_height + 2 * margin;
                        // Rows are placed by absolute top margins in the RelativeLayout. For
                        // 1080x1920 the tops are: product 230, version 364, company 498, then 613,
                        // 728, 843, 958 and 1073, with email at 1188.
                        RelativeLayout.LayoutParams layoutParams_Productname = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_Productname.setMargins(margin, Productname_y, margin, default_margin);
                        Productnametext.setLayoutParams(layoutParams_Productname);
                        Productnametext.setPadding(default_margin, default_margin, default_margin, default_margin);

                        // The two gaps after the product name use half a header plus 2 * margin,
                        // which is 96 + 38 = 134 in the example.
                        int Version_y = Productname_y + ((header_height / 2) + 2 * margin); //Az elemek vertikális elhelyezkedése
                        RelativeLayout.LayoutParams layoutParams_Version = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_Version.setMargins(margin, Version_y, margin, default_margin);
                        Versiontext.setLayoutParams(layoutParams_Version);
                        Versiontext.setPadding(default_margin, default_margin, default_margin, default_margin);

                        int Company_y = Version_y + ((header_height / 2) + 2 * margin); //Az elemek vertikális elhelyezkedése
                        RelativeLayout.LayoutParams layoutParams_Company = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_Company.setMargins(margin, Company_y, margin, default_margin);
                        Companytext.setLayoutParams(layoutParams_Company);
                        Companytext.setPadding(default_margin, default_margin, default_margin, default_margin);

                        // From here on, each step is half a header plus one margin, which is 96 +
                        // 19 = 115 in the example.
                        int CompanyAddress_y = Company_y + (header_height / 2) + margin; //Az elemek vertikális elhelyezkedése
                        RelativeLayout.LayoutParams layoutParams_CompanyAddress = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_CompanyAddress.setMargins(margin, CompanyAddress_y, margin, default_margin);
                        CompanyAddresstext.setLayoutParams(layoutParams_CompanyAddress);
                        CompanyAddresstext.setPadding(default_margin, default_margin, default_margin, default_margin);

                        int Made_y = CompanyAddress_y + (header_height / 2) + margin; //Az elemek vertikális elhelyezkedése
                        RelativeLayout.LayoutParams layoutParams_Made = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_Made.setMargins(margin, Made_y, margin, default_margin);
                        Madetext.setLayoutParams(layoutParams_Made);
                        Madetext.setPadding(default_margin, default_margin, default_margin, default_margin);

                        int Madeby1_y = Made_y + (header_height / 2) + margin; //Az elemek vertikális elhelyezkedése
                        RelativeLayout.LayoutParams layoutParams_Madeby1 = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_Madeby1.setMargins(margin, Madeby1_y, margin, default_margin);
                        Madeby1text.setLayoutParams(layoutParams_Madeby1);
                        Madeby1text.setPadding(default_margin, default_margin, default_margin, default_margin);

                        int Madeby3_y = Madeby1_y + (header_height / 2) + margin; //Az elemek vertikális elhelyezkedése
                        RelativeLayout.LayoutParams layoutParams_Madeby3 = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_Madeby3.setMargins(margin, Madeby3_y, margin, default_margin);
                        Madeby3text.setLayoutParams(layoutParams_Madeby3);
                        Madeby3text.setPadding(default_margin, default_margin, default_margin, default_margin);

                        int WebAddress_y = Madeby3_y + (header_height / 2) + margin; //Az elemek vertikális elhelyezkedése
                        RelativeLayout.LayoutParams layoutParams_WebAddress = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_WebAddress.setMargins(margin, WebAddress_y, margin, default_margin);
                        Webaddresstext.setLayoutParams(layoutParams_WebAddress);
                        Webaddresstext.setPadding(default_margin, default_margin, default_margin, default_margin);

                        int EmailAddresst_y = WebAddress_y + (header_height / 2) + margin; //Az elemek vertikális elhelyezkedése
                        RelativeLayout.LayoutParams layoutParams_EmailAddresst = new RelativeLayout.LayoutParams(frame_width, header_height);
                        layoutParams_EmailAddresst.setMargins(margin, EmailAddresst_y, margin, default_margin);
                        Emailaddresstext.setLayoutParams(layoutParams_EmailAddresst);
                        Emailaddresstext.setPadding(default_margin, default_margin, default_margin, default_margin);




                        //A kép
                        int image_y = EmailAddresst_y + (header_height / 2) + margin;
                        // The image takes the height left below the last row. In the example,
                        // image_y = 1188 + 115 = 1303, leaving 1920 - 1303 = 617 px.
                        int image_height = frame_height - image_y;
                        int image_width = frame_width;

                        RelativeLayout.LayoutParams layoutParams_Image = new RelativeLayout.LayoutParams(image_width, image_height);
                        // Unlike the text rows, the image also gets a bottom margin.
                        layoutParams_Image.setMargins(margin, image_y, margin, margin);
                        ImageView img = (ImageView) findViewById(R.id.aboutimageView);
                        img.setLayoutParams(layoutParams_Image);
                        img.setBackgroundColor(Color.TRANSPARENT); //áttetszővé tesszük

                        // Centers the header text vertically within its header_height box.
                        aboutheadertext.setGravity(Gravity.CENTER_VERTICAL);




                        //asszem megyek egyesével minden elemnek megkeresem a legnagyobb betuméretet
                        //TEXT méret meghatározás

                        float SelectedTextSize = 0;
                        // Each view is passed with its box and ratio to
                        // LToolTextMetric.CalcMaxFontSize. The result is scaled to 80% and applied
                        // in COMPLEX_UNIT_PX, so it matches the pixel layout above without a
                        // further density scaling.
                        float ratio = (float) (0.8);

                        // The width passed is the frame minus the left and right row margins,
                        // which is 1080 - 38 = 1042 in the example.
                        int horizontalMargins = 2 * margin;

                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(aboutheadertext, frame_width-horizontalMargins, header_height, ratio);
                        float selectedsize = SelectedTextSize * 0.8F;
                        aboutheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);


                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(Productnametext, frame_width-horizontalMargins, header_height, ratio);
                        selectedsize = SelectedTextSize * 0.8F;
                        Productnametext.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);

                        // The version row and every row after it are fitted to header_height / 2,
                        // matching their roughly half-header spacing. Only the header, product
                        // name and company are fitted to the full height.
                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(Versiontext, frame_width-horizontalMargins, header_height/2, ratio);
                        selectedsize = SelectedTextSize * 0.8F;
                        Versiontext.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);

                        // Company alone uses ratio 0.7, so each later row sets 0.8 again before
                        // its call.
                        ratio = (float) (0.7);
                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(Companytext, frame_width-horizontalMargins, header_height, ratio);
                        selectedsize = SelectedTextSize * 0.8F;
                        Companytext.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);

                        ratio = (float) (0.8);
                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(CompanyAddresstext, frame_width-horizontalMargins, header_height/2, ratio);
                        selectedsize = SelectedTextSize * 0.8F;
                        CompanyAddresstext.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);

                        ratio = (float) (0.8);
                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(Madetext, frame_width-horizontalMargins, header_height/2, ratio);
                        selectedsize = SelectedTextSize * 0.8F;
                        Madetext.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);

                        ratio = (float) (0.8);
                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(Madeby1text, frame_width-horizontalMargins, header_height/2, ratio);
                        selectedsize = SelectedTextSize * 0.8F;
                        Madeby1text.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);


                        ratio = (float) (0.8);
                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(Madeby3text, frame_width-horizontalMargins, header_height/2, ratio);
                        selectedsize = SelectedTextSize * 0.8F;
                        Madeby3text.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);


                        ratio = (float) (0.8);
                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(Webaddresstext, frame_width-horizontalMargins, header_height/2, ratio);
                        selectedsize = SelectedTextSize * 0.8F;
                        Webaddresstext.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);


                        ratio = (float) (0.8);
                        SelectedTextSize = LToolTextMetric.CalcMaxFontSize(Emailaddresstext, frame_width-horizontalMargins, header_height/2, ratio);
                        selectedsize = SelectedTextSize * 0.8F;
                        Emailaddresstext.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedsize);



                    }
                }
            }
        });


    }

}
