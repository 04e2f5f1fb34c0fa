/*
 * Speaks one text through a single TextToSpeech engine held in a static field shared by all
 * instances, and shuts that engine down once the utterance ends or fails. voiceInit does nothing
 * while an engine exists; otherwise it builds one on a new thread. The init callback sets English,
 * queues the text and attaches a listener that calls clearTtsEngine. Both the build and
 * clearTtsEngine lock the same class monitor, so a shutdown cannot run in the middle of
 * construction. warning_sound plays a bundled sound on its own and releases its player when
 * playback completes.
 */
package eu.renvirel.stygy.commonlibrary.TextToSpeech;

import android.content.Context;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import eu.renvirel.stygy.commonlibrary.R;

import java.util.HashMap;
import java.util.Locale;

/*
Speaks a text once with the TextToSpeech engine and releases the engine when the utterance is done.
*/
public class TTS_Voicegenerator {
    Context context;
    //declaring object of textToSpeech
    private static TextToSpeech voice;

    //constuctor getting context as parameter
    public TTS_Voicegenerator(Context contextParam) {
        context=contextParam;
    }

    public  void voiceInit(final String text) {
        try
            {
            if (voice == null) {
                Thread voiceThread = new Thread (new Runnable() {
                    @Override
                    public void run() {
                        // Checks voice again under the lock because another thread may have built
                        // an engine between the outer check and this point.
                        synchronized (TTS_Voicegenerator.class) {
                         if (voice != null) {
                             return;
                         }
                         // A one-element array lets the anonymous callback set a flag that the
                         // enclosing code reads, since captured locals must be effectively final.
                         final boolean[] initError = {false};
                         voice = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                if (status != TextToSpeech.ERROR) {
                                    try {
                                        voice.setLanguage(Locale.ENGLISH);
                                        Log.d("VoiceTTS", "TTS being initialized");
                                        HashMap<String, String> myHash = new HashMap<String, String>();
                                        // With the HashMap form of speak, the progress listener is
                                        // only notified for utterances that carry an utterance id.
                                        myHash.put (TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"ThisUtterance");
                                        voice.speak(text, TextToSpeech.QUEUE_ADD, myHash);
                                        voice.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                            @Override
                                            public void onStart(String utteranceId) {
                                            }

                                            @Override
                                            public void onDone(String utteranceId) {
                                                Log.d("VoiceTTS", "TTS being released");
                                                clearTtsEngine();
                                            }

                                            @Override
                                            public void onError(String utteranceId) {
                                                clearTtsEngine();
                                            }
                                        });
                                    } catch (Exception eq) {
                                        clearTtsEngine();
                                        Log.d("ErrorLog", "Error occurred while voice play");
                                        eq.printStackTrace();
                                    }
                                } else {
                                    initError[0] = true;
                                    clearTtsEngine();
                                }
                            }
                        });
                         // An error reported from inside the constructor comes before voice is set.
                         if (initError[0]) clearTtsEngine();
                        }
                    }
                });
                voiceThread.start();
            }
        }
        catch (Exception e){
            clearTtsEngine();
            Log.d("ErrorLog", "Error occurred while voice play");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no engine exists, so repeated calls from the listener, the catch blocks
     * and the init check are harmless. Setting voice to null lets the next voiceInit build a fresh
     * engine.
     */
    public static synchronized void clearTtsEngine(){
        if (voice != null) {
            voice.stop();
            voice.shutdown();
            voice = null;
        }
    }

    public void warning_sound() {
        MediaPlayer player = MediaPlayer.create(context, R.raw.warning);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

}
