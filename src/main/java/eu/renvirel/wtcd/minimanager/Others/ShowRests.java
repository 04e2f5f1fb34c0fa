package eu.renvirel.wtcd.minimanager.Others;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CInternet.Prg_closed_Str;
import eu.renvirel.stygy.commonlibrary.Miki.WaterMarkLinearLayout;
import eu.renvirel.wtcd.minimanager.Google_voice.Text_To_Google_Voice;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;
import eu.renvirel.wtcd.minimanager.Planner.CountryInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the driver's daily and weekly rest periods (CGlobalDatas.prg_closeds) as a list of
 * Rest_times_adapter cards. The caller asks the service for the data with Get_Prg_closed before it
 * starts this screen; the service answers through MiniGlobalDatas.handlertoenduser with
 * Show_prg_closed_data once CGlobalDatas.prg_closeds is filled, or with Show_Prg_closed_warning
 * when there is nothing to show. A tap on a field of a card speaks what that field means.
 */
public class ShowRests extends AppCompatActivity {

    Handler handler = null;
    Context context = null;
    Text_To_Google_Voice text_to_google_voice = null;

    Boolean debug = CGlobalDatas.Debug_version;
    String group = "ShowRests";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_show_rests);

        context = this;

        WaterMarkLinearLayout layout = (WaterMarkLinearLayout) findViewById(R.id.showrests_container);
        // As in the other list screens, demo mode is forced off unless debug text is enabled.
        if (!CGlobalDatas.showdebugtext) CGlobalDatas.DemoMode = false;
        layout.EnableShowDemo(CGlobalDatas.DemoMode);

        myLog("ShowRests onCreate");

        // The service posts its answer to Get_Prg_closed here.
        MiniGlobalDatas.handlertoenduser = createhandlerforthis();

        // Data of an earlier answer is shown at once; Show_prg_closed_data refreshes it.
        showrests(CGlobalDatas.prg_closeds);
    }

    @Override
    protected void onDestroy() {
        sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "onDestroy ShowRests");
        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;
        if ((handler != null) && (MiniGlobalDatas.handlertoenduser == handler)) {
            MiniGlobalDatas.handlertoenduser = null;
        }
        if (handler != null) handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }

    /**
     * A null list leaves the screen as it is.
     */
    private void showrests(ArrayList<Prg_closed_Str> prg_closeds) {
        if (prg_closeds == null) return;
        myLog("showrests size = " + prg_closeds.size());

        Rest_times_adapter rest_times_adapter = new Rest_times_adapter(this, prg_closeds, handler);

        ListView listView = (ListView) findViewById(R.id.showrests_ListView);
        if (listView != null) {
            listView.setAdapter(rest_times_adapter);
            rest_times_adapter.notifyDataSetChanged();
            listView.invalidate();
        }
    }

    /**
     * Reuses an existing handler. A new one is bound to the looper of the calling thread, which is
     * the main thread when called from onCreate.
     */
    private Handler createhandlerforthis() {
        myLog("createhandlerforthis");
        if (handler != null) return handler;
        Handler.Callback callback = new MyCallback();
        handler = new Handler(callback);
        return handler;
    }

    class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
            myLog("handlerTypes = " + handlerTypes.name());
            try {
                switch (handlerTypes) {
                    case Show_prg_closed_data:
                        showrests(CGlobalDatas.prg_closeds);
                        break;
                    case Show_Prg_closed_warning:
                        new AlertDialog.Builder(ShowRests.this).setTitle(getString(R.string.warnings))
                                .setMessage(R.string.please_read_your_card_so_we_can_provide_information)
                                .setIcon(R.drawable.minimanager_icon96)
                                .setCancelable(true)
                                .setPositiveButton(R.string.Yes_I_see, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).create().show();
                        break;
                    case onclick_rest_time_no_week:
                        say(getString(R.string.week_to_which_week_the_rest_period_is_assigned));
                        break;
                    case onclick_end_of_wokday:
                        say(getString(R.string.start_of_the_rest_period));
                        break;
                    case onclick_end_rest:
                        say(getString(R.string.end_of_rest_period));
                        break;
                    case onclick_rest_last:
                        say(getString(R.string.length_of_rest_period));
                        break;
                    case onclick_rest_time_rest_type:
                        say(getString(R.string.type_of_rest_regular_reduced_split_staff_daily_rest_period_regular_weekly_rest_period_reduced_weekly_rest_period));
                        break;
                    case onclick_rest_time_country: {
                        // arg1 is the country index the card shows the flag of.
                        String text = getString(R.string.country_in_which_country_the_rest_period_started);
                        CountryInfo countryInfo = new CountryInfo(context);
                        if ((msg.arg1 >= 0) && (msg.arg1 < countryInfo.COUNTRYINFO.length) && (countryInfo.COUNTRYINFO[msg.arg1] != null))
                            text = text.concat(" ").concat(countryInfo.COUNTRYINFO[msg.arg1].name);
                        say(text);
                    }
                    break;
                    case onclick_rest_time_used_law:
                        say(getString(R.string.law_used_under_which_law_should_driving_and_rest_periods_be_treated_aetr_agreement_brexit_treaty_ec_regulation_561_2006));
                        break;
                    case onclick_rest_time_international:
                        say(getString(R.string.is_driver_of_international_transport_of_goods_based_on_mobility_pack));
                        break;
                    case onclick_no_reducedweeklyrest_in_abroad:
                        say(getString(R.string.number_of_reduced_weekly_rest_periods_abroad_according_to_the_mobility_package));
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                // errors while handling a message are ignored
            }
            return true;
        }
    }

    /**
     * Any earlier voice is released first, so only one explanation plays at a time. Speech runs off
     * the main thread.
     */
    private void say(final String text) {
        if (text_to_google_voice != null) text_to_google_voice.onDestroy();
        text_to_google_voice = null;

        text_to_google_voice = new Text_To_Google_Voice(context,
                handler,
                MiniGlobalDatas.database,
                MiniGlobalDatas.handlerMiniManagerService);

        final Text_To_Google_Voice voice = text_to_google_voice;
        new Thread(new Runnable() {
            public void run() {
                if (voice != null)
                    voice.text_to_speech(text, Locale.getDefault().getLanguage(), Gender.female, 100);
            }
        }).start();
    }

    /**
     * The statistic is dropped when no service handler exists.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes handlerTypes, String logstr) {
        if (MiniGlobalDatas.handlerMiniManagerService == null) return;
        Message msg = MiniGlobalDatas.handlerMiniManagerService.obtainMessage();
        msg.what = handlerTypes.ordinal();
        msg.obj = logstr;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }

    private void myLoge(String group, String text) {
        if (!debug) return;
        Log.e(group, text);
    }

    private void myLog(String text) {
        if (!debug) return;
        if (text == null) text = "null";
        myLoge(group, text);
        CAccessories.myLog(group, text);
    }
}
