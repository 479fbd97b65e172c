// Stand-in for com.google.zxing.other.BeepManager, the scan beep helper from the barcode scanner app
// (not part of the served zxing core). A plain stand-in for the speaker: it keeps the activity and the
// raw sound it is given and lets the activity's volume keys control the music stream it would play on.
// The project only creates it.
package com.google.zxing.other;

import android.app.Activity;
import android.media.AudioManager;

public final class BeepManager {

    private final Activity activity;
    private final int beepResId;

    public BeepManager(Activity activity, int beepResId) {
        this.activity = activity;
        this.beepResId = beepResId;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
