/*
 * Shows a modal agreement dialog that cannot be cancelled, whose body text holds one clickable
 * span that opens WebActivity with an int extra "type" of 1. The layout is inflated once, and its
 * three views are looked up lazily on first use, which happens during init. Both buttons dismiss
 * the dialog by default until setCancelListener or setEnsureListener replaces those listeners.
 * Both setters return the dialog so the calls can be chained.
 */
package org.bridato.gyfc.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import org.bridato.gyfc.R
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.mvvm.view.activity.WebActivity

class AgreementDialog(context: Context) : Dialog(context, R.style.Theme_Light_NoTitle_Dialog) {
    /**
     * Inflated without a parent so it can be passed to setContentView in init; the lazy lookups
     * below search this view, not the dialog window.
     */
    private val mContentView: View = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null)

    private val mContent: TextView by lazy { mContentView.findViewById<TextView>(R.id.tv_dialog_agreement_content) }
    private val mCancel: TextView by lazy { mContentView.findViewById<TextView>(R.id.tv_dialog_agreement_cancel) }
    private val mEnsure: TextView by lazy { mContentView.findViewById<TextView>(R.id.tv_dialog_agreement_ensure) }

    init {
        context.also {
            setContentView(mContentView)
            setCancelable(false)
            setCanceledOnTouchOutside(false)

            // The default listeners are set here, so any listener passed later through the setters
            // replaces dismissal rather than adding to it.
            setOnClickListener()
            mContent.movementMethod = LinkMovementMethod.getInstance()
            mContent.text = getClickableString(
                it.getString(R.string.app_name)
            )
        }
    }

    private fun setOnClickListener() {
        val listener = View.OnClickListener { dismiss() }
        mCancel.setOnClickListener(listener)
        mEnsure.setOnClickListener(listener)
    }

    private fun getClickableString(appName: String): SpannableString {
        // The app name fills both format arguments of the agreement string.
        val string = context.getString(R.string.agreement_content, appName, appName)
        val ss = SpannableString(string)
        // Fixed character range of the agreement link inside the content text
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                context.jumpToActivity(
                    WebActivity::class.java, Bundle().apply {
                        putInt("type", 1)
                    })
            }
        }, 84, 90, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return ss
    }

    fun setCancelListener(listener: View.OnClickListener): AgreementDialog {
        mCancel.setOnClickListener(listener)
        return this
    }

    fun setEnsureListener(listener: View.OnClickListener): AgreementDialog {
        mEnsure.setOnClickListener(listener)
        return this
    }

}
