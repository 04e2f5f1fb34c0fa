/*
 * Plays spoken countdown warnings before a driving stop and reads the device's next alarm clock.
 * stopwarning compares the remaining time dt with two thresholds from MSettings and, at most once
 * per step, calls horn, which plays a bundled clip on a new thread. The once-only flags live in
 * static MSettings fields, so they persist across MWarnings instances, and clearstopwarning resets
 * them together. horn picks the clip from the threshold value it receives, so a threshold without
 * a matching clip stays silent.
 */
package eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.MUserSettings.MSettings;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.Maetrtools.Mtools.MAccessories;
import eu.renvirel.wtcd.aetronline.aetrcontrolmanagerlibrary.R;

import java.util.Calendar;

public class MWarnings {

    Context context = null;
    Boolean debug = false;
    String group = "MWarnings";

    private MediaPlayer mediaPlayer = null;

    Boolean warninghasbeenset = false;

    /**
     * When MSettings enables automatic voice management, raises the music stream to its maximum
     * with no UI flags. This reads MSettings.context rather than the argument, so
     * MSettings.context must already be set.
     */
    public MWarnings(Context context) {
        myLog("MWarnings start");
        this.context = context;
        if (MSettings.EnableVoiceAutomaticManage) {
            AudioManager am = (AudioManager) MSettings.context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            myLog("maxVolume = " + maxVolume);
            am.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    maxVolume,
                    0);
        }
    }

    /**
     * Returns silently when the first threshold is zero or less, when stop warnings are off, or
     * when the event code is not driving; amaetrstr must be non-null. Otherwise each call plays at
     * most one clip, trying the first threshold, then the second, then dt at or below zero.
     */
    public void stopwarning(MAETRstr amaetrstr, int dt) {

        myLog("stopwarning = " + MAccessories.SecToTime(true, dt) + " StopWarningTime1 = " + MAccessories.SecToTime(true, MSettings.StopWarningTime1));
        if (MSettings.StopWarningTime1 <= 0) {
            return;
        }
        myLog("MSettings.StopWarning = " + MSettings.StopWarning.toString());
        if (!MSettings.StopWarning) {
            return;
        }
        if (!amaetrstr.event_code.equals(Mtype_of_event_code.driving)) {
            return;
        }
        myLog("dt = " + MAccessories.SecToTime(true, dt));
        // Example with thresholds 1800 and 600: dt 1700 plays the 1800 clip, a later dt 500 passes
        // the already-set first flag and plays the 600 clip, and dt 0 plays the stop clip. If dt
        // jumps straight to 500, the 1800 clip still plays first and the 600 clip plays on the
        // next call.
        if (dt <= MSettings.StopWarningTime1) {
            if (!MSettings.WasStopWarningTime1) {
                myLog("horn(\"stopwarning\");");
                MSettings.WasStopWarningTime1 = true;
                horn("stopwarning", MSettings.StopWarningTime1);
                return;
            }
        }
        // A second threshold of zero or less skips this step.
        if (MSettings.StopWarningTime2 > 0) {
            if (dt <= MSettings.StopWarningTime2) {
                if (!MSettings.WasStopWarningTime2) {
                    MSettings.WasStopWarningTime2 = true;
                    horn("stopwarning", MSettings.StopWarningTime2);
                    return;
                }
            }
        }

        if (dt <= 0) {
            if (!MSettings.WasStopWarning) {
                MSettings.WasStopWarning = true;
                horn("stopwarning", 0);

            }
        }

    }

    /**
     * Clears all three once-only flags so that later stopwarning calls can announce again.
     */
    public void clearstopwarning(MAETRstr amaetrstr) {
        myLog("clearstopwarning");
        MSettings.WasStopWarningTime1 = false;
        MSettings.WasStopWarningTime2 = false;
        MSettings.WasStopWarning = false;
    }

    /**
     * Returns null when no alarm clock is set on the device; otherwise the trigger time, in epoch
     * milliseconds, goes through MAccessories.calendarUTC.
     */
    public Calendar GetNextAlarm() {
        AlarmManager mAlarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        AlarmManager.AlarmClockInfo info = mAlarmManager.getNextAlarmClock();
        if (info == null) {
            return null;
        }
        myLog("GetNextAlarm = " + MAccessories.DatetoyyyyMMddHHmmss(MAccessories.calendarUTC(info.getTriggerTime())));
        return MAccessories.calendarUTC(info.getTriggerTime());
    }

    /**
     * The start-warning flag lives on the given MAETRstr, not in MSettings like the stop-warning
     * flags.
     */
    public void clearsatrtwarning(MAETRstr amaetrstr) {
        amaetrstr.WasStartWarning = false;
        cancelAlarm();
    }

    /**
     * Returns at once, because the clip is loaded and started on a new thread. Any exception on
     * that thread is caught and only logged, so the caller never sees a failure; dt chooses the
     * clip.
     */
    public void horn(String CaseOfHorn, int dt) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    myLog("horn = " + CaseOfHorn);
                    MediaPlayer myMediaPlayer = CreateMediaplayerbytime(dt);
                    if (myMediaPlayer == null) {
                        myLog("myMediaPlayer == null");
                        return;
                    }
                    float logVolume = 100;
                    myMediaPlayer.setVolume(
                            logVolume,
                            logVolume
                    );
                    myMediaPlayer.seekTo(0);
                    myMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    myMediaPlayer.start();
                    myLog("horn ready");
                    // MediaPlayer.start does not wait for playback to end; the thread sleeps 4000
                    // ms after it, and an interrupt just ends the sleep early.
                    long SleepDt = 4000;
                    try {
                        Thread.sleep(SleepDt);
                    } catch (InterruptedException e) {
                    }

                } catch (Exception ex) {
                    myLog("Exception exception = " + ex.getLocalizedMessage());
                }
            }
        }).start();

    }

    /**
     * Maps 1800, 1200, 900 and 600 to the 30, 20, 15 and 10 minute clips and 0 to the stop clip.
     * Any other dt, or an exception, gives null, which horn treats as nothing to play.
     */
    private MediaPlayer CreateMediaplayerbytime(int dt) {
        try {

            String localeethnologue = GetLocalCode();
            if (localeethnologue.equals("hu")) {
                if (dt == 1800) {
                    return MediaPlayer.create(MSettings.context, R.raw.minutes30_hu);
                } else if (dt == 1200) {
                    return MediaPlayer.create(MSettings.context, R.raw.minutes20_hu);
                } else if (dt == 900) {
                    return MediaPlayer.create(MSettings.context, R.raw.minutes15_hu);
                } else if (dt == 600) {
                    return MediaPlayer.create(MSettings.context, R.raw.minutes10_hu);
                } else if (dt == 0) {
                    return MediaPlayer.create(MSettings.context, R.raw.stop_hu);
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    private String GetLocalCode() {
        String locale = context.getResources().getConfiguration().locale.toString();
        if (locale.equals("hu_HU")) {
            return "hu";
        }
        return "hu";
    }

    public void SetAlarm(Calendar Alarm) {

        try {
            myLog("SetAlarm Alarm time = " + MAccessories.DatetoyyyyMMddHHmmss(Alarm));
            Long dt = Alarm.getTimeInMillis();
        } catch (Exception ex) {
        }
    }

    private void cancelAlarm() {

    }

    private void myLoge(String s) {

        if (!debug) {
            return;
        }
        myLoge(group, s);
    }

    private void myLoge(String group, String s) {

        if (!debug) {
            return;
        }
        Log.e(group, s);
    }

    private void myLog(String s) {

        if (!debug) {
            return;
        }
        myLog(group, s);
    }

    private void myLog(String group, String s) {
        if (!debug) {
            return;
        }
        Log.e(group, s);
        MAccessories.myLog(group, s);
    }
}
