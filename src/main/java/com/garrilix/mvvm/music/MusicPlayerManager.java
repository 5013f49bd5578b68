/*
 * Plays one URL at a time through a single MediaPlayer. play resets the player and prepares it
 * asynchronously, and the prepared callback starts playback only if playing is still set.
 * Completion, a player error and a failed setDataSource all end in finish, which notifies the
 * listener. service and getBinder are null until start runs.
 */
package com.garrilix.mvvm.music;

import android.media.MediaPlayer;

/**
 * Previews a sound from its URL. Java, so that Kotlin reads isPlaying() both as a property and as a call.
 * isPlaying() is what was asked for last: true from play or resume until pause or the clip's end.
 */
public final class MusicPlayerManager {
    public static MusicPlayerManager service;

    private final MediaPlayer player = new MediaPlayer();
    private MusicPlayListener listener;
    private String url;
    private boolean prepared;
    private boolean playing;

    public static void start() {
        // Each call replaces the instance with a new one that has its own MediaPlayer.
        service = new MusicPlayerManager();
    }

    public static MusicPlayerManager getBinder() {
        return service;
    }

    private MusicPlayerManager() {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (playing) mp.start();
        });
        player.setOnCompletionListener(mp -> finish());
        player.setOnErrorListener((mp, what, extra) -> {
            finish();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener, and finish runs once.
            return true;
        });
    }

    public void play(String path) {
        player.reset();
        url = path;
        prepared = false;
        playing = true;
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            finish();
        }
    }

    public void pause() {
        // Before preparation only the flag changes. The prepared callback then sees playing false
        // and does not start.
        if (prepared && player.isPlaying()) player.pause();
        playing = false;
    }

    public void resume() {
        if (url == null) return;
        playing = true;
        if (prepared) player.start();
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getUrl() {
        return url;
    }

    public void setPlayListener(MusicPlayListener listener) {
        this.listener = listener;
    }

    public void setListener(MusicPlayListener listener) {
        setPlayListener(listener);
    }

    private void finish() {
        playing = false;
        if (listener != null) listener.onFinish();
    }
}
