package se.dranorio.superuser.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.RawRes;

/**
 * Plays short sounds from raw resources, one player a sound, released when it has played.
 */
public final class BeepManager {

    private final Context context;

    public BeepManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void playBeepSound(@RawRes int soundRes) {
        MediaPlayer player = MediaPlayer.create(context, soundRes);
        // null when the sound cannot be played on this device
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        }
    }
}
