/*
 * Shows the splash layout, then a background thread waits SPLASH_TIME and opens
 * StudentLoginActivity on the UI thread. Finishing in onStop removes the splash once the next
 * screen covers it.
 */
package org.bridato.gyfc.mvvm.view.activity

import org.bridato.gyfc.R
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.viewmodel.BaseViewModel

class SplashActivity : BaseActivity<BaseViewModel>() {

    companion object{
        /**
         * Milliseconds, passed to Thread.sleep.
         */
        const val SPLASH_TIME:Long = 1000
    }

    override fun providerContentId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        super.initView()
        val thread = Thread {
            //使线程休眠一秒
            Thread.sleep(SPLASH_TIME)
            runOnUiThread {
                jumpToActivity(StudentLoginActivity :: class.java)
            }
        }
        thread.start() //开启线程

    }

    override fun onStop() {
        super.onStop()
        finish()
    }
}
