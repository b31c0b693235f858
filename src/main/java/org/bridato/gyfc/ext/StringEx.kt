/*
 * String, Long and Map helpers. They show toasts, format epoch-millisecond timestamps as date
 * strings in the default time zone and parse "yyyy-MM-dd" back to millis. They also check
 * phone-number shape, wrap HTML fragments in a page, serialize maps into JSON request bodies,
 * format seconds as minutes:seconds and copy text to the clipboard.
 */
package org.bridato.gyfc.ext

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import com.google.gson.Gson

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.regex.Pattern

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import org.bridato.gyfc.MyApplication

/**
 * 文件：Gyfc
 * 描述：String、 Date 相关 函数
 */

//Toast通用扩展函数
fun String.showToast(){
    Toast.makeText(MyApplication.instance,this,Toast.LENGTH_SHORT).show()
}

/**
 * A single shared formatter used by Long.dateFormat.
 */
val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

/**
 * Created on first use of timeFormat.
 */
private val yearMonthDayFormat by lazy {
    SimpleDateFormat("yyyy.MM.dd")
}
//通过 Long 时间，返回相应格式时间字符串
//Long 时间 扩展函数
fun Long.dateFormat(): String {
    // The Long is formatted as epoch milliseconds.
    return dateFormat.format(this)
}
@JvmName("dateFormatOf")
fun dateFormat(time : Long) = time.dateFormat()
// 时间戳转成日期，格式：年.月.日
fun Long.timeFormat(): String {
    return yearMonthDayFormat.format(this)
}

//时间戳转 月.日
fun Long.timeStamp2MD(): String? {
    val sdf = SimpleDateFormat("MM.dd")
    var date: Date
    var timeInfo: String? = null
    try {
        // The timestamp is formatted, parsed back and formatted again. If parsing throws
        // ParseException, the stack trace is printed and null is returned.
        date = sdf.parse(sdf.format(this))
        timeInfo = sdf.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return timeInfo
}
@JvmName("timeStamp2MDOf")
fun timeStamp2MD(time : Long) = time.timeStamp2MD()

//时间戳转 年.月
fun Long.timeStamp2YM(): String? {
    val sdf = SimpleDateFormat("yyyy.MM")
    var date: Date
    var timeInfo: String? = null
    try {
        date = sdf.parse(sdf.format(this))
        timeInfo = sdf.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return timeInfo
}
@JvmName("timeStamp2YMOf")
fun timeStamp2YM(time : Long) = time.timeStamp2YM()

//时间戳转 年.月.日
fun Long.timeStamp2YMDD(): String? {
    val sdf = SimpleDateFormat("yyyy.MM.dd")
    var date: Date
    var timeInfo: String? = null
    try {
        date = sdf.parse(sdf.format(this))
        timeInfo = sdf.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return timeInfo
}
@JvmName("timeStamp2YMDDOf")
fun timeStamp2YMDD(time : Long) = time.timeStamp2YMDD()


//时间戳转 年-月-日
fun Long.timeStamp2YMDD2(): String? {
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    var date: Date
    var timeInfo: String? = null
    try {
        date = sdf.parse(sdf.format(this))
        timeInfo = sdf.format(date)
    } catch (e: ParseException) {
        e.printStackTrace()
    }
    return timeInfo
}

// String 类型转时间
//String 时间 扩展函数
fun String.date2TimeStamp():Long{
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // The parsed Date is midnight of that day in the default time zone, returned as millis.
        return sdf.parse(this).time
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Any parse failure or exception ends here with 0.
    return 0
}

//String  扩展函数 ---检查 手机号是否正确
fun String.verifyPhoneNum() : Boolean{
    // Matches exactly 11 digits: a leading 1, then one of 3 to 9, then nine more digits.
    val regex = "^1([3456789])\\d{9}$"
    return Pattern.compile(regex).matcher(this).matches()
}

//创建HTML DOM
fun String.jointHtml() : String{
    //公共头
    val head = "<html>" +
            "<head>" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
            "<style> " +
            "img{max-width:100%;width:auto !important;height:auto !important;min-height:10px;} " +
            "p{margin-top:0 !important;margin-bottom:0 !important;}" +
            "</style>"

    // Backslashes are removed from the fragment before it goes into the body. The head style caps
    // image width at the screen width.
    return head +
            "</head>" +
            "<body>" +
            this.replace("\\", "") +
            "</body></html>"
}

// google Gson 将 Map<String,String>型数据对象转化为 Request.Body 对象，供Rertofit 发送请求
fun  Map<String,Any?>.toRequestBody() : RequestBody{
    // The map becomes a JSON body; Gson leaves out entries with null values by default.
    return RequestBody.create("application/json".toMediaType() ,
            Gson().toJson(this))
}

// google Gson 将 Map<String,?>型数据对象转化为 Request.Body 对象，供Rertofit 发送请求
fun  Map<String,Any?>.toRequestBody2() : RequestBody{
    return RequestBody.create("application/json".toMediaType() ,
            Gson().toJson(this)
    )
}

/**
 * 计算播放时间
 */
fun calculateTime(time: Long): String {
    // time is in seconds. For example, 125 gives minute 2 and second 5, so "02:05". Minutes are
    // padded to two digits only below 10, so 6000 gives "100:00".
    var timeStr: String? = null
    var minute: Long
    var second: Long
    if (time >= 60) {
        minute = time / 60         //舍去小数部分，所以为整数
        second = time % 60

        if (minute < 10) {
            timeStr = if (second < 10) {
                "0$minute" + ":0" + second
            } else {
                "0$minute:$second"
            }

        } else {
            timeStr = if (second < 10) {
                "$minute:0$second"
            } else {
                "$minute:$second"
            }
        }
    } else {
        second = time
        // Below one minute, for example 7 gives "00:07" and 45 gives "00:45".
        if (second in 0..9) {
            timeStr = "00:0$second"
        } else {
            timeStr = "00:$second"
        }

    }
    // Every branch assigns timeStr, so the !! does not throw.
    return timeStr!!
}

//复制内容到剪贴板
fun copyContentToClipboard(content: String?, context: Context) {
    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    //创建普通字符型ClipData
    val mClipData = ClipData.newPlainText("Label", content)
    //将创建的ClipData对象设置为剪贴板的主剪贴
    clipboardManager.setPrimaryClip(mClipData)
}
/**
 * Extension form of the same copy, with the string as receiver.
 */
@JvmName("copyContentToClipboardOf")
fun String?.copyContentToClipboard(context: Context) = copyContentToClipboard(this, context)
