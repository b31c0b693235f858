/*
 * Runs the teacher's personal-center screen: it fills the profile views from locally stored user
 * info, shows points from the view model, and lets the user replace the avatar. Tapping the avatar
 * opens PictureSelectDialog; a camera or gallery choice checks the permission, may show a tips
 * dialog and an RxPermissions request, then starts an activity for result. onActivityResult stores
 * the image path in mRealImagePath and asks the view model for upload credentials. The
 * resultOssBean observer uploads that path to OSS, and on success calls updateUserInfo, whose
 * outcome arrives through updateResult. So mRealImagePath and mImagePath must be set before their
 * observers and results run.
 */
package org.bridato.gyfc.mvvm.view.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.fragment_main_teahcer_mine.*

import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.R
import org.bridato.gyfc.ext.createNormalDialog
import org.bridato.gyfc.ext.jumpToActivity
import org.bridato.gyfc.ext.logI
import org.bridato.gyfc.ext.showToast
import org.bridato.gyfc.mvvm.view.activity.EditPersonalMsgActivity
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.TeacherLoginActivity
import org.bridato.gyfc.mvvm.viewmodel.MineViewModel
import org.bridato.gyfc.util.AliOssUtils
import org.bridato.gyfc.util.GlideUtils
import org.bridato.gyfc.util.UserUtils
import org.bridato.gyfc.widget.PictureSelectDialog

/**
 * 教师的个人中心页面
 */
class TeacherMineFragment : BaseFragment<MineViewModel>() {
    override fun providerViewModel(): Class<MineViewModel> = MineViewModel::class.java

    /**
     * Content or file URI handed to the camera as EXTRA_OUTPUT, so the camera writes the photo to
     * mImagePath.
     */
    private var mImageUri: Uri? = null
    /**
     * File created by takePhoto for the camera to write into, read back when the mTypeTakePhoto
     * result arrives. Each takePhoto call overwrites it, with null if creation fails.
     */
    private var mImagePath: File? = null
    /**
     * Created lazily, on first use, and bound to this fragment.
     */
    internal val mPermission by lazy { RxPermissions(this) }
    /**
     * The dialog passes an int choice: 1 camera, 2 gallery, 3 edit profile, 5 log out; any other
     * value does nothing here.
     */
    private val mPictureSelectDialog by lazy {
        PictureSelectDialog {
            when (it) {
                1 -> {
                    //拍照
                    if (checkPermission(Manifest.permission.CAMERA)) {
                        takePhoto()
                    } else {
                        val tips = resources.getString(R.string.tips_camera_dialog)
                        // The lambda does not read the Boolean the tips dialog passes, so the
                        // permission request runs after either button.
                        showTipsDialog(tips) {
                            // Granted starts the camera; refused goes to goPermissionSetting.
                            mPermission.request(Manifest.permission.CAMERA).subscribe {
                                if (it) {
                                    takePhoto()
                                } else {
                                    goPermissionSetting()
                                }
                            }
                        }
                    }
                }
                2 -> {
                    //相册
                    if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        choosePhoto()
                    } else {
                        val tips = resources.getString(R.string.tips_file_dialog)
                        showTipsDialog(tips) {
                            mPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe {
                                    if (it) {
                                        choosePhoto()
                                    } else {
                                        goPermissionSetting()
                                    }
                                }
                        }
                    }
                }
                3 -> activity?.jumpToActivity(EditPersonalMsgActivity::class.java)
                // Same steps as tv_logout in initView: stored user info is cleared, the login
                // screen is opened and the host activity finishes.
                5 -> activity?.apply {
                    UserUtils.getInstance().clearUserInfo()
                    jumpToActivity(TeacherLoginActivity::class.java)
                    finish()
                }
            }
        }
    }

    /**
     * The positive button "下一步" dismisses the dialog and calls back true; the second button has an
     * empty label and calls back false. Nothing is shown when the fragment has no activity.
     */
    fun showTipsDialog(tipsContent: String, callback: (Boolean) -> Unit) {
        activity?.apply {
            createNormalDialog(
                this,
                "温馨提示",
                tipsContent,
                "下一步",
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    callback(true)
                },
                "",
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    callback(false)
                }, false, false
            )?.show()
        }

    }

    /**
     * Reads the stored user on every resume, so changes saved in EditPersonalMsgActivity show on
     * return; with no stored user the views keep their old text.
     */
    override fun onResume() {
        super.onResume()
        //加载本地数据
        UserUtils.getInstance().userInfo?.run {
            tv_edit_user.text = brief
            GlideUtils.loadImageCircle(
                MyApplication.getInstance(),
                avatarUrl, iv_mine_avatar
            )
            tv_user_name.text = nickname
            tv_area.text = address
            // Gender code 1 shows man, 2 shows woman; any other code, including an unset one,
            // shows blank.
            tv_gender.text = when (gender) {
                1 -> getString(R.string.man)
                2 -> getString(R.string.woman)
                else -> ""
            }
        }
    }

    override fun providerLayoutId(): Int {
        return R.layout.fragment_main_teahcer_mine
    }

    override fun initView() {
        super.initView()
        // One listener serves all three views and picks the action by comparing the clicked view.
        setOnClickListener(tv_logout, iv_mine_avatar, tv_edit_user) {
            when (it) {
                tv_edit_user -> activity?.jumpToActivity(EditPersonalMsgActivity::class.java)
                tv_logout -> activity?.apply {
                    UserUtils.getInstance().clearUserInfo()
                    jumpToActivity(TeacherLoginActivity::class.java)
                    finish()
                }
                iv_mine_avatar -> {
                    // Casts context to MainActivity, so this fragment must be hosted by
                    // MainActivity or the cast throws.
                    mPictureSelectDialog.show((context as MainActivity).supportFragmentManager,
                        "picture_dialog")
                }
            }
        }
    }

    /**
     * Path of the last picked or captured image, read later by the OSS upload observer; set to
     * empty when the path cannot be found.
     */
    private var mRealImagePath = ""
    /**
     * These are request codes, not the dialog's choice numbers: dialog choice 1 (camera) uses
     * request code 2, and choice 2 (gallery) uses 1.
     */
    private val mTypeChoosePhoto = 1
    private val mTypeTakePhoto = 2

    /**
     * RESULT_OK = -1
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored, and mRealImagePath keeps its previous value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == mTypeChoosePhoto) {
                //相册选择
                data?.data?.apply {
                    getRealPathFromURI(this).run {
                        if (!isNullOrEmpty()) {
                            mRealImagePath = this!!
                            // Keeps the text after the last '/'. "/sdcard/DCIM/a.jpg" gives
                            // "a.jpg"; a path with no '/' gives lastIndexOf -1, so start index 0
                            // returns the whole path.
                            val fileName = this.substring(mRealImagePath.lastIndexOf("/") + 1,
                                mRealImagePath.length)
                            logI("图片名称 :$fileName", "PersonalInfoActivity")
                            // The reply comes back through resultOssBean, which starts the upload
                            // of mRealImagePath.
                            mViewModel?.getOssHost(fileName)
                        } else {
                            mRealImagePath = ""
                            showToast(getString(R.string.get_image_path_error))
                        }
                    }
                }
            } else if (requestCode == mTypeTakePhoto) {
                //拍照
                mImagePath?.absolutePath?.run {
                    if (!isNullOrEmpty()) {
                        mRealImagePath = this
                        val fileName = this.substring(mRealImagePath.lastIndexOf("/") + 1,
                            mRealImagePath.length)
                        logI("图片real路径:${this} === $fileName", "PersonalInfoActivity")
                        mViewModel?.getOssHost(fileName)
                    } else {
                        mRealImagePath = ""
                        showToast(getString(R.string.get_image_path_error))
                    }
                }

            }
        }
    }

    override fun subscribeUi() {
        super.subscribeUi()
        mViewModel?.apply {
            val owner: LifecycleOwner = this@TeacherMineFragment
            // Shows the points string requested in loadData.
            resultUserIntegral.observe(owner, Observer<String> {
                tv_integral.text = it
            })
            // The pair holds a success flag first and the avatar URL second; the URL is loaded
            // only on success.
            updateResult.observe(owner, Observer {
                if (it.first) {
                    showToast("更新头像成功")
                    GlideUtils.loadImageCircle(
                        MyApplication.getInstance(),
                        it.second, iv_mine_avatar
                    )
                } else {
                    showToast("更新头像失败")
                }
            })
            // Each emission starts one upload of whatever mRealImagePath holds at that moment.
            resultOssBean.observe(owner, Observer { ossBean ->
                ossBean.run {
                    // The client uses the token from the first key/token entry, and its key names
                    // the object.
                    val objectKey = keyTokenParis?.get(0)?.key ?: ""
                    // The completion listener is registered before upLoad is called.
                    AliOssUtils.getInstance(endpoint, accessKey, secretKey, keyTokenParis?.get(0)?.token)
                        .setUploadCompleted(object : AliOssUtils.OnUploadCompleted {
                            override fun onFailure() {
                                showToast("更新头像失败")
                            }

                            override fun onSuccess() {
                                // The new avatar URL joins host and the object key passed to
                                // upLoad.
                                this@apply.updateUserInfo(host + "/" + objectKey)
                            }

                        })
                        .upLoad(bucket, objectKey, mRealImagePath)
                }
            })
        }
    }


    /**
     * 拍照获取图片
     */
    internal fun takePhoto() {
        // If the image file cannot be created, no intent is sent and mImagePath becomes null.
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Create the File where the photo should go

        createImageFile().let { imagePath ->
            mImagePath = imagePath
            // Continue only if the File was successfully created
            if (imagePath != null) {
                logI("图片存储路径:$imagePath", "PersonalInfoActivity")
                // On API 24 and later a FileProvider content URI with authority "org.gyfc.student"
                // is used, and a provider with that authority must be declared. Older versions use
                // a plain file URI.
                mImageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    context?.let {
                        FileProvider.getUriForFile(
                            it, "org.gyfc.student",
                            imagePath
                        )
                    }
                } else {
                    Uri.fromFile(imagePath)
                }
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
                startActivityForResult(takePhotoIntent, mTypeTakePhoto)
            }
        }
    }

    /**
     * 从相册中选择图片
     */
    internal fun choosePhoto() {
        val intent = Intent(Intent.ACTION_PICK, null)
        intent.setDataAndType(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            "image/*"
        )
        startActivityForResult(intent, mTypeChoosePhoto)
    }


    /**
     * 创建照片名称拼接
     */
    private fun createImageFile(): File? {

        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // createTempFile adds random digits between this prefix and ".jpg", so two calls in the
        // same second still get different files.
        val imageFileName = "JPEG_" + timeStamp + "_"
        // App-specific pictures directory. With no context it is null, and createTempFile then
        // uses the default temp directory.
        val storageDir: File? = context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return try {
            File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
            )
        } catch (e: IOException) {
            // Creation failure is reported as null, and takePhoto then sends no intent.
            null
        }
    }

    /**
     * 获取真实路径
     */
    private fun getRealPathFromURI(contentURI: Uri): String? {
        // Queries the picked URI with every column, no selection and no sort order.
        val cursor = context?.contentResolver?.query(contentURI, null, null, null, null)
        return if (cursor == null) {
            // With no cursor, the URI's own path is returned as it is.
            contentURI.path
        } else {
            // Only the first row's DATA column is read, and the cursor is closed after reading. No
            // row or no such column gives null.
            val hasRow = cursor.moveToFirst()
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            (if (hasRow && idx >= 0) cursor.getString(idx) else null).also {
                cursor.close()
            }
        }
    }

    /**
     * Requests the points; the value arrives through resultUserIntegral.
     */
    override fun loadData() {
        mViewModel?.getUserIntegral()
    }

}
