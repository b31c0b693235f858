/*
 * Reads and sets the music stream volume through the system AudioManager, converting between the
 * stream's own index range and a 0–100 percentage.
 */
package org.bridato.gyfc.util

import android.content.Context
import android.media.AudioManager
import org.bridato.gyfc.MyApplication
import kotlin.math.ceil

object AudioSoundMangerHelper {

    const val TYPE_MUSIC = AudioManager.STREAM_MUSIC  // 3
    const val TYPE_RING = AudioManager.STREAM_RING  // 2
    const val TYPE_ALARM = AudioManager.STREAM_ALARM  // 4

    // 当前类型
    private const val NOW_AUDIO_TYPE = TYPE_MUSIC

    // 系统音乐服务
    private val audioManager: AudioManager by lazy {
        MyApplication.instance.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    // 获取最大音量
    private fun getSystemMaxVolume() = audioManager.getStreamMaxVolume(NOW_AUDIO_TYPE)

    // 获取当前系统音量
    private fun getSystemCurrentVolume() = audioManager.getStreamVolume(NOW_AUDIO_TYPE)

    // 将当前系统音量 映射为 0-100
    fun get100CurrentVolume() = getSystemCurrentVolume() * 100 / (getSystemMaxVolume())

    // 获取音量
    fun getVoice() =
        audioManager.getStreamVolume(NOW_AUDIO_TYPE) / (audioManager.getStreamMaxVolume(NOW_AUDIO_TYPE) * 1f)

    // 根据0-100 设置音量  返回当前设置的音量
    fun setVoice100(percent: Int): Int {
        // The percentage is scaled to the stream's index range and rounded up, e.g. 50 percent of
        // a maximum of 15 gives ceil(7.5) = 8.
        var result = ceil(percent * getSystemMaxVolume() * 0.01).toInt()
        if (result <= 0) {
            result = 0
        }
        if (result >= 100) {
            result = 100
        }
        // 1.type
        // 2.设置的音量大小
        // 3.出现标志,0时候对应声音不出现音量面板
        audioManager.setStreamVolume(NOW_AUDIO_TYPE, result, 0)
        // Returns the volume read back from the system as an integer percentage, so 8 of 15 gives
        // 53 rather than the requested 50.
        return get100CurrentVolume()
    }
}
