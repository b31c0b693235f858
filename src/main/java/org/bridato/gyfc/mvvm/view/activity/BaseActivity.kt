/*
 * Abstract base activity that builds a screen in a fixed order: onCreate sets the layout from
 * providerContentId, optionally switches to dark status bar icons, then calls initVm, initView,
 * initData and subscribeUi. Subclasses supply the layout, the ViewModel class and the title
 * resource. The ViewModel's toast, loading and login-timeout LiveData are wired to UI reactions
 * here. A login timeout clears the stored user and reopens MainActivity with TeacherLoginActivity
 * on top. getResources hands out default-configuration resources whenever the font scale is not 1,
 * so text ignores the system font size.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.HTTP_TOKEN_INVALID
import org.bridato.gyfc.bean.HTTP_TOKEN_OTHER
import org.bridato.gyfc.ext.createNormalDialog
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.viewmodel.BaseViewModel
import org.bridato.gyfc.util.AgreementDialog
import org.bridato.gyfc.util.SpUtils
import org.bridato.gyfc.util.UserUtils
import org.bridato.gyfc.widget.LoadingDialog

/**
 *
 * 描述：Activity的基类
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    /**
     * Null until initVm runs, and stays null when providerViewModel returns null; every use in
     * this class goes through ?. so screens without a ViewModel still work.
     */
    protected var mViewModel: VM? = null
    /**
     * The protected property already produces a JVM getter named getMViewModel, so this function
     * needs a different JVM name to avoid a signature clash.
     */
    @JvmName("getMViewModelOf")
    fun getMViewModel() = mViewModel

    /**
     * Created on first access; onDestroy touches it, so it is created there if the screen never
     * used it.
     */
    protected val mLoadingDialog: LoadingDialog by lazy {
        LoadingDialog(this)
    }


    /**
     * Kept in a field so the ensure and cancel listeners, built before the dialog is assigned, can
     * dismiss it through this reference.
     */
    private var agreementDialog: AgreementDialog? = null

    /**
     * 默认字体缩放比例，不跟随系统字体大小
     */
    private val mDefaultFontScale : Float= 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(providerContentId())
        // Dark icons need API 23 (M); assigning systemUiVisibility replaces any flags set before,
        // and LAYOUT_FULLSCREEN lets content draw under the status bar.
        if (isDarkStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        // initVm must run before subscribeUi, which reads mViewModel; initView runs after
        // setContentView so findViewById can find the title bar views.
        initVm()
        initView()
        initData()
        subscribeUi()
    }


    /**
     * 初始化ViewModel
     */
    private fun initVm() {
        // The ViewModel is fetched by class from this activity's ViewModelProviders store, then
        // given the activity lifecycle.
        providerViewModel()?.let {
            mViewModel = ViewModelProviders.of(this).get(it).apply {
                bindLifecycle(this@BaseActivity.lifecycle)
            }
        }
    }

    /**
     * 提供标题栏View
     *
     * @return View 显示标题栏的View，没有则返回null
     */
    open fun providerTitleView(): View? = findViewById<ConstraintLayout>(R.id.cl_title_bar)

    /**
     * 设置标题内容
     */

    open fun providerTitleRes() = -1

    /**
     * 设置标题栏功能文字及左侧图标
     */
    open fun providerTitleFunction(textId: Int, iconId: Int? = null) {
        // Returns early when the layout has no title bar.
        providerTitleView() ?: return
        findViewById<TextView>(R.id.tv_title_function).setText(textId)
        if (iconId != null) {
            findViewById<TextView>(R.id.tv_title_function)
                .setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
        }
    }

    /**
     * 初始化公共标题栏
     */
    open fun initView() {
        providerTitleView() ?: return
        // -1 is the default meaning no title text, so the layout's own title text stays.
        if (providerTitleRes() != -1) {
            findViewById<TextView>(R.id.tv_title).setText(providerTitleRes())
        }
        // Routes the back icon through onBackPressed, so a subclass override of back handling
        // applies to it too.
        findViewById<ImageView>(R.id.iv_title_back).setOnClickListener { onBackPressed() }
    }

    fun setOnClickListener(views: Array<View>, listener: View.OnClickListener) {
        views.forEach {
            it.setOnClickListener(listener)
        }
    }
    /**
     * A vararg parameter compiles to an array, so without distinct JVM names these overloads would
     * have the same signature as the Array version.
     */
    @JvmName("setOnClickListenerOf")
    fun setOnClickListener(vararg views: View, clickListener: View.OnClickListener) = setOnClickListener(arrayOf(*views), clickListener)
    @JvmName("setOnClickListenerTo")
    fun Array<View>.setOnClickListener(listener: View.OnClickListener) = setOnClickListener(this, listener)


    /**
     * 是否设置状态栏图标为深色
     */
    open fun isDarkStatusBar() = true

    /**
     * 提供根布局资源
     */
    abstract fun providerContentId(): Int

    /**
     * 提供ViewModel的类型，没有则返回null
     */
    open fun providerViewModel(): Class<VM>? = null

    /**
     * 初始化数据
     */
    open fun initData() {}

    /**
     * 注册UI事件
     */
    open fun subscribeUi() {
        mViewModel?.run {
            // The second value may be a string resource id, e.g. an Int R.string id is resolved
            // with getString; a String is shown as is, and any other value is shown through
            // toString.
            mToastPair.observe(this@BaseActivity, Observer {
                showToast(when (it.second) {
                    is Int -> getString(it.second as Int)
                    is String -> it.second as String
                    else -> it.second?.toString()
                })
            })
            // A pair whose first value is true shows the dialog with the second value as its text;
            // false dismisses it.
            this.showLoadingDialogWithMsg.observe(this@BaseActivity, Observer {
                if (it.first)
                    mLoadingDialog.showWithText(it.second)
                else
                    mLoadingDialog.dismiss()
            })
            this.loginOverTime.observe(this@BaseActivity, Observer {
                showToast(
                    when (it) {
                        // Any code other than these two constants gets the overdue message.
                        HTTP_TOKEN_INVALID -> {
                            getString(
                                R.string.error_token_invalid
                            )
                        }//token无效
                        HTTP_TOKEN_OTHER -> {
                            getString(
                                R.string.error_token_other
                            )
                        }
                        else -> {
                            getString(
                                R.string.error_token_overdue
                            )
                        }
                    }
                )
                // The same code is handed on as the reason extra for the login screen.
                logOut(it)
            })

        }
    }

    /**
     * 登录信息过期，退出到主界面
     */
   fun logOut(reason: Int) {

        UserUtils.getInstance().clearUserInfo()
         // MainActivity sits below TeacherLoginActivity in the new stack, so backing out of login
         // lands on the main screen; the current activity is not finished here.
         startActivities(
             arrayOf(
                 Intent(this@BaseActivity, MainActivity::class.java),
                 Intent(this@BaseActivity, TeacherLoginActivity::class.java).apply {
                     putExtra("reason", reason)
                 })
         )
    }

    /**
     * 字体缩放比例变化时，使用默认配置的资源
     */

    override fun onConfigurationChanged(newConfig:Configuration) {
        // Reading resources runs the getResources override below.
        if (newConfig.fontScale != mDefaultFontScale) {
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun getResources(): Resources {
        var res = super.getResources()
        // E.g. a system font scale of 1.3 differs from 1f, so a context with a default
        // Configuration is created and its resources are returned; this happens again on every
        // call while the scale differs.
        if (res.configuration.fontScale != mDefaultFontScale) {
            val newConfig = Configuration()
            newConfig.setToDefaults()
            res = createConfigurationContext(newConfig).resources
        }
        return res
    }


    override fun onDestroy() {
        // Runs before super so the ViewModel and the dialog are cleaned up while the activity is
        // still valid.
        mViewModel?.onDestroy()
        mLoadingDialog.dismiss()
        super.onDestroy()
    }

    //恢复状态时直接关闭页面
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // onCreate has already run by this point, so the restored screen is built and then closed
        // at once.
        finish()
    }


    /**
     * 温馨提示的二次提醒
     */
    fun showTipsDialog(tipsContent: String, callback: (Boolean) -> Unit) {
        // Both buttons dismiss the dialog and report the choice through callback, true for the
        // positive button and false for the other.
        createNormalDialog(this, "温馨提示", tipsContent, "下一步", DialogInterface.OnClickListener { dialog, _ ->
            dialog?.dismiss()
            callback(true)
        }, "", DialogInterface.OnClickListener { dialog, _ ->
            dialog?.dismiss()
            callback(false)
        }, false, false).show()
    }
    /**
     * 检查是否有某个权限
     */
    fun checkPermission(permissionName: String): Boolean {
        // Checks this app's own package; true only on PERMISSION_GRANTED.
        return packageManager.checkPermission(permissionName, packageName) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 跳转到授权页面
     */
    fun goPermissionSetting() {
        val mIntent = Intent()
        // Opens the system details screen for this app, where the user can grant permissions by
        // hand.
        mIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        mIntent.data = Uri.fromParts("package", packageName, null)
        startActivity(mIntent)
    }

    /**
     * 显示用户协议对话框
     */
    fun showAgreeDialog(callback: (Boolean) -> Unit) {
        agreementDialog = null
        agreementDialog = AgreementDialog(this)
                .setEnsureListener {
                    // Agreement is recorded before the callback, and initSdk runs only on this
                    // accept path.
                    SpUtils.getInstance().setUserProtocolAgree()
                    agreementDialog?.dismiss()
                    callback(true)
                    MyApplication.getInstance().initSdk()
                }
                .setCancelListener {
                    agreementDialog?.dismiss()
                    callback(false)
                }
        agreementDialog?.show()
    }


}
