/*
 * Extension helpers for Android screens. They start activities with optional extras and request
 * codes, switch brightness and screenshot blocking, build alert dialogs, read resources, read
 * display metrics and show toasts. Most extensions have a @JvmName top-level twin that takes the
 * receiver as its first argument, so Java callers get a distinct static method. The resource and
 * toast helpers go through MyApplication.instance, so that instance must be set before they are
 * called. setScreenBrightness calls enableScreenCapture, so maximum brightness also blocks
 * screenshots.
 */
package org.bridato.gyfc.ext

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import org.bridato.gyfc.MyApplication

/**
 * 文件：Gyfc
 * 描述：Context 扩展函数
 */

//context扩展函数，跳转到任意activity
fun <T: Any> Context.jumpToActivity(cls: Class<T>, bundle : Bundle? = null,request : Int = -1){
    val intent = Intent(this,cls)
    if(bundle != null){
        intent.putExtras(bundle)
    }
    // A context that is not an Activity, such as the application, has no task of its own, so
    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from it.
    val isActivity = this is Activity
    if(!isActivity){
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // If no installed activity matches the intent, the function returns without starting anything,
    // so startActivity never gets an unresolvable intent.
    intent.resolveActivity(packageManager) ?: return
    // A request of -1 means no result is wanted. Any other value, for example 100, uses
    // startActivityForResult, but only when the receiver is an Activity.
    if (request == -1)
        startActivity(intent)
    else {
        if (isActivity)
            (this as Activity).startActivityForResult(intent, request)
        else{
            // A plain context cannot receive results, so the request code is dropped and the
            // activity is started normally.
            startActivity(intent)
            "----- context cannot startActivityForResult, so startActivity automatically -------".logE()
        }
    }

}
@JvmName("jumpToActivityOf")
fun <T: Any> jumpToActivity(context: Context, cls: Class<T>, bundle : Bundle? = null,request : Int = -1) =
    context.jumpToActivity(cls, bundle, request)

//设置Activity的高亮度，参数为true则最高，false则恢复亮度
fun Activity.setScreenBrightness(isMax:Boolean){
    // Window attributes are read, changed and assigned back; the assignment is what applies the
    // new brightness.
    val lp = window.attributes
    // 1f is full brightness. BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
    lp.screenBrightness = if (isMax) 1f else WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
    window.attributes = lp
    //Activity 保持屏幕常亮
    if (isMax)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    else
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    //Activity截屏处理
    enableScreenCapture(!isMax)
}

//Activity允许/禁止截屏
fun Activity.enableScreenCapture(isEnable:Boolean){
    // FLAG_SECURE blocks screenshots and screen recording of this window.
    if (isEnable)
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    else
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
}

//Activity创建Alert样式的Dialog
fun Activity?.createNormalDialog(title : String,message : String,
                                positiveText : String,
                                positiveListener : DialogInterface.OnClickListener? = null,
                                negativeText : String?,
                                negativeListener : DialogInterface.OnClickListener? = null,
                                isCanceledOnTouchOutside : Boolean,
                                isCancelable : Boolean):Dialog {
    // A null receiver throws NullPointerException here.
    val builder = AlertDialog.Builder(this!!)
    builder.setTitle(title)
    builder.setMessage(message)
    builder.setPositiveButton(positiveText,positiveListener)
    // The negative button is added only for non-empty text, so null or "" gives a single-button
    // dialog.
    if (!TextUtils.isEmpty(negativeText)) {
        builder.setNegativeButton(negativeText, negativeListener)
    }
    // The dialog is created but not shown; the caller must call show().
    val dialog = builder.create()
    dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
    dialog.setCancelable(isCancelable)
    return dialog
}
@JvmName("createNormalDialogOf")
fun createNormalDialog(activity : Activity?, title : String, message : String, positiveText : String,
                       positiveListener : DialogInterface.OnClickListener?, negativeText : String?,
                       negativeListener : DialogInterface.OnClickListener?,
                       isCanceledOnTouchOutside : Boolean, isCancelable : Boolean):Dialog =
    activity.createNormalDialog(title, message, positiveText, positiveListener, negativeText,
            negativeListener, isCanceledOnTouchOutside, isCancelable)
//Context 获取颜色
fun getMColor(@ColorRes colorRes : Int) : Int{
    // Resolved through the application context, so no Activity is needed.
    return ContextCompat.getColor(MyApplication.instance,colorRes)
}
//Context 获取资源
fun getMString(@StringRes stringRes : Int) : String{
    return MyApplication.instance.getString(stringRes)
}
//Context 获取资源
fun getMString(@StringRes stringRes : Int,data : Any) : String{
    return MyApplication.instance.getString(stringRes,data)
}

//扩展View 隐藏，显示，不显示 方法
fun View.invisible(){
    // INVISIBLE keeps the view's layout space, while GONE removes it.
    visibility = View.INVISIBLE
}
fun View.visible(){
    visibility = View.VISIBLE
}
fun View.gone(){
    visibility = View.GONE
}
@JvmName("invisibleOf") fun invisible(view : View) = view.invisible()
@JvmName("visibleOf") fun visible(view : View) = view.visible()
@JvmName("goneOf") fun gone(view : View) = view.gone()
//获取屏幕信息
fun Context.getScreenSize():DisplayMetrics{
    val manager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val dm = DisplayMetrics()
    // Fills dm with the default display's pixel size and density.
    manager.defaultDisplay.getMetrics(dm)

    "屏幕高度:${dm.heightPixels}    宽度:${dm.widthPixels}  屏幕密度：${dm.density}".logI()
    return dm
}
@JvmName("getScreenSizeOf")
fun getScreenSize(context : Context) = context.getScreenSize()
//Toast通用函数
fun showToast(text : CharSequence?, time : Int = Toast.LENGTH_SHORT){
    // Uses the application context, so it can be called without an Activity.
    val toast = Toast.makeText(MyApplication.instance,text,time)
    toast.setText(text)
    toast.show()
}
