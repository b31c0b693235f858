/*
 * Plays a list of course videos, lets the user record audio over the current video and upload it,
 * and limits unpurchased content to a preview until a membership is bought. initView reads the
 * launch extras and wires the buttons and the two-column grid of videos. initData asks the view
 * model for the list and, when needed, the content detail, then sets up the recorder. subscribeUi
 * reacts to each LiveData the view model publishes. Recording runs from the title button through
 * AudioRecord callbacks to an OSS upload and a record submission. Buying runs from the buy buttons
 * through a member dialog, an order number, pay info and an order status.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.Manifest
import android.media.MediaPlayer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.adapter.VideoPlayAdapter
import org.bridato.gyfc.adapter.listener.OnItemClickListener
import org.bridato.gyfc.bean.Video
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.viewmodel.VideoPlayViewModel
import org.bridato.gyfc.util.AliOssUtils
import org.bridato.gyfc.util.AudioRecord
import org.bridato.gyfc.widget.MemberDialog
import org.bridato.gyfc.widget.SpaceItemDecoration
import org.bridato.gyfc.widget.UploadScoreDialog
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videoplayer.player.VideoView

class VideoPlayActivity : BaseActivity<VideoPlayViewModel>() {

    /**
     * Launch mode from the "type" extra: 0 enables the record button and the buy_all button, 2
     * shows the price and buy_only, and -1 (no extra) changes neither set of views.
     */
    private var mType = -1

    /**
     * Id of the video to select first when the list arrives; 0 means pick the first item and also
     * fetch the content detail in initData.
     */
    private var coursewareId = 0

    /**
     * Content id from the "id" extra, used for the detail and list requests and again after a
     * purchase.
     */
    private var mId = ""

    private lateinit var mAdapter: RecyclerAdapter<Video>

    private var audioRecord: AudioRecord? = null
    /**
     * Set only by the recorder callbacks, so the title button starts or stops according to the
     * state the recorder itself reported.
     */
    var isRecording = false
    /**
     * Video most recently loaded by setVideo; its id and type go with the uploaded recording,
     * falling back to 0 when null.
     */
    var detailData: Video? = null
    /**
     * Absolute path of the last accepted recording, read by the OSS upload once the host info
     * arrives.
     */
    var mRecodePath = ""
    /**
     * Lazy, so RxPermissions is built from the activity only on first use, inside a click after
     * creation.
     */
    val mPermission by lazy {
        RxPermissions(this)
    }

    /**
     * Preview-limit ticker from startInterval; disposed when the content turns out free or bought,
     * on a reported order status and in onDestroy.
     */
    private var mInterval: Disposable? = null
    /**
     * Wall-clock millis when recording started; the stop callback subtracts it from the current
     * time to get the recording length.
     */
    private var mCurrentTime = 0L

    private var uploadTitle = ""

    override fun providerContentId(): Int = R.layout.activity_video_play

    override fun providerViewModel(): Class<VideoPlayViewModel> = VideoPlayViewModel::class.java

    override fun providerTitleRes(): Int = R.string.video_play

    override fun providerTitleView(): View {
        return findViewById(R.id.tool_bar)
    }

    override fun initView() {
        super.initView()
        mType = intent?.getIntExtra("type", -1) ?: -1
        coursewareId = intent?.getIntExtra("coursewareId", 0) ?: 0
        if (mType == 0) {
            providerTitleFunction(R.string.start_record)
            findViewById<TextView>(R.id.buy_only).visibility = View.GONE
            findViewById<TextView>(R.id.buy_all).visibility = View.VISIBLE
        }
        if (mType == 2) {
            findViewById<TextView>(R.id.price_video_play).visibility = View.VISIBLE
            findViewById<TextView>(R.id.buy_only).visibility = View.VISIBLE
            findViewById<TextView>(R.id.buy_all).visibility = View.GONE
        }
        // Permissions are asked one at a time, audio first and then storage, and recording starts
        // only once both are held; any denial sends the user to the settings screen instead.
        findViewById<TextView>(R.id.tv_title_function).setOnClickListener {
            if (isRecording) {
                stopRecode()
            } else {
                if (checkPermission(Manifest.permission.RECORD_AUDIO)) {
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startRecode()
                    } else {
                        mPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe { isGranted ->
                                if (isGranted) {
                                    startRecode()
                                } else {
                                    goPermissionSetting()
                                }
                            }
                    }
                } else {
                    // After audio is granted here, storage is still checked before starting,
                    // matching the branch above.
                    mPermission.request(Manifest.permission.RECORD_AUDIO)
                        .subscribe { isGranted ->
                            if (isGranted) {
                                if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    startRecode()
                                } else {
                                    mPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe { isGranted ->
                                            if (isGranted) {
                                                startRecode()
                                            } else {
                                                goPermissionSetting()
                                            }
                                        }
                                }
                            } else {
                                goPermissionSetting()
                            }
                        }
                }
            }
        }
        findViewById<View>(R.id.tool_bar).background = null

        mId = intent?.getStringExtra("id") ?: ""
        // The click callback reads mAdapter, which this same expression assigns; it is set before
        // any click can arrive.
        mAdapter = RecyclerAdapter<Video>().apply {
            addDelegateAdapter(VideoPlayAdapter(object : OnItemClickListener<Video> {
                override fun onClick(t: Video) {
                    // Single selection by id: every item is rewritten so only the clicked one
                    // stays checked, then the whole list redraws and the player switches to that
                    // video.
                    mAdapter.allData.forEach {
                        it.checked = it.id == t.id
                    }
                    mAdapter.notifyDataSetChanged()
                    setVideo(t)
                }
            }))
        }
        findViewById<RecyclerView>(R.id.rv_video_play).apply {
            layoutManager = GridLayoutManager(this@VideoPlayActivity, 2)
            addItemDecoration(SpaceItemDecoration(10, 20, 10, 20, 1))
            adapter = mAdapter
        }
        // Every buy entry point asks for the yearly member config; the response opens the member
        // dialog in subscribeUi.
        findViewById<TextView>(R.id.btn_by_video_play).setOnClickListener {
            if (mType == 2) {
                mViewModel?.getMemberYear()
            } else {
                mViewModel?.getMemberYear()
            }
        }
        findViewById<TextView>(R.id.buy_only).setOnClickListener {
            mViewModel?.getMemberYear()
        }
        findViewById<TextView>(R.id.buy_all).setOnClickListener {
            mViewModel?.getMemberYear()
        }
    }

    override fun initData() {
        super.initData()
        // Content detail drives the buy button, price and preview limit; it is only requested when
        // no courseware id was passed in.
        if (coursewareId == 0) {
            mViewModel?.getTeachCategoryContentDetail(mId)
        }
        mViewModel?.getVideoPlayList(mId)

        // The listener turns recorder events into UI state: start stamps the time and switches the
        // title to stop, while cancel and stop switch it back.
        audioRecord = AudioRecord()
        audioRecord?.setOnRecorderListener(object : AudioRecord.OnRecorderListener {
            override fun onStartRecorder() {
                logI("开始录音")
                providerTitleFunction(R.string.stop_record)
                mCurrentTime = System.currentTimeMillis()
                isRecording = true
            }

            override fun onStartPlayer() {
            }

            override fun onFinishPlayer() {
            }

            override fun onCanceRecorderl() {
                logI("取消录音")
                providerTitleFunction(R.string.start_record)
                isRecording = false
            }

            override fun onStopRecorder(file: File?) {
                logI("停止录音")
                logI("录音文件：${file?.name ?: ""}")
                providerTitleFunction(R.string.start_record)
                isRecording = false

                logI("视频时长：${findViewById<VideoView>(R.id.jz_video).duration}--声音时长：${System.currentTimeMillis() - mCurrentTime}")
                // Recordings shorter than 90% of the video's duration are rejected
                if (System.currentTimeMillis() - mCurrentTime < findViewById<VideoView>(R.id.jz_video).duration * 0.9) {
                    showToast("录音时间少于视频时间90%")
                } else {
                    // Example: for a 60,000 ms video the cutoff is 54,000 ms, so a 55 s recording
                    // reaches here; the path is kept and the host request starts the upload that
                    // continues in the resultOssBean observer.
                    mRecodePath = file?.absolutePath ?: ""
                    mViewModel?.showLoading(true)
                    mViewModel?.getOssHost(file?.name ?: "")
                }
            }

            override fun onStopPlayer() {
            }

            override fun onFailureRecorder() {
                logI("录音失败")
            }

            override fun onFailurePlayer() {
            }
        })
    }

    override fun subscribeUi() {
        super.subscribeUi()
        // With a courseware id, the matching item plays, and first throws if no item has that id;
        // otherwise the first item plays, so the list must not be empty. The chosen item is marked
        // checked before the list goes to the adapter.
        mViewModel?.mVideoList?.observe(this, Observer {
            if (coursewareId != 0) {
                val item = it.first { it.id == coursewareId }
                setVideo(item)
                item.checked = true
                mAdapter.setDataList(it)
            } else {
                setVideo(it[0])
                it[0].checked = true
                mAdapter.setDataList(it)
            }

        })

        // Paid, unbought content shows the buy button and starts the preview ticker; free or
        // bought content hides it and stops the ticker.
        mViewModel?.mTeachContentDetail?.observe(this, Observer {
            if (!it.free) {
                if (!it.purchase) {
                    findViewById<TextView>(R.id.btn_by_video_play).visibility = View.VISIBLE
                    startInterval()
                } else {
                    findViewById<TextView>(R.id.btn_by_video_play).visibility = View.GONE
                    mInterval?.dispose()
                }
            } else {
                findViewById<TextView>(R.id.btn_by_video_play).visibility = View.GONE
                mInterval?.dispose()
            }
            if (mType == 2) {
                findViewById<TextView>(R.id.price_video_play).text = "￥${it.price}"
            }
            // One level indicator per complexity point, capped at the five children at indexes 0
            // to 4; e.g. complexity 3 shows children 0, 1 and 2, and 7 shows all five. Indicators
            // are only ever made visible here.
            for (i in 0 until it.recommendComplexity) {
                if (i in 0..4) {
                    findViewById<LinearLayout>(R.id.ll_level_video_play)[i].visibility = View.VISIBLE
                }
            }
            // These overwrite the title and brief that setVideo wrote from the video item.
            findViewById<TextView>(R.id.title_video_play).text = it.contentName
            findViewById<TextView>(R.id.brief_video_play).text = it.brief
        })

        mViewModel?.resultOssBean?.observe(this, Observer {
            // The first key pair's key names the object; its token signs the upload.
            val objectKey = it.keyTokenParis?.get(0)?.key ?: ""
            // Credentials and the token come from the response; the completion listener is
            // attached before upLoad sends the file at mRecodePath to the bucket under objectKey.
            AliOssUtils.getInstance(
                it.endpoint,
                it.accessKey,
                it.secretKey,
                it.keyTokenParis?.get(0)?.token
            ).apply {
                setUploadCompleted(object : AliOssUtils.OnUploadCompleted {
                    override fun onSuccess() {
                        // The saved record points at the host joined to the object key with a
                        // slash, tagged with the current video's id and type.
                        mViewModel?.recordAdd(
                            "${it.host}/$objectKey",
                            detailData?.id ?: 0,
                            detailData?.type ?: 0
                        )
                    }

                    override fun onFailure() {
                        // Loading was switched on when the recording was accepted; only the
                        // failure path turns it off here.
                        mViewModel?.showLoading(false)
                        showToast("上传失败")
                    }
                })
            }.upLoad(it.bucket, objectKey, mRecodePath)
        })

        mViewModel?.mGradeResult?.observe(this, Observer {
            // Shows the level from the grade result in its own dialog.
            UploadScoreDialog(this, it.gradeResult.level).show()
        })

        mViewModel?.mMemberConfig?.observe(this, Observer {
            // The dialog is shown synchronously with showNow before setData receives the first two
            // config entries, so the list needs at least two items.
            mMemberDialog.showNow(supportFragmentManager, "mMemberDialog")
            mMemberDialog.setData(it[0], it[1])
        })

        mViewModel?.orderSn?.observe(this, Observer {
            // The order number leads to pay info, and pay info leads to goPay with its pair passed
            // in (second, first) order.
            mViewModel?.getAppPayInfo(it)
        })

        mViewModel?.queryOrderStatus?.observe(this, Observer {
            // A reported order status is treated as a completed purchase: the ticker stops, the
            // overlay hides, playback resumes, and detail and list are reloaded so the buy button
            // and selection reflect the new state.
            mInterval?.dispose()
            findViewById<ConstraintLayout>(R.id.cst_video_buy).visibility = View.GONE
            findViewById<VideoView>(R.id.jz_video).resume()
            mViewModel?.getTeachCategoryContentDetail(mId)
            mViewModel?.getVideoPlayList(mId)
            showToast("购买成功")
        })

        mViewModel?.resultPayInfo?.observe(this, Observer {
            mViewModel?.goPay(
                it.second, it.first,
                this@VideoPlayActivity
            )
        })
    }

    /**
     * Dialog callback: the chosen member option's id starts the membership purchase, whose order
     * number comes back through orderSn.
     */
    private var mMemberDialog = MemberDialog {
        mViewModel?.getAppMemberBuy(it.id.toString())
    }

    // Unpurchased content may only be previewed up to a third of its length
    private fun startInterval() {
        // interval emits on RxJava's computation scheduler, so each tick moves to the UI thread
        // before touching views; the first tick fires immediately.
        mInterval = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribe {
                runOnUiThread {
                    // Example: a 90,000 ms video gives a limit of 30,000 ms; at or past it the buy
                    // overlay shows, playback is pulled back to 30,000 and paused. Position 0, as
                    // before playback starts, hides the overlay.
                    val limit = findViewById<VideoView>(R.id.jz_video).duration.div(3)
                    if (findViewById<VideoView>(R.id.jz_video).currentPosition == 0L) {
                        findViewById<ConstraintLayout>(R.id.cst_video_buy).visibility = View.GONE
                    } else if (findViewById<VideoView>(R.id.jz_video).currentPosition >= limit) {
                        findViewById<ConstraintLayout>(R.id.cst_video_buy).visibility = View.VISIBLE
                        findViewById<VideoView>(R.id.jz_video).seekTo(limit.toLong())
                        findViewById<VideoView>(R.id.jz_video).pause()
                    }
                }
            }
    }

    /**
     * Releases the current player before giving it the new URL and a fresh controller titled with
     * the video, then seeks to the start; detailData is updated so a later upload is tagged with
     * this video.
     */
    private fun setVideo(video: Video) {
        findViewById<TextView>(R.id.title_video_play).text = video.title
        findViewById<TextView>(R.id.brief_video_play).text = video.brief
        detailData = video
        findViewById<VideoView>(R.id.jz_video).release()
        uploadTitle = video.title
        findViewById<VideoView>(R.id.jz_video).setUrl(video.url)
        val controller = StandardVideoController(this)
        controller.addDefaultControlComponent(video.title, false)
        findViewById<VideoView>(R.id.jz_video).setVideoController(controller)
        findViewById<VideoView>(R.id.jz_video).seekTo(0)
    }

    override fun onBackPressed() {
        // The player gets the back press first, and the activity closes only when the player
        // reports it did not handle it.
        if (!findViewById<VideoView>(R.id.jz_video).onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback follows the activity lifecycle: resumed here and paused in onPause.
        findViewById<VideoView>(R.id.jz_video).resume()

    }

    override fun onPause() {
        super.onPause()
        findViewById<VideoView>(R.id.jz_video).pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recording is stopped before the player is released and the ticker disposed.
        stopRecode()
        findViewById<VideoView>(R.id.jz_video).release()
        mInterval?.dispose()
    }

    internal fun startRecode() {
        // OnRecorder(true) starts and false stops; state changes come back through the listener
        // set in initData.
        audioRecord?.OnRecorder(true)
    }

    internal fun stopRecode() {
        audioRecord?.OnRecorder(false)
    }

    /**
     * Picks the largest 1024-based unit the size reaches, divides and formats with one decimal
     * place and no unit suffix; e.g. 1,536 becomes "1.5", 3,145,728 becomes "3.0", 500 stays
     * "500", and zero or negative gives "0".
     */
    fun getNetFileSizeDescription(size: Long): String {
        val bytes = StringBuffer()
        val format = DecimalFormat("###.0")
        when {
            size >= 1024 * 1024 * 1024 -> {
                val gsize = size.toDouble() / (1024 * 1024 * 1024)
                bytes.append(format.format(gsize))
                bytes.append("")
            }
            size >= 1024 * 1024 -> {
                val mb = size.toDouble() / (1024 * 1024)
                bytes.append(format.format(mb))
                bytes.append("")
            }
            size >= 1024 -> {
                val kb = size.toDouble() / 1024
                bytes.append(format.format(kb))
                bytes.append("")
            }
            size < 1024 -> {
                if (size <= 0) {
                    bytes.append("0")
                } else {
                    bytes.append(size.toInt())
                    bytes.append("")
                }
            }
        }
        return bytes.toString()
    }

    /**
     * Prepares the file synchronously with MediaPlayer and returns its length in whole seconds,
     * truncating; e.g. 2,500 ms gives 2. Failures in setup or prepare surface as IOException.
     */
    @Throws(IOException::class)
    private fun getDuration(audiopath: String): Int {
        val player = MediaPlayer()
        player.setDataSource(audiopath)
        player.prepare()
        return player.duration / 1000
    }

}
