/*
 * Screen that lists infringement types in an expandable list and reads the related legislation
 * aloud through Text_To_Google_Voice. onCreate builds the list from InfringementData and gives the
 * adapter this activity's Handler, so list events arrive as CGlobalHandlerTypes messages that
 * MyCallback handles on the main thread. ShowLaw and SayCaseOfInfringement both compute the
 * legislation text, stop the current speaker on a worker thread and then post an explain message.
 * ShowLaw also opens Show_Law_by_fine for a result while the list is dimmed. explain creates a
 * fresh speaker and speaks the text chunk by chunk on another thread, and the shared
 * text_to_google_voice field is the token that lets a newer speaker or onDestroy cut off an older
 * one.
 */
package eu.renvirel.wtcd.minimanager.introductions;

import CalleTec.LGlobalData;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MFineStr;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtype_of_Fine;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mworker.FineToString;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Shows.Show_laws_by_fines;

import java.util.ArrayList;
import java.util.Locale;

public class InfringementIntroduction extends Activity {
    /**
     * Request code passed to startActivityForResult for the law screen. onActivityResult does not
     * compare it, so any returning result restores the list's opacity.
     */
    final int  ShowLaw_Activity = 5402;
    /**
     * Created on the main thread in onCreate and set to null in onDestroy. After that, later sends
     * from worker threads are dropped by the null check in sendingmessagetothis.
     */
    Handler handler = null; // (use class method createhandlertothis())
    /**
     * The current speaker, or null when none is active. explain and introducevoice do nothing
     * while it is non-null, and their worker threads keep speaking only while it still equals the
     * speaker they started with.
     */
    Text_To_Google_Voice text_to_google_voice = null;
    /**
     * Turns on myLog and myLoge output; myLogAlways ignores it.
     */
    Boolean debug = CGlobalDatas.Debug_version;
    /**
     * Replaced with a new list on each call to BuidInfringementsArray.
     */
    ArrayList<infringement_cardStr>  Result = null;
    public static InfringementIntroduction MAINACTIVITY;

    /**
     * Log tag used by the single-argument logging helpers.
     */
    String group = "InfringementIntroduction";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_infringement_introduction);

        // The handler must exist before the demo message is sent and before the adapter receives
        // it. Otherwise sendingmessagetothis returns without sending, and the adapter is given
        // null.
        createhandlertothis();

        // The spoken introduction is only queued here. It runs after onCreate returns, when the
        // main looper delivers the message.
        if (CGlobalDatas.DemoMode)

            sendingmessagetothis(CGlobalHandlerTypes.introducevoice);

               // the expandable list of infringements

        ExpandableListView expandableListView =  findViewById(R.id.infringement_expandableListView);
        // Supplies both the group titles and the per-group data that the adapter displays.
        InfringementData expandableListData = new InfringementData(this);

        ArrayList<InfringementDataStr> expandableListDatas = expandableListData.getData();

        final InfringementExpandableListAdapter adapter = new InfringementExpandableListAdapter(this, expandableListData.getTitlesList(),expandableListDatas,handler);

        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null); // this row doesn't show the indicator(little arrow) on the row in the group array row(parent)


         myLog("InfringementIntroduction create ready "); // debug


    }


    @Override
    protected void onDestroy() {



        // Speech is stopped before the handler is torn down, so no speaker outlives the activity.
        if(text_to_google_voice!=null) text_to_google_voice.onDestroy();

        text_to_google_voice=null;

        // Removing every queued message stops a pending explain or introducevoice from creating a
        // new speaker after destroy. Nulling the field makes sends from still-running worker
        // threads return early.
        if(handler!=null)handler.removeCallbacksAndMessages(null);
        handler=null;

        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's base context is swapped before any resources are loaded, so layouts and
        // getString use the chosen language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * If MSettings.LocalLanguage is null and the system language is "en", then "en" is stored back
     * so later screens reuse it. Locale.setDefault also changes the value that explain and
     * introducevoice read through Locale.getDefault().getLanguage().
     */
    private Context updateBaseContextLocale(Context context) {
        String language = MSettings.LocalLanguage;

        if(language==null) {
            language = Locale.getDefault().getLanguage(); // The language of the entire system (the language of android)
            MSettings.LocalLanguage=language;
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return updateResourcesLocale(context, locale);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Undoes the 0.3 alpha set in ShowLaw, whatever the request or result code.
        LinearLayout container = (LinearLayout) findViewById(R.id.infringement_container);
        container.setAlpha(1F);



    }


    /**
     * Sets the locale on the context's configuration and returns a new context created from that
     * configuration. The caller must use the returned context.
     */
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);

        return context.createConfigurationContext(configuration);
    }

    /**
     * Writes the locale straight into the existing Resources through the deprecated
     * updateConfiguration and returns the same context object.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }

    /**
     * Builds a fixed, ordered list of cards. Each card wraps a FineToString of an MFineStr built
     * from a fine type and an amount, and several types appear with more than one amount. Each
     * call replaces the Result field and returns it.
     */
    ArrayList<infringement_cardStr> BuidInfringementsArray() {
        Result = new ArrayList<infringement_cardStr>();

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_break,100))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_break,0))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_break3h,100))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_daydriving_9,100))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_daydriving_9,300000))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_daydriving_9,0))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_daydriving_10,100))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_daydriving_10,300000))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_daydriving_10,0))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weekdriving_one,100))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weekdriving_one,300000))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weekdriving_one,0))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weekdriving_two,100))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weekdriving_two,300000))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_dailyrest_normal,100))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_dailyrest_normal,0))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_dailyrest_reduced,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_dailyrest_divided,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_dailyrest_staff,10))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weeklyrest_reduced,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weeklyrest_reduced,0))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weeklyrest_normal,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weeklyrest_normal,0))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weeklyrest_start_over_144,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weeklyrest_start_over_144,0))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_bus_weeklyrest_start_over_288,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_bus_weeklyrest,10))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_break3h,100))));

        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weekly_worktime_48,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_weekly_worktime_60,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_work_time_6_9,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_worktime_over_9,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_night_working,10))));


        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.RegularWeeklyRestInsideVehicle,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.MissingHandwriting,10))));
        Result.add(new infringement_cardStr(new FineToString(new MFineStr(Mtype_of_Fine.Fine_missing_symbol_of_country,10))));


        return Result;
    }




    // ------------------------------------------------------- handle & messaging
    @SuppressLint("HandlerLeak")
    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {

            // msg.what carries the ordinal written by sendingmessagetothis, so the order of
            // CGlobalHandlerTypes.values must match the enum's ordinals. An index outside that
            // array is not caught here.
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = "+handlerTypes.name());

            switch (handlerTypes) {

                case ShowLaw:  {  // argument msg.obj = (infringement_cardStr)
                    try {
                        infringement_cardStr fineToString = (infringement_cardStr) msg.obj;
                        // A null msg.obj or an object of another type throws here and ends in the
                        // catch below, so the law screen is not opened.
                        myLog("ShowLaw item = " + fineToString.fine.Fine_type.name()+fineToString.SpecialCase19);

                        LinearLayout container = (LinearLayout) findViewById(R.id.infringement_container);
                        // The list is dimmed while the law screen is open, and onActivityResult
                        // restores it.
                        container.setAlpha(0.3F);

                        Intent list = new Intent(InfringementIntroduction.this, Show_Law_by_fine.class);
                        // The law screen receives the fine type's name under the popupitem key and
                        // the fine amount under "fine".
                        list.putExtra(CGlobalHandlerTypes.popupitem.name(), fineToString.fine.Fine_type.name());
                        list.putExtra("fine", fineToString.fine.fine);

                        // The text is computed on the main thread before the activity starts. A
                        // null result means the worker thread posts nothing.
                        final String text = new Show_laws_by_fines(InfringementIntroduction.this,fineToString.fine.Fine_type,fineToString.fine.fine).text;

                        startActivityForResult(list, ShowLaw_Activity);

                        // explain is ignored while a speaker exists, so the worker first destroys
                        // and clears the current speaker and only then posts the new text.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Text_To_Google_Voice voice = text_to_google_voice;
                                if(voice!=null) voice.onDestroy();
                                text_to_google_voice=null;
                                if(text!=null)
                                    sendingmessagetothis(CGlobalHandlerTypes.explain, text);
                            }
                        });
                        thread.start();



                    }catch (Exception e){
                        myLog("InfringementIntroduction ShowLaw handle exception = "+e.getLocalizedMessage());
                    }
                    break;
                }

                case SayCaseOfInfringement:  {  // argument msg.obj = (infringement_cardStr)
                    try {
                        infringement_cardStr fineToString = (infringement_cardStr) msg.obj;
                        // A break inside the try leaves the switch, so a missing card is silently
                        // ignored.
                        if(fineToString==null) break;

                        // Same text as ShowLaw produces, but no screen is opened; only the speech
                        // path runs.
                        final String text = new Show_laws_by_fines(InfringementIntroduction.this,fineToString.fine.Fine_type,fineToString.fine.fine).text;

                        if(text==null)break;

                        myLog("SayCaseOfInfringement = " + text);

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Text_To_Google_Voice voice = text_to_google_voice;
                                if(voice!=null) voice.onDestroy();
                                text_to_google_voice=null;
                                if(text!=null)
                                    sendingmessagetothis(CGlobalHandlerTypes.explain, text);

                            }
                        });
                        thread.start();




                    }catch (Exception e){
                        myLog("InfringementIntroduction SayCaseOfInfringement handle exception = "+e.getLocalizedMessage());
                    }
                    break;
                }

                case explain:  {  // argument msg.obj = text
                    try {
                        String text = (String) msg.obj;

                        myLog("text = "+text);

                        // A new explanation is dropped while another speaker is active. Callers
                        // clear the field first when they want to replace it.
                        if(text_to_google_voice!=null) break;



                        // The regex splits at a line feed followed by a carriage return, so
                        // "A\n\rB" gives ["A","B"]. Text without that pair is spoken as one chunk.
                        final String[] Text = text.split("\n\\r");

                        // The speaker is given this activity's handler along with the shared
                        // database and service handler from MiniGlobalDatas.
                        text_to_google_voice = new Text_To_Google_Voice(LGlobalData.context,handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);

                        // Captured so the worker can tell whether it has been replaced or
                        // destroyed since it started.
                        final Text_To_Google_Voice speaker = text_to_google_voice;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(Text==null)return;

                                // Finds the last non-blank chunk. For ["A","B"," "] it ends at 1.
                                // If every chunk is blank it ends at -1, so no chunk is treated as
                                // last.
                                int lastelement = Text.length-1;
                                for(;lastelement>=0;lastelement--)
                                    if(!Text[lastelement].trim().equals("")) break;

                                for(int i=0;i<Text.length;i++){
                                    if(Text[i].trim().equals(""))continue;

                                    // Only the last non-blank chunk passes true as the first flag,
                                    // and all others pass false; the second flag is true for every
                                    // chunk.
                                    if(i==lastelement) {
                                        // The identity check is repeated before every chunk, so
                                        // clearing or replacing the field stops this worker at the
                                        // next chunk.
                                        if(text_to_google_voice==speaker) speaker.text_to_speech(Text[i].trim(), Locale.getDefault().getLanguage(), Gender.female, 100,true,true);
                                    }else
                                    if(text_to_google_voice==speaker) speaker.text_to_speech(Text[i].trim(),Locale.getDefault().getLanguage(), Gender.female, 100,false,true);

                                }
                            }
                        });
                        thread.start();


                    }catch (Exception e){
                        myLog("InfringementIntroduction explain handle exception = "+e.getLocalizedMessage());
                    }
                    break;
                }

                // After the speaker is destroyed, the field is reset so the next explain or
                // introducevoice can create a new one.
                case onDestroy_text_to_google_voice:  {

                    if(text_to_google_voice!=null) text_to_google_voice.onDestroy();
                    text_to_google_voice=null;
                    break;
                }

                case introducevoice:  {
                    try {
                        // The introduction is skipped if any speaker is already active.
                        if(text_to_google_voice!=null) break;

                            // A new speaker is built the same way as in explain, and the worker
                            // below checks it by identity.
                            text_to_google_voice = new Text_To_Google_Voice(LGlobalData.context,handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);
                        final Text_To_Google_Voice speaker = text_to_google_voice;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {


                                // The three sentences are spoken in order on a worker thread. Each
                                // call is guarded, so destroying the speaker midway skips the
                                // rest.
                                if(text_to_google_voice==speaker) speaker.text_to_speech(getString(R.string.You_can_view_the_infringements_and_related_legislation_handled_in_the_app_grouped_by), Locale.getDefault().getLanguage(),Gender.female,100);

                                if(text_to_google_voice==speaker) speaker.text_to_speech(getString(R.string.The_groups_can_be_opened_and_collapsed), Locale.getDefault().getLanguage(), Gender.female, 100);

                                // Only this final sentence passes the extra true argument.
                                if(text_to_google_voice==speaker) speaker.text_to_speech(getString(R.string.By_clicking_on_an_infringement_within_a_group_you_can_listen_to_the_text_of_the_infringement_and_the_related_legislation), Locale.getDefault().getLanguage(),Gender.female,100,true);

                             }
                        });
                        thread.start();


                    }catch (Exception e){}


                    break;
                }





            }

            // Returning true marks every message as handled, including types with no case above.
            return true;
        }
    }

    private void createhandlertothis() {
        // messages sent to this activity are handled by MyCallback
        MyCallback myCallback = new MyCallback();
        // Handler(Callback) without a Looper binds to the calling thread's looper. Since onCreate
        // calls it, MyCallback runs on the main thread, which is why it can touch views and start
        // activities directly.
        handler = new Handler(myCallback);
        myLog("createhandlerformain");
    }

    private void sendingmessagetothis(CGlobalHandlerTypes  handlerTypes) {
        myLog("CGlobalHandlerTypes = "+handlerTypes.name());
        if (handler == null) return;

        // The message comes from the pool with what set to the enum ordinal that handleMessage
        // maps back.
        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();
        try {
            handler.sendMessage(msg);
        }catch (Exception e){}

    }

    private void sendingmessagetothis(CGlobalHandlerTypes  handlerTypes, String text) {
        myLog("CGlobalHandlerTypes = "+handlerTypes.name());
        if (handler == null) return;
        // A null text is never posted, so the explain case can split msg.obj without its own null
        // check.
        if (text == null) return;

        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();
        msg.obj = text;
        try {
            handler.sendMessage(msg);
        }catch (Exception e){}

    }



    // ------------------------------------------------------- logging


    private void myLoge(String s ) {
        // Writes to Log.e only when debug is set.
        if(debug )myLoge(group,s);
    }

    private void myLoge(String group,String s ) {
        if(debug ) {
            Log.e(group,s);
        }

    }


    private void myLog(String s ) {
        // When debug is set, the line goes to Log.e and also to LAccessories.myLog.
        if(debug )myLog(group,s);
    }

    private void myLog(String group,String s ) {
        if(debug ) {
            Log.e(group,s);
            LAccessories.myLog(group,s);
        }

    }


    /**
     * Writes to both outputs regardless of the debug flag.
     */
    private void myLogAlways(String s ) {
        Log.e(group,s);
        LAccessories.myLog(group,s);

    }




}
