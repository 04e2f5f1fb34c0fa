/*
 * Collects voice prompt entries, each a VoiceStr of a localized text and a language code, and
 * posts them as one get_voices message to the mini manager service handler. The two-argument
 * constructor builds a fixed list from string resources and sends it at once. The other path adds
 * entries with download_voice(VoiceStr) and then sends them all with download_voice(). When
 * MiniGlobalDatas.handlerMiniManagerService is null, nothing is sent.
 */
package eu.renvirel.wtcd.minimanager.Google_voice;

import android.content.Context;
import android.os.Message;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.wtcd.minimanager.MiniGlobals.MiniGlobalDatas;

import java.util.ArrayList;

public class DownLoad_Basic_Voices {


    public DownLoad_Basic_Voices(Context context)
    {
        // Leaves Voices null; entries are added later with download_voice(VoiceStr).
        if (context == null) return;
    }

    public DownLoad_Basic_Voices(Context context,String language)
    {
        if (context == null) return;
        if (language == null) return;
        // A blank or whitespace-only language stops here, before any resource lookup or message.
        if (language.trim().equals(""))return;

        ArrayList<VoiceStr> voices = new ArrayList<>();

        voices.add(new VoiceStr(context.getString(R.string.Welcome_to_Mini_Manager_),language));
        voices.add(new VoiceStr(context.getString(R.string.You_must_register_with_your_Email_address_because_the_application_will_send_you_the_reports_),language));
        voices.add(new VoiceStr(context.getString(R.string.After_connecting_the_card_reader_insert_your_driver_card_into_the_card_reader),language));
        voices.add(new VoiceStr(context.getString(R.string.A_test_card_will_show_the_process_how_the_app_reads_and_evaluates_the_driver_card),language));
        voices.add(new VoiceStr(context.getString(R.string.Sending_the_registration_to_the_web_server__waiting_for_the_registration_to_be_accepted_),language));
        voices.add(new VoiceStr(context.getString(R.string.the_app_reads_both_g1_and_g2_cards),language));
        voices.add(new VoiceStr(context.getString(R.string.the_application_uploads_the_driver_card_data_to_the_server),language));
        voices.add(new VoiceStr(context.getString(R.string.prepared_reports),language));
        voices.add(new VoiceStr(context.getString(R.string.graphical_driver_s_activities),language));
        voices.add(new VoiceStr(context.getString(R.string.possible_weekly_rest_periods_compensations),language));
        voices.add(new VoiceStr(context.getString(R.string.Your_evaluation_is_ready),language));
        voices.add(new VoiceStr(context.getString(R.string.The_following_reports_are_available_from_the_app),language));
        voices.add(new VoiceStr(context.getString(R.string.You_must_register_with_your_Email_address_because_the_application_will_send_you_the_reports_),language));
        voices.add(new VoiceStr(context.getString(R.string.This_function_shows_the_last_28_days_of_driver_activity_in_your_graph),language));

        // The list object itself becomes msg.obj, so the receiver works on this same list.
        sendingmessagetoservive(CGlobalHandlerTypes.get_voices,voices);
    }

    /**
     * Created on the first download_voice(VoiceStr) call and kept across calls; nothing here
     * clears it.
     */
    ArrayList<VoiceStr> Voices = null;

    public void download_voice(VoiceStr newVoiceStr)
    {
        if (Voices == null)Voices= new ArrayList<>();

        Voices.add(newVoiceStr);
    }
    public void download_voice()
    {
        // If no entry was ever added, msg.obj is null. The list is not reset, so later additions
        // go into the object that was already posted.
        sendingmessagetoservive(CGlobalHandlerTypes.get_voices,Voices);
    }



    private void sendingmessagetoservive(CGlobalHandlerTypes handlerTypes, ArrayList<VoiceStr> Voices)
    {
        if (MiniGlobalDatas.handlerMiniManagerService == null)  return;
        // The receiver switches on the enum ordinal in what; obtain already sets it, and the next
        // line sets it again to the same value.
        Message msg = Message.obtain(null, handlerTypes.ordinal());
        msg.what = handlerTypes.ordinal();
        msg.obj = Voices;
        MiniGlobalDatas.handlerMiniManagerService.sendMessage(msg);
    }
}
