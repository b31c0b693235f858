/*
 * Stand-in for tv.danmaku.ijk.media.player.IMediaPlayer (ijkplayer, served by no registry here).
 * Written for this app's callers: the player calls that util.IjkAudioPlayer and
 * service.AudioPlayerService make. Times are in milliseconds.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

public interface IMediaPlayer {
    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnErrorListener {
        /** Returns true when the error was handled. */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    /** A local path or an http(s) URL. */
    void setDataSource(String path) throws IOException;

    void setDataSource(Context context, Uri uri) throws IOException;

    /** Prepares in the background; OnPreparedListener or OnErrorListener tells the outcome. */
    void prepareAsync();

    void start();

    void pause();

    void stop();

    /** Back to the state before setDataSource. */
    void reset();

    void release();

    boolean isPlaying();

    /** 0 until prepared. */
    long getCurrentPosition();

    /** 0 until prepared. */
    long getDuration();

    void seekTo(long msec);
}
