/*
 * A demo screen that lists the app's features as cards with an icon, a title and a text, and opens
 * a sample or video for whichever card the user taps. Taps are not handled in the row views
 * themselves: each one posts the card type to a handler owned by the activity, and its callback
 * branches on the type. The events, fines and planning demos read bundled asset data into shared
 * globals before opening their display screens. The global demo flag is set on creation and
 * cleared on back, when the real database data is reloaded into the same globals.
 */
package eu.renvirel.wtcd.minimanager.Settings;

import CalleTec.LGlobalData;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;
import eu.renvirel.stygy.commonlibrary.Ctools.CGetStringFromAssestfile;
import eu.renvirel.stygy.commonlibrary.Ctools.YoutubeSwitcherTools;
import eu.renvirel.stygy.commonlibrary.MikiDrawer.CMActivityEventDrawerDaily;
import eu.renvirel.stygy.commonlibrary.ddd_manages.CreateDriverEventList_smart;
import eu.renvirel.stygy.commonlibrary.ddd_manages.DDDDatabaseFileStr;
import eu.renvirel.stygy.commonlibrary.ddd_manages.GetDddFromAssets;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MTheoreticals;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mcommunication.Minternet.MToolJson;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mglobal.MGlobalDriverData;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.MToolWorker;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.GooglePlayBilling;
import eu.renvirel.wtcd.minimanager.Settings.WebShop.SubscriberActivity;
import eu.renvirel.wtcd.minimanager.Shows.ShowFines;
import eu.renvirel.wtcd.minimanager.Shows.ShowPlannings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DemoActivity extends FragmentActivity {
    /**
     * Read in onResume, so another screen can set it to close this one once the user comes back to
     * it; nothing in this class sets it.
     */
    public static Boolean finishthisactivity=false;
    //---------------------------------------------------------- debug things

    static Boolean debug= CGlobalDatas.Debug_version;
    /**
     * Default log tag used by the one-argument logging helpers at the end of the class.
     */
    static String group="DemoActivity";

    //----------------------------------------------------------- elements
    ArrayList<CardStr> list=new ArrayList<>();
    /**
     * Stays null until ManageList runs; the refresh message checks it before it touches the
     * adapter.
     */
    ListView listView=null;
    //----------------------------------------------------------- End elements
    //----------------------------------------------------------- the message hub
    Handler handler=null;
    //---------------------------------------------------------- End the message hub

    //---------------------------------------------------------- special elements
    CardListAdapter adapter=null;
    //---------------------------------------------------------- End special elements
    //---------------------------------------------------------- Standard override

    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before createlist, whose ManageList looks up the list view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        // Any event list left over from real data is dropped, and the demo flag is raised, so that
        // screens opened from here work on sample data only.
        CGlobalDatas.createdrivereventlist =null;
        CGlobalDatas.DemoMode=true;
        // The handler has to exist before the list is built, because row taps post to it.
        createHandler_for_activity();

        createlist();
    }



    @Override
    protected void onResume() {
        // The flag is checked on every resume and not only on creation, so a request to close that
        // was made while another screen was on top takes effect as soon as the user returns.
        super.onResume();
        if(finishthisactivity) finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving the demo clears the flag and rebuilds the globals from the stored database,
        // undoing what the demo branches put into them.
        CGlobalDatas.DemoMode=false;
        if(MiniGlobalDatas.database!=null){
            Calendar[] repair=new Calendar[1];
            // A one-element Calendar array is passed along with the call; this method does not
            // read it afterwards.
            MSettings.LastJsonSeverCreated=MiniGlobalDatas.database.Get_Json_response(repair,true);
            myLog("MSettings.LastJsonSeverCreated = "+CAccessories.DatetoyyyyMMddHHmmss(MSettings.LastJsonSeverCreated));
            // Only when the database returns a record is the existence flag set and the event list
            // rebuilt; otherwise the event list stays as the demo left it, or null if no demo
            // opened one.
            DDDDatabaseFileStr ddddatabaseFileStr=MiniGlobalDatas.database.Get_lastDddinADay();
            if(ddddatabaseFileStr!=null) {
                MSettings.dddIsexisted=true;
                CGlobalDatas.createdrivereventlist=new CreateDriverEventList_smart(ddddatabaseFileStr.ddd,false,false);
            }
        }

        // The parent call comes last, so the globals are restored before the activity finishes.
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before the activity is attached, so every resource lookup in this
        // screen, the card strings included, uses the chosen language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    private Context updateBaseContextLocale(Context context) {
        // The device language is used unless a language is stored in the settings; a stored value
        // always takes precedence.
        String language=Locale.getDefault().getLanguage();
        if(MSettings.LocalLanguage!=null) {
            language = MSettings.LocalLanguage;
            myLog("reCreatedemo","updateBaseContextLocale LocalLanguage = "+MSettings.LocalLanguage);
        }
        Locale locale = new Locale(language);
        // This changes the default locale for the whole process, not only for this screen.
        Locale.setDefault(locale);

        return updateResourcesLocale(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Context updateResourcesLocale(Context context, Locale locale) {

        myLog("reCreatedemo","updateResourcesLocale");



        // The current configuration is copied and only the locale is changed, so other settings
        // such as orientation and density keep their values.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);

        // Returns a new context built on the changed configuration; the context passed in keeps
        // its old configuration.
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        // Works by changing the shared Resources configuration in place and returning the same
        // context, whereas updateResourcesLocale returns a new context and leaves the old one as
        // it was.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        myLog("reCreatedemo","updateResourcesLocaleLegacy");

        return context;
    }
    //---------------------------------------------------------- END Standard override

    //---------------------------------------------------------- Subscribing

    public void onOrderClicked(View view) {
        // Reports the tap to the service for statistics and then opens the billing screen.
        myLog("onOrderClicked");
        //--------------------------------------------statistic-----------------------------------
        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"onOrderClicked subscription");
        //--------------------------------------------end statistic-----------------------------------
        SubscriberActivity.finishthisactivity=false;
        // The subscriber screen's close flag is reset first, so the subscription flow does not
        // close itself straight away because of a request left from an earlier visit.
        Intent intent=new Intent(LGlobalData.context,GooglePlayBilling.class);
        startActivity(intent);
    }

    //---------------------------------------------------------- End Subscribing

    //---------------------------------------------------------- communication part

    private void createHandler_for_activity(){
        // Guard so that only one handler is ever created for this activity.
        if(handler!=null) return;
        MyCallback myCallback=new MyCallback();
        // Built without a Looper argument, so it uses the looper of the thread that creates it,
        // the main thread in onCreate; every handleMessage call therefore runs on the UI thread.
        handler=new Handler(myCallback);


    }



    private void sendingmessagetothishandler(CGlobalHandlerTypes type){
        // The type ordinal goes into what, which the callback uses to look up the type again; arg1
        // holds the same value as well.
        Message message= Message.obtain(null,type.ordinal());
        message.arg1=type.ordinal();
        handler.sendMessage(message);
        myLog("message has been sent");
    }
    /**
     * This variant also carries the card type in obj, and the sendcardtype_to_demo branch casts it
     * back.
     */
    private void sendingmessagetothishandler(CGlobalHandlerTypes type,ListviewCardsTypes obj){
        Message message= Message.obtain(null,type.ordinal());
        message.arg1=type.ordinal();
        message.obj=obj;
        handler.sendMessage(message);
        myLog("message has been sent");
    }

    /**
     * Posts to the service's handler; unlike the String variant below, it does not first check
     * that handler for null.
     */
    private void sendingmessagetoservive(CGlobalHandlerTypes type){
        Message message= Message.obtain(null,type.ordinal());
        message.arg1=type.ordinal();
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
        myLog("message has been sent");
    }

    private void sendingmessagetoservive(CGlobalHandlerTypes type,String obj){
        // If the service has no handler, the message is dropped without a word, so the statistic
        // calls from this screen still work when there is no service.
        if(MiniGlobalDatas.handlerMiniManagerService==null) return;
        Message message= Message.obtain(null,type.ordinal());
        // Message.obtain has already set what to the ordinal; the assignment restates it, and arg1
        // is left at zero here.
        message.what=type.ordinal();
        message.obj=obj;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
        myLog("message has been sent");
    }



    //---------------------------------------------------------- End communication part

    //---------------------------------------------------------- Listing list
    private void createlist(){
        // A new list is created on each call, and the adapter built in ManageList is bound to this
        // instance, so any changes must be made to this list.
        list = new ArrayList<CardStr>();
        // The first card is built without an image id; in that case the adapter shows the app icon
        // for it.
        list.add(new CardStr(ListviewCardsTypes.cardreading,
                getString(R.string.Read_driver_card),
                getString(R.string.Read_you_driver_card_simply_with_your_smartphone).concat(".").concat("\r\n")
                        .concat(getString(R.string.Works_with_second_generation_driver_card_smart_tachograph_as_well))
                        .concat("\r\n").concat(getString(R.string.Click_the_icon))
                        .concat("\r\n").concat(getString(R.string.Please_tick_right_side_if_you_are_interested_in_this_function)),
                true, PaymentGroups.basic

                ));

        list.add(new CardStr(ListviewCardsTypes.downloadtachograph,R.drawable.tachograph_downloader_128,
                getString(R.string.Download_tachograph),
                getString(R.string.Download_tachograph)
                        .concat(", ").concat(getString(R.string.Download_driver_card)).concat("\r\n")
                        .concat(getString(R.string.Works_with_second_generation_tachograph_smart_tachograph_as_well)).concat("\r\n")
                        .concat(getString(R.string.This_function_works_with_front_device)).concat("\r\n")
                        .concat(getString(R.string.Click_the_icon)),
                PaymentGroups.tachographDownload

        ));
        list.add(new CardStr(ListviewCardsTypes.events, R.drawable.events,
                getString(R.string.Driver_s_events),
                getString(R.string.The_events_of_the_last_28_days_are_showed_It_works_in_all_of_subscription_levels_Click_here).
                        concat("\r\n").concat(getString(R.string.Click_the_icon)),
                true, PaymentGroups.basic
        ));


        // The fines and planning cards are linked to the full payment group, while the card
        // reading and events cards are linked to the basic group.
        list.add(new CardStr(ListviewCardsTypes.fines,
                R.drawable.fines,
                getString(R.string.Infringement_evaluation),
                getString(R.string.Check_if_you_have_had_a_violation_in_the_last_28_days).concat("\n\r")
                        .concat(getString(R.string.Examine_its_severity)).concat("\n\r")
                        .concat(getString(R.string.If_the_evaluation_shows_you_have_had_no_violation_we_will_help_you_make_your_appeal)).concat("\n\r")
                        .concat(getString(R.string.For_subscribers_with_full_subsciption))
                        .concat("\n\r").concat(getString(R.string.Click_the_icon)), PaymentGroups.full
        ));

        list.add(new CardStr(ListviewCardsTypes.evaluation,
                R.drawable.planning,
                getString(R.string.Planning),
                getString(R.string.can_you_have_two_24hour_rest_periods_in_succession).concat("\n\r")
                        .concat(getString(R.string.You_can_avoid_penalties_and_maximize_your_working_hours)).concat("\n\r")
                        .concat(getString(R.string.Plans_possible_driving_times_and_rest_periods_with_complete_legal_compliance))
                        .concat("\r\n").concat(getString(R.string.Click_the_icon)),PaymentGroups.full
        ));

        // This card is built through a different constructor, taking two boolean arguments and no
        // payment group.
        list.add(new CardStr(ListviewCardsTypes.webservices,
                R.drawable.webaetr,
                getString(R.string.Your_reports_on_the_web),
                getString(R.string.You_can_view_your_reports_and_create_your_activity_certificate).concat("\n\r")
                        .concat(getString(R.string.You_can_view_print_or_save_your_evaluations)).concat("\n\r")
                        .concat(getString(R.string.Click_on_the_icon_to_check_what_services_are_available_on_your_computer)),
                false,false
        ));



        // Binding happens once, after all six cards have been added.
        ManageList();
    }

    private void ManageList(){
        // The adapter keeps a reference to the same list, so later changes to it appear after
        // notifyDataSetChanged.
        adapter=new CardListAdapter(this,list);
        listView=(ListView)findViewById(R.id.cardlist);
        listView.setAdapter(adapter);
    }
    //---------------------------------------------------------- END Listing list

    //---------------------------------------------------------------------------------------- class CardListAdapter

    private class CardListAdapter extends ArrayAdapter<CardStr> {

        private final Activity context;
        private final ArrayList<CardStr> itemname;

        public CardListAdapter(Activity context, ArrayList<CardStr> itemname) {
            // The layout id given to the parent is not used for drawing, because getView inflates
            // its own row layout.
            super(context, R.layout.driver_card, itemname);
            this.context=context;
            this.itemname=itemname;
        }

        @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @SuppressLint("ResourceAsColor")
        public View getView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view is ignored, so every row
            // gets fresh views and fresh listeners.
            LayoutInflater inflater=context.getLayoutInflater();
            @SuppressLint({"ViewHolder", "InflateParams"}) View rowView=inflater.inflate(R.layout.driver_card_simple,null,true);
            TextView textView=(TextView)rowView.findViewById(R.id.cardcontent);
            myLog("content = "+itemname.get(position).content);
            textView.setText(itemname.get(position).content);
            TextView tiltletext=(TextView)rowView.findViewById(R.id.cardtitle);
            myLog("content = "+itemname.get(position).tiltle);
            tiltletext.setText(itemname.get(position).tiltle);

            // Card fields are read by position from the list given to the constructor.
            int id=itemname.get(position).image_id;
            final ListviewCardsTypes cardsTyps=itemname.get(position).cardsTypes;
            myLog("id = "+id+" cardsTypes = "+cardsTyps);

            // An id of zero or less means the card has no image, so the app icon is used in its
            // place; for example, the card reading card shows that icon.
            if(id<=0) id=R.drawable.minimanager_icon_96;
            ImageView card_image= (ImageView) rowView.findViewById(R.id.card_image);
            // Both click listeners are set only when the row has an image view; if it did not, the
            // title would not respond to taps either.
            if(card_image!=null) {
                card_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myLog("onClick something + cardsTypes = "+String.valueOf(cardsTyps));
                        // The tap is not handled here: only the card type is posted, and
                        // MyCallback chooses what to open.
                        sendingmessagetothishandler(CGlobalHandlerTypes.sendcardtype_to_demo,cardsTyps);
                    }
                });
                if (tiltletext != null) tiltletext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myLog("onClick something + cardsTypes = "+String.valueOf(cardsTyps));
                        sendingmessagetothishandler(CGlobalHandlerTypes.sendcardtype_to_demo,cardsTyps);
                    }
                });
                myLog("card_image!=null");
                card_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // CENTER_INSIDE scales large icons down so they fit, and leaves small ones at
                // their own size.
                card_image.setImageDrawable(ContextCompat.getDrawable(context, id));
            }else myLog("card_image==null");
            return rowView;
        }


    }
    //---------------------------------------------------------------------------------------- End class CardListAdapter

    //---------------------------------------------------------------------------------------- class MyCallback
    class MyCallback implements Handler.Callback{

        /**
         * Converts what back into a handler type by index into the type table, and then branches
         * on it; it always returns true, so a message is treated as handled even when no branch
         * matches it.
         */
        @Override
        public boolean handleMessage(Message msg) {

            // This depends on the senders using the ordinal of the same enum as what; an ordinal
            // from another enum would pick the wrong type.
            CGlobalHandlerTypes handlerTypes=CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = "+handlerTypes.name());
            switch (handlerTypes){
                case refresh_demo:{
                    if(listView!=null) adapter.notifyDataSetChanged();
                }break;

                case sendcardtype_to_demo:{

                    ListviewCardsTypes cardsTypes= (ListviewCardsTypes) msg.obj;
                    myLog("cardsType = "+cardsTypes.name());
                    // Each card tap is reported to the service as a statistic under the card
                    // type's name before it is handled.
                    sendingmessagetoservive(CGlobalHandlerTypes.Statistic,cardsTypes.name());
                    //----------------switchon things-------------------------------------------
                    switch (cardsTypes){
                        case cardreading:{
                            try{
                                String link=null;
                                // The video link is looked up by key and language from the stored
                                // switcher setting; when no link is found, the built-in one below
                                // is used.
                                link= YoutubeSwitcherTools.GetSwitcher(MSettings.YoutubeSwitcher,"MiniManagerCardreading",MSettings.LocalLanguage);
                                myLog("youtube link = "+ link);
                                if(link==null) link="https://youtu.be/cfYt-wS6hBw";
                                // Opened as an ACTION_VIEW intent, so any app that handles the
                                // link can show it; a failure, such as no app to handle it, is
                                // caught and ignored.
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link ));
                                startActivity(i);
                            }catch (Exception e){}
                        }break;

                        case downloadtachograph:{
                            try {
                                String link=null;
                                link= YoutubeSwitcherTools.GetSwitcher(MSettings.YoutubeSwitcher,"TachographDownloading",MSettings.LocalLanguage);
                                myLog("youtube link = "+ link);
                                if(link==null) link="https://youtu.be/icc9PbQEb00";
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                startActivity(i);
                            }
                            catch (Exception e){}
                        }break;

                        case events:{
                            // The progress dialog is shown before the sample is loaded, and the
                            // list is then built on a worker thread so the UI stays responsive.
                            LAccessories.showProgressDialog(DemoActivity.this);

                            final GetDddFromAssets DddFromAssets =new GetDddFromAssets(CGlobalDatas.assetManager);
                            // If the bundled sample has no DDD data, the branch stops here and no
                            // worker thread is started.
                            if(DddFromAssets.ddd==null) break;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    CreateDriverEventList_smart eventList =new CreateDriverEventList_smart(DddFromAssets.ddd,
                                            false,true);
                                    // The screen may have been left while the list was being built.
                                    if(DemoActivity.this.isFinishing()) return;
                                    CGlobalDatas.createdrivereventlist =eventList;

                                    if(CGlobalDatas.createdrivereventlist ==null) return;

                                    myLog("createdrivereventlist ready createdrivereventlist.LastEventTime = "+ CAccessories.DatetoyyyyMMddHHmmss(CGlobalDatas.createdrivereventlist.LastEventTime));

                                    if(CGlobalDatas.createdrivereventlist.LastEventTime==null) return;
                                    // A clone is taken so that the day arithmetic below does not
                                    // change the list's own LastEventTime.
                                    Calendar cal=(Calendar) CGlobalDatas.createdrivereventlist.LastEventTime.clone();
                                    // one entry per day, going back from the last event
                                    long[] lstcal=new long[29];
                                    for(int i=0;i<lstcal.length;i++){
                                        Calendar dayCalendar=(Calendar) cal.clone();
                                        dayCalendar.add(Calendar.DAY_OF_YEAR,-i);
                                        lstcal[i]=dayCalendar.getTimeInMillis();
                                    }
                                    Intent intent=new Intent(LGlobalData.context, CMActivityEventDrawerDaily.class);
                                    // The drawer receives plain millisecond values in an array and
                                    // not Calendar objects.
                                    intent.putExtra("ListCalendarsInMillis",lstcal);
                                    startActivity(intent);

                                }
                            }).start();
                        }break;

                        case fines:{
                            // works with the bundled sample data
                            try {
                                // The bundled JSON sample is decoded first, so the fines screen
                                // finds the demo data in the globals it reads.
                                final String JsonSafeString= CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager,"jsonsample.txt");
                                MToolJson.Decoder(JsonSafeString,true);

                                GetDddFromAssets getDddFromAssets=new GetDddFromAssets(CGlobalDatas.assetManager);
                                if(getDddFromAssets.ddd==null) break;
                                // The static lock keeps a second tap from opening another fines
                                // screen while one is already starting; it is set before
                                // startActivity and is not cleared in this class.
                                if(ShowFines.lock_show_fines) break;
                                ShowFines.lock_show_fines=true;
                                // The event list is built here on the UI thread, unlike in the
                                // events branch, and any exception along the way is caught and
                                // ignored.
                                CGlobalDatas.createdrivereventlist=new CreateDriverEventList_smart(getDddFromAssets.ddd,false,true);
                                Intent intent_fine=new Intent(LGlobalData.context,ShowFines.class);
                                startActivity(intent_fine);
                            }catch (Exception e){

                            }
                        }break;

                        case evaluation:{
                            // The JSON decoding and interpretation run on a worker thread, and the
                            // planning screen is started from that thread when they finish.
                            Thread thread=new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    myLog("onClickdemo_events_stripe");
                                    String jsonstring = CGetStringFromAssestfile.GetString(CGlobalDatas.assetManager,"jsonsample.txt");

                                    MToolJson.Decoder(jsonstring,true);
                                    MTheoreticals mTheoretables=new MTheoreticals(null);
                                    // Interprets the sample at the date that the decoding stored
                                    // in the global driver data.
                                    MToolWorker.Interpereter(MGlobalDriverData.JsonResponseDate, true, null);
                                    // Asks for a garbage collection after the interpretation,
                                    // before the planning screen opens.
                                    Runtime.getRuntime().gc();
                                    myLog("mTheoreticals is ready");
                                    // The mTheoreticals is ready for next step

                                    Intent intent_plan=new Intent(LGlobalData.context,ShowPlannings.class);
                                    // the pages plan at the sample's time, as interpreted above, and their clock
                                    // shows it in the vehicle's time zone, as the minute tick does
                                    if (MGlobalDriverData.JsonResponseDate != null) {
                                        // Both extras are added only when a response date exists;
                                        // otherwise ShowPlannings opens without them.
                                        intent_plan.putExtra(ShowPlannings.Extra_tachotime, MGlobalDriverData.JsonResponseDate.getTimeInMillis());
                                        intent_plan.putExtra(ShowPlannings.Extra_CountryCode, MSettings.VehicleHostCountryCode);
                                    }
                                    startActivity(intent_plan);
                                }
                            });

                            thread.start();
                            }break;
                    }
                    //----------------End Switchon things-------------------------------------------
                }break;


            }
            return true;
        }
    }

    private static void myLoge(String tag,String string){
        // Writes at error level, but only in debug builds.
        if(debug) Log.e(tag,string);
    }
    private static void myLoge(String string){
        // Uses the class's default tag.
        if(debug) myLoge(group,string);
    }
    private static void  myLog(String tag,String string)
    {
        if(debug){
            // In debug builds each message is logged twice: once through the library logger and
            // once at error level through myLoge.
            LAccessories.myLog(tag,string);
            myLoge(tag,string);
        }
    }
    private static void  myLog(String string)
    {
        if(debug){
            // Falls back to the default tag, so messages from this class can be filtered under a
            // single tag.
            myLog(group,string);
        }

    }

    //---------------------------------------------------------------------------------------- End of class MyCallback
}
