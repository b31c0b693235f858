/*
 * Shows static or server-supplied content chosen by the "type" extra: the agreement text in a
 * scrollable TextView, or a News item rendered as HTML in a WebView.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.activity_web.*
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.News
import org.bridato.gyfc.ext.jointHtml
import org.bridato.gyfc.ext.visible
import org.bridato.gyfc.mvvm.view.fragment.morefragment.HomePageFragment
import org.bridato.gyfc.mvvm.viewmodel.BaseViewModel

/**
 * "type" 1 shows the user agreement, 2 shows the News passed under HomePageFragment.NEWS. Both
 * views start gone in the layout; the branch for the type shows its own.
 */
class WebActivity : BaseActivity<BaseViewModel>() {

    /**
     * A missing extra gives 0, which matches no branch, so the page stays blank.
     */
    private val mType by lazy { intent.getIntExtra("type", 0) }

    override fun providerContentId(): Int = R.layout.activity_web

    override fun providerTitleView(): View? = tool_bar

    /**
     * Any type but 1 passes -1; for type 2 the news title is written into tv_title in initView.
     */
    override fun providerTitleRes(): Int = if (mType == 1) R.string.agreement_title else -1

    override fun initView() {
        super.initView()
        when (mType) {
            1 -> {
                tv_content.visible()
                tv_content.movementMethod = ScrollingMovementMethod.getInstance()
                tv_content.text = getString(R.string.student_agreement)
            }
            2 -> {
                // Without a News extra the page stays blank.
                val news = intent.getSerializableExtra(HomePageFragment.NEWS) as? News ?: return
                findViewById<TextView>(R.id.tv_title).text = news.title
                web_content.visible()
                // The body goes through jointHtml and is loaded with a null base URL as UTF-8
                // HTML.
                web_content.loadDataWithBaseURL(null, news.content.jointHtml(), "text/html", "utf-8", null)
            }
        }
    }
}
