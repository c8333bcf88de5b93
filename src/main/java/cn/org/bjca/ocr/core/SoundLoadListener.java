package cn.org.bjca.ocr.core;

import android.media.SoundPool;

/**
 * The session starts once the prompts are loaded; playStartSound then plays the first one only
 * once per session.
 */
final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

    private LiveActivity activity;

    SoundLoadListener(LiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        activity.sessionStarted = true;
        activity.playStartSound();
    }
}
