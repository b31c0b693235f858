/*
 * Plays an exercise video and lists related videos in a two-column grid. The video is either a
 * single url from the intent or the first item of a list the view model loads by id. For a video
 * that is neither free nor purchased, a once-per-second timer pauses playback at one third of its
 * duration and shows a purchase overlay. The buy buttons request member pricing, and the observers
 * then show the member dialog. From there, an order number leads to pay info, pay info leads to
 * goPay, and a reported order status hides the overlay and resumes playback.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.VideoPlayExerciseAdapter
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.ExerciseVideoDetails
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.viewmodel.VideoPlayViewModel
import org.bridato.gyfc.widget.MemberDialog
import org.bridato.gyfc.widget.SpaceItemDecoration
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videoplayer.player.VideoView

class VideoPlayExerciseActivity: BaseActivity<VideoPlayViewModel>(){

    private lateinit var mAdapter: RecyclerAdapter<ExerciseVideoDetails>
    /**
     * Subscription of the paywall timer. It is null until startInterval runs and is disposed when
     * the video is free or bought, after a purchase, and in onDestroy.
     */
    private var mInterval: Disposable? = null
    /**
     * Difficulty level from the intent. The default of 0 shows no level icons.
     */
    private var recommendComplexity: Int = 0
    private var mId: String = ""
    /**
     * The dialog callback asks for a member purchase, passing the chosen option's id as a string.
     */
    private var mMemberDialog : MemberDialog = MemberDialog({
        mViewModel?.getAppMemberBuy(it.id.toString())
    })

    override fun providerViewModel(): Class<VideoPlayViewModel> = VideoPlayViewModel::class.java

    override fun providerContentId(): Int = R.layout.activity_video_play

    override fun providerTitleRes(): Int = R.string.video_play

    override fun providerTitleView(): View = findViewById(R.id.tool_bar)

    override fun initView() {
        super.initView()
        findViewById<View>(R.id.tool_bar).background = null
        // Falls back to an empty id when absent. initData uses it only when no url was passed.
        mId = intent?.getStringExtra("id") ?: ""
        recommendComplexity = intent?.getIntExtra("recommendComplexity", 0) ?: 0

        // Shows the first recommendComplexity children of the level row. A value of 3 makes
        // children 0, 1 and 2 visible, and indices above 4 match no branch.
        for (i in 0 until recommendComplexity) {
            when (i) {
                in 0 .. 4 -> {
                    findViewById<LinearLayout>(R.id.ll_level_video_play)[i].visibility = View.VISIBLE
                }
            }
        }

        mAdapter = RecyclerAdapter<ExerciseVideoDetails>().apply {
            // Item clicks are accepted but do nothing.
            addDelegateAdapter(VideoPlayExerciseAdapter(object : OnItemClickListener<ExerciseVideoDetails> {
                override fun onClick(t: ExerciseVideoDetails) {

                }
            }))
        }

        findViewById<RecyclerView>(R.id.rv_video_play).layoutManager =
            GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rv_video_play).addItemDecoration(
            SpaceItemDecoration(10, 20, 10, 20, 1))
        findViewById<RecyclerView>(R.id.rv_video_play).adapter = mAdapter

        // Both buttons start the same flow, and the pricing result arrives through mMemberConfig.
        findViewById<TextView>(R.id.btn_by_video_play).setOnClickListener {
            mViewModel?.getMemberYear()
        }
        findViewById<TextView>(R.id.buy_all).setOnClickListener {
            mViewModel?.getMemberYear()
        }
    }

    override fun initData() {
        super.initData()
        // A url in the intent plays that one video directly. Otherwise the details are loaded by
        // mId and delivered through mVideoExerciseList.
        var url = intent?.getStringExtra("url")
        var title = intent?.getStringExtra("title")?:""

        if (!url.isNullOrEmpty()){
            findViewById<TextView>(R.id.title_video_play).text = title
            val videoList =  ArrayList<ExerciseVideoDetails>()
            val data = ExerciseVideoDetails(title = title, url = url)
            videoList.add(data)
            setVideo(data)
            mAdapter.setDataList(videoList)
        }else{
            mViewModel?.getExerciseDetail(mId)
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.also {
            with(it) {
                mVideoExerciseList.observe(this@VideoPlayExerciseActivity, Observer {
                    // The first item of the list becomes the playing video.
                    setVideo(it[0])
                    mAdapter.setDataList(it)
                })

                mMemberConfig.observe(this@VideoPlayExerciseActivity, Observer {
                    // showNow adds the dialog immediately, so setData runs after it with the first
                    // two config entries.
                    mMemberDialog.showNow(supportFragmentManager, "mMemberDialog")
                    mMemberDialog.setData(it[0],it[1])
                })

                orderSn.observe(this@VideoPlayExerciseActivity, Observer {
                    mViewModel?.getAppPayInfo(it)
                })

                // Any emitted order status is treated as a successful purchase.
                queryOrderStatus.observe(this@VideoPlayExerciseActivity, Observer {
                    mInterval?.dispose()
                    findViewById<ConstraintLayout>(R.id.cst_video_buy).visibility = View.GONE
                    findViewById<VideoView>(R.id.jz_video).resume()
                    showToast("购买成功")
                })

                resultPayInfo.observe(this@VideoPlayExerciseActivity, Observer {
                    // Pay info arrives as a pair, and goPay takes its second element first.
                    mViewModel?.goPay(it.second, it.first, this@VideoPlayExerciseActivity)
                })

            }
        }
    }

    private fun startInterval(){
        // interval emits at once and then every second on a background scheduler, so all view work
        // is posted to the UI thread.
        mInterval = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribe {
                runOnUiThread {
                    // The free preview ends at a third of the duration. For example, 90000 ms
                    // gives 30000, and reaching it seeks back to 30000, pauses and shows the
                    // overlay.
                    val duration = findViewById<VideoView>(R.id.jz_video).duration / 3
                    val currentPositon = findViewById<VideoView>(R.id.jz_video).currentPosition
                    // Position 0 means playback restarted, so the overlay is hidden again.
                    if (currentPositon == 0L) { //重新开始
                        findViewById<ConstraintLayout>(R.id.cst_video_buy).visibility = View.GONE
                    }else if((currentPositon >= duration)){
                        findViewById<ConstraintLayout>(R.id.cst_video_buy).visibility = View.VISIBLE

                        findViewById<VideoView>(R.id.jz_video).seekTo(duration)
                        findViewById<VideoView>(R.id.jz_video).pause()
                    }
                }
            }
    }

    private fun setVideo(video : ExerciseVideoDetails){
        // Only unpaid videos that are not free show the buy button and run the timer.
        if (!video.free){
            if (!video.purchase){
                findViewById<TextView>(R.id.btn_by_video_play).visibility = View.VISIBLE
                startInterval()
            }else{
                findViewById<TextView>(R.id.btn_by_video_play).visibility = View.GONE
                mInterval?.dispose()
            }
        }else{
            findViewById<TextView>(R.id.btn_by_video_play).visibility = View.GONE
            mInterval?.dispose()
        }

        // A new controller carrying the title is built for each video, and seekTo(0) starts
        // playback from the beginning.
        findViewById<VideoView>(R.id.jz_video).setUrl(video.url)
        var controller = StandardVideoController(this)
        controller.addDefaultControlComponent(video.title, false)
        findViewById<VideoView>(R.id.jz_video).setVideoController(controller) //设置控制器
        findViewById<VideoView>(R.id.jz_video).seekTo(0)
    }

    override fun onBackPressed() {
        // The activity handles back only when the player does not consume it.
        if (!findViewById<VideoView>(R.id.jz_video).onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Player playback follows the activity lifecycle.
        findViewById<VideoView>(R.id.jz_video).resume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.jz_video).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing the player and stopping the timer keeps later ticks from touching the released
        // view.
        findViewById<VideoView>(R.id.jz_video).release()
        mInterval?.dispose()
    }


}
