/*
 * Drives a student's profile screen: user details, study time, points, a paged list of records,
 * and the flow that changes the avatar. Avatar changes run in a set order: the picture dialog,
 * then a permission check, then a camera or gallery activity, then onActivityResult stores the
 * image path in mRealImagePath and asks the view model for upload credentials. The resultOssBean
 * observer uploads that path, and a successful upload calls updateUserInfo, whose updateResult
 * shows the new avatar. For record paging, isRefresh is set by the pull listeners and read by the
 * recordData observer, which decides whether to clear or append to mData.
 */
package org.bridato.gyfc.mvvm.view.fragment

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.fragment_main_student_mine.*

import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.adapter.MineRecordAdapter
import org.bridato.gyfc.adapter.RecyclerAdapter
import org.bridato.gyfc.bean.OssBean
import org.bridato.gyfc.bean.RecordChild
import org.bridato.gyfc.ext.createNormalDialog
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.view.activity.AudioPlayActivity
import org.bridato.gyfc.mvvm.view.activity.EditPersonalMsgActivity
import org.bridato.gyfc.mvvm.view.activity.HistoryResultActivity
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.StudentLoginActivity
import org.bridato.gyfc.mvvm.view.activity.StudyTimeActivity
import org.bridato.gyfc.mvvm.viewmodel.MineViewModel
import org.bridato.gyfc.util.AliOssUtils
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.util.UserUtils
import org.bridato.gyfc.widget.PictureSelectDialog
import org.bridato.gyfc.widget.SpaceItemDecoration

class StudentMineFragment : BaseFragment<MineViewModel>() {
    override fun providerViewModel() = MineViewModel::class.java

    /**
     * True after a pull-to-refresh and false after a load-more. The recordData observer reads it
     * to choose between replacing and appending rows.
     */
    private var isRefresh = false

    /**
     * Created on first use, from whichever dialog item first needs a runtime permission.
     */
    internal val mPermission: RxPermissions by lazy { RxPermissions(this) }

    /**
     * Shows a non-cancelable-style tips dialog only while the fragment is attached. The "下一步"
     * button calls back with true and the button with an empty label calls back with false; both
     * dismiss the dialog first.
     */
    internal fun showTipsDialog(tipsContent: String, callback: ((Boolean) -> Unit)) {
        activity?.let {
            createNormalDialog(
                it, "温馨提示", tipsContent, "下一步", DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    callback.invoke(true)
                }, "", DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    callback.invoke(false)
                }, false, false
            )?.show()
        }
    }

    // Dialog items: 1 camera, 2 gallery, 3 edit profile, 5 logout
    private val mPictureSelectDialog: PictureSelectDialog by lazy {
        // The lambda receives the number of the chosen item; numbers with no branch, such as 4,
        // fall into the empty else.
        PictureSelectDialog {
            when (it) {
                1 -> {
                    if (checkPermission(CAMERA))
                        takePhoto()
                    else {
                        val tips = resources.getString(R.string.tips_camera_dialog)
                        // The callback lambda ignores its Boolean, so the permission request runs
                        // whichever dialog button is pressed.
                        showTipsDialog(tips) {
                            // A denial goes to the settings screen instead of asking again.
                            mPermission.request(CAMERA).subscribe { granted ->
                                if (granted!!) takePhoto()
                                else goPermissionSetting()
                            }
                        }
                    }
                }

                2 -> if (checkPermission(READ_EXTERNAL_STORAGE)) {
                    choosePhoto()
                } else {
                    val tips = resources.getString(R.string.tips_file_dialog)
                    showTipsDialog(tips) {
                        mPermission.request(READ_EXTERNAL_STORAGE).subscribe { granted ->
                            if (granted!!) choosePhoto()
                            else goPermissionSetting()
                        }
                    }
                }

                3 -> activity?.let { jumpToActivity(it, EditPersonalMsgActivity::class.java) }
                5 -> activity?.let {
                    // User info is cleared before the login screen opens, and the host activity is
                    // finished so Back cannot return to this profile.
                    UserUtils.getInstance().clearUserInfo()
                    jumpToActivity(it, StudentLoginActivity::class.java)
                    it.finish()
                }
                else -> {

                }
            }
        }
    }

    private var mImageUri: Uri? = null
    /**
     * Set by takePhoto before the camera starts and read back in onActivityResult, because the
     * capture result carries no path of its own.
     */
    private var mImagePath: File? = null

    private val mData = ArrayList<RecordChild>()
    private lateinit var mAdapter: RecyclerAdapter<RecordChild>
    /**
     * These are activity request codes, not dialog item numbers: dialog item 1 (camera) uses
     * request code 2, and item 2 (gallery) uses code 1.
     */
    private val mTypeChoosePhoto = 1
    private val mTypeTakePhoto = 2
    /**
     * Path of the image to upload. It is written in onActivityResult and read later by the
     * resultOssBean observer, so a second pick made before the OSS reply arrives changes what gets
     * uploaded.
     */
    var mRealImagePath: String? = ""

    override fun providerLayoutId() = R.layout.fragment_main_student_mine
    override fun onResume() {
        super.onResume()
        // When no user is stored, the views keep whatever text they already had.
        UserUtils.getInstance().getUserInfo()?.let {
            tv_edit_user.text = it.brief

            GlideUtils.loadImageCircle(MyApplication.instance, it.avatarUrl, iv_mine_avatar)
            tv_user_name.text = it.nickname
            tv_area.text = it.address
            // 1 maps to the man string and 2 to the woman string; 0 and any other value show an
            // empty label.
            tv_gender.text = when (it.gender) {
                0 -> {
                    ""
                }
                1 -> {
                    getString(R.string.man)
                }
                2 -> {
                    getString(R.string.woman)
                }
                else -> ""
            }
        }
    }

    override fun initView() {
        super.initView()
        setOnClickListener(
            iv_mine_avatar, tv_all_study_time, tv_all_time, tv_logout, iv_pet, tv_edit_user
        ) {
            when (it) {
                tv_edit_user -> activity?.let { jumpToActivity(it, EditPersonalMsgActivity::class.java) }
                tv_logout -> activity?.let {
                    UserUtils.getInstance().clearUserInfo()
                    jumpToActivity(it, StudentLoginActivity::class.java)
                    it.finish()
                }
                tv_all_study_time -> activity?.let { jumpToActivity(it, HistoryResultActivity::class.java) }
                tv_all_time -> activity?.let { jumpToActivity(it, StudyTimeActivity::class.java) }
                // The cast requires the fragment to be hosted by MainActivity; any other host
                // throws ClassCastException here.
                iv_mine_avatar -> mPictureSelectDialog.show(
                    (this.context as MainActivity).supportFragmentManager,
                    "picture_dialog"
                )
            }
        }

        rcl_record.layoutManager = LinearLayoutManager(context)
        rcl_record.addItemDecoration(SpaceItemDecoration(0, 0, 0, 10 * 2, 1))
        mAdapter = RecyclerAdapter<RecordChild>()
        // A tapped record is passed whole under the key "record", so RecordChild must be
        // Serializable for putSerializable to accept it.
        mAdapter.addDelegateAdapter(MineRecordAdapter {
            val bundle = Bundle()
            bundle.putSerializable("record", it)
            context?.let { jumpToActivity(it, AudioPlayActivity::class.java, bundle) }
        })
        rcl_record.adapter = mAdapter
        refresh.setEnableLoadMore(true)
        refresh.setOnRefreshListener {
            // The view-model call comes before the flag is set, so the observer sees the new flag
            // only if the data arrives after this listener returns.
            mViewModel?.refreshMineRecord()
            isRefresh = true
        }
        refresh.setOnLoadMoreListener {
            mViewModel?.loadMoreMineRecord()
            isRefresh = false
        }

    }

    /**
     * loadData leaves isRefresh unchanged, so its first page is handled in the mode set by the
     * last pull; at start the flag is false and the rows are appended to the still-empty list.
     */
    override fun loadData() {
        mViewModel?.refreshMineRecord()
        mViewModel?.getStudyTime()
        mViewModel?.getUserIntegral()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Cancelled or failed picks and captures are ignored, so mRealImagePath keeps its
            // previous value.
            resultCode == Activity.RESULT_OK -> {
                when (requestCode) {
                    mTypeChoosePhoto -> {
                        data?.let {
                            // A gallery result with no data URI does nothing and shows no toast.
                            if (null != it.data) {
                                val uri: Uri = it.data!!
                                logI("图片Uri路径:" + uri.path, "PersonalInfoActivity")
                                val realPath = getRealPathFromURI(uri)
                                logI("图片real路径:$realPath", "PersonalInfoActivity")
                                if (!realPath.isNullOrEmpty()) {
                                    mRealImagePath = realPath
                                    // The object name is the text after the last slash:
                                    // "/sdcard/Pictures/a.jpg" gives "a.jpg". A path with no slash
                                    // gives lastIndexOf -1, so the substring starts at 0 and the
                                    // whole path is used.
                                    val name = realPath.substring(
                                        realPath.lastIndexOf("/") + 1,
                                        realPath.length
                                    )
                                    logI("图片名称 :$name", "PersonalInfoActivity")
                                    // The reply arrives through resultOssBean, whose observer
                                    // performs the upload of mRealImagePath.
                                    mViewModel?.getOssHost(name)
                                } else {
                                    mRealImagePath = ""
                                    getString(R.string.get_image_path_error).showToast()
                                }
                            }
                        }
                    }

                    mTypeTakePhoto -> {
                        // If createImageFile had failed, takePhoto never started the camera, so a
                        // null path here means nothing to upload.
                        mImagePath?.let {
                            val absolutePath = mImagePath!!.absolutePath
                            if (absolutePath.isNotEmpty()) {
                                mRealImagePath = absolutePath

                                val name = absolutePath.substring(
                                    absolutePath.lastIndexOf("/") + 1,
                                    absolutePath.length
                                )
                                logI("图片real路径:$mRealImagePath === $name", "PersonalInfoActivity")
                                mViewModel?.getOssHost(name)
                            } else {
                                mRealImagePath = ""
                                getString(R.string.get_image_path_error).showToast()
                            }
                        }
                    }
                }
            }
        }

    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.let {
            // Each observer is bound to the fragment's lifecycle, so updates stop once the
            // fragment is destroyed.
            it.resultUserIntegral.observe(this, Observer {
                tv_integral.text = it
            })
            it.statisticsResult.observe(this, Observer { statistics ->
                tv_all_time.text = getString(R.string.study_time_s, statistics.totalClassHour)
            })

            // The first value in the pair is the success flag and the second is the avatar address
            // loaded into the round image.
            it.updateResult.observe(this, Observer { pair ->
                if (pair.first) {
                    "更新头像成功".showToast()
                    GlideUtils.loadImageCircle(
                        MyApplication.instance,
                        pair.second,
                        iv_mine_avatar
                    )
                } else "更新头像失败".showToast()
            })

            // Each OSS result starts an upload of the current mRealImagePath. Only the first key
            // pair is used: its key names the object and its token signs the upload.
            it.resultOssBean.observe(this, Observer { bean: OssBean ->
                val endpoint = bean.endpoint
                val accessKeyId = bean.accessKey
                val accessKeySecret = bean.secretKey
                // When keyTokenParis is null, the token is null and objectKey becomes the empty
                // string, and the upload still runs with those values.
                val securityToken = bean.keyTokenParis?.get(0)?.token
                val objectKey = bean.keyTokenParis?.get(0)?.key ?: ""
                val aliOssUtils =
                    AliOssUtils.getInstance(endpoint, accessKeyId, accessKeySecret, securityToken)
                aliOssUtils.setUploadCompleted(object : AliOssUtils.OnUploadCompleted {
                    override fun onSuccess() {
                        // The stored avatar address joins host and key with a slash: host h and
                        // key k/a.jpg give h/k/a.jpg.
                        it.updateUserInfo(bean.host + "/" + objectKey)
                    }

                    override fun onFailure() {
                        "更新头像失败".showToast()
                    }
                }).upLoad(bean.bucket, objectKey, mRealImagePath)
            })

            it.recordData.observe(this, Observer { list ->
                if (isRefresh) {
                    // A refresh drops the old rows; a load-more keeps them and adds the new page
                    // after them.
                    mData.clear()
                }
                mData.addAll(list)
                mAdapter.setDataList(mData)
                // Both finishing calls run on every result, so whichever of the two indicators is
                // active is stopped.
                refresh.finishRefresh()
                refresh.finishLoadMore()
            })
        }

    }


    internal fun choosePhoto() {
        // ACTION_PICK on the external images URI limits the picker to images, and the chosen item
        // comes back as a content URI in the result.
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, mTypeChoosePhoto)
    }


    internal fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When the file cannot be created, the camera is not started and no result will come back.
        mImagePath = createImageFile()
        mImagePath?.let {
            logI("图片存储路径:$it", "PersonalInfoActivity")
            mImageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context?.let { ctx ->
                    FileProvider.getUriForFile(
                        ctx,
                        "org.gyfc.student",
                        it
                    )
                }
            } else {
                Uri.fromFile(it)
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
            startActivityForResult(intent, mTypeTakePhoto)
        }
    }

    private fun createImageFile(): File? {
        // The stamp follows the pattern yyyyMMdd_HHmmss. createTempFile then adds random
        // characters between the prefix and ".jpg", so two captures in the same second still get
        // different names.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // This is app-specific external storage, so no storage permission is needed to write to
        // it.
        val storageDir = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image: File?
        try {
            // If storageDir is null (no context), File.createTempFile uses the system temporary
            // directory instead.
            image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir      /* directory */
            )
        } catch (e: IOException) {
            // Any I/O failure turns into null, which takePhoto treats as "do not start the
            // camera".
            return null
        }
        return image
    }

    /**
     * If the resolver returns no cursor, the URI's own path is returned. Otherwise the DATA column
     * of the first row is read, and null is returned when there is no row or no such column.
     */
    private fun getRealPathFromURI(contentURI: Uri): String? {
        val result: String?
        val cursor = context?.contentResolver?.query(contentURI, null, null, null, null)
        if (cursor == null) {
            result = contentURI.path
        } else {
            val hasRow = cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            result = if (hasRow && idx >= 0) cursor.getString(idx) else null
            // The cursor is closed after the value has been read, because getString cannot be
            // called on a closed cursor.
            cursor.close()
        }
        return result
    }
}
