/*
 * Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer (ijkplayer, served by no registry here;
 * the real one needs native libraries). Written for this app's callers: hands the work on to
 * android.media.MediaPlayer. Like the player it replaces, calls that do not fit the current
 * state (stop before prepared, position while idle, ...) are ignored or answer 0 instead of
 * putting the player into its error state.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STOPPED, ERROR, RELEASED }

    private final MediaPlayer player = new MediaPlayer();
    private volatile State state = State.IDLE;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;

    public IjkMediaPlayer() {
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(mp -> {
            state = State.PREPARED;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            state = State.ERROR;
            return onErrorListener != null && onErrorListener.onError(this, what, extra);
        });
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
        state = State.INITIALIZED;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
        state = State.INITIALIZED;
    }

    @Override
    public void prepareAsync() {
        if (state == State.INITIALIZED || state == State.STOPPED) {
            state = State.PREPARING;
            player.prepareAsync();
        }
    }

    @Override
    public void start() {
        if (state == State.PREPARED) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (state == State.PREPARED && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void stop() {
        if (state == State.PREPARED) {
            player.stop();
            state = State.STOPPED;
        }
    }

    @Override
    public void reset() {
        if (state != State.RELEASED) {
            player.reset();
            state = State.IDLE;
        }
    }

    @Override
    public void release() {
        if (state != State.RELEASED) {
            state = State.RELEASED;
            player.release();
        }
    }

    @Override
    public boolean isPlaying() {
        return state == State.PREPARED && player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return state == State.PREPARED || state == State.STOPPED ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return state == State.PREPARED || state == State.STOPPED ? Math.max(0, player.getDuration()) : 0;
    }

    @Override
    public void seekTo(long msec) {
        if (state == State.PREPARED) {
            // The long is cast to int for android.media.MediaPlayer.seekTo(int), so a position
            // above Integer.MAX_VALUE milliseconds wraps around, unlike ijkplayer, whose
            // IjkMediaPlayer.seekTo takes the long as it is.
            player.seekTo((int) msec);
        }
    }
}
