package com.dorbefen.locationmanager.logger;

import android.content.Context;
import android.media.MediaPlayer;

// Plays the app's debug sound (a raw resource) named after an action, when the app has one.
public class TSMediaPlayer {
    private static final TSMediaPlayer instance = new TSMediaPlayer();

    public static TSMediaPlayer getInstance() {
        return instance;
    }

    public void debug(Context context, String sound) {
        // getIdentifier gives 0 when the app has no raw resource of that name, and the sound is
        // then skipped.
        int id = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
        MediaPlayer player = (id == 0) ? null : MediaPlayer.create(context, id);
        if (player != null) {
            // Each player releases itself once playback ends.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }
}
