/*
 * Starts the app by publishing itself through a static holder and by setting up Glide view tags,
 * the Bugly crash reporter and the ExoPlayer-backed video player, but only once the stored
 * user-protocol agreement flag is true. It also overrides getResources so that a non-default font
 * scale is reset to defaults before the resources are returned.
 */
package org.bridato.gyfc

import android.app.Application
import android.content.res.Configuration
import android.content.res.Resources

import com.bumptech.glide.request.target.ViewTarget
import com.tencent.bugly.crashreport.CrashReport

import org.bridato.gyfc.util.SpUtils

import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory
import xyz.doikki.videoplayer.player.VideoViewConfig
import xyz.doikki.videoplayer.player.VideoViewManager

class MyApplication : Application(){

    companion object{
        /**
         * Assigned in onCreate, so reading it before the Application has been created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: MyApplication
        /**
         * The JVM name avoids a clash with the getInstance getter that Kotlin already generates
         * for the instance property; Java callers use instanceOf.
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }
    override fun onCreate() {
        super.onCreate()
        instance = this
        // When the flag is false, nothing is set up here.
        if (SpUtils.instance.getUserProtocolAgreeState()) {
            initSdk()
        }
    }

    fun initSdk(){
        // Glide stores its request under this id instead of the view's default tag, so it has to
        // be set before any Glide load into a view.
        ViewTarget.setTagId(R.id.glide_tag)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .build())
    }

    // 字体缩放保持默认值，不随系统字体大小变化
    override fun getResources(): Resources {
        val resources = super.getResources()
        if (resources.configuration.fontScale != 1.0f) { //非默认值
            val configuration = Configuration()
            configuration.setToDefaults() //设置默认
            resources.updateConfiguration(configuration, resources.displayMetrics)
            createConfigurationContext(configuration)
        }
        return resources
    }

}
