/*
 * Plays a single audio track through AudioPlayerService, picked from intent extras: a server id, a
 * serialized RecordChild, or a direct url. With an id, initData asks the view model for details,
 * and the LiveData observers in subscribeUi fill the title, brief, price and stars and then start
 * playback. MyReceiver takes position broadcasts from the service and drives the time labels and
 * the seek bar. While the content is neither free nor bought, moving past 33% of the bar snaps
 * back to 33%, pauses, and asks for member options. Picking an option runs the order, pay-info and
 * payment chain, and a confirmed order reloads the details.
 */
package org.bridato.gyfc.mvvm.view.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.SeekBar

import androidx.core.view.get
import androidx.lifecycle.Observer

import kotlinx.android.synthetic.main.activity_audio_play.*

import org.bridato.gyfc.R
import org.bridato.gyfc.bean.RecordChild
import org.bridato.gyfc.bean.Video
import org.bridato.gyfc.ext.calculateTime
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.viewmodel.AudioPlayViewModel
import org.bridato.gyfc.service.AudioPlayerService
import org.bridato.gyfc.widget.MemberDialog

class AudioPlayActivity : BaseActivity<AudioPlayViewModel>() {

    /**
     * Stays empty when no "id" extra arrives, and then initData falls back to the record or the
     * url.
     */
    private var mId = ""
    /**
     * 4 selects the teaching-content detail request and the audio-list playback path; any other
     * value, including -1 when the extra is missing, selects the exercise path.
     */
    private var mType = -1
    /**
     * Mirrors the play button icon: true shows the pause icon, false the play icon.
     */
    private var mIsPlaying = false
    /**
     * True for free, purchased, record and direct-url playback; while false, the seek bar listener
     * caps playback at 33%.
     */
    private var mIsFree: Boolean = false
    private val mVideos: ArrayList<Video> = arrayListOf()
    /**
     * Passes the chosen option's id to getAppMemberBuy, which starts the order chain observed
     * through orderSn.
     */
    private var mMemberDialog: MemberDialog = MemberDialog {
        mViewModel?.getAppMemberBuy(it.id.toString())
    }
    /**
     * Set before getMemberYear is requested and cleared in the mMemberConfig observer, so repeated
     * taps or seek events send only one request at a time.
     */
    private var mIsLoadMember = false
    /**
     * Last started url; the receiver reuses it to restart the track at the end.
     */
    private var mUrl: String = ""
    private lateinit var receiver: MyReceiver
    /**
     * True while the user drags the seek bar, so onProgressChanged ignores progress changes during
     * the drag.
     */
    private var mIsHand: Boolean = false

    private var mRecordChild: RecordChild? = null

    override fun providerViewModel(): Class<AudioPlayViewModel> = AudioPlayViewModel::class.java

    override fun providerContentId() = R.layout.activity_audio_play
    override fun providerTitleRes() = R.string.audio_play

    override fun providerTitleView(): View = findViewById(R.id.tool_bar)

    override fun initView() {
        super.initView()

        val toolBar: View = findViewById(R.id.tool_bar)

        toolBar.background = null

        // Overwrites mId only for a non-null extra, keeping the empty default otherwise.
        intent?.getStringExtra("id").run {
            this?.let {
                mId = it
            }
        }

        // Yields null when the extra is absent, which initData reads as "not a record".
        mRecordChild = intent?.getSerializableExtra("record") as RecordChild?

        mType = intent?.getIntExtra("type", -1) ?: -1

        val listener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                when (view) {
                    audio_play -> {
                        if (mIsPlaying) {
                            audio_play.setImageResource(R.mipmap.ic_audio_play)
                            AudioPlayerService.pausePlay(this@AudioPlayActivity)
                        } else {
                            audio_play.setImageResource(R.mipmap.ic_audio_pause)
                            AudioPlayerService.continuePlay(this@AudioPlayActivity)
                        }

                        // Flipped after the icon and service call, so the next tap takes the other
                        // branch.
                        mIsPlaying = !mIsPlaying
                    }
                    audio_pre -> {

                    }
                    audio_next -> {

                    }
                }
            }
        }

        setOnClickListener(arrayOf(audio_play,audio_pre,audio_next),listener)

        initSeekBar()


        btn_by_video_play.setOnClickListener {

            if (!mIsLoadMember) {
                mIsLoadMember = true
                mViewModel?.getMemberYear()
            }
        }

        // The receiver keeps a reference to this activity; onDestroy unregisters it.
        receiver = MyReceiver()
        // Only broadcasts carrying this action reach the receiver.
        val action = "org.bridato.gyfc.service.AudioPlayerService"
        receiver.setPositionTv(this)
        val filter = IntentFilter()
        filter.addAction(action)
        registerReceiver(receiver, filter)



    }

    private fun initSeekBar() {
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

                // Example: on locked content the receiver sets progress 40, so this resets
                // playback to 33% and pauses; below 33, or during a drag, nothing happens.
                if (mIsHand || mIsFree || progress < 33) {
                    return
                }

                if (!mIsLoadMember) {
                    mIsLoadMember = true
                    mViewModel?.getMemberYear()
                }

                mIsPlaying = false
                audio_play.setImageResource(R.mipmap.ic_audio_play)
                // seekTo takes a fraction of the track, so 0.33f lines up with the threshold of 33
                // on the percentage scale the receiver writes.
                AudioPlayerService.seekTo(this@AudioPlayActivity, 0.33f)
                AudioPlayerService.pausePlay(this@AudioPlayActivity)

                mIsHand = false

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

                mIsHand = true

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

                logI("onStopTrackingTouch---${seekBar?.progress}----${(seekBar?.progress ?: 0) / 100f}")

                // Seeks to the drop point first; progress 50 becomes 0.5f.
                AudioPlayerService.seekTo(
                    this@AudioPlayActivity,
                    (seekBar?.progress ?: 0) / 100f
                )

                // Free content or a drop below 33 only ends the drag.
                if (mIsFree || (seekBar?.progress ?: 0) < 33) {
                    seekBar?.progress?.run {
                        mIsHand = false

                    }

                          return
                    }

                if (!mIsLoadMember) {
                    mIsLoadMember = true
                    mViewModel?.getMemberYear()
                }

                mViewModel?.getMemberYear()
                mIsPlaying = false
                audio_play.setImageResource(R.mipmap.ic_audio_play)
                AudioPlayerService.seekTo(this@AudioPlayActivity, 0.33f)
                AudioPlayerService.pausePlay(this@AudioPlayActivity)


                seekBar?.progress?.run {
                    mIsHand = false

                }

            }

        })
    }

    override fun initData() {
        super.initData()

        val url = intent?.getStringExtra("url")
        val title = intent?.getStringExtra("title")

        // With an id, the playlist is requested in both branches and mType picks the detail
        // request; without one, a record has priority over a url.
        if (mId.isNotEmpty()) {

            if (mType == 4) {
                mViewModel?.getAudioPlayList(mId)
                mViewModel?.getTeachCategoryContentDetail(mId)

            } else {
                mViewModel?.getAudioPlayList(mId)
                mViewModel?.getExerciseDetail(mId)
            }

        } else {
            if (mRecordChild!=null) {
                setRecordVideo()
            } else {
                if (!url.isNullOrEmpty()
                ) {
                    // A direct url plays as free content, with the buy button hidden.
                    mUrl = url
                    btn_by_video_play.visibility = View.GONE
                    mIsFree = true
                    AudioPlayerService.startPlay(this, mUrl)
                    audio_play.setImageResource(R.mipmap.ic_audio_pause)
                    mIsPlaying = true
                    audio_title.text = title
                    audio_brief.text = ""

                }
            }
        }



    }

    override fun subscribeUi() {
        super.subscribeUi()

        mViewModel?.run {
            // Free or already purchased content unlocks playback; otherwise the price and buy
            // button are shown and mIsFree stays false.
            mTeachContentDetail.observe(this@AudioPlayActivity, Observer {
                if (it.free) {
                    mIsFree = true
                    audio_price.visibility = View.GONE
                    audio_price.text = ""
                    btn_by_video_play.visibility = View.GONE

                } else {

                    if (it.purchase) {
                        mIsFree = true
                        audio_price.visibility = View.GONE
                        audio_price.text = ""
                        btn_by_video_play.visibility = View.GONE
                        mIsPlaying = true;

                           } else {
                        mIsFree = false
                        audio_price.visibility = View.VISIBLE
                        audio_price.text = "￥${it.price}"
                        btn_by_video_play.visibility = View.VISIBLE
                        mIsPlaying = false;

                          }


                }

                (0 until it.recommendComplexity).forEach {
                    // Fills one star per complexity step, limited to the five star views;
                    // recommendComplexity 7 fills indices 0 to 4 only.
                    if ((0..4).contains(it)) {
                        audio_ll_level[it].setBackgroundResource(R.mipmap.ic_sold_white_star)
                    }
                }
            })

            // The list is used only when mType is 4; only its first video is played.
            mAudioList.observe(this@AudioPlayActivity, Observer {

                if (mType == 4) {
                    mVideos.clear()
                    mVideos.addAll(it)

                    // Only the first item is played. An empty list plays nothing.
                    val video = mVideos.firstOrNull() ?: return@Observer

                    mUrl = video.url
                    audio_title.text = video.title
                    audio_brief.text = video.brief

                        mIsPlaying = true;

                    AudioPlayerService.startPlay(this@AudioPlayActivity, mUrl)

                    audio_play.setImageResource(R.mipmap.ic_audio_pause)
                }
            })

            mVideoExerciseList.observe(this@AudioPlayActivity, Observer {

                // Only the first exercise detail is used.
                val exerciseVideoDetails = it[0]

                mUrl = exerciseVideoDetails.url
                audio_title.text = exerciseVideoDetails.title
                audio_brief.text = exerciseVideoDetails.brief


                if (exerciseVideoDetails.free) {
                    mIsFree = true
                    audio_price.visibility = View.GONE
                    audio_price.text = ""
                    btn_by_video_play.visibility = View.GONE

                } else {

                    if (exerciseVideoDetails.purchase) {
                        mIsFree = true
                        audio_price.visibility = View.GONE
                        audio_price.text = ""
                        btn_by_video_play.visibility = View.GONE

                        mIsPlaying = true;

                     

                    } else {
                        mIsFree = false
                        audio_price.visibility = View.VISIBLE
                        audio_price.text = "￥${exerciseVideoDetails.price}"
                        btn_by_video_play.visibility = View.VISIBLE
                        mIsPlaying = false;

                      
                     }


                }

                   // Playback starts whether or not the content is unlocked; for locked content
                   // the seek bar listener stops it at 33%.
                   mIsPlaying = true;

                AudioPlayerService.startPlay(this@AudioPlayActivity, mUrl)

                audio_play.setImageResource(R.mipmap.ic_audio_pause)

                (0 until exerciseVideoDetails.recommendComplexity).forEach {
                    if ((0..4).contains(it)) {
                        audio_ll_level[it].setBackgroundResource(R.mipmap.ic_sold_white_star)
                    }
                }

            })

            mMemberConfig.observe(this@AudioPlayActivity, Observer {

                mIsLoadMember = false

                // The isAdded check keeps the dialog from being shown twice; setData receives the
                // first two entries of the config list.
                if (!mMemberDialog.isAdded) {
                    mMemberDialog.showNow(supportFragmentManager, "mMemberDialog")
                    mMemberDialog.setData(it[0], it[1])
                }
            })

            orderSn.observe(this@AudioPlayActivity, Observer {

                // An order number leads to a pay-info request, whose result arrives through
                // resultPayInfo.
                mViewModel?.getAppPayInfo(it)

            })

            queryOrderStatus.observe(this@AudioPlayActivity, Observer {
                // Reloading the list and details after an order refreshes mIsFree, the price and
                // the buy button.
                mViewModel?.getAudioPlayList(mId)
                if (mType == 4) mViewModel?.getTeachCategoryContentDetail(mId) else mViewModel?.getExerciseDetail(mId)
                showToast("购买成功")
            })

            resultPayInfo.observe(this@AudioPlayActivity, Observer {
                // The pair's second element is passed before its first, in the order goPay takes
                // them.
                mViewModel?.goPay(it.second, it.first, this@AudioPlayActivity)
            })

        }
    }

    /**
     * Receives playback position broadcasts and writes them into the activity's views through the
     * stored activity reference.
     */
    private class MyReceiver : BroadcastReceiver() {
        var activity: AudioPlayActivity? = null

        fun setPositionTv(act: AudioPlayActivity) {
            this.activity = act
        }

        override fun onReceive(context: Context?, intent: Intent?) {

            // Both values are divided by 1000 before calculateTime formats them.
            val current = intent?.extras?.getLong("count") ?: 0L
            val total =  intent?.extras?.getLong("total") ?: 0L

            activity?.current_audio_play?.run {

                this.text = calculateTime(current / 1000)

            }

            activity?.total_audio_play?.run {

                this.text = calculateTime(total  / 1000)

            }

            // Percentage of the track played; for example, current 45000 and total 180000 give 25.
            val progress = ((current/(total * 1f)) * 100).toInt()

            activity?.seek_bar?.run {
                // Setting progress fires onProgressChanged, which applies the 33% limit during
                // normal playback.
                this.progress = progress
            }


            // Playback reached the end: start the same audio again
            if (progress == 100) {
                activity?: throw  NullPointerException()
                AudioPlayerService.startPlay(activity!!, activity!!.mUrl)
            }
        }
    }

    /**
     * Records play as free content, with the record name as the title.
     */
    private fun setRecordVideo() {

        mUrl = mRecordChild?.url?:throw NullPointerException()

        btn_by_video_play.visibility = View.GONE
        mIsFree = true
        AudioPlayerService.startPlay(this@AudioPlayActivity, mUrl)

        audio_play.setImageResource(R.mipmap.ic_audio_pause)
            mIsPlaying = true;


        audio_title.text = mRecordChild?.recordName?:throw NullPointerException()
        audio_brief.text = ""



    }

    override fun onDestroy() {
        // Stops playback before the receiver is unregistered, so no more position updates are
        // handled after this.
        AudioPlayerService.stopPlay(this@AudioPlayActivity)
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onResume() {

        // Runs on every return to the screen, including the first one after initData starts
        // playback.
        AudioPlayerService.continuePlay(this)

        super.onResume()
    }

    override fun onStop() {

        // Pauses whenever the screen is no longer visible; onResume continues it.
        AudioPlayerService.pausePlay(this)
        super.onStop()
    }



}
