/*
 * Centered dialog that shows the result of a score upload as two images chosen by the grade string
 * type.
 */
package org.bridato.gyfc.widget

import android.content.Context
import android.view.View
import android.widget.ImageView

import org.bridato.gyfc.R

/**
 * 评分上传结果
 */
class UploadScoreDialog(context: Context, val type: String) : BaseCenterDialog(context){
    override val layoutId: Int = R.layout.dialog_upload_score

    override fun initView(view: View) {
        val top = view.findViewById<ImageView>(R.id.iv_top_dialog_upload_score)
        val center = view.findViewById<ImageView>(R.id.iv_center_dialog_upload_score)
        val ivClose = view.findViewById<ImageView>(R.id.close_dialog_score)
        // Only the three grade strings 优, 良 and 差 are matched. The first two share the sun image
        // and differ in the center image, and any other value leaves both images as the layout
        // sets them.
        when(type) {
            "优"-> {
                top.setImageResource(R.mipmap.ic_score_sun)
                center.setImageResource(R.mipmap.ic_score_good)
            }
            "良" -> {
                top.setImageResource(R.mipmap.ic_score_sun)
                center.setImageResource(R.mipmap.ic_score_normal)
            }
            "差"-> {
                top.setImageResource(R.mipmap.ic_score_rain)
                center.setImageResource(R.mipmap.ic_score_bad)
            }
        }
        ivClose.setOnClickListener{ dismiss()}
    }
}
