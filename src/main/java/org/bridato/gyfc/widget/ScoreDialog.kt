/*
 * Centered dialog that shows a name, takes a score as free text and hands it to
 * OnSaveListener.onSave when save is tapped.
 */
package org.bridato.gyfc.widget

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import org.bridato.gyfc.R

/**
 * @desc: 评分对话框
 */
class ScoreDialog(context: Context, val name: String, val listener: OnSaveListener) : BaseCenterDialog(context) {

    override val layoutId: Int = R.layout.dialog_score

    override fun initView(view: View) {
        val tvName = view.findViewById<TextView>(R.id.name_dialog_score)
        tvName.text = name
        val edt = view.findViewById<EditText>(R.id.edt_dialog_score)
        val tvSave = view.findViewById<TextView>(R.id.save_dialog_score)
        val ivClose = view.findViewById<ImageView>(R.id.close_dialog_score)
        tvSave.setOnClickListener {
            // Passes the text exactly as typed, which may be empty; the dialog closes after the
            // listener returns.
            listener.onSave(edt.text.toString())
            dismiss()
        }
        ivClose.setOnClickListener { dismiss() }
    }

    interface OnSaveListener{fun onSave(score: String)}
}
