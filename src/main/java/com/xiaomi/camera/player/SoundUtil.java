/*
 * Plays sound resources through one shared SoundPool of up to three music-stream voices, caching
 * the sample id loaded for each resource id. A first request loads the resource and plays it from
 * the load-complete callback. Later requests play the cached sample at once.
 */
package com.xiaomi.camera.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundUtil {
    public static final String TAG = "SoundUtil";

    public static SoundUtil sharedInstance;

    public static SoundUtil instance() {
        if (sharedInstance == null) {
            sharedInstance = new SoundUtil();
        }
        return sharedInstance;
    }

    public HashMap<Integer, Integer> soundIdMap = new HashMap<>();
    public SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);

    public void playResSound(Context context, final int resId) {
        Integer soundId = soundIdMap.get(resId);
        if (soundId == null) {
            try {
                soundPool.load(context, resId, 1);
                // The listener is set after the load is requested; it stores the sample id, so the
                // next call for this resource skips loading.
                soundPool.setOnLoadCompleteListener(
                        new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                soundIdMap.put(resId, sampleId);
                                // Full volume on both channels, priority 0, no looping, normal
                                // rate.
                                SoundUtil.this.soundPool.play(sampleId, 1, 1, 0, 0, 1);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }
}
