/*
 * Exposes volume and brightness calls to WebView JavaScript; setting the volume is posted to the
 * hosting activity's UI thread and is skipped when the fragment has no activity.
 */
package org.bridato.gyfc.util

import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import org.bridato.gyfc.ext.logI

/**
 * webView js 交互
 */
class JsInteraction(val fragment: Fragment) {
    @JavascriptInterface
    fun setVolume(info: Float) {
        logI("设置音量  $info")
        fragment.activity?.runOnUiThread {
            // The float is truncated toward zero, so 49.9 sets 49 percent.
            AudioSoundMangerHelper.setVoice100(info.toInt())
        }

    }

    @JavascriptInterface
    fun getVolume(): Float {
        logI("获取音量")
        return AudioSoundMangerHelper.getVoice()
    }

    @JavascriptInterface
    fun setBrightness(info: Float) {
        logI("设置屏幕亮度  $info")
    }

    @JavascriptInterface
    fun getBrightness(): Float {
        return 0f
    }

}
