/*
 * Samples a MediaRecorder's peak amplitude every 100 ms on a Timer thread and posts it to the
 * caller's Handler as a level from 0 to 7, in a bundle holding "cmd" = VOLUME and "msg" = the
 * level. endSampling cancels the timer.
 */
package melnodex.app.utils;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @describe 监听音量
 */
public class VolumeUtil {
    /**
     * Value placed under the bundle's "cmd" key to mark a message as a volume sample.
     */
    public static final int VOLUME = 2000;

    private Handler uiHandler;
    Timer timer;
    TimerTask task;

    private VolumeUtil() {}

    private static VolumeUtil instance;

    public static synchronized VolumeUtil getInstance() {
        if (instance == null) { instance = new VolumeUtil(); }
        return instance;
    }

    public void startSampling(final MediaRecorder recorder, final Handler mHandler) {
        uiHandler = mHandler;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                int volume = 0;
                try {
                    volume = recorder.getMaxAmplitude(); //获取声压
                } catch (Exception e) { volume = 0; }

                // Integer math: amplitude 16384 gives 8*16384/32768 - 1 = 3; an amplitude of 0, or
                // a failed read, gives -1, which the next line raises to 0.
                int db = (8 * volume / 32768) - 1; //将音量换算成0-7范围
                Log.e("ConvenientlyInputAct", db + "");
                if (db <= 0) { db = 0; } else if (db >= 8) { db = 7; }

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("cmd", VOLUME);
                bundle.putInt("msg", db); //这里放的是音量等级
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        };
        // The first run is immediate, then one every 100 ms until the timer is cancelled.
        timer.schedule(task, 0, 100);
    }

    public void endSampling() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(task);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        task = null;
    }
}
