/*
 * Runs the driver's planning screen: an activity that shows one of three planning fragments
 * (daily, rest, weekly) in a container and updates the header icons to match the current driver
 * event. The user moves between the fragments by swiping or with the left and right buttons.
 * onCreate installs a static main-looper handler and publishes it as
 * MiniGlobalDatas.handlertoenduser, then posts messages to it. For the two show message types, the
 * handler opens the popup activity on the first show and dims the layout until the popup returns.
 * It then forwards ShowPlanningTime to whichever fragment handlers are set and refreshes the
 * header time and icons from MGlobalDriverData. onDestroy clears the handler and its published
 * reference.
 */
package eu.renvirel.wtcd.minimanager.Shows.Waberers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentContainerView;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.CountriesAndCodes;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.FragmentStatements;
import eu.renvirel.stygy.commonlibrary.Cpagehandler.OnSwipeTouchListener;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MToolUtc;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_event_code;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Planner.CountryInfo;

/**
 * this shows the user the Waberers's data
 *
 */

public class Waberers_planning extends AppCompatActivity {


    /**
     * Request code passed to startActivityForResult for the popup; onActivityResult compares
     * against it to know when to restore the layout's alpha.
     */
    final int Waberers_popup_Activity = 5401;
    /**
     * Becomes true after the first show message, and nothing in this class sets it back, so each
     * activity instance launches the popup at most once.
     */
    Boolean lock_Waberers_popup_Activity = false;
    /**
     * Static so that other code can post to it; createhandler builds it only while it is null, and
     * onDestroy nulls it again.
     */
    public static Handler handler_Waberers_planning=null;
    /**
     * These three fragment handlers are only read here: sendmessagetohandler_Waberers posts to
     * each one that is non-null.
     */
    public static Handler handler_daily_planning=null;
    public static Handler handler_rest_planning=null;
    public static Handler handler_weekly_planning=null;
    /**
     * Page currently shown; its code is the index that swipes and buttons step down or up through
     * FragmentStatements.GetValue.
     */
    FragmentStatements fragmentStatement=FragmentStatements.daily_planing;
    /**
     * Read once, when the activity is constructed, so a later change to Debug_version does not
     * affect this instance's logging.
     */
    Boolean debug=CGlobalDatas.Debug_version;
    String group= "Waberers_planning";
    Context context;




    /**
     * This is called when a child activity of this one changes its title
     */
    @Override
    protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
        super.onChildTitleChanged(childActivity, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide(); //hide the title bar

        setContentView(R.layout.activity_waberers_planning);

        // The Toast in the working-icon listener uses this context. The handler on the next line
        // must exist before the messages at the end of onCreate are sent, because
        // sendmessagetohandler_Waberers_planning silently drops messages while the static handler
        // is null.
        context=this;


        //set handler from MiniGlobalDatas to here
        MiniGlobalDatas.handlertoenduser=createhandler();


        //check if we see the wabereres international statement
        myLog("EndofWatching4WeeksBlock:"+CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.EndofWatching4WeeksBlock));
        // The image is hidden once the block end lies before the current UTC time and shown while
        // it is still ahead. With a null end date its visibility stays as the layout defines it.
        ImageView waberers_intarnational_statement=(ImageView) findViewById(R.id.waberers_intarnational_statement);
        if (MGlobalDriverData.EndofWatching4WeeksBlock!=null) {
            if (  MGlobalDriverData.EndofWatching4WeeksBlock.before(CAccessories.CalendarNowUTC())){
                //then we do not show the Waberers information
                waberers_intarnational_statement.setVisibility(View.INVISIBLE);
            }else{
                waberers_intarnational_statement.setVisibility(View.VISIBLE);
            }
        }

        ImageView waberers_alone=(ImageView) findViewById(R.id.waberers_alone);
        ImageView waberers_staff=(ImageView) findViewById(R.id.waberers_staff);
        // Only the staff case changes anything; otherwise both images keep their layout
        // visibility.
        if (MGlobalDriverData.staff){
            waberers_alone.setVisibility(View.GONE);
            waberers_staff.setVisibility(View.VISIBLE);
        }


        //create and show the default fragment
        myLog("Waberers_planning");
        // On a fresh start the daily fragment is added. After recreation the fragment manager has
        // already restored the previous fragment into the container, so replace swaps it for the
        // daily one instead of stacking a second fragment. Either way the page resets to daily.
        if (savedInstanceState == null)
            loadFragment(FragmentStatements.daily_planing);
        else
            replaceFragment(FragmentStatements.daily_planing);


        //use right and left handed swipe on daily basis
        FragmentContainerView fragment_container_view = (FragmentContainerView) findViewById(R.id.fragment_container_view);
        // Without an explicitly chosen language, the language is derived from the driver's host
        // country: the country goes to a code through CountryInfo, then to a language code.
        if (CGlobalDatas.showed_language==null)
            MSettings.LocalLanguage=CountriesAndCodes.country_code_to_language_code(new CountryInfo(this).Get_code(MGlobalDriverData.driverhostcountry));
        else
            MSettings.LocalLanguage=CGlobalDatas.showed_language;


// prevent clicking but not swiping
        fragment_container_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // don't forget to specify the listener for swipe
            }
        });

// set swipe listener...
        fragment_container_view.setOnTouchListener(new OnSwipeTouchListener() {

            // Vertical swipes are consumed and do nothing.
            public boolean onSwipeTop() {
                return true;
            }
            public boolean onSwipeRight() {
                // A right swipe moves to the previous code and a left swipe to the next. For
                // example, from a page with code 1 a right swipe asks GetValue for 0.
                int value=fragmentStatement.getCode()-1;
                try {
                    // If GetValue throws, fragmentStatement keeps its old value, and the replace
                    // below simply reloads the same page.
                    fragmentStatement=FragmentStatements.GetValue(value);

                }catch (Exception e){

                }
                replaceFragment(fragmentStatement);
                return true;
            }
            public boolean onSwipeLeft() {
                int value=fragmentStatement.getCode()+1;
                try {
                    fragmentStatement=FragmentStatements.GetValue(value);

                }catch (Exception e){

                }
                replaceFragment(fragmentStatement);
                return true;
            }
            public boolean onSwipeBottom() {
                return true;
            }

        });

        //start clock
        sendmessagetoservicehandler( CGlobalHandlerTypes.click_minute);
        //show data
        sendmessagetohandler_Waberers_planning( CGlobalHandlerTypes.show_waberers_data);


        // The service gets click_minute first, then two messages are queued on this activity's
        // handler. Its switch acts only on show_waberers_data and ShowPlanningTime, so
        // calculate_next_weekly_rests is only logged here.
        sendmessagetohandler_Waberers_planning( CGlobalHandlerTypes.calculate_next_weekly_rests);

        //show the remaining time of the 6 hours continuous working limit
        ImageView waberers_working=(ImageView) findViewById(R.id.waberers_working);
        waberers_working.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The toast appears only while the current event's code is work; a missing event
                // or code does nothing.
                if  (MGlobalDriverData.event==null) return;

                if  (MGlobalDriverData.event.event_code==null) return;

                if  (!MGlobalDriverData.event.event_code.equals(Mtype_of_event_code.work)) return;

                // 21600 seconds is the six-hour limit. For example, after 4 hours of continuous
                // work (14400 s), 7200 s is passed to SecToTime.
                Toast.makeText(context,CAccessories.SecToTime(21600-MGlobalDriverData.event.ContinuouslyWorkingTime),Toast.LENGTH_LONG).show();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler dims the layout to 0.1 before it launches the popup, and the popup's return
        // brings it back to full opacity.
        if (requestCode==Waberers_popup_Activity){
            LinearLayout waberers_planning_id=(LinearLayout)findViewById(R.id.waberers_planning_id);
            waberers_planning_id.setAlpha(1);
        }

    }


    /**
     * Same stepping as a right swipe, with the same fallback to the current page when GetValue
     * throws.
     */
    public void onclick_left(View v){
        //calculate the next value
        int value=fragmentStatement.getCode()-1;
        try {
            fragmentStatement=FragmentStatements.GetValue(value);
        }catch (Exception e){

        }

        replaceFragment(fragmentStatement);


    }

    /**
     * Same stepping as a left swipe.
     */
    public void onclick_right(View v){
        int value=fragmentStatement.getCode()+1;
        //calculate the next value
        try {
            fragmentStatement=FragmentStatements.GetValue(value);
        }catch (Exception e){

        }

        replaceFragment(fragmentStatement);
    }

    /**
     * Used only for the first fragment on a fresh start: add puts a fragment into the empty
     * container and also updates the header title. A value outside the three cases changes only
     * fragmentStatement.
     */
    private void loadFragment(FragmentStatements fragmentStatements) {
        fragmentStatement=fragmentStatements;
        TextView type_of_planning=(TextView)findViewById(R.id.type_of_planning);
        switch(fragmentStatements){
            case daily_planing:
                getSupportFragmentManager()
                        .beginTransaction()
                        .setReorderingAllowed(true)
                        .add(R.id.fragment_container_view, WaberersOverview_daily_planning.class, null)
                        .commit();
                type_of_planning.setText(getString(R.string.MDAILY_PLANNING));
                break;

            case rest_planing:
                getSupportFragmentManager()
                        .beginTransaction()
                        .setReorderingAllowed(true)
                        .add(R.id.fragment_container_view, WaberersOverView_rest_planning.class, null)
                        .commit();
                type_of_planning.setText(getString(R.string.MREST_PLANNING));
                break;

            case weekly_planing:
                getSupportFragmentManager()
                        .beginTransaction()
                        .setReorderingAllowed(true)
                        .add(R.id.fragment_container_view, WaberersOverView_weekly_planning.class, null)
                        .commit();
                type_of_planning.setText(getString(R.string.MWEEKLY_PLANNING));
                break;

        }

        // Lets the title shrink to fit, from 30 dip down to 4 dip in 1 dip steps; it is reapplied
        // after each setText.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(type_of_planning,4,30,1,TypedValue.COMPLEX_UNIT_DIP);

    }


    /**
     * Same three cases as loadFragment but with replace, so whatever fragment is in the container
     * is removed first; every page change after the first goes through here.
     */
    private void replaceFragment(FragmentStatements  fragmentStatements) {
        fragmentStatement=fragmentStatements;
        TextView type_of_planning=(TextView)findViewById(R.id.type_of_planning);
        switch(fragmentStatements){
            case daily_planing:
                getSupportFragmentManager()
                        .beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fragment_container_view, WaberersOverview_daily_planning.class, null)
                        .commit();

                type_of_planning.setText(getString(R.string.MDAILY_PLANNING));
                break;

            case rest_planing:
                getSupportFragmentManager()
                        .beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fragment_container_view, WaberersOverView_rest_planning.class, null)
                        .commit();
                type_of_planning.setText(getString(R.string.MREST_PLANNING));
                break;

            case weekly_planing:
                getSupportFragmentManager()
                        .beginTransaction()
                        .setReorderingAllowed(true)
                        .replace(R.id.fragment_container_view, WaberersOverView_weekly_planning.class, null)
                        .commit();
                type_of_planning.setText(getString(R.string.MWEEKLY_PLANNING));
                break;

        }


        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(type_of_planning,4,30,1,TypedValue.COMPLEX_UNIT_DIP);
    }


    @Override
    protected void onDestroy() {
        // Pending messages are dropped and both references are cleared, so nothing posts to or
        // runs on this destroyed activity's handler afterwards.
        if (handler_Waberers_planning != null) {
            handler_Waberers_planning.removeCallbacksAndMessages(null);
        }
        handler_Waberers_planning = null;
        MiniGlobalDatas.handlertoenduser=null;

        super.onDestroy();
    }

    //create handler
    private Handler createhandler() {
        if (handler_Waberers_planning==null) {
            myLog("createhandler");
            // The message's what is turned back into a CGlobalHandlerTypes through values[], which
            // matches because every sender in this class sets what to the ordinal.
            handler_Waberers_planning = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {

                    //get the code
                    CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                    myLog("handlerTypes = "+handlerTypes.name());



                    switch (handlerTypes){
                        // Both message types fall through to the same refresh.
                        case ShowPlanningTime:
                        case show_waberers_data:
                            try {
                                // The popup starts only while the lock is clear, and the layout is
                                // dimmed to mark it as open.
                                if (!lock_Waberers_popup_Activity) {
                                    LinearLayout waberers_planning_id = (LinearLayout) findViewById(R.id.waberers_planning_id);
                                    waberers_planning_id.setAlpha(0.1F);
                                    Intent intent = new Intent(Waberers_planning.this, Waberers_popup.class);
                                    startActivityForResult(intent, Waberers_popup_Activity, null);
                                }
                                lock_Waberers_popup_Activity=true;
                                //send it to handler_Waberers
                                sendmessagetohandler_Waberers( CGlobalHandlerTypes.ShowPlanningTime);

                                //show data
                                TextView headertime = (TextView) findViewById(R.id.headertime);
                                // No event, no date or a global lock on showing results shows
                                // dashes and stops before the icons are updated. The popup and the
                                // fragment notification above have already happened.
                                if (MGlobalDriverData.event==null || MGlobalDriverData.event.date==null || CGlobalDatas.lock_showing_results) {
                                    headertime.setText("----");
                                    return;
                                }

                                myLog("1. event_code = "+String.valueOf(MGlobalDriverData.event.event_code)+" ;date = "+CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.date));
                                // The month-day and hour-minute parts are both formatted in the
                                // time zone of the vehicle host country code, then joined with a
                                // space.
                                String time = CAccessories.Month_Day(MGlobalDriverData.event.date,MToolUtc.GetTimeZone( MSettings.VehicleHostCountryCode))+" "+CAccessories.Hour_Minutes(MGlobalDriverData.event.date,MToolUtc.GetTimeZone( MSettings.VehicleHostCountryCode));
                                myLog("time = "+time);
                                headertime.setText(time);
                                myLog("2. event_code = "+String.valueOf(MGlobalDriverData.event.event_code)+" ;date = "+CAccessories.DatetoyyyyMMddHHmmss(MGlobalDriverData.event.date));

                                // Any exception in this block is swallowed, so a failed refresh
                                // leaves the screen as it was.
                                show_event_code(MGlobalDriverData.event.event_code);


                            }catch (Exception e){

                            }
                            break;

                    }

                }
            };
        }

        return handler_Waberers_planning;
    }



    /**
     * Each icon that does not match the code first gets its "pale" drawable, then the switch gives
     * the current one its full drawable. For d_break, all four icons first go pale (d_break is not
     * rest), then the break-rest icon is set active. A null code leaves all icons untouched.
     */
    void show_event_code(Mtype_of_event_code event_code){
        if (event_code==null) return;

        ImageView waberers_driving=(ImageView) findViewById(R.id.waberers_driving);
        if (!event_code.equals(Mtype_of_event_code.driving))
          waberers_driving.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_vezetes_gombpale);

        ImageView waberers_working=(ImageView) findViewById(R.id.waberers_working);
        if (!event_code.equals( Mtype_of_event_code.work))
            waberers_working.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_munka_gombpale);

        ImageView waberers_availability=(ImageView) findViewById(R.id.waberers_availability);
        if (!event_code.equals( Mtype_of_event_code.availability))
            waberers_availability.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_keszenlet_gombpale);

        ImageView waberers_break_rest=(ImageView) findViewById(R.id.waberers_break_rest);
        if (!event_code.equals( Mtype_of_event_code.rest))
            waberers_break_rest.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_piheno_gombpale);

        switch (event_code){
            case driving:
                waberers_driving.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_vezetes_gomb);
                break;
            case work:
                waberers_working.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_munka_gomb);
                break;
            case availability:
                waberers_availability.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_keszenlet_gomb);
                break;
            case rest:
            case d_break:
                waberers_break_rest.setImageResource(eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R.drawable.dailyplanning_piheno_gomb);
                break;

        }


    }


    //send manually a message back to the specific handler
    private void sendmessagetohandler_Waberers_planning( CGlobalHandlerTypes handlerTypes ) {

        // Messages are dropped while the handler is null, that is before createhandler or after
        // onDestroy.
        if (handler_Waberers_planning == null) return;

        Message send_message = handler_Waberers_planning.obtainMessage();
        // The ordinal is what the handler maps back through CGlobalHandlerTypes.values.
        send_message.what = handlerTypes.ordinal();

        // Send a message.
        handler_Waberers_planning.sendMessage(send_message);
    }



    //send manually a message back to the specific handler
    private void sendmessagetohandler_Waberers( CGlobalHandlerTypes handlerTypes ) {

        //send new value for daily
        if (handler_daily_planning!=null) {

            // The same message type goes to each of the three fragment handlers that is set; a
            // null one is skipped and no error is raised.
            Message send_message = handler_daily_planning.obtainMessage();
            send_message.what = handlerTypes.ordinal();

            // Send a message.
            handler_daily_planning.sendMessage(send_message);
        }

        //send new value for rest
        if (handler_rest_planning!=null) {

            Message send_message = handler_rest_planning.obtainMessage();
            send_message.what = handlerTypes.ordinal();

            // Send a message.
            handler_rest_planning.sendMessage(send_message);
        }

       //send new value for weekly
        if (handler_weekly_planning!=null) {

            Message send_message = handler_weekly_planning.obtainMessage();
            send_message.what = handlerTypes.ordinal();

            // Send a message.
            handler_weekly_planning.sendMessage(send_message);
        }

    }


    private void sendmessagetoservicehandler( CGlobalHandlerTypes handlerTypes ) {

        // Without the service handler the click_minute request is silently dropped.
        if  (MiniGlobalDatas.handlerMiniManagerService==null) return;

        Message send_message = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        send_message.what = handlerTypes.ordinal();

        // Send a message.
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(send_message);
    }



    /**
     * Writes to the error log only in the debug build, under the given tag.
     */
    private void myLoge(String Tag,String log){
        if (debug) {
            Log.e(Tag, log);
        }

    }

    private  void  myLoge  (String log){

        if  (debug) {
            myLoge(group,log);
        }

    }

    /**
     * In debug builds each message goes both to LAccessories.myLog and to the error log; the
     * one-argument forms use the tag "Waberers_planning".
     */
    private void  myLog(String Tag,String log){

        if (debug) {
            LAccessories.myLog(Tag,log);
            myLoge  (Tag,log);

        }
    }
    private  void  myLog  (String log){

        if  (debug) {
            myLog(group,log);
        }

    }


}
