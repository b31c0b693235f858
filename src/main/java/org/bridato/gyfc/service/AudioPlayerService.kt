/*
 * Plays one audio URI at a time as a started Android service, driven by intents that the companion
 * helpers send through startService. onStartCommand dispatches on the intent action and uses
 * oldUri together with the flags isPrepared, isPause, isStop and isInit to decide whether to
 * resume, re-prepare or ignore a request. Once the player reports it is ready, onPrepared starts
 * playback and a Timer that broadcasts the current position and the duration every 50 ms. onError
 * clears isPrepared and sets isStop, so the next PLAY prepares from scratch. The player is built
 * in onCreate and released in onDestroy.
 */
package org.bridato.gyfc.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import android.widget.Toast

import java.util.Timer
import java.util.TimerTask

import org.bridato.gyfc.ext.logE
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.util.IjkAudioPlayer

import tv.danmaku.ijk.media.player.IMediaPlayer

class AudioPlayerService : Service(), IMediaPlayer.OnErrorListener,
    IMediaPlayer.OnPreparedListener {
    /**
     * Created once in onCreate; its inner player reports errors and readiness back to this
     * service.
     */
    private var ijkAudioPlayer: IjkAudioPlayer? = null

    /**
     * Set true by the first onPrepared and never cleared here; PLAY's last branch uses it so that
     * it prepares only when no preparation has ever succeeded.
     */
    private var isInit = false

    /**
     * Drives the 50 ms progress broadcasts; the resume paths cancel the old timer before
     * scheduling a new one.
     */
    private var timer: Timer? = null

    private var isPrepared = false

    private var isPause = false

    /**
     * Holds the last URI passed to PLAY. It starts empty, so CONTINUE_PLAY is ignored until a PLAY
     * has arrived.
     */
    private var oldUri: String? = ""
    private var isStop = false

    companion object {
        private const val PLAY = "play"
        private const val PLAY_URI = "play_uri"
        private const val POSITION = "position"
        private const val PAUSE = "pause"
        private const val SEEK_TO = "seek_to"
        private const val CONTINUE_PLAY = "continue_play"
        private const val STOP = "stop"
        /**
         * Public and has no helper, so senders set this action themselves to make the service stop
         * itself.
         */
        const val STOP_PLAY_SERVICE = "stop_play_service"

        fun startPlay(context: Context, uri: String?) {
            context.startService(
                Intent(context, AudioPlayerService::class.java).putExtra(PLAY_URI, uri)
                    .setAction(PLAY)
            )
        }

        /**
         * position is a fraction of the duration; for example, 0.5f on a 200000 ms track seeks to
         * 100000 ms.
         */
        fun seekTo(context: Context, position: Float) {
            context.startService(
                Intent(context, AudioPlayerService::class.java).putExtra(POSITION, position)
                    .setAction(SEEK_TO)
            )
        }

        fun continuePlay(context: Context) {
            context.startService(
                Intent(context, AudioPlayerService::class.java).setAction(
                    CONTINUE_PLAY
                )
            )
        }

        fun pausePlay(context: Context) {
            context.startService(
                Intent(context, AudioPlayerService::class.java).setAction(PAUSE)
            )
        }

        fun stopPlay(context: Context) {
            context.startService(
                Intent(context, AudioPlayerService::class.java).setAction(STOP)
            )
        }
    }

    /**
     * Returning null means the service cannot be bound; it is driven only by started intents.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        if (ijkAudioPlayer == null) {
            ijkAudioPlayer =
                IjkAudioPlayer().apply {
                    init()
                    player.setOnErrorListener(this@AudioPlayerService)
                    player.setOnPreparedListener(this@AudioPlayerService)
                }
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        intent.action?.let {
            if (intent.action != null) {
                when (intent.action) {
                    PLAY -> {
                        it.let { _ ->
                            val uri = intent.getStringExtra(PLAY_URI)
                            // Compared before oldUri is overwritten, so it reflects whether this
                            // PLAY repeats the previous URI.
                            val isSame = oldUri == uri
                            oldUri = uri
                            // Resume case: the same URI is prepared and paused, so playback
                            // restarts without re-preparing, and a fresh timer broadcasts progress
                            // from 0 ms delay every 50 ms.
                            if (isPrepared && isPause && isSame) {
                                ijkAudioPlayer?.start()
                                timer?.cancel()
                                timer = Timer()
                                timer!!.schedule(object : TimerTask() {
                                    override fun run() {
                                        try {
                                            val intent = Intent()
                                            intent.putExtra("count", ijkAudioPlayer?.player?.currentPosition)
                                            intent.putExtra("total", ijkAudioPlayer?.player?.duration)
                                            intent.action = "org.bridato.gyfc.service.AudioPlayerService"
                                            sendBroadcast(intent)
                                        } catch (e: Exception) {
                                        }
                                    }
                                }, 0, 50)
                                isPause = false
                            } else {
                                // Restart case: a previous stop or error, audio currently playing,
                                // or a different URI. The player is stopped, the timer dropped,
                                // the player reset and the new path prepared; onPrepared then
                                // starts playback.
                                if (isStop || ijkAudioPlayer!!.player.isPlaying || !isSame) {
                                    ijkAudioPlayer?.let { audioPlayer ->
                                        audioPlayer.stop()
                                        timer?.cancel()
                                        timer = null
                                        audioPlayer.reset()
                                        audioPlayer.setPathAndPrepare(uri)
                                    }
                                } else {
                                    // Otherwise (same URI, not playing, not resumable), prepare
                                    // only if no preparation has succeeded yet; if one has,
                                    // nothing happens.
                                    if (!isInit) {
                                        ijkAudioPlayer?.setPathAndPrepare(uri)
                                    } else Unit
                                }
                            }
                        }
                    }
                    SEEK_TO -> {
                        ijkAudioPlayer?.apply {
                            // Defaults to 0f when the extra is missing, which seeks to the start.
                            val position = intent.getFloatExtra(POSITION, 0f)
                            logI(
                                "AudioPlayerService--postion:" + position + "-" + (player.duration * position).toLong()
                            )
                            // Converts the fraction to milliseconds; for example, 0.25f × 80000
                            // gives 20000.
                            player.seekTo((position * player.duration).toLong())
                            val intent = Intent()
                            intent.putExtra("count", ijkAudioPlayer?.player?.currentPosition)
                            intent.putExtra("total", ijkAudioPlayer?.player?.duration)
                            intent.action = "org.bridato.gyfc.service.AudioPlayerService"
                        }
                    }
                    CONTINUE_PLAY -> {
                        // Resumes only when a URI has been played, prepared and then paused;
                        // otherwise the request is ignored.
                        if (!TextUtils.isEmpty(oldUri) && isPrepared && isPause) {
                            ijkAudioPlayer?.start()
                            timer?.cancel()
                            timer = Timer()
                            timer!!.schedule(object : TimerTask() {
                                override fun run() {
                                    try {
                                        val intent = Intent()
                                        intent.putExtra("count", ijkAudioPlayer?.player?.currentPosition)
                                        intent.putExtra("total", ijkAudioPlayer?.player?.duration)
                                        intent.action = "org.bridato.gyfc.service.AudioPlayerService"
                                        sendBroadcast(intent)
                                    } catch (e: Exception) {
                                    }
                                }
                            }, 0, 50)
                            isPause = false
                        }
                    }
                    STOP_PLAY_SERVICE -> {
                        stopSelf()
                    }
                    PAUSE -> {
                        // Acts only while playing and marks the state as paused; the progress
                        // timer is not cancelled, so broadcasts go on while paused.
                        ijkAudioPlayer!!.player.let {
                            if (it.isPlaying) {
                                ijkAudioPlayer?.pause()
                                isPause = true
                            }
                        }
                    }
                    STOP -> {
                        // Acts only while playing. Clearing isPrepared and setting isStop sends
                        // the next PLAY down the restart branch, even for the same URI.
                        ijkAudioPlayer!!.player.let { player ->
                            if (player.isPlaying) {
                                ijkAudioPlayer?.stop()
                                timer?.cancel()
                                timer = null
                                isPrepared = false
                                isStop = true
                            }
                        }
                    }
                }
            }
        }

        // START_NOT_STICKY: if the system kills the service, it is not recreated to redeliver the
        // last intent.
        return START_NOT_STICKY
    }

    /**
     * Stops and releases the player, then clears the prepared flag and the progress timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        ijkAudioPlayer?.stop()
        ijkAudioPlayer?.release()
        isPrepared = false
        timer?.cancel()
        timer = null
    }


    /**
     * Marks the player as unusable so the next PLAY re-prepares, logs the codes and shows a short
     * toast.
     */
    override fun onError(iMediaPlayer: IMediaPlayer, what: Int, extra: Int): Boolean {
        isPrepared = false
        isStop = true
        logE("onError:$what---$extra")
        Toast.makeText(this, "出错了、请重试！", Toast.LENGTH_SHORT).show()

        return false
    }

    /**
     * Marks a successful preparation, which enables the resume and CONTINUE_PLAY paths and clears
     * any earlier stop.
     */
    override fun onPrepared(iMediaPlayer: IMediaPlayer) {
        isInit = true
        isPrepared = true
        isStop = false

        iMediaPlayer.start()
        // broadcast the playback progress every 50 ms
        timer = Timer()
        // Each tick broadcasts the current position as "count" and the duration as "total" under
        // the service's action string. Exceptions are swallowed so the timer keeps running.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                try {
                    val intent = Intent()
                    intent.putExtra("count", iMediaPlayer.currentPosition)
                    intent.putExtra("total", ijkAudioPlayer?.player?.duration)
                    intent.action = "org.bridato.gyfc.service.AudioPlayerService"
                    sendBroadcast(intent)
                } catch (e: Exception) {
                }
            }
        }, 0, 50)
        // Playback has just started, so it is no longer paused; this keeps PAUSE and CONTINUE_PLAY
        // consistent.
        isPause = false
    }
}
