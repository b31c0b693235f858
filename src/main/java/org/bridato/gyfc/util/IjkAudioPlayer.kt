package org.bridato.gyfc.util

import org.bridato.gyfc.ext.logE
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Thin holder of one IjkMediaPlayer for audio. init() must run before player is touched; the
 * owner sets the prepared and error listeners on player itself.
 */
class IjkAudioPlayer {

    lateinit var player: IjkMediaPlayer
        private set

    fun init() {
        player = IjkMediaPlayer()
    }

    /**
     * Sets the source and prepares it in the background. A source that cannot be set is logged
     * and nothing is prepared.
     */
    fun setPathAndPrepare(uri: String?) {
        try {
            player.setDataSource(uri)
        } catch (e: Exception) {
            "setDataSource失败:$uri $e".logE("IjkAudioPlayer")
            return
        }
        player.prepareAsync()
    }

    fun start() = player.start()

    fun pause() = player.pause()

    fun stop() = player.stop()

    fun reset() = player.reset()

    fun release() = player.release()
}
