/*
 * Shows the app's subscription screen: a header, whether the subscription is active or stopped,
 * its end date, the payer, and a button that drafts an email asking a company manager to accept
 * this device's driver. All values come from shared LGlobalData fields. A layout-change listener
 * on the root container fills the texts and sizes every view in pixels from the container's
 * current width and height, so the screen is rebuilt whenever those bounds change. The button's
 * handler builds the email text, takes the device identifier from GetRequested_by, and hands the
 * result to SendEmail. Logging goes through four helpers that do nothing while debug is false.
 */
package eu.renvirel.stygy.aetrcontrolcardreader.Setting;

import CalleTec.LGlobalData;

import Evsarel.LToolTextMetric;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.stygy.aetrcontrolcardreader.Emails.SendEmail;
import eu.renvirel.stygy.aetrcontrolcardreader.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;

public class Subscription extends FragmentActivity {

    /**
     * Log tag used by the one-argument myLoge helper.
     */
    static String group="Subscription";
    /**
     * Gate for every logging helper below; while it is false, nothing is written to any log.
     */
    static Boolean debug=false;

    /**
     * Set to this activity in onCreate; the identifier lookup uses LGlobalData.context instead.
     */
    Context context=null;

    /**
     * These are static, so the last built texts are shared by all instances of this activity; each
     * layout pass rebuilds them from resource strings and LGlobalData before showing them.
     */
    static String EndOfSubscriptionText="";
    static String SubscriptionheadertextText="";
    static String SubscriptionstatementText="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_subscription);
        // Shown and bound here, not in the layout: MiniManager's Subscription shows the same layout and has no sendemail.
        findViewById(R.id.sendemailbutton).setVisibility(View.VISIBLE);
        findViewById(R.id.sendemailbutton).setOnClickListener(v -> sendemail(v));

        final RelativeLayout thisLayout = (RelativeLayout) findViewById(R.id.container_Subscription);
        // All text filling and sizing happens here, because view sizes are only known after
        // layout; the listener runs again when the container is resized, for example on rotation.
        thisLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int botton, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reacts only when the container's bounds actually changed, so relayouts at the
                // same size skip the work.
                if(left!=oldLeft || top!=oldTop || right!=oldRight || botton!=oldBottom){
                    int breit=right-left;int hoch=botton-top;
                    // Skips passes where the container has zero width or height, which would give
                    // zero-sized views and font fits.
                    if(left!=right && top!=botton){

                        TextView Subscriptionheadertext = (TextView) findViewById(R.id.Subscriptionheadertext);
                        SubscriptionheadertextText =getString(R.string.Subscription);
                        Subscriptionheadertext.setText(SubscriptionheadertextText);
                        ImageView Subscriptionheadericon=(ImageView) findViewById(R.id.Subscriptionheadericon);
                        TextView Subscriptionstatement=(TextView) findViewById(R.id.Subscriptionstatement);
                        SubscriptionstatementText=getString(R.string.Subscription_statement);SubscriptionstatementText+=" : ";
                        // The state is active only when an expiry date exists and lies after the
                        // current UTC time; a missing date or a past date both show stopped in
                        // red.
                        if(LGlobalData.expires_at!=null){
                            if(LGlobalData.expires_at.after(LAccessories.CalendarNowUTC())){
                                SubscriptionstatementText+=getString(R.string.activ);
                                Subscriptionstatement.setTextColor(Color.rgb(0, 120, 0));
                            }else{
                                SubscriptionstatementText+=getString(R.string.stopped);
                                Subscriptionstatement.setTextColor(Color.RED);
                            }
                        }else{
                            SubscriptionstatementText+=getString(R.string.stopped);
                            Subscriptionstatement.setTextColor(Color.RED);
                        }
                        Subscriptionstatement.setText(SubscriptionstatementText);
                        TextView EndOfSubscription=(TextView) findViewById(R.id.EndOfSubscription);
                        EndOfSubscriptionText=getString(R.string.End_of_subscription);EndOfSubscriptionText+=" : ";
                        EndOfSubscriptionText+=LAccessories.DatetoyyyyMMdd(LGlobalData.expires_at);
                        EndOfSubscription.setText(EndOfSubscriptionText);
                        TextView payer=(TextView) findViewById(R.id.payer);
                        payer.setText(getString(R.string.payer)+" : "+LGlobalData.Payer);
                        Button sendemail=(Button)findViewById(R.id.sendemailbutton);

                        // Dist, the base unit for every row, is 10% of the longer side, and Dist5
                        // is 10% of Dist: a 600x1000 portrait container gives Dist=100 and
                        // Dist5=10, and a 1000x600 landscape one gives the same through breit*0.1.
                        int Dist = (int) (hoch * 0.1);
                        if ((breit > hoch)) {
                            Dist = (int) (breit * 0.1);
                        }
                        int Dist5 = (int) (Dist * 0.1);
                        int nOffset = 0;
                        // Multiplying by 72/72 leaves iconSize equal to Dist, so the header icon
                        // is a Dist by Dist square at the top left.
                        int iconSize = Dist * 72 / 72;

                        RelativeLayout.LayoutParams lpheadertext = new RelativeLayout.LayoutParams(breit, Dist);
                        lpheadertext.setMargins(0, 0, 0, 0);
                        Subscriptionheadertext.setLayoutParams(lpheadertext);
                        // Left padding of iconSize keeps the header text clear of the icon that
                        // shares its top-left corner.
                        Subscriptionheadertext.setPadding(iconSize,0,0,0);

                        RelativeLayout.LayoutParams lpheadericon = new RelativeLayout.LayoutParams(iconSize, Dist);
                        lpheadericon.setMargins(0, 0, 0, 0);
                        Subscriptionheadericon.setLayoutParams(lpheadericon);

                        // Rows are stacked by absolute top margins. With Dist=100 and Dist5=10,
                        // the statement starts at 120, the end date at 180, the payer at 240 and
                        // the button at 350.
                        nOffset += Dist + Dist5 * 2;
                        RelativeLayout.LayoutParams lpstatement = new RelativeLayout.LayoutParams(breit, Dist);
                        lpstatement.setMargins(Dist5, nOffset, Dist5, 0);
                        Subscriptionstatement.setLayoutParams(lpstatement);
                        Subscriptionstatement.setPadding(0,0,0,0);

                        // The statement and end-date rows are Dist tall but only Dist/2+Dist5
                        // apart, so each box overlaps the next; the visible spacing depends on the
                        // text sizes set below.
                        nOffset += Dist/2+Dist5;
                        RelativeLayout.LayoutParams lpEndOfSubscription = new RelativeLayout.LayoutParams(breit, Dist);
                        lpEndOfSubscription.setMargins(Dist5, nOffset, Dist5, 0);
                        EndOfSubscription.setLayoutParams(lpEndOfSubscription);
                        EndOfSubscription.setPadding(0,0,0,0);

                        nOffset += Dist/2+Dist5;
                        RelativeLayout.LayoutParams lppayer = new RelativeLayout.LayoutParams(breit, Dist);
                        lppayer.setMargins(Dist5, nOffset, Dist5, 0);
                        payer.setLayoutParams(lppayer);
                        payer.setPadding(0,0,0,0);

                        nOffset += Dist+Dist5;
                        RelativeLayout.LayoutParams lpbuttonbetriebsweise = new RelativeLayout.LayoutParams(breit, Dist);
                        lpbuttonbetriebsweise.setMargins(Dist5, nOffset, Dist5, 0);
                        sendemail.setLayoutParams(lpbuttonbetriebsweise);
                        sendemail.setPadding(Dist5,0,Dist5,0);
                        // After the button, nOffset marks where the image area starts (490 in the
                        // example), and the image takes the remaining height, 1000-490=510.
                        nOffset += Dist+Dist5*4;

                        ImageView	myimageView = (ImageView) findViewById(R.id.SubscriptionimageView);
                        RelativeLayout.LayoutParams lpimage = new RelativeLayout.LayoutParams(breit, hoch-nOffset);
                        lpimage.setMargins(Dist5, nOffset, Dist5, Dist5);
                        myimageView.setLayoutParams(lpimage);
                        myimageView.setBackgroundColor(Color.TRANSPARENT);

                        //Color and Gravity
                        Subscriptionheadertext.setGravity(Gravity.CENTER_VERTICAL);
                        //**************************************************************************************
                        // ----- Text
                        //**************************************************************************************

                        if (true) {

                            // Fits the header text into the full width less both side margins and
                            // one Dist of height, passing 0.6 as the last factor to
                            // CalcMaxFontSize.
                            float textsize=LToolTextMetric.CalcMaxFontSize(	Subscriptionheadertext,
                                    breit-2*Dist5,
                                    Dist,
                                    (float) 0.6);
                            Subscriptionheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                            // This later call wins, so the header shows at 80% of the fitted size.
                            Subscriptionheadertext.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize*0.8f);

                            // The statement and end-date rows get 60% of the header's fitted size,
                            // not of its 80% display size.
                            textsize = textsize * 0.6f;Subscriptionstatement.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                            EndOfSubscription.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                            // The payer row is fitted on its own, against twice the usable width
                            // and half a row of height, then shown at 80% of that fit.
                            textsize= LToolTextMetric.CalcMaxFontSize(	payer,
                                    (breit-2*Dist5)*2,
                                    Dist/2,
                                    (float) 0.95);

                            payer.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize*0.8f);
                            // The button text gets its own fit over a full row and is shown at 95%
                            // of it.
                            textsize=LToolTextMetric.CalcMaxFontSize(	sendemail,
                                    breit-2*Dist5,
                                    Dist,
                                    (float) 0.95);
                            sendemail.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize*0.95f);
                        }
                    }
                }
            }
        });
    }

    /**
     * Drafts the permission-request email. A blank or missing driver name becomes a dotted line
     * for the recipient to fill in. The identifier from GetRequested_by follows the driver's name,
     * and a closing instruction comes after two line breaks. Sending is delegated to
     * SendEmail.SendingEmail, with an empty first argument and a fixed recipient.
     */
    public void sendemail(View v) {

        myLog("sendemail ");

        String subject=getString(R.string.Permission_request);
        String firstname=LGlobalData.DriverFirstName!=null ? LGlobalData.DriverFirstName.trim() : "";
        if(firstname.equals(""))firstname=".................................";
        String lastname=LGlobalData.DriverLastName!=null ? LGlobalData.DriverLastName.trim() : "";
        if(lastname.equals(""))lastname=".................................";
        String text=getString(R.string.Please_accept_in_RenviRel_system);
        text+=" "+firstname+" "+lastname;
        text+=" "+getString(R.string.as_your_driver_with_this_identifier)+": ";
        text+=GetRequested_by();
        text+="\n\r\n\r";
        text+=getString(R.string.Please_address_and_send_this_email_to_RenviRel_manager_of_your_company);

        SendEmail.SendingEmail("",
                "customer@vendor.example",
                subject,
                text);
    }

    /**
     * Returns the identifier quoted in the email, preferring a value already held in
     * LGlobalData.IMEI. Otherwise it reads the IMEI when READ_PHONE_STATE is granted, using
     * getImei from API 26 and getDeviceId before that. The looked-up value is not written back to
     * LGlobalData.IMEI, so each call repeats the lookup.
     */
    private String GetRequested_by() {
        if (LGlobalData.IMEI != null) return LGlobalData.IMEI;
        TelephonyManager tm = ((TelephonyManager) LGlobalData.context.getSystemService(Context.TELEPHONY_SERVICE));
        String IMEI = null;
        if(ContextCompat.checkSelfPermission(LGlobalData.context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                // On recent Android versions, apps without privileged permissions get a
                // SecurityException here even when READ_PHONE_STATE is granted; the catch turns
                // that into the android_id fallback.
                if(Build.VERSION.SDK_INT >= 26) IMEI = tm.getImei(); else IMEI = tm.getDeviceId();
            } catch (SecurityException e) {
                IMEI = null;
            }
        }else{
            IMEI=null;
        }
        // Fall back to the Android id when no IMEI is available
        if (IMEI == null) {
	        IMEI = LGlobalData.android_id;
        }
        // Logged under its own tag rather than group, and only when debug is on.
        myLog("UploadDdd", "IMEI=" + IMEI);
        return IMEI;
    }

    /**
     * Both myLoge forms write at error level through Log.e; the one-argument form tags the message
     * with group.
     */
    private static void myLoge(String msg){
        if(debug==false)return;
        myLoge(group,msg);
    }
    private static void myLoge(String grp,String msg){
        if(debug==false)return;
        Log.e(grp, msg);
    }
    /**
     * Both myLog forms also forward the message to LAccessories.myLog; the one-argument form
     * passes a fixed tag there rather than group.
     */
    private static void myLog(String msg){
        if(debug==false)return;
        myLoge(msg);
        LAccessories.myLog("MGetFrontVehicleUnit", msg);
    }
    private static void myLog(String grp,String msg){
        if(debug==false)return;
        myLoge(grp,msg);
        LAccessories.myLog(grp, msg);
    }
}
