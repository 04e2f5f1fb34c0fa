/*
 * Shows a driver's owner data, a few working-time settings and the state of the subscription, and
 * opens either a web shop page or the working-time settings screen. onCreate copies the intent
 * extras into static fields, drops a subscription end more than 182 days in the past, and installs
 * a layout-change listener. That listener fills every text view, picks one of four subscription
 * layouts, sizes the action bar and then sizes all fonts so that the longest label-and-value row
 * fits. onResume sets refresh_ and toggles the container's visibility so that the listener runs
 * again. attachBaseContext swaps in a context whose locale comes from MSettings.LocalLanguage, so
 * strings and dates follow that setting.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CProgramStatement;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CAetrActionBarWithIcon;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.CGlobalViewData;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolSystem;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolTextMetric;
import eu.renvirel.stygy.commonlibrary.Ctools.CToolUtc;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalViewData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolSystem;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.DemoActivity;
import eu.renvirel.wtcd.minimanager.Settings.WorkingTimeSettings;

import java.util.Calendar;
import java.util.Locale;

/**
 * Owner data lives in static fields that every instance shares, while refresh_ and landscape
 * belong to one instance and are rebuilt on each creation.
 */
public class Subscriber extends FragmentActivity {
    //Extras
    public static final String     Extra_Owner_DriverId                = "Extra_Owner_DriverId";
    /**
     * Extras keys; the three dates travel as long values and the host country as an int.
     */
    public static final String     Extra_Owner_DriverFirstName         = "Extra_Owner_DriverFirstName";
    public static final String     Extra_Owner_DriverSureName           = "Extra_Owner_DriverSureName";
    public static final String     Extra_Owner_DriverBirthday          = "Extra_Owner_DriverBirthday";
    public static final String     Extra_Owner_DriverNativeLanguage    = "Extra_Owner_DriverNativeLanguage";
    public static final String     Extra_Owner_DriverCardValidityStop  = "Extra_Owner_DriverCardValidityStop";
    public static final String     Extra_Owner_Subscritionexpired      = "Extra_Owner_Subscritionexpired";
    public static final String     Extra_Owner_Emailaddress            = "Extra_Owner_Emailaddress";
    public static final String     Extra_Vehicle_hoscountry            = "Extra_Vehicle_hoscountry";
    /**
     * Static and checked on every resume; once true, each later resume of any instance finishes at
     * once, because nothing in this class sets it back to false.
     */
    public static Boolean           finishthisactivity                  = false;
    
    CAetrActionBarWithIcon          cAetrActionBar                      = null;

    /**
     * When true, myLog and myLoge write through both LAccessories.myLog and Log.e; arguments are
     * built even when it is false.
     */
    static Boolean                  debug                               = true;
    /**
     * Default tag used by the one-argument log helpers.
     */
    static String                   group                               = "Subscriber";

    /**
     * Set to this in onCreate; used to build the settings intent and to measure text in the layout
     * listener.
     */
    private Context                 context                             =   null;

    static private final int        weightbasicdata                     =   3;
    static private final int        weightsubscription                  =   1;
    static private final int        weightcarddata                      =   2;
    static private final int        weightsettings                      =   3;

    //Data from owner
    static private  String          Owner_DriverId;
    /**
     * Static, so values from one launch outlive recreation of the activity; onCreate reads the
     * extras again only when there is no saved state or the first name is still null.
     */
    static private  String          Owner_DriverFirstName;
    static private  String          Owner_DriverSureName;
    static private  Calendar        Owner_DriverBirthday;
    static private  String          Owner_DriverNativeLanguage;
    static private  Calendar        Owner_DriverCardValidityStop;
    static private  Calendar        Owner_Subscritionexpired;
    static private  String          Owner_Emailaddress;
    /**
     * Used to pick the time zone for every date shown; getInt leaves it 0 when the extra is
     * absent.
     */
    static private  int             Vehicel_hostcountryCode;

    /**
     * Lets the layout listener run once even when the bounds did not change; onResume sets it and
     * the listener clears it.
     */
    private Boolean                 refresh_                                =   false;
    /**
     * Starts as false and is set again on every listener pass from the display's height and width.
     */
    private Boolean                 landscape                               =   refresh_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Marks the program's global state before any view is built.
        MiniGlobalDatas.programStatement=CProgramStatement.mainactivity;
        // The layout must be set before any findViewById below.
        setContentView(  R.layout.activity_owner_data);
        //  get extras
        if (savedInstanceState == null || Owner_DriverFirstName == null) {
            // With no extras at all, every owner field keeps whatever an earlier launch left in
            // it.
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                Owner_DriverId                  =   extras.getString(Extra_Owner_DriverId);
                Owner_DriverFirstName           =   extras.getString(Extra_Owner_DriverFirstName);
                Owner_DriverSureName            =   extras.getString(Extra_Owner_DriverSureName);
                // A date the caller does not know is left out of the extras and shows empty; the
                // subscription's end still reaches calendarUTC as 0 (getLong's default).
                Owner_DriverBirthday            =   extras.containsKey(Extra_Owner_DriverBirthday) ? MAccessories.calendarUTC(extras.getLong(Extra_Owner_DriverBirthday)) : null;
                Owner_DriverNativeLanguage      =   extras.getString(Extra_Owner_DriverNativeLanguage);
                Owner_DriverCardValidityStop    =   extras.containsKey(Extra_Owner_DriverCardValidityStop) ? MAccessories.calendarUTC(extras.getLong(Extra_Owner_DriverCardValidityStop)) : null;
                Owner_Subscritionexpired        =   MAccessories.calendarUTC(extras.getLong(Extra_Owner_Subscritionexpired));
                myLog("Owner_Subscritionexpired = "+CAccessories.DatetoyyyyMMddHHmmss( Owner_Subscritionexpired));
                Owner_Emailaddress              =   extras.getString(Extra_Owner_Emailaddress);

                // Read last; the listener needs it for every date it formats.
                Vehicel_hostcountryCode         =   extras.getInt(Extra_Vehicle_hoscountry);
            }
        }

        // Drops a subscription end more than 182 days old, so it shows as never subscribed, with
        // only the button. With now on day D, an end on D-200 becomes null, while an end on D-100
        // is kept and later shows red.
        if(Owner_Subscritionexpired!=null){
            if(Owner_Subscritionexpired.before(CAccessories.CalendarNowUTCAddDays(-182)))
            {
                Owner_Subscritionexpired=null;
            }
        }
        // The object is not kept; the listener below reads CToolSystem's static DisplayHeight and
        // DisplayWidth.
        new CToolSystem(this);

        myLog("Start Demo");
        new MToolSystem(this);

        WaterMarkLinearLayout ownerdata_container_main  =   findViewById(R.id.ownerdata_container_main);

        // Demo mode stays on only while debug text is also on; the watermark then follows the
        // resulting flag.
        if(CGlobalDatas.DemoMode && !CGlobalDatas.showdebugtext){
            CGlobalDatas.DemoMode=false;
        }
        ownerdata_container_main.EnableShowDemo(CGlobalDatas.DemoMode);
        // All text and sizing happens here, not in onCreate, because it needs the container's
        // laid-out width and height.
        ownerdata_container_main.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // By operator precedence this reads as (bounds changed and width and height both
                // non-zero) or refresh_. A forced pass from onResume therefore proceeds even when
                // the bounds are the same or zero.
                if(((left!=oldLeft) || (top!=oldTop) || (right!=oldRight) || (bottom!=oldBottom)) && (left!=right) && (top!=bottom) || refresh_){
                    int                                         newwidth;
                    int                                         newheight;
                    int                                         rowheight;
                    float                                       scale;
                    float                                       textsize;
                    int                                         padSize;

                    myLog("onLayoutChange");
                    // Cleared first, so that only one layout after a resume is forced.
                    refresh_    =   false;

                    newwidth=right - left;
                    newheight=bottom - top;

                    padSize     =   MGlobalViewData.PadSIZE();
                    LinearLayout ownerdata5_container_actionbar=findViewById(R.id.ownerdatao_container_actionbar);
                    // Orientation comes from the whole display, not from this container. In
                    // portrait the bar is DisplayHeight times PercentActionBarTall. In landscape,
                    // DisplayHeight times (PERCENT(width, …) / DisplayHeight) cancels out, so the
                    // bar height is PERCENT(DisplayWidth, PercentActionBarTall) apart from float
                    // truncation.
                    if(CToolSystem.DisplayHeight >= CToolSystem.DisplayWidth){
                        scale=(float)CGlobalViewData.PercentActionBarTall;
                        landscape=false;
                    }else {
                        scale=(float)MGlobalViewData.PERCENT(CToolSystem.DisplayWidth, CGlobalViewData.PercentActionBarTall)/CToolSystem.DisplayHeight;
                        landscape=true;
                    }
                    LinearLayout.LayoutParams  layoutParams= (LinearLayout.LayoutParams)ownerdata5_container_actionbar.getLayoutParams();
                    layoutParams.height=(int)(CToolSystem.DisplayHeight*scale);
                    ownerdata5_container_actionbar.setLayoutParams(layoutParams);
                    //Define smal font size
                    TextView v   =   findViewById(R.id.owner_private_name);
                    if(Float.MAX_VALUE > v.getTextSize()){
                        textsize=v.getTextSize();
                    }else {
                        textsize=Float.MAX_VALUE;
                    }
                    // From here v refers to the name value view, which receives the full name
                    // next.
                    v   =   findViewById(R.id.owner_private_name_content);
                    if(textsize > v.getTextSize()){
                        textsize=v.getTextSize();
                    }
                    // Shows the first name and surname joined by one space.
                    v.setText(Owner_DriverFirstName.concat(" ").concat(Owner_DriverSureName));
                    ((TextView)findViewById(R.id.owner_private_birthday_content)).setText(CAccessories.DatetoyyyyMMdd(Owner_DriverBirthday, Locale.getDefault(), CToolUtc.GetTimeZone(Vehicel_hostcountryCode)));
                    ((TextView)findViewById(R.id.owner_private_emailaddress_content)).setText(Owner_Emailaddress);
                    ((TextView)findViewById(R.id.checkworkingtimes_data_content)).setText(convertBooleantoString(MSettings.CheckBaseOfWorkingTime));
                    ((TextView)findViewById(R.id.checknightwork_stripe_content)).setText(convertBooleantoString(MSettings.CheckNightWorking));
                    ((TextView)findViewById(R.id.checknightwork_interval_stripe_content)).setText(MAccessories.SecToTime(CGlobalDatas.Law_night_start).concat("-").concat(MAccessories.SecToTime(CGlobalDatas.Law_night_stop)));
                    ((TextView)findViewById(R.id.busdriver_stripe_content)).setText(convertBooleantoString(MSettings.ISBUS));
                    ((TextView)findViewById(R.id.driverid_content)).setText(Owner_DriverId);
                    ((TextView)findViewById(R.id.validitystop_row_content)).setText(CAccessories.DatetoyyyyMMdd(Owner_DriverCardValidityStop,Locale.getDefault(), CToolUtc.GetTimeZone(Vehicel_hostcountryCode)));

                    // There are four states. Null shows only the button. An expiry more than 10
                    // days ahead shows only the date row. An expiry within the next 10 days shows
                    // both, with an amber date. An expiry already passed, at most 182 days ago,
                    // shows both, with a red date.
                    if(Owner_Subscritionexpired==null){
                        myLog("Owner_Subscritionexpired==null");
                        LinearLayout.LayoutParams layoutparams;
                        Button start_subcribe_button    =  (Button) findViewById(R.id.start_subcribe_button);
                        // Null state: the button spans the width with padSize on every side, and
                        // the subscription row is collapsed by giving it zero height.
                        layoutparams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutparams.setMargins(padSize, padSize, padSize, padSize);
                        start_subcribe_button.setLayoutParams(layoutparams);
                        start_subcribe_button.setVisibility(View.VISIBLE);
                        LinearLayout      ll     =   findViewById(R.id.subscription_row);
                        layoutparams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                0);
                        layoutparams.setMargins(0, 0, 0, 0);
                        ll.setLayoutParams(layoutparams);
                    }else {
                        // True when the end lies more than 10 days after now. With now on day D,
                        // an end on D+30 takes this branch. The button is not hidden but collapsed
                        // to zero height, so it stays VISIBLE yet takes no space.
                        if(CAccessories.CalendarNowUTCAddDays(10).before(Owner_Subscritionexpired)){
                            myLog("Owner_Subscritionexpired before");
                            LinearLayout.LayoutParams layoutparams;
                            Button start_subcribe_button    =  (Button) findViewById(R.id.start_subcribe_button);
                            layoutparams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    0);
                            layoutparams.setMargins(0, 0, 0, 0);
                            start_subcribe_button.setLayoutParams(layoutparams);
                            start_subcribe_button.setVisibility(View.VISIBLE);

                            LinearLayout      ll     =   findViewById(R.id.subscription_row);
                            layoutparams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutparams.setMargins(padSize, padSize, padSize, padSize);
                            ll.setLayoutParams(layoutparams);
                            v   =   findViewById(R.id.subscription_row_content);
                            v.setText(CAccessories.DatetoyyyyMMdd(Owner_Subscritionexpired,Locale.getDefault(), CToolUtc.GetTimeZone(Vehicel_hostcountryCode)));
                        }else {
                            // Reached only when the end is at most 10 days away. Here true means
                            // it is still in the future, for example D+4; otherwise the end is
                            // already past.
                            if(CAccessories.CalendarNowUTC().before(Owner_Subscritionexpired)){
                                myLog("Owner_Subscritionexpired after");
                                LinearLayout.LayoutParams layoutparams;
                                Button start_subcribe_button    =  (Button) findViewById(R.id.start_subcribe_button);
                                layoutparams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Button bottom and row top each get padSize/2, so the gap between
                                // them equals one padSize. With padSize 16 that is 8 plus 8, which
                                // matches the 16 on the outer edges.
                                layoutparams.setMargins(padSize, padSize, padSize, padSize/2);
                                start_subcribe_button.setLayoutParams(layoutparams);
                                start_subcribe_button.setVisibility(View.VISIBLE);

                                LinearLayout      ll     =   findViewById(R.id.subscription_row);
                                layoutparams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutparams.setMargins(padSize, padSize/2, padSize, padSize);
                                ll.setLayoutParams(layoutparams);
                                v   =   findViewById(R.id.subscription_row_content);
                                v.setText(CAccessories.DatetoyyyyMMdd(Owner_Subscritionexpired,Locale.getDefault(), CToolUtc.GetTimeZone(Vehicel_hostcountryCode)));
                                v.setTextColor(Color.parseColor("#B35C00"));
                            }else {
                                myLog("Owner_Subscritionexpired after");
                                LinearLayout.LayoutParams layoutparams;
                                Button start_subcribe_button    =  (Button) findViewById(R.id.start_subcribe_button);
                                layoutparams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Same layout as the amber case; only the date colour differs.
                                layoutparams.setMargins(padSize, padSize, padSize, padSize/2);
                                start_subcribe_button.setLayoutParams(layoutparams);
                                start_subcribe_button.setVisibility(View.VISIBLE);

                                LinearLayout      ll     =   findViewById(R.id.subscription_row);
                                layoutparams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutparams.setMargins(padSize, padSize/2, padSize, padSize);
                                ll.setLayoutParams(layoutparams);
                                v   =   findViewById(R.id.subscription_row_content);
                                v.setText(CAccessories.DatetoyyyyMMdd(Owner_Subscritionexpired,Locale.getDefault(), CToolUtc.GetTimeZone(Vehicel_hostcountryCode)));
                                v.setTextColor(Color.RED);
                            }
                        }
                    }

                    // A one-element array used as an out parameter; NoCharsInlongestRow replaces
                    // "a" with the longest "label     value" text.
                    String[]    longestrow    =   {"a"};
                    float       size;
                    // The sample row is filled as a side effect of building this log message, so
                    // it happens whether or not debug is on, and it must stay before
                    // CalcMaxFontSize. Java evaluates the concatenation left to right, so
                    // longestrow[0] is read after the call has updated it.
                    myLog("longest row = "+NoCharsInlongestRow(longestrow)+" samplestring = "+longestrow[0].toString() + " landscape = "+landscape.toString());
                    if(landscape){
                        // Landscape allows six rows per height and half the width less five pads.
                        // With 1920x1000 and padSize 16 this gives rowheight 166 and a text width
                        // of 960-80=880.
                        rowheight   =   newheight / 6;
                        // This uses the two-argument form, so " height = …" becomes the log tag.
                        myLog(" height = "+newheight," Height = "+rowheight);
                        size    =   CToolTextMetric.CalcMaxFontSize(context, longestrow[0], newwidth/2-padSize*5, rowheight, 0.5f);
                        myLog("fontsize = "+size + " height = "+newheight," Height = "+rowheight);
                        setfontsize(size);
                    }else {
                        // Portrait allows fifteen rows and the full width less four pads. With
                        // 1080x1800 and padSize 16 this gives rowheight 120 and a width of 1016.
                        rowheight   =   newheight / 15;
                        myLog(" height = "+newheight," Height = "+rowheight);
                        size    =   CToolTextMetric.CalcMaxFontSize(context, longestrow[0], newwidth-padSize*4, rowheight, 0.5f);
                        myLog("fontsize = "+size + " height = "+newheight," Height = "+rowheight);
                        setfontsize(size);
                    }
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Passes the finish request on to DemoActivity and leaves before any layout work.
        if(finishthisactivity==true) {
            DemoActivity.finishthisactivity =   true;
            finish();
            return;
        }
        myLog("onResume");
        // Sets the flag before the relayout so that the listener does not skip an unchanged
        // layout.
        refresh_    =   true;
        refreshLayout(findViewById(R.id.ownerdata_container_main));
    }

    /**
     * For each of the nine label/value pairs, the length is label plus value plus 5, the five
     * spaces in the joined sample. The first pair with the greatest length wins, because a tie
     * does not replace it. For "Name" and "Ann Lee" that is 4+7+5=16 and the sample "Name     Ann
     * Lee". It returns 0 for a null or empty array; each getText must be a String for the casts to
     * hold.
     */
    int NoCharsInlongestRow(String[]    samplestringcopy){
        int noChars;
        int maxchars;

        if(samplestringcopy==null)return 0;
        if(samplestringcopy.length==0)return 0;
        //  Check name
        TextView tvKey      =   (TextView)findViewById(R.id.owner_private_name);
        TextView tvData     =   (TextView)findViewById(R.id.owner_private_name_content);
        // The first pair always sets the starting maximum, since its count is at least 5.
        noChars             =   ((String)tvKey.getText()).length()+((String)tvData.getText()).length()+5;
        if(noChars>0) {
            maxchars    =   noChars;
            samplestringcopy[0]   =   ((String)tvKey.getText()).concat("     ").concat((String)tvData.getText());
        }else {
            maxchars    =   0;
        }
        //  Check Birthday
        tvKey           =   (TextView)findViewById(R.id.owner_private_birthday);
        tvData          =   (TextView)findViewById(R.id.owner_private_birthday_content);
        noChars         =   ((String)tvKey.getText()).length()+((String)tvData.getText()).length()+5;
        if(maxchars < noChars) {
            maxchars    =   noChars;
            samplestringcopy[0]   =   ((String)tvKey.getText()).concat("     ").concat((String)tvData.getText());
        }
        //  Check Email Address
        tvKey           =   (TextView)findViewById(R.id.owner_private_emailaddress);
        tvData          =   (TextView)findViewById(R.id.owner_private_emailaddress_content);
        noChars         =   ((String)tvKey.getText()).length()+((String)tvData.getText()).length()+5;
        if(maxchars < noChars) {
            maxchars    =   noChars;
            samplestringcopy[0]   =   ((String)tvKey.getText()).concat("     ").concat((String)tvData.getText());
        }
        //  Check working times
        tvKey           =   (TextView)findViewById(R.id.checkworkingtimes_data);
        tvData          =   (TextView)findViewById(R.id.checkworkingtimes_data_content);
        noChars         =   ((String)tvKey.getText()).length()+((String)tvData.getText()).length()+5;
        if(maxchars < noChars) {
            maxchars    =   noChars;
            samplestringcopy[0]   =   ((String)tvKey.getText()).concat("     ").concat((String)tvData.getText());
        }
        //  Check night times
        tvKey           =   (TextView)findViewById(R.id.checknightwork_stripe);
        tvData          =   (TextView)findViewById(R.id.checknightwork_stripe_content);
        noChars         =   ((String)tvKey.getText()).length()+((String)tvData.getText()).length()+5;
        if(maxchars < noChars) {
            maxchars    =   noChars;
            samplestringcopy[0]   =   ((String)tvKey.getText()).concat("     ").concat((String)tvData.getText());
        }
        //  Check Night times interval
        tvKey           =   (TextView)findViewById(R.id.checknightwork_interval_stripe);
        tvData          =   (TextView)findViewById(R.id.checknightwork_interval_stripe_content);
        noChars         =   ((String)tvKey.getText()).length()+((String)tvData.getText()).length()+5;
        if(maxchars < noChars) {
            maxchars    =   noChars;
            samplestringcopy[0]   =   ((String)tvKey.getText()).concat("     ").concat((String)tvData.getText());
        }
        //  Check Bus driver
        tvKey           =   (TextView)findViewById(R.id.busdriver_stripe);
        tvData          =   (TextView)findViewById(R.id.busdriver_stripe_content);
        noChars         =   ((String)tvKey.getText()).length()+((String)tvData.getText()).length()+5;
        if(maxchars < noChars) {
            maxchars    =   noChars;
            samplestringcopy[0]   =   ((String)tvKey.getText()).concat("     ").concat((String)tvData.getText());
        }
        //  Check Driver ID
        tvKey           =   (TextView)findViewById(R.id.driverid);
        tvData          =   (TextView)findViewById(R.id.driverid_content);
        noChars         =   ((String)tvKey.getText()).length()+((String)tvData.getText()).length()+5;
        if(maxchars < noChars) {
            maxchars    =   noChars;
            samplestringcopy[0]   =   ((String)tvKey.getText()).concat("     ").concat((String)tvData.getText());
        }
        //  Check validity stop
        tvKey           =   (TextView)findViewById(R.id.validitystop_stripe);
        tvData          =   (TextView)findViewById(R.id.validitystop_row_content);
        noChars         =   ((String)tvKey.getText()).length()+((String)tvData.getText()).length()+5;
        if(maxchars < noChars) {
            maxchars    =   noChars;
            samplestringcopy[0]   =   ((String)tvKey.getText()).concat("     ").concat((String)tvData.getText());
        }
        //  Check subscribed until
        tvKey           =   (TextView)findViewById(R.id.subscription_expired_row_stripe);
        tvData          =   (TextView)findViewById(R.id.subscription_row_content);
        noChars         =   ((String)tvKey.getText()).length()+((String)tvData.getText()).length()+5;
        if(maxchars < noChars) {
            maxchars    =   noChars;
            samplestringcopy[0]   =   ((String)tvKey.getText()).concat("     ").concat((String)tvData.getText());
        }

        return  maxchars;
    }

    /**
     * Gives the same size to the 18 label and value views and to the subscribe button.
     * COMPLEX_UNIT_PX makes the value raw pixels rather than scaled sp.
     */
    void setfontsize(float size_){
        TextView v  =   findViewById(R.id.owner_private_name);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.owner_private_name_content);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.owner_private_birthday);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.owner_private_birthday_content);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.owner_private_emailaddress);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.owner_private_emailaddress_content);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.checkworkingtimes_data);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.checkworkingtimes_data_content);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.checknightwork_stripe);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.checknightwork_stripe_content);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.checknightwork_interval_stripe);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.checknightwork_interval_stripe_content);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.busdriver_stripe);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.busdriver_stripe_content);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.driverid);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.driverid_content);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.validitystop_stripe);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.validitystop_row_content);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.subscription_expired_row_stripe);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        v   =   findViewById(R.id.subscription_row_content);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
        Button b    =   findViewById(R.id.start_subcribe_button);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }
    /**
     * The language is MSettings.LocalLanguage, falling back to the current default only when that
     * setting is null. Locale.setDefault changes the locale for the whole process, which is what
     * Locale.getDefault() returns in the date formatting above.
     */
    private Context updateBaseContextLocale(Context context) {
        String        language    =   Locale.getDefault().getLanguage();
        Locale        locale;
        if (language!=null)  language    =   MSettings.LocalLanguage;
        if (language==null)  language    =   Locale.getDefault().getLanguage();
        locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }
    /**
     * Returns a new context carrying the locale; the activity's resources and strings then resolve
     * in that language.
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
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the storage request code this calls CAccessories.createRenviRelFolder with this
        // activity; other codes get only the superclass handling.
        switch (requestCode) {
            case CAccessories.RequestCode_WRITE_EXTERNAL_STORAGE:
            {
                CAccessories.createRenviRelFolder(this, this);
                break;
            }
        }
    }

    /**
     * Going to GONE and back to VISIBLE requests a new layout, in which the listener sees refresh_
     * set.
     */
    private void refreshLayout(LinearLayout  containerlinearlayout){
        containerlinearlayout.setVisibility(View.GONE);
        containerlinearlayout.setVisibility(View.VISIBLE);
    }
    /**
     * The Boolean must not be null, because toString and unboxing come first. The returned word is
     * a string resource, so it follows the locale chosen in attachBaseContext.
     */
    private String convertBooleantoString(Boolean   statement){
            myLog("statement = "+statement.toString());
            if(statement) {
                return  getString(R.string.MYes);
            } else {
                return  getString(R.string.No);
            }
    }

    /**
     * Logs and sends an "onsubscribe" statistic, then opens the packages page for the chosen
     * language in whatever app handles ACTION_VIEW.
     */
    public void OnClickStartSubscribing(View view) {
        String  language;
        Intent intent;

        myLog("OnClickStartSubscribing");
        myLog("onsubscribe");
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"onsubscribe");
        //  Create Url
        language    =   Changeorderlanguage(MSettings.LocalLanguage);
        intent      =   new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://webshop.example/".concat(language).concat("/packages/")));
        startActivity(intent);
    }
    /**
     * Keeps "de", "sr", "rs", "hu" and "en" as they are and maps every other code to "en". A null
     * language throws, because a String switch needs a value.
     */
    String  Changeorderlanguage(String  language){
        switch (language){
            case "de":
            case "sr":
            case "rs":
            case "hu":
            case "en": {
                break;
            }
            default: {
                language    =   "en";
            }
        }
        return    "".concat(language);
    }

    /**
     * Opens the settings screen; on return, onResume relays out this screen with the current
     * MSettings values.
     */
    public void OnClickChangeSettings(View view) {
        myLog("OnClickChangeSettings");
        Intent _intent = new Intent(context, WorkingTimeSettings.class);
        startActivity(_intent);
    }

    /**
     * Does nothing when the service handler is null. The message carries the enum's ordinal as
     * what and the text as obj, so the receiver decodes by position and reordering
     * CGlobalHandlerTypes changes what it gets.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes msg, String data){
        Message msg_;
        if(MiniGlobalDatas.handlerMiniManagerService!=null) {
            {
                msg_    =   Message.obtain(null, msg.ordinal());
                msg_.what   =   msg.ordinal();
                msg_.obj    =   data;
                MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg_);
                myLog("message has been sent");
            }
        }
    }

    /**
     * Logs at error level under the given tag, and only while debug is true.
     */
    private static void myLoge(String tag, String    message){
        if(debug) Log.e(tag, message);
    }
    private static void myLoge(String    message){
        if(debug) myLoge(group, message);
    }
    /**
     * Writes each message twice: once through LAccessories.myLog and once through Log.e.
     */
    private static void myLog(String tag, String    message){
        if(debug) {
            LAccessories.myLog( tag,  message);
            myLoge( tag,  message);
        }
    }
    /**
     * Uses "Subscriber" as the tag.
     */
    private static void myLog(String    message){
        if(debug) myLog(group, message);
    }
}
