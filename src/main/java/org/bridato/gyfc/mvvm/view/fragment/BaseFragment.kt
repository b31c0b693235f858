package org.bridato.gyfc.mvvm.view.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.HTTP_TOKEN_INVALID
import org.bridato.gyfc.bean.HTTP_TOKEN_OTHER
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.view.activity.BaseActivity
import org.bridato.gyfc.mvvm.viewmodel.BaseViewModel
import org.bridato.gyfc.util.UserUtils
import org.bridato.gyfc.widget.LoadingDialog

/**
 * 描述：Fragment的基类
 * The view model and the UI subscriptions are made once per fragment in onCreate, because
 * subclasses observe with the fragment itself as owner. initView runs each time the view is made,
 * and loadData on the first resume after that, so a ViewPager page loads when it is first shown.
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
    protected var mViewModel: VM? = null

    protected val mLoadingDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    /**
     * Whether loadData has run for the current view.
     */
    private var mIsLoaded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initVm()
        subscribeUi()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(providerLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (!mIsLoaded) {
            mIsLoaded = true
            loadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A recreated view is empty, so it loads again.
        mIsLoaded = false
    }

    /**
     * 初始化ViewModel
     */
    private fun initVm() {
        providerViewModel()?.let {
            // Unchecked cast, as in BaseActivity: the class comes from providerViewModel.
            mViewModel = ViewModelProviders.of(this).get(it).apply {
                bindLifecycle(this@BaseFragment.lifecycle)
            } as VM
        }
    }

    /**
     * 提供根布局资源
     */
    abstract fun providerLayoutId(): Int

    /**
     * 提供ViewModel的类型，没有则返回null
     */
    open fun providerViewModel(): Class<VM>? = null

    /**
     * 初始化View，此时根布局已创建
     */
    open fun initView() {}

    /**
     * 加载数据
     */
    abstract fun loadData()

    /**
     * 注册UI事件
     */
    open fun subscribeUi() {
        mViewModel?.run {
            mToastPair.observe(this@BaseFragment, Observer {
                val msg = it.second
                showToast(if (msg is Int) getString(msg) else msg?.toString() ?: return@Observer)
            })
            showLoadingDialogWithMsg.observe(this@BaseFragment, Observer {
                if (it.first)
                    mLoadingDialog.showWithText(it.second)
                else
                    mLoadingDialog.dismiss()
            })
            // The same messages as BaseActivity; the host activity logs out, once: later refusals
            // find no stored user.
            loginOverTime.observe(this@BaseFragment, Observer {
                UserUtils.getInstance().getUserInfo() ?: return@Observer
                showToast(getString(when (it) {
                    HTTP_TOKEN_INVALID -> R.string.error_token_invalid
                    HTTP_TOKEN_OTHER -> R.string.error_token_other
                    else -> R.string.error_token_overdue
                }))
                (activity as? BaseActivity<*>)?.logOut(it)
            })
        }
    }

    fun setOnClickListener(vararg views: View, listener: View.OnClickListener) {
        views.forEach {
            it.setOnClickListener(listener)
        }
    }

    @JvmName("setOnClickListenerArray")
    fun setOnClickListener(views: Array<View>, listener: View.OnClickListener) {
        setOnClickListener(*views, listener = listener)
    }

    /**
     * 检查是否有某个权限
     */
    fun checkPermission(permissionName: String): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), permissionName) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 跳转到授权页面
     */
    fun goPermissionSetting() {
        val mIntent = Intent()
        mIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        mIntent.data = Uri.fromParts("package", requireContext().packageName, null)
        startActivity(mIntent)
    }

    override fun onDestroy() {
        mViewModel?.onDestroy()
        mLoadingDialog.dismiss()
        super.onDestroy()
    }
}
