/*
 * Shows a web-shop screen where the user ticks service cards (driver card reading, tachograph
 * download), can tap each card's icon to open a video, and on Next is sent to ChooseDevice with a
 * device type worked out from the ticks. A Handler built with MyCallback on the main thread
 * receives this activity's own commands (order, introducevoice, onDestroy_text_to_google_voice),
 * while Statistic and payment-method messages go to MiniGlobalDatas.handlerMiniManagerService.
 * onCreate must build the handler before it posts introducevoice. That command plays spoken
 * prompts on a background thread, which rereads the volatile voice field before each prompt, so
 * clearing it in OnClickNext or onDestroy cuts the sequence short. Checkbox listeners in
 * CardListAdapter write each tick into the shared CardStr list and into the flags that the order
 * case reads, and the activity's resources and default Locale follow MSettings.LocalLanguage when
 * it is set.
 */
package eu.renvirel.wtcd.minimanager.Settings.WebShop;

import CalleTec.LGlobalData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.aetrcontrolibrary.LAccessories.LAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.DeviceTypeVariations;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CInternet.WebShop.PaymentGroups;
import eu.renvirel.stygy.commonlibrary.Ctools.YoutubeSwitcherTools;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Settings.CardStr;
import eu.renvirel.wtcd.minimanager.Settings.ListviewCardsTypes;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Each instance owns its card list, adapter, handler and voice object; only finishthisactivity,
 * debug and group are static and shared by every instance.
 */
public class OrderDevices extends FragmentActivity {

        /**
         * Public and static, so it can be set without a reference to an instance; onResume checks
         * it on every resume, including the first one after onCreate, and finishes this screen
         * when it is true. Nothing in this class sets it to true.
         */
        static public Boolean finishthisactivity = false;
        /**
         * Gates every logging helper at the end of the class; when it is false none of them writes
         * anything.
         */
        static Boolean debug = true;
        /**
         * Default tag used by the single-argument myLog and myLoge.
         */
        static String group = "OrderDevices";




        /**
         * Backing data for the ListView. createlist replaces it, and both the adapter and
         * setPaymentGroup work on this same object, so a choosen value written by a checkbox is
         * seen by both.
         */
        ArrayList<CardStr> list = new ArrayList<>();
        ListView listView = null;
        CardListAdapter adapter= null;



        /**
         * Each flag holds the last ticked state of a card of the matching type, set by the
         * checkbox listener; the order case reads frontdevice and farcardreader to pick the device
         * type.
         */
        Boolean cardreader = false;
        Boolean frontdevice = false;
        Boolean farcardreader = false;

        /**
         * Created once in onCreate on the main thread, so MyCallback runs on the main looper; it
         * is nulled in onDestroy, and sendingmessagetothishandler dereferences it, so it must not
         * be called after that.
         */
        Handler handler = null;
        /**
         * Volatile because the speech thread started for introducevoice reads it while the main
         * thread may null it in OnClickNext, in onDestroy or in the onDestroy_text_to_google_voice
         * case.
         */
        volatile Text_To_Google_Voice text_to_google_voice = null;


        @Override
        protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
                // Uses the overload that returns silently when the service handler is null, so
                // this statistic can be sent before anything else is set up.
                sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"OrderDevices");
                setContentView(R.layout.activity_order_devices);
                // Must come before the next line, because sendingmessagetothishandler sends
                // through handler.
                createHandler_for_activity();
                sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"start OrderDevices");
                // Posted rather than run directly, so the spoken introduction starts only after
                // onCreate returns and the main looper reaches the message.
                sendingmessagetothishandler(CGlobalHandlerTypes.introducevoice);
                // Asks the service for the current payment methods; MyCallback has no case for
                // this type.
                sendingmessagetoservive(CGlobalHandlerTypes.getActualPaymentMethods);



                // Needs setContentView to have run first, because ManageList looks up the ListView
                // in that layout.
                createlist();
        }

        @Override
        protected void onResume() {
                super.onResume();
                if (finishthisactivity) {
                        finish();
                }
        }

        /**
         * Stops any running speech first, so the prompt thread finds null and skips its remaining
         * prompts. It then posts order, so the choice of the next screen runs from the handler's
         * queue.
         */
        public void OnClickNext(View v) {
                if(text_to_google_voice!=null){

                        text_to_google_voice.onDestroy();
                }
                text_to_google_voice = null;

                sendingmessagetothishandler(CGlobalHandlerTypes.order);
        }

        @Override
        protected void onDestroy() {
                // Logged first, while the service handler can still be reached from this activity.
                sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"onDestroy OrderDevices");
                // Stops speech so the background prompt thread finds null and ends without
                // speaking further.
                if(text_to_google_voice!=null){

                        text_to_google_voice.onDestroy();
                }
                text_to_google_voice = null;
                // Drops any queued order or introducevoice message so none runs against a
                // destroyed activity; with handler nulled, a later createHandler_for_activity call
                // would build a new one.
                if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                handler = null;
                super.onDestroy();
        }

        // Choose language based on MSettings.LocalLanguage
        @Override
        protected void attachBaseContext(Context newBase) {
                // Runs before onCreate, so the wrapped context decides which localized strings
                // getString and the layouts use for this whole activity.
                super.attachBaseContext(updateBaseContextLocale(newBase));
        }

        /**
         * Falls back to the current default language when MSettings.LocalLanguage is null.
         * Example: LocalLanguage "de" gives new Locale("de"), which also becomes the default
         * Locale, so the later voice prompts that call Locale.getDefault().getLanguage() request
         * the same language.
         */
        private Context updateBaseContextLocale(Context context) {
                String language = Locale.getDefault().getLanguage();
                if(MSettings.LocalLanguage != null) {
                        language = MSettings.LocalLanguage;
                        myLog("reCreatedemo","updateBaseContextLocale LocalLanguage = "+ MSettings.LocalLanguage);
                }
                Locale locale = new Locale(language);
                // Process-wide side effect: every later Locale.getDefault() call in the app sees
                // this language, not only this activity.
                Locale.setDefault(locale);

                return updateResourcesLocale(context, locale);
        }

        /**
         * Returns a new Context built from the updated configuration, which attachBaseContext then
         * uses as the base.
         */
        private Context updateResourcesLocale(Context context, Locale locale) {
                myLog("reCreatedemo","updateResourcesLocale");
                Configuration configuration = context.getResources().getConfiguration();
                configuration.setLocale(locale);
                return context.createConfigurationContext(configuration);
        }

        /**
         * Alternative to updateResourcesLocale that writes the deprecated locale field and updates
         * the existing Resources in place, returning the same context object it was given.
         */
        private Context updateResourcesLocaleLegacy(Context context, Locale locale) {

                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                configuration.locale = locale;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                myLog("reCreatedemo","updateResourcesLocaleLegacy");
                return context;
        }


        /**
         * A second call keeps the existing handler. The Handler(Callback) constructor binds to the
         * calling thread's Looper, which is the main thread when called from onCreate.
         */
        private void createHandler_for_activity(){
                if(handler!=null){
                        return;
                }

                MyCallback mCallback = new MyCallback();
                handler = new Handler(mCallback);


        }





        /**
         * Both what (set through Message.obtain) and arg1 carry the enum ordinal; MyCallback
         * decodes only what.
         */
        private void sendingmessagetothishandler(CGlobalHandlerTypes handlerTypes){
                Message message = Message.obtain(null,handlerTypes.ordinal());
                message.arg1 = handlerTypes.ordinal();
                handler.sendMessage(message);
                myLog("message has been sent");
        }

        /**
         * Same encoding as sendingmessagetothishandler, but the message goes to the service's
         * handler held in MiniGlobalDatas.
         */
        private void sendingmessagetoservive(CGlobalHandlerTypes handlerTypes){
                Message message = Message.obtain(null,handlerTypes.ordinal());
                message.arg1 = handlerTypes.ordinal();
                MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
                myLog("message has been sent");
        }

        /**
         * Carries a text payload in obj for the service and leaves arg1 unset. When the service
         * handler is not available yet, the message is dropped without any log line.
         */
        private void sendingmessagetoservive(CGlobalHandlerTypes handlerTypes,String String){
                if(MiniGlobalDatas.handlerMiniManagerService==null)
                        return;
                Message message = Message.obtain(null,handlerTypes.ordinal());
                message.what = handlerTypes.ordinal();
                message.obj = String;

                MiniGlobalDatas.handlerMiniManagerService.sendMessage(message);
                myLog("message has been sent");
        }


        /**
         * Each card's content is its instruction line, a CRLF line break, and then the hint about
         * tapping the icon for a video.
         */
        private void createlist() {
                list = new ArrayList<CardStr>();

                // Built with the constructor that takes no image resource; getView shows the
                // fallback icon whenever a card's image_id is not positive.
                list.add(new CardStr(ListviewCardsTypes.cardreading,getString(R.string.Read_driver_card),
                        "".concat(getString(R.string.Tick_if_you_want_to_download_driver_card)).concat("\r\n").concat(getString(R.string.Click_the_icon_if_you_want_to_watch_the_video))));


                list.add(new CardStr(ListviewCardsTypes.downloadtachograph,R.drawable.tachograph_downloader_128,getString(R.string.Download_tachograph),
                        "".concat(getString(R.string.Tick_if_you_want_to_download_tachograph)).concat("\r\n").concat(getString(R.string.Click_the_icon_if_you_want_to_watch_the_video))));

                // Binds a new adapter to the freshly built list.
                ManageList();
        }



        private void ManageList(){
                // The adapter keeps a reference to list itself rather than a copy, so changes to
                // its items appear when rows are redrawn.
                adapter= new CardListAdapter(OrderDevices.this,list);
                listView=(ListView)findViewById(R.id.decicecardlist);
                listView.setAdapter(adapter);
        }

        /**
         * Rows use the driver_card layout; context is kept as an Activity so that getView can call
         * getLayoutInflater on it.
         */
        private class CardListAdapter extends ArrayAdapter<CardStr> {

                private final Activity context;
                private final ArrayList<CardStr> itemname;

                public CardListAdapter(Activity context,
                                       ArrayList<CardStr> itemname) {
                        super(context, R.layout.driver_card, itemname);
                        this.context = context;
                        this.itemname = itemname;
                }

                /**
                 * Two passes over list: first it sets choosen on items whose paymentGroup equals
                 * the requested group, then it prices every chosen item. It reads the outer list
                 * field, which is the same object as itemname once ManageList has run.
                 */
                private double setPaymentGroup(PaymentGroups newpaymentGroups, Boolean choosen){
                        myLog("setPaymentGroup = "+newpaymentGroups.name());
                        // Null or empty list: no item changes and the base price 3.0 is returned.
                        if(list==null){
                                myLog("list == null");
                                return 3.0;
                        }
                        if(list.size()==0){
                                myLog("list.size() == 0");
                                return 3.0;
                        }
                        for(int index = 0;index<list.size();index++){
                                // Only items whose paymentGroup equals the requested group change,
                                // and basic items are always marked chosen whatever the choosen
                                // argument says.
                                if(list.get(index).paymentGroup.equals(PaymentGroups.basic)&&newpaymentGroups.equals(PaymentGroups.basic)){
                                        list.get(index).choosen = true;

                                        myLog("set basic index = "+index);
                                }else if(list.get(index).paymentGroup.equals(PaymentGroups.full)&&newpaymentGroups.equals(PaymentGroups.full)){
                                        list.get(index).choosen = choosen;

                                        myLog("set full index = "+index);
                                }else if(list.get(index).paymentGroup.equals(PaymentGroups.tachographDownload)&&newpaymentGroups.equals(PaymentGroups.tachographDownload)){
                                        list.get(index).choosen = choosen;

                                        myLog("set tachographDownload index = "+index);
                                }else if(list.get(index).paymentGroup.equals(PaymentGroups.minimalwage)&&newpaymentGroups.equals(PaymentGroups.minimalwage)){
                                        list.get(index).choosen = choosen;

                                        myLog("set minimalwage index = "+index);
                                }

                        }
                        // The price is a base plus extras. The base starts at 3.0 and any chosen
                        // full item raises it to 5.0; each chosen tachographDownload adds 1.5 and
                        // each chosen minimalwage adds 1.0. Example: one full, one
                        // tachographDownload and one minimalwage chosen gives 5.0 + 2.5 = 7.5, and
                        // only basic chosen gives 3.0.
                        double summ = 3.0;
                        double add = 0;

                        for(int index = 0;index<list.size();index++){

                                if(list.get(index).paymentGroup.equals(PaymentGroups.basic)&&list.get(index).choosen){
                                        if(summ == 0){
                                                summ = 3.0;
                                        }
                                        myLog("summ = "+summ+" index = "+index + " list.get(index)).paymentGroup = "+list.get(index).paymentGroup.name());
                                }else if(list.get(index).paymentGroup.equals(PaymentGroups.full)&&list.get(index).choosen){
                                        if(summ<5.0){
                                                summ = 5.0;
                                        }

                                        myLog("summ = "+summ+" index = "+index + " list.get(index)).paymentGroup = "+list.get(index).paymentGroup.name());
                                }else if(list.get(index).paymentGroup.equals(PaymentGroups.tachographDownload)&&list.get(index).choosen){
                                        add += 1.5;

                                        myLog("added = "+add+" index = "+index + " list.get(index)).paymentGroup = "+list.get(index).paymentGroup.name());
                                }else if(list.get(index).paymentGroup.equals(PaymentGroups.minimalwage)&&list.get(index).choosen){
                                        add += 1.0;

                                        myLog("added = "+add+" index = "+index + " list.get(index)).paymentGroup = "+list.get(index).paymentGroup.name());
                                }




                        }
                        myLog("summ + added = "+(summ + add));
                        return (summ + add);

                }

                /**
                 * Inflates a new row on every call and ignores the recycled view argument, so each
                 * row gets fresh listeners bound to its own position.
                 */
                @Override
                public View getView(final int position, View view, ViewGroup parent) {

                        LayoutInflater inflater=context.getLayoutInflater();

                        view=inflater.inflate(R.layout.driver_card, null, true);


                        myLog("content = "+itemname.get(position).content);
                        TextView content = (TextView)view.findViewById(R.id.cardcontent);
                        content.setText(itemname.get(position).content);
                        myLog("content = "+itemname.get(position).tiltle);
                        TextView title = (TextView)view.findViewById(R.id.cardtitle);
                        title.setText(itemname.get(position).tiltle);
                        CheckBox cardcheckbox = (CheckBox)view.findViewById(R.id.cardcheckbox);
                        // Kept as finals for the listeners below, which are called long after
                        // getView returns.
                        final int id = itemname.get(position).image_id;
                        final ListviewCardsTypes cardsTypes = itemname.get(position).cardsTypes;

                        myLog("id = "+id+" cardsTypes = "+cardsTypes);

                        // Set before the listener is attached, so restoring the saved state does
                        // not run the listener and change the activity flags.
                        cardcheckbox.setChecked(itemname.get(position).choosen);
                        // The item's choosen value and the activity flags change here. The flag for
                        // each card type is simply the last state ticked or unticked.
                        cardcheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        myLog("cardcheckbox = "+isChecked+ " position = "+position);
                                        itemname.get(position).choosen = isChecked;
                                        // The switch has no default, so any other card type only
                                        // updates the item's choosen value.
                                        switch (cardsTypes) {
                                                        case cardreading:
                                                                cardreader=isChecked;
                                                                myLog("cardreader = "+cardreader);
                                                                break;
                                                        case downloadtachograph:
                                                                frontdevice=isChecked;
                                                                myLog("frontdevice = "+ frontdevice);
                                                                break;
                                                        case cardreadinganytime:
                                                                farcardreader=isChecked;
                                                                myLog("farcardreader = "+ farcardreader);
                                                                break;

                                                }
                                        }
                        });


                        int image_id;
                        // Cards without a positive image resource fall back to the app icon.
                        if(id>0){
                                image_id = id;
                        }else {
                                image_id = R.drawable.minimanager_icon_96;
                        }




                        // The icon also works as a video button; the card type captured above
                        // picks which video opens.
                        ImageView image_iv = (ImageView) view.findViewById(R.id.card_image);
                        if (image_iv != null) {
                                image_iv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                myLog("onClick something + cardsTypes = "+String.valueOf(cardsTypes));
                                                switch (cardsTypes) {
                                                        // Logs a Statistic message to the service, then
                                                        // opens a fixed video link through any app that
                                                        // handles ACTION_VIEW. If none can, startActivity
                                                        // throws, and the exception is swallowed, leaving
                                                        // the user on this screen.
                                                        case cardreading:
                                                                try {
                                                                        myLog("readdrivercard");
                                                                        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"Demo youtube");
                                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/cfYt-wS6hBw"));
                                                                        startActivity(intent);
                                                                } catch (Exception e) {

                                                                }
                                                                break;
                                                        case downloadtachograph:
                                                                try {
                                                                        // Asks YoutubeSwitcherTools for a link keyed by the
                                                                        // TachographDownloading topic and the chosen
                                                                        // language; a null answer falls back to a fixed
                                                                        // link.
                                                                        String youtube = YoutubeSwitcherTools.GetSwitcher(MSettings.YoutubeSwitcher, "TachographDownloading", MSettings.LocalLanguage);
                                                                        myLog("youtube link = " + youtube);
                                                                        if (youtube == null) {
                                                                                youtube = "https://youtu.be/icc9PbQEb00";
                                                                        }
                                                                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(youtube));
                                                                        startActivity(intent1);
                                                                } catch (Exception e) {

                                                                }
                                                                break;
                                                        // Behaves the same as the cardreading case: the same
                                                        // statistic message and the same video.
                                                        case cardreadinganytime:
                                                                try {
                                                                        myLog("readdrivercard");
                                                                        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"Demo youtube");
                                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/cfYt-wS6hBw"));
                                                                        startActivity(intent);
                                                                } catch (Exception e) {

                                                                }
                                                                break;
                                                }
                                        }
                                });
                        }

                        // CENTER_INSIDE keeps the aspect ratio and only scales down images that
                        // are larger than the view.
                        image_iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Resolved through the activity context, so the drawable follows the
                        // activity's configuration.
                        Drawable drawable = ContextCompat.getDrawable(context, image_id);
                        image_iv.setImageDrawable(drawable);








                        return view;

                }
        }



        /**
         * Runs on the main thread, where handler was created. It returns true for every message,
         * so the Handler's own handleMessage is never consulted.
         */
        class MyCallback implements Handler.Callback{

                @Override
                public boolean handleMessage(Message msg) {

                        // what holds the ordinal, so indexing values with it maps the message back
                        // to its enum constant.
                        CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                        myLog("handlerTypes = "+handlerTypes.name());
                        switch (handlerTypes){

                                case order:
                                        sendingmessagetoservive(CGlobalHandlerTypes.Statistic,"OrderDevices start ChooseDevice");
                                        ArrayList products = CGlobalDatas.Products;

                                        // Reset before ChooseDevice is started.
                                        ChooseDevice.finishthisactivity = false;

                                        // The device type comes from two flags. frontdevice false
                                        // gives microusb whatever farcardreader is; frontdevice
                                        // and farcardreader both true gives frondeviceandmicrousb;
                                        // frontdevice alone gives frontdevice. A failed launch is
                                        // caught and ignored.
                                        if(!frontdevice) {



                                                try{
                                                        // The Intent is built from LGlobalData.context
                                                        // rather than this activity; the two-argument Intent
                                                        // constructor uses that context only to name the
                                                        // package of ChooseDevice.
                                                        Intent android_main_activity = new Intent(LGlobalData.context, ChooseDevice.class);
                                                        android_main_activity.putExtra("devicetype",DeviceTypeVariations.microusb);
                                                        startActivity(android_main_activity);
                                                }catch (Exception e){


                                                }
                                        }else if(frontdevice&&farcardreader){
                                                try{
                                                        Intent android_main_activity = new Intent(LGlobalData.context, ChooseDevice.class);
                                                        android_main_activity.putExtra("devicetype",DeviceTypeVariations.frondeviceandmicrousb);
                                                        startActivity(android_main_activity);
                                                }catch (Exception e){


                                                }
                                        }else if(frontdevice){
                                                try{
                                                        Intent android_main_activity = new Intent(LGlobalData.context, ChooseDevice.class);
                                                        android_main_activity.putExtra("devicetype",DeviceTypeVariations.frontdevice);
                                                        startActivity(android_main_activity);
                                                }catch (Exception e){


                                                }
                                        }
                                        break;
                                case introducevoice:
                                        try{
                                                // Stops a second introduction from starting while a
                                                // voice object still exists.
                                                if (text_to_google_voice != null)
                                                        break;

                                                // The voice receives the application context, this
                                                // activity's handler, the shared database and the
                                                // service handler.
                                                text_to_google_voice = new Text_To_Google_Voice(LGlobalData.context, handler, MiniGlobalDatas.database, MiniGlobalDatas.handlerMiniManagerService);


                                                // Speech runs off the main thread. Before each of
                                                // the four prompts the volatile field is copied into
                                                // a local: null means speech was stopped, so that
                                                // prompt is skipped, and the local keeps the call
                                                // from using a field nulled in between.
                                                new Thread(new Runnable() {
                                                        @Override

                                                        public void run() {
                                                                Text_To_Google_Voice voice = text_to_google_voice;
                                                                if (voice != null) {
                                                                        // Each prompt asks for the process default language,
                                                                        // which updateBaseContextLocale set when the
                                                                        // activity was attached.
                                                                        voice.text_to_speech(getString(R.string.Welcome_to_RenviRel_web_shop_), Locale.getDefault().getLanguage(), Gender.female, 100);
                                                                }
                                                                voice = text_to_google_voice;
                                                                if (voice != null) {
                                                                        voice.text_to_speech(getString(R.string.We_help_you_choose_the_right_device_for_you_), Locale.getDefault().getLanguage(), Gender.female, 100);
                                                                }
                                                                voice = text_to_google_voice;
                                                                if (voice != null) {
                                                                        voice.text_to_speech(getString(R.string.Please_select_the_service_you_need_), Locale.getDefault().getLanguage(), Gender.female, 100);
                                                                }
                                                                voice = text_to_google_voice;
                                                                if (voice != null) {
                                                                        // The last prompt calls a text_to_speech overload
                                                                        // that takes an extra boolean, passed as true.
                                                                        voice.text_to_speech(getString(R.string.You_must_decide_whether_you_want_to_read_the_tachograph_or_just_download_your_driver_card_), Locale.getDefault().getLanguage(), Gender.female, 100, true);
                                                                }




                                                        }
                                                }).start();




                                        }catch (Exception e){

                                        }


                                        break;
                                // Lets speech be stopped through a message on this handler; as the
                                // last case it needs no break.
                                case onDestroy_text_to_google_voice:
                                        if(text_to_google_voice!=null)
                                                text_to_google_voice.onDestroy();
                                        text_to_google_voice = null;
                        }


                        return true;
                }
        }










        /**
         * Error-level output through android.util.Log, written only when debug is true.
         */
        private static void myLoge(String tag, String msg) {
                if (debug) {
                        Log.e(tag, msg);
                }
        }

        /**
         * Uses group as the tag.
         */
        private static void myLoge(String msg) {


                if (debug) {
                        myLoge(group, msg);
                }
        }

        /**
         * Each message goes to LAccessories.myLog and also to myLoge, so with debug true one call
         * writes to both.
         */
        private static void myLog(String tag, String msg) {



                if (debug) {
                        LAccessories.myLog(tag, msg);
                        myLoge(tag,msg);
                }
        }

        /**
         * Uses group as the tag for the two-argument myLog.
         */
        private static void myLog(String msg) {


                if (debug) {
                        myLog(group, msg);
                }
        }

}
