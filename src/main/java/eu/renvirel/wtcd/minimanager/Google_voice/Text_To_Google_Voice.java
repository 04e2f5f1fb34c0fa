/*
 * Queues sentences for speech and plays them one at a time from audio that arrives as base64
 * strings, either from a local database cache or from a service asked to fetch it. text_to_speech
 * appends a VoiceStr to the shared Queue on a worker thread and, when no cached audio exists,
 * sends get_voice to the service, whose voice_data reply fills the item in through this instance's
 * main-looper handler. A playback thread started by the constructor walks Queue with pointer, sets
 * lock and posts play_voice for the next item that has audio. The handler writes that audio to a
 * temporary .3gp file and plays it; on completion or after a timeout it advances pointer and
 * clears lock. The semaphores wake the waiting threads at these points, onDestroy stops the loop
 * and drops the handler, and readiness, picture changes, toasts and the end of a last item are
 * reported to the handler passed in.
 */
package eu.renvirel.wtcd.minimanager.Google_voice;

import LDatabase.LManageDDDDataBases;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import eu.renvirel.aetrcontrolminimanagerlibrary.R;
import eu.renvirel.stygy.commonlibrary.CAccessories;
import eu.renvirel.stygy.commonlibrary.CGlobalHandlerTypes;
import eu.renvirel.stygy.commonlibrary.CGlobals.CGlobalDatas;
import eu.renvirel.stygy.commonlibrary.CGlobals.Gender;
import eu.renvirel.stygy.commonlibrary.CGlobals.VoiceStr;
import eu.renvirel.stygy.commonlibrary.Database.ManagePlannerDataBase;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MDatabase.MManageDDDDataBase;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class Text_To_Google_Voice
{
    /**
     * Player of the sentence being spoken, replaced on each play_voice and stopped by onDestroy;
     * the warning and bell sounds use players of their own that release themselves on completion.
     */
    MediaPlayer mediaPlayer = null;

    /**
     * True from the moment an item is handed to playback until its completion, its timeout
     * fallback, a failed check in play_voice or onDestroy; while set, the playback loop waits
     * instead of posting the next item.
     */
    Boolean lock = false;
    final Context context;
    final Handler handler;
    final Handler handlerService;
    final MManageDDDDataBase database;
    final LManageDDDDataBases DataBase;
    final ManagePlannerDataBase planner_database;
    /**
     * Null until the first accepted text_to_speech call creates it; items are only appended, and
     * each item's index field equals its position, which voice_data relies on.
     */
    ArrayList<VoiceStr> Queue = null;
    /**
     * Index of the item being played or waited for; it is advanced by the completion listeners and
     * the timeout fallback, and by the loop when it steps over played items.
     */
    int pointer = -1;
    int old_pointer = -1;
    /**
     * Counts started playbacks; onDestroy reports it to the service as a statistic.
     */
    int no_say_sentneces = 0;
    /**
     * Wakes the playback loop from its wait on lock; the constructor also uses it to wait for the
     * warning sound.
     */
    Semaphore Waitfree = new Semaphore(0);
    /**
     * Wakes the playback loop when an item gets audio, either from the cache or from a voice_data
     * reply, or when playback ends.
     */
    Semaphore Newitem = new Semaphore(0);
    /**
     * Lets text_to_speech return once its worker thread has appended the new item.
     */
    Semaphore Stored_data = new Semaphore(0);
    /**
     * Released by a completion listener so the timeout fallback thread of that playback gives up.
     */
    Semaphore Ready_play= new Semaphore(0);
    /**
     * Local switch; both this and CGlobalDatas.speaker_on must be true for the warning sound and
     * for speech to start.
     */
    Boolean speaker_on = true;
    /**
     * Cleared by the first play_voice, which is the point where ready_text_to_google_voice is sent
     * to the outer handler.
     */
    Boolean Wait_for_text_to_google_voice = true;
    String group = "Text_To_Google_Voice";
    /** This instance's own player handler; CGlobalDatas.Google_Voice_handler is the newest instance's one. */
    Handler voicehandler = null;
    /**
     * Read once at construction; when false, myLog and myLoge write nothing.
     */
    Boolean debug = CGlobalDatas.Debug_version;

    /**
     * Builds a player whose cache lookups go through LManageDDDDataBases. The call blocks while
     * CGlobalDatas.wait_for_is_voice_exist stays true and for up to two seconds of warning sound.
     */
    public Text_To_Google_Voice(Context $context,
                                Handler $handler,
                                LManageDDDDataBases DataBase,
                                Handler $handlerService)
    {


        myLog("start");


        context = $context;
        handler=$handler;
        database=null;
        this.DataBase= DataBase;
        planner_database=null;
        Queue = null;
        lock = false;
        handlerService=$handlerService;

        // The outer handler hears wait_for_text_to_google_voice first; ready_text_to_google_voice
        // follows either at once, when no voice language is set, or on the first play_voice.
        sendmessagetohandler(CGlobalHandlerTypes.wait_for_text_to_google_voice);
        // Polls the global flag every 200 ms; an interrupt is only printed and the polling goes
        // on.
        while (CGlobalDatas.wait_for_is_voice_exist) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Without a voice language the constructor stops before createhandler, so no handler and
        // no threads exist; sendmessagetothishandler then drops everything and text_to_speech
        // returns at once.
        if(CGlobalDatas.voice_language==null) {
            sendmessagetohandler(CGlobalHandlerTypes.ready_text_to_google_voice);
            return;
        }


        if(speaker_on && CGlobalDatas.speaker_on)
        {
            // The warning sound's completion listener releases its player and Waitfree, which ends
            // the two-second wait below early.
            MediaPlayer mp = MediaPlayer.create(context.getApplicationContext(), R.raw.warning);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    Waitfree.release();
                }
            });
            mp.start();
            try {
                Waitfree.tryAcquire(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The handler must exist before the playback loop starts, because the loop reaches
        // play_voice only through sendmessagetothishandler, which drops messages while
        // voicehandler is null.
        createhandler();


        // Removes the temporary .3gp files that play_voice writes into the same folder; indexOf
        // greater than 0 matches names such as "Hello42.3gp" but not a name that starts with
        // ".3gp".
        new Thread(new Runnable() {
            @Override
            public void run() {
                {


                            String folder = CAccessories.AETRControlfolder;


                            try {
                                myLog("delete .3gp");

                                File directory = new File(folder);



                                File[] files = directory.listFiles();
                                // listFiles gives null when the folder is missing or unreadable,
                                // in which case nothing is deleted.
                                if (files != null && files.length > 0) {
                                    for (int i = 0; i < files.length; i++) {
                                        if (files[i].getName().indexOf(".3gp") > 0) {
                                            files[i].delete();
                                            myLog("deleted" + files[i].getName());
                                        }

                                    }
                                }

                            } catch (Exception ioException) {
                                myLogAlways("delete .3gp iOException = " + ioException.getLocalizedMessage());
                            }

                        }
                    }
        }).start();


        // Playback loop: walks the queue and hands each ready item to the handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                {

                    // Exits once onDestroyed is set, though only after the current semaphore wait
                    // returns, which can take up to 30 or 10 seconds.
                    while (!onDestroyed) {

                        try {


                            // One item plays at a time; the 30-second timeout makes the loop
                            // recheck lock and onDestroyed even without a release.
                            while(lock)
                            {
                                myLog("Waitfree.tryAcquire" );
                                Waitfree.tryAcquire(30, TimeUnit.SECONDS);
                                myLog("Waitfree.tryAcquire ready" );
                                if (onDestroyed)
                                    return;
                            }

                            // Before the first text_to_speech call there is no queue, so the loop
                            // sleeps on Newitem for up to 10 seconds and tries again.
                            if(Queue==null)
                            {
                                myLog(" Newitem.tryAcquire" );
                                Newitem.tryAcquire(10, TimeUnit.SECONDS);
                                myLog(" Newitem.tryAcquire ready" );
                                continue;
                            }

                            if(pointer<Queue.size() && pointer>=0)
                            {
                               // An item already marked played is stepped over before the checks
                               // below.
                               if(Queue.get(pointer).played)
                               {
                                   pointer++;
                               }

                                myLog("manage_text_to_speech","pointer = "+pointer+" Queue.size = "+Queue.size());

                               if(pointer<Queue.size())
                               {
                                   myLog("manage_text_to_speech","pointer < Queue.size() lock = "+lock);

                                   if(Queue.get(pointer).voice_base64EncodedString==null)
                                       myLog("manage_text_to_speech","((VoiceStr) Queue.get(pointer)).voice_base64EncodedString==null text = "+Queue.get(pointer).text);

                                   // An item is posted only when its audio is known, it has not
                                   // been played and nothing else holds lock.
                                   if(Queue.get(pointer).voice_base64EncodedString!=null && !Queue.get(pointer).played && !lock)
                                   {
                                       // Setting lock here, before the message is handled on the
                                       // main thread, keeps the next pass of the loop from posting
                                       // the same item a second time.
                                       lock = true;
                                       if (onDestroyed)
                                           return;
                                       myLog("start play_voice pointer = "+pointer+" Queue.size = "+Queue.size());

                                       // A blank audio string is logged as skipped and not posted.
                                       if (!Queue.get(pointer).voice_base64EncodedString.trim().equals(""))
                                       {
                                           sendmessagetothishandler(CGlobalHandlerTypes.play_voice,Queue.get(pointer));
                                       }
                                       else
                                           myLog("manage_text_to_speech_","skip "+Queue.get(pointer).text);
                                   }
                               }
                            }
                            if(pointer>=0 && pointer<Queue.size())
                            {
                                // The current item is still waiting for the service's audio, so
                                // the loop sleeps until voice_data or another event releases
                                // Newitem, or 10 seconds pass.
                                if(Queue.get(pointer).voice_base64EncodedString==null)
                                {
                                    Newitem.tryAcquire(10, TimeUnit.SECONDS);
                                }
                            }
                            else {
                                // Outside the queue's range the pointer steps forward once per
                                // pass while the queue holds items; a negative pointer reaches 0
                                // this way.
                                if (Queue.size() > 0)
                                    pointer = pointer + 1;
                            }
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }
    /**
     * Same steps as the first constructor, with ManagePlannerDataBase as the source of cached
     * audio.
     */
    public Text_To_Google_Voice(Context $context,
                                Handler $handler,
                                ManagePlannerDataBase planner_database,
                                Handler $handlerService)
    {


        myLog("start");


        context = $context;
        handler=$handler;
        database=null;
        this.DataBase= null;
        this.planner_database= planner_database;
        Queue = null;
        lock = false;
        handlerService=$handlerService;

        sendmessagetohandler(CGlobalHandlerTypes.wait_for_text_to_google_voice);
        while (CGlobalDatas.wait_for_is_voice_exist) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(CGlobalDatas.voice_language==null) {
            sendmessagetohandler(CGlobalHandlerTypes.ready_text_to_google_voice);
            return;
        }


        // The warning sound plays only when both speaker switches are on; the wait for it is
        // capped at two seconds.
        if(speaker_on && CGlobalDatas.speaker_on)
        {
            MediaPlayer mp = MediaPlayer.create(context.getApplicationContext(), R.raw.warning);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    Waitfree.release();
                }
            });
            mp.start();
            try {
                Waitfree.tryAcquire(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        createhandler();


        // Same cleanup of leftover .3gp files as in the other constructors.
        new Thread(new Runnable() {
            @Override
            public void run() {
                {


                    String folder = CAccessories.AETRControlfolder;


                    try {
                        myLog("delete .3gp");

                        File directory = new File(folder);



                        File[] files = directory.listFiles();
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].getName().indexOf(".3gp") > 0) {
                                    files[i].delete();
                                    myLog("deleted" + files[i].getName());
                                }

                            }
                        }

                    } catch (Exception ioException) {
                        myLogAlways("delete .3gp iOException = " + ioException.getLocalizedMessage());
                    }

                }
            }
        }).start();


        // Playback loop: walks the queue and hands each ready item to the handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                {

                    while (!onDestroyed) {

                        try {


                            while(lock)
                            {
                                myLog("Waitfree.tryAcquire" );
                                Waitfree.tryAcquire(30, TimeUnit.SECONDS);
                                myLog("Waitfree.tryAcquire ready" );
                                if (onDestroyed)
                                    return;

                            }

                            if(Queue==null)
                            {
                                myLog(" Newitem.tryAcquire" );
                                Newitem.tryAcquire(10, TimeUnit.SECONDS);
                                myLog(" Newitem.tryAcquire ready" );
                                continue;
                            }

                            if(pointer<Queue.size() && pointer>=0)
                            {
                                if(Queue.get(pointer).played)
                                {
                                    pointer++;
                                }

                                myLog("manage_text_to_speech","pointer = "+pointer+" Queue.size = "+Queue.size());

                                if(pointer<Queue.size())
                                {
                                    myLog("manage_text_to_speech","pointer < Queue.size() lock = "+lock);

                                    if(Queue.get(pointer).voice_base64EncodedString==null)
                                        myLog("manage_text_to_speech","((VoiceStr) Queue.get(pointer)).voice_base64EncodedString==null text = "+Queue.get(pointer).text);

                                    if(Queue.get(pointer).voice_base64EncodedString!=null && !Queue.get(pointer).played && !lock)
                                    {
                                        lock = true;
                                        if (onDestroyed)
                                            return;
                                        myLog("start play_voice pointer = "+pointer+" Queue.size = "+Queue.size());

                                        if (!Queue.get(pointer).voice_base64EncodedString.trim().equals(""))
                                        {
                                            sendmessagetothishandler(CGlobalHandlerTypes.play_voice,Queue.get(pointer));
                                        }
                                        else
                                            myLog("manage_text_to_speech_","skip "+Queue.get(pointer).text);
                                    }
                                }
                            }
                            // While the current item's audio is still missing, the loop waits on
                            // Newitem for up to 10 seconds.
                            if(pointer>=0 && pointer<Queue.size())
                            {
                                if(Queue.get(pointer).voice_base64EncodedString==null)
                                {
                                    Newitem.tryAcquire(10, TimeUnit.SECONDS);
                                }
                            }
                            else {
                                if (Queue.size() > 0)
                                    pointer = pointer + 1;
                            }
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }
    /**
     * Same steps as the first constructor, with MManageDDDDataBase as the source of cached audio;
     * its playback loop also ends when it meets a null queue entry.
     */
    public Text_To_Google_Voice(Context $context,
                                Handler $handler,
                                MManageDDDDataBase database,
                                Handler $handlerService)
    {


        myLog("start");


        context = $context;
        handler=$handler;
        this.database= database;
        DataBase=null;
        planner_database=null;
        Queue = null;
        lock = false;
        handlerService=$handlerService;

        sendmessagetohandler(CGlobalHandlerTypes.wait_for_text_to_google_voice);
        while (CGlobalDatas.wait_for_is_voice_exist) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(CGlobalDatas.voice_language==null) {
            sendmessagetohandler(CGlobalHandlerTypes.ready_text_to_google_voice);
            return;
        }


        if(speaker_on && CGlobalDatas.speaker_on)
        {
            MediaPlayer mp = MediaPlayer.create(context.getApplicationContext(), R.raw.warning);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    Waitfree.release();
                }
            });
            mp.start();
            try {
                Waitfree.tryAcquire(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        createhandler();


        new Thread(new Runnable() {
            @Override
            public void run() {
                {


                            String folder = CAccessories.AETRControlfolder;


                            try {
                                myLog("delete .3gp");

                                File directory = new File(folder);



                                File[] files = directory.listFiles();
                                if (files != null && files.length > 0) {
                                    for (int i = 0; i < files.length; i++) {
                                        if (files[i].getName().indexOf(".3gp") > 0) {
                                            files[i].delete();
                                            myLog("deleted" + files[i].getName());
                                        }

                                    }
                                }

                            } catch (Exception ioException) {
                                myLogAlways("delete .3gp iOException = " + ioException.getLocalizedMessage());
                            }

                        }
                    }
        }).start();


        // Playback loop: walks the queue and hands each ready item to the handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                {

                    while (!onDestroyed) {

                        try {


                            while(lock)
                            {
                                myLog("Waitfree.tryAcquire" );
                                Waitfree.tryAcquire(30, TimeUnit.SECONDS);
                                myLog("Waitfree.tryAcquire ready" );
                                if (onDestroyed)
                                    return;

                            }

                            if(Queue==null)
                            {
                                myLog(" Newitem.tryAcquire" );
                                Newitem.tryAcquire(10, TimeUnit.SECONDS);
                                myLog(" Newitem.tryAcquire ready" );
                                continue;
                            }

                            if(pointer<Queue.size() && pointer>=0)
                            {
                               // A null entry at the pointer ends this playback thread for good,
                               // so no later item is posted by it.
                               if(Queue.get(pointer)==null)
                                   return;

                                if(Queue.get(pointer).played)
                               {
                                   pointer++;
                               }

                                myLog("manage_text_to_speech","pointer = "+pointer+" Queue.size = "+Queue.size());

                               if(pointer<Queue.size())
                               {
                                   myLog("manage_text_to_speech","pointer < Queue.size() lock = "+lock);

                                   if(Queue.get(pointer).voice_base64EncodedString==null)
                                       myLog("manage_text_to_speech","((VoiceStr) Queue.get(pointer)).voice_base64EncodedString==null text = "+Queue.get(pointer).text);

                                   if(Queue.get(pointer).voice_base64EncodedString!=null && !Queue.get(pointer).played && !lock)
                                   {
                                       lock = true;
                                       if (onDestroyed)
                                           return;
                                       myLog("start play_voice pointer = "+pointer+" Queue.size = "+Queue.size());

                                       if (!Queue.get(pointer).voice_base64EncodedString.trim().equals(""))
                                       {
                                           sendmessagetothishandler(CGlobalHandlerTypes.play_voice,Queue.get(pointer));
                                       }
                                       else
                                           myLog("manage_text_to_speech_","skip "+Queue.get(pointer).text);
                                   }
                               }
                            }
                            if(pointer>=0 && pointer<Queue.size())
                            {
                                if(Queue.get(pointer).voice_base64EncodedString==null)
                                {
                                    Newitem.tryAcquire(10, TimeUnit.SECONDS);
                                }
                            }
                            else {
                                if (Queue.size() > 0)
                                    pointer = pointer + 1;
                            }
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }


    /**
     * Set only by onDestroy; the playback loops read it to stop.
     */
    Boolean onDestroyed = false;
    /**
     * Reports the number of spoken sentences, stops current speech and detaches this instance's
     * handler; the threads stop on their next check of onDestroyed.
     */
    public void onDestroy() {

        // With three sentences spoken, the service receives the string "say:3"; with none, nothing
        // is sent.
        if (no_say_sentneces > 0)
            sendmessagetoservicehandler(CGlobalHandlerTypes.Statistic, "say:" + String.valueOf(no_say_sentneces));

        myLog("onDestroy0");

        onDestroyed = true;
        try {
            // Any exception from stopping or resetting the player is swallowed so the rest of the
            // teardown still runs.
            if (mediaPlayer != null) {
                {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer = null;
                }
            }
        }
        catch (Exception ex)
        {

        }
        // Clearing lock lets a loop waiting in its lock check leave that wait at its next timeout
        // and see onDestroyed.
        lock = false;

        // Pending messages are dropped and the own handler is cleared; the global one only while it
        // is this instance's, as a voice screen closed after the next one opened must leave the next one's.
        if(voicehandler!=null)
            voicehandler.removeCallbacksAndMessages(null);
        if(CGlobalDatas.Google_Voice_handler==voicehandler)
            CGlobalDatas.Google_Voice_handler=null;
        voicehandler=null;

    }
    /**
     * Returns at once without a voice language; otherwise forwards with change_picture false.
     */
    public void text_to_speech(final String text, final String language, final Gender gender, final Integer speaking_rate)
    {
        if(CGlobalDatas.voice_language==null)
            return;
        text_to_speech( text,  language,  gender,  speaking_rate,  false);
    }
    /**
     * Forwards with last_item false.
     */
    public void text_to_speech(final String text, final String language, final Gender gender, final Integer speaking_rate,final Boolean change_picture)
    {
        text_to_speech( text,  language,  gender,  speaking_rate,  change_picture,  false);
    }
    /**
     * Forwards with last_item and SetFlag both false.
     */
    public void text_to_speech(final String text, final String language, final Gender gender, final Integer speaking_rate,final Boolean change_picture,final Boolean last_item)
    {
        text_to_speech( text,  language,  gender,  speaking_rate,  change_picture,   false,  false);
    }
    /**
     * Queues one sentence and blocks the caller until a worker thread has appended it, for up to
     * 30 seconds; audio comes from the cache or, failing that, from the service.
     */
    public void text_to_speech(final String text, final String language, final Gender gender,final Integer speaking_rate,final Boolean change_picture,final Boolean last_item,final Boolean SetFlag)
    {
        if(CGlobalDatas.voice_language==null)
            return;

        final VoiceStr voice = new VoiceStr(text, language, gender, speaking_rate,change_picture,last_item,SetFlag);

        // The queue and a pointer of 0 are set up on the calling thread before the worker starts,
        // so the worker and the playback loop both find a list.
        if (Queue == null) {
            {
                Queue = new ArrayList<VoiceStr>();
                pointer = 0;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no database at all the worker returns before adding anything, so
                // Stored_data is not released and the caller waits out the full 30 seconds.
                if(database ==null && DataBase ==null && planner_database ==null)
                    return;
                myLog("Text_To_Google_Voice_","text = "+text+" voice_language = "+CGlobalDatas.voice_language);

                // The "@bell#" text is stored as its own marker instead of audio; play_voice
                // recognizes it and plays the bundled bell sound.
                if(text.trim().equals("@bell#")) {
                    myLog("find bell 1");
                    voice.voice_base64EncodedString="@bell#";

                }
                else {
                    // Each constructor sets at most one of the three databases, so at most one of
                    // these lookups runs; a null result means the sentence is not cached.
                    if (DataBase != null)
                        voice.voice_base64EncodedString = DataBase.get_voice(text, language, gender, speaking_rate);
                    if (database != null)
                        voice.voice_base64EncodedString = database.get_voice(text, language, gender, speaking_rate);
                    if (planner_database != null)
                        voice.voice_base64EncodedString = planner_database.get_voice(text, language, gender, speaking_rate);
                }

                if (voice.voice_base64EncodedString != null)
                    myLog("voice.voice_base64EncodedString");

               // The index is taken just before the add, so it equals the item's position, which
               // the service's reply carries back to voice_data.
               voice.index=Queue.size();
               Queue.add(voice);
               // Releases the caller waiting at the end of text_to_speech; because each call waits
               // for its own append, sentences from one caller thread are queued in call order.
               Stored_data.release();

            myLog("Text_To_Google_Voice_", "new ittem" );

                if (voice.voice_base64EncodedString == null)
                {
                    myLog("Text_To_Google_Voice_","get_voice = "+voice.text);

                    // Voice not cached yet: ask the service to fetch it
                    sendmessagetoservicehandler(CGlobalHandlerTypes.get_voice, voice);
                }
                else {

                    myLog("Text_To_Google_Voice_","has voice = "+voice.text);

                    if(pointer<0)
                        pointer =0;


                    // Cached audio is ready at once, so the playback loop is woken instead of
                    // waiting out its 10-second timeout.
                    Newitem.release();
                    }

            }

        }).start();

        // An interrupt or a 30-second timeout ends the wait even if the item has not been added
        // yet.
        try {
            Stored_data.tryAcquire(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    /**
     * Read when the warning sound would play and in onPrepared before speech starts; a change
     * takes effect from the next sentence.
     */
    public  void set_speaker_on( Boolean set) {
        speaker_on=set;
    }

    /**
     * Message handler on the main looper for playback, service replies and toasts; all Message
     * objects posted to it carry a CGlobalHandlerTypes ordinal in what.
     */
    private void createhandler() {
        // Each instance installs its own handler in CGlobalDatas, where the service's voice_data finds the
        // newest; onDestroy clears it there only while it is still this instance's.
        CGlobalDatas.Google_Voice_handler = voicehandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The senders put handlerType.ordinal() into what, so indexing values turns it
                // back into the constant.
                CGlobalHandlerTypes handlerTypes = CGlobalHandlerTypes.values[msg.what];
                myLog("handlerTypes = "+handlerTypes.name());

                switch (handlerTypes) {


                    // Only logs the message.
                    case mediaPlayersetOnCompletion:
                        try {
                            myLog("mediaPlayersetOnCompletion");

                        }
                        catch (Exception ex) {
                            myLog("voice_data Exception =" + ex.getMessage());
                        }
                        break;
                    // Plays one queued item: the bell marker through the bundled bell sound,
                    // anything else by decoding its base64 audio into a .3gp file and playing it
                    // with mediaPlayer.
                    case play_voice:
                        try {

                            // Only on the first play the outer handler hears
                            // ready_text_to_google_voice, and the main thread then sleeps one
                            // second before playing.
                            if(Wait_for_text_to_google_voice) {
                                sendmessagetohandler(CGlobalHandlerTypes.ready_text_to_google_voice);
                                Wait_for_text_to_google_voice=false;
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception exception) {

                                }
                            }


                            // lock is set again here because this message can also come from the
                            // error listener's retry, not only from the playback loop.
                            lock =true;

                            final VoiceStr voice = (VoiceStr) msg.obj;

                            // Each failed check clears lock so the playback loop can move on;
                            // these checks leave pointer where it is.
                            if (voice == null) {
                                lock =false;
                                return;
                            }
                                if (voice.voice_base64EncodedString == null) {
                                    lock =false;
                                    return;
                                }
                            if (voice.voice_base64EncodedString.trim().equals("")) {
                                lock =false;
                                return;
                            }

                            // The picture change is requested before the sound starts.
                            if(voice.change_picture)
                                sendmessagetohandler(CGlobalHandlerTypes.Voice_order_Change_picture);

                            // The bell path has no timeout fallback; only its completion listener
                            // advances the queue.
                            if(voice.voice_base64EncodedString.trim().equals("@bell#")) {
                                myLog("play bell 1");

                                myLog("Bell");
                                MediaPlayer bellPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.bell);
                                bellPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();

                                        // For the last item, the outer handler is told to end
                                        // speech once this sound has finished.
                                        if(voice.last_item)
                                        {
                                            sendmessagetohandler(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
                                        }

                                        // Advancing pointer and clearing lock before the releases
                                        // means the woken playback loop already sees the next
                                        // item.
                                        pointer++;
                                        lock =false;
                                        Waitfree.release();
                                        Newitem.release();
                                        Ready_play.release();
                                        return;


                                    }
                                });
                                // The return ends this message here, so none of the file and
                                // player steps below run for the bell.
                                bellPlayer.start();
                                return;

                            }
                            myLog(group.concat("_play"),"play_voice text = "+voice.text);

                            // Base64.DEFAULT accepts the standard alphabet with line breaks.
                            byte[] bytes = Base64.decode(voice.voice_base64EncodedString, Base64.DEFAULT);


                            Random rand = new Random();
                            // A suffix from 0 to 999 keeps names apart when two sentences start
                            // with the same characters.
                            int some_random_integer = rand.nextInt(1000);

                            // Temporary file name from the start of the text plus a random suffix
                            String name = voice.text.substring(0, Math.min(6, voice.text.length()))
                                    .replace(" ", "")
                                    .replace(")", "")
                                    .replace("(", "")
                                    .replace("/", "")
                                    .replace(",", "")
                                    .replace(":", "")
                                    .replace(".", "")
                                    .concat(String.valueOf(some_random_integer));
                            File file = new File(CAccessories.AETRControlfolder + "/" + name + ".3gp");
                            // The file is left in the folder after playback; the constructor's
                            // cleanup thread deletes such files when the next instance starts.
                            FileOutputStream fos = new FileOutputStream(file);
                            fos.write(bytes);
                            fos.close();
                            // A new player is created for each sentence; the earlier one has
                            // already been released by its completion listener.
                            mediaPlayer = new MediaPlayer();



                            // The attributes route speech as media on the music stream, with
                            // FLAG_AUDIBILITY_ENFORCED asking the platform to keep it audible.
                            AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder().setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED);
                            audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                            audioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
                            audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
                            mediaPlayer.setAudioAttributes(audioAttributesBuilder.build());
                            mediaPlayer.reset();

                            mediaPlayer.setDataSource(CAccessories.AETRControlfolder + "/" + name + ".3gp");




                            // prepare() is synchronous, so the duration read next is known before
                            // the toast and the timeout thread use it.
                            mediaPlayer.prepare();

                            int duration=mediaPlayer.getDuration();

                            if(!voice.text.equals("@bell#")) {
                                // The toast request carries the duration in milliseconds in arg1;
                                // the text check only compares the sentence text.
                                sendmessagetohandler(CGlobalHandlerTypes.show_toast, voice.text, duration);
                            }
                            // On an error the player is reset and the same item is posted again,
                            // so playback is retried with a fresh player and a fresh file.
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    myLog("mediaPlayer error");
                                    switch (what) {
                                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                            myLog("MEDIA_ERROR_SERVER_DIED");
                                            break;
                                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                                            myLog("MEDIA_ERROR_UNKNOWN");
                                    }
                                    mediaPlayer.reset();

                                    sendmessagetothishandler(CGlobalHandlerTypes.play_voice, voice);

                                    // Returning true marks the error as handled, so MediaPlayer
                                    // does not call the completion listener for it.
                                    return true;
                                }
                            });
                            // Normal end of speech: releases the player, reports a last item,
                            // advances the queue, and releases Ready_play so the timeout thread
                            // below stops waiting.
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();

                                    if(voice.last_item)
                                        {
                                            sendmessagetohandler(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
                                        }

                                    pointer++;
                                    lock =false;
                                    Waitfree.release();
                                    Newitem.release();
                                    Ready_play.release();
                                    myLog("onCompletion text = "+voice.text);
                                }
                            });
                            // Speech starts only when both speaker switches are on, and only then
                            // is it counted; a player that does not start never completes, so the
                            // timeout thread advances the queue.
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    myLog("speaker_on = "+speaker_on);
                                    if(speaker_on  && CGlobalDatas.speaker_on)
                                    {
                                        mp.start();
                                        myLog("mp.start();");
                                        no_say_sentneces++;
                                    }


                                }
                            });

                            // Fallback: unlock the queue if playback has not completed within its duration plus one second
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        myLog("Ready_play.tryAcquire "+voice.text+" time = "+duration);
                                        // A permit means the completion listener already moved the
                                        // queue on, so nothing more is done.
                                        if(Ready_play.tryAcquire(duration+1000, TimeUnit.MILLISECONDS)) {
                                            myLog("Ready_play.tryAcquire cancel "+voice.text);
                                            return;
                                        }
                                    } catch (InterruptedException interruptedException) {
                                        interruptedException.printStackTrace();
                                    }

                                    // lock still set after the timeout means no completion
                                    // arrived; the same steps as the completion listener run,
                                    // except that Ready_play is not released.
                                    if(lock ) {
                                        myLog("unlock "+voice.text+" time = "+voice.text.length() * 100 );
                                        if (voice.last_item) {
                                            sendmessagetohandler(CGlobalHandlerTypes.onDestroy_text_to_google_voice);
                                        }


                                        pointer++;
                                        lock = false;
                                        Waitfree.release();
                                        Newitem.release();

                                        myLog("Thread.sleep text = "+voice.text);

                                    }
                                }
                            }).start();

                        } catch (Exception ex)

                        {
                            myLog("play_voice exception " + ex.getLocalizedMessage());
                        }
                        break;

                    // Reply from the service with fetched audio; the playback loop waits on
                    // Newitem until it arrives.
                    case voice_data:

                        try {
                            final VoiceStr externalvoice = (VoiceStr) msg.obj;

                            // The reply's index must fall inside the queue, and the queued item at
                            // that index must have the same text, before its audio is stored;
                            // otherwise the queue is left unchanged.
                            if(externalvoice.index< Queue.size() && externalvoice.index>=0) {
                                VoiceStr queued = Queue.get(externalvoice.index);
                                if(queued.text.equals(externalvoice.text))
                                 queued.voice_base64EncodedString = externalvoice.voice_base64EncodedString;
                                    }

                            // Newitem is released even when the reply was not stored, so the loop
                            // rechecks the current item.
                            if(pointer<0)
                                pointer =0;




                            Newitem.release();

                        } catch (Exception ex) {
                            myLog("voice_data Exception =" + ex.getMessage());
                        }
                        break;

                    // Forwards the end-of-speech notice to the outer handler.
                    case onDestroy_text_to_google_voice:

                        sendmessagetohandler(CGlobalHandlerTypes.onDestroy_text_to_google_voice);

                        break;

                    // Shows a long toast with the text in obj; a null text ends the message
                    // without a toast.
                    case show_toast:

                        try {
                            String show_toast = (String) msg.obj;
                            if (show_toast == null)
                                return;


                            Toast.makeText(context, show_toast, Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            myLog("show_toast exception " + ex.getLocalizedMessage());
                        }

                        break;

                }
            }
        };
    }

    /**
     * Sends a VoiceStr to the service handler; without one the request is dropped and no fetch
     * happens.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes handlerType, VoiceStr voice) {
        if (handlerService == null)
            return;

        Message completeMessage =
                handlerService.obtainMessage(handlerType.ordinal());
        completeMessage.obj = voice;



        handlerService.sendMessage(completeMessage);

    }
    /**
     * Sends a text to the service handler; onDestroy uses it for the statistic string.
     */
    private void sendmessagetoservicehandler(CGlobalHandlerTypes handlerType, String text) {
        if (handlerService == null)
            return;

        Message completeMessage =
                handlerService.obtainMessage(handlerType.ordinal());
        completeMessage.obj = text;
        handlerService.sendMessage(completeMessage);
    }

    /**
     * Posts to this instance's main-looper handler. The message is dropped silently once onDestroy has
     * cleared it.
     */
    private void sendmessagetothishandler(CGlobalHandlerTypes handlerType, VoiceStr voice) {
        // Reading the field once into a local keeps a concurrent onDestroy from nulling it between
        // the check and the send.
        Handler voicehandler = this.voicehandler;
        if (voicehandler == null)
            return;

        Message completeMessage =
                voicehandler.obtainMessage(handlerType.ordinal());
        completeMessage.obj = voice;
        voicehandler.sendMessage(completeMessage);
    }
    /**
     * Same as the VoiceStr overload, with a String in obj.
     */
    private void sendmessagetothishandler(CGlobalHandlerTypes handlerType, String text) {
        Handler voicehandler = this.voicehandler;
        if (voicehandler == null)
            return;

        Message completeMessage =
                voicehandler.obtainMessage(handlerType.ordinal());
        completeMessage.obj = text;
        voicehandler.sendMessage(completeMessage);
    }

    /**
     * Notifies the outer handler with only the message type in what; nothing is sent when no
     * handler was given.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerType) {

        if (handler==null)
            return;
        myLog("actualmessage = "+handlerType.name());



        Message completeMessage =
                handler.obtainMessage(handlerType.ordinal());


        handler.sendMessage(completeMessage);
    }
    /**
     * Notifies the outer handler with a text in obj and a number in arg1; play_voice sends the
     * toast text with its duration in milliseconds.
     */
    private void sendmessagetohandler(CGlobalHandlerTypes handlerType, String text, int nosay) {

        if (handler == null)
            return;

        Message completeMessage =
                handler.obtainMessage(handlerType.ordinal());
        completeMessage.arg1 = nosay;
        completeMessage.obj = text;
        handler.sendMessage(completeMessage);
    }

    /**
     * Writes to the Android log under the group tag, only in debug builds.
     */
    private void myLoge(final String text) {
        if (!debug)
            return;

        myLoge(group,text);
    }
    /**
     * In debug builds writes both to the Android log and to CAccessories.myLog under the group
     * tag.
     */
    private void myLog(final String text) {
        if (!debug)
            return;

        myLoge(group,text);
        CAccessories.myLog(group,text);
    }
    /**
     * Writes text to the Android log at error level under the given tag, only in debug builds.
     */
    private void myLoge(final String group,final String text) {
        if (!debug)
            return;

        Log.e(group,text);
    }
    /**
     * Same as myLog, with a caller-chosen tag.
     */
    private void myLog(final String group,final String text) {
        if (!debug)
            return;

        Log.e(group,text);
        CAccessories.myLog(group,text);
    }
    /**
     * Passes the text to CAccessories.myLog whatever the debug flag; the Android log line still
     * depends on debug, since myLoge checks it.
     */
    private void myLogAlways(final String text) {


        myLoge(group,text);
        CAccessories.myLog(group,text);
    }

}
