package org.bridato.gyfc.account

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.request.target.ViewTarget
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bridato.gyfc.AppTest
import org.bridato.gyfc.R
import org.bridato.gyfc.bean.UserInfo
import org.bridato.gyfc.ext.date2TimeStamp
import org.bridato.gyfc.ext.toRequestBody
import org.bridato.gyfc.ext.toRequestBody2
import org.bridato.gyfc.http.HttpRepository
import org.bridato.gyfc.mvvm.view.activity.EditPersonalMsgActivity
import org.bridato.gyfc.mvvm.view.activity.MainActivity
import org.bridato.gyfc.mvvm.view.activity.StudentLoginActivity
import org.bridato.gyfc.mvvm.view.activity.TeacherLoginActivity
import org.bridato.gyfc.mvvm.view.activity.WebActivity
import org.bridato.gyfc.mvvm.view.fragment.StudentMineFragment
import org.bridato.gyfc.util.SpUtils
import org.bridato.gyfc.util.UserUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.BaseCursor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** Helpers of the account tests: typing, waiting for other threads, calls as another user. */
abstract class AccountTestBase : AppTest() {
    val api get() = HttpRepository.instance.apiClass

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Idles the main looper until [done]; the OSS SDK and Glide work on their own threads. */
    fun waitFor(what: String, done: () -> Boolean) {
        // The budget is twenty seconds. Each round sleeps 20 ms so other threads can progress,
        // then idles so whatever they posted to the main looper runs.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            // On timeout, check throws IllegalStateException carrying the label, so the failure
            // names what never happened.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            idle()
        }
    }

    /** Runs [block] with [user]'s token (the app sends the stored user's), then restores the stored user. */
    fun <T> asUser(user: UserInfo, block: () -> T): T {
        // The previous user, possibly none, is kept and saved back in the finally, even when block
        // throws.
        val was = UserUtils.getInstance().getUserInfo()
        UserUtils.getInstance().saveUserInfo(user)
        return try {
            block()
        } finally {
            UserUtils.getInstance().saveUserInfo(was)
        }
    }

    /** Class names of the activities started since the last call. */
    fun started(): List<String> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .map { it.component!!.className }.toList()

    /**
     * Builds MainActivity with the stored user and opens the Mine tab. single fails unless exactly
     * one StudentMineFragment is attached.
     */
    fun mineTab(): Pair<MainActivity, StudentMineFragment> {
        val main = start(MainActivity::class.java).get()
        main.click(R.id.tv_main_mine)
        return main to main.supportFragmentManager.fragments.filterIsInstance<StudentMineFragment>().single()
    }

    /**
     * Encodes a size-by-size RGB BufferedImage as PNG, giving real image bytes to upload and to
     * compare byte for byte later.
     */
    fun png(size: Int): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /** What the stand-in's file store serves at [url]. */
    fun fetch(url: String): ByteArray = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes()

    /** Puts [bytes] into the file store with credentials from app/upload/getToken, as the OSS SDK does; its URL. */
    fun upload(name: String, bytes: ByteArray): String {
        // getToken answers with a host and a list of key-token pairs. Only the first pair is used:
        // its key, appended to the host, is the object URL.
        val oss = api.getAliOssHost(mapOf("filename" to name).toRequestBody()).blockingFirst().data!!
        val url = oss.host + "/" + oss.keyTokenParis!![0].key
        // Puts the bytes at that URL, sending the pair's token in the x-oss-security-token header.
        OkHttpClient().newCall(Request.Builder().url(url).header("x-oss-security-token", oss.keyTokenParis!![0].token)
            .put(bytes.toRequestBody()).build()).execute().close()
        return url
    }
}

/** The account jobs, each from its screen through the app to the backend stand-in and back. */
class AccountJobsTest : AccountTestBase() {

    /**
     * Reads Glide's static ViewTarget tag id. Agreeing is expected to set it to R.id.glide_tag,
     * and AppTest resets it after each test.
     */
    private fun glideTagId() = ViewTarget::class.java.getDeclaredField("tagId").apply { isAccessible = true }.getInt(null)

    @Test
    fun decliningClosesLoginAndAgreeingStartsTheSdks() {
        val teacherLogin = start(TeacherLoginActivity::class.java).get()
        // Declining on the teacher login must finish that screen and leave the agreement
        // unrecorded.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_agreement_cancel).performClick()
        assertTrue(teacherLogin.isFinishing)
        assertFalse(SpUtils.instance.getUserProtocolAgreeState())

        val login = start(StudentLoginActivity::class.java).get()
        // Before agreeing, Glide has not yet been given the app's tag id.
        assertTrue(glideTagId() != R.id.glide_tag)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_agreement_ensure).performClick()
        assertTrue(SpUtils.instance.getUserProtocolAgreeState())
        assertEquals(R.id.glide_tag, glideTagId())
        assertFalse(login.isFinishing)
    }

    @Test
    fun verificationCodeIsSentOnlyToAValidPhone() {
        SpUtils.instance.setUserProtocolAgree()
        val login = start(StudentLoginActivity::class.java).get()
        // Ten digits: the code is refused on the device, with exactly one toast.
        login.type(R.id.et_phone, "1380000000")
        login.click(R.id.iv_send_code)
        assertEquals(login.getString(R.string.phone_tips), lastToast())
        assertEquals(1, ShadowToast.shownToastCount())

        login.type(R.id.et_phone, "13800000002")
        login.click(R.id.iv_send_code)
        assertEquals("验证码发送成功", lastToast())
        assertTrue(server.lastCode("13800000002")!!.matches(Regex("\\d{6}")))
    }

    @Test
    fun studentLogsInWithCodeAndTeacherIdOnceTheAgreementIsTicked() {
        // The teacher is created through the Api but not stored, so the login screen starts with
        // no user.
        val teacher = login("13900000003", "2", store = false)
        SpUtils.instance.setUserProtocolAgree()
        val login = start(StudentLoginActivity::class.java).get()
        login.type(R.id.et_phone, "13800000003")
        login.click(R.id.iv_send_code)
        login.type(R.id.et_code, server.lastCode("13800000003")!!)
        login.type(R.id.et_teacher_id, teacher.userId.toString())
        // Without the agreement ticked, the login button only shows a toast and starts nothing.
        login.click(R.id.btn_login)
        assertEquals(login.getString(R.string.please_agreement), lastToast())
        assertTrue(started().isEmpty())

        // Tapping the tip ticks the agreement, so the second login goes through to MainActivity.
        login.click(R.id.tv_agreement_tip)
        login.click(R.id.btn_login)
        assertEquals(listOf(MainActivity::class.java.name), started())
        assertTrue(login.isFinishing)
        val me = UserUtils.getInstance().getUserInfo()!!
        assertEquals(1, me.loginType)
        // Asking as the teacher, the new student must be their only student, linked through the
        // teacher id typed at login.
        val students = asUser(teacher) {
            api.getMyStudent(mapOf("pageSize" to 10, "lastId" to 0).toRequestBody2()).blockingFirst().data!!.dataList
        }
        assertEquals(listOf(me.userId), students.map { it.studentId.toLong() })
    }

    @Test
    fun teacherLogsInOnTeacherLogin() {
        SpUtils.instance.setUserProtocolAgree()
        val login = start(TeacherLoginActivity::class.java).get()
        login.type(R.id.et_phone, "13900000004")
        login.click(R.id.iv_send_code)
        login.type(R.id.et_code, server.lastCode("13900000004")!!)
        login.click(R.id.tv_agreement_tip)
        login.click(R.id.btn_login)
        assertEquals(listOf(MainActivity::class.java.name), started())
        assertEquals(2, UserUtils.getInstance().getUserInfo()!!.loginType)
        assertEquals("老师0004", api.getUserInfo().blockingFirst().data!!.nickname)
    }

    /** The student login's stored-user path is AppStartTest's; this is the teacher login's. */
    @Test
    fun storedUserSkipsTeacherLogin() {
        // With a teacher stored, the teacher login must forward to MainActivity and finish without
        // showing the agreement dialog.
        login("13900000005", "2")
        val login = start(TeacherLoginActivity::class.java).get()
        assertEquals(listOf(MainActivity::class.java.name), started())
        assertTrue(login.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun refusedTokenLogsOutFromTheMineTab() {
        val me = login("13800000006", store = false).apply { token = "not-a-token" }
        SpUtils.instance.setUserProtocolAgree()
        UserUtils.getInstance().saveUserInfo(me)
        val main = start(MainActivity::class.java).get()
        // Starting Main neither moves on nor logs out; the bad token only matters once the Mine
        // tab's requests are refused.
        assertTrue(started().isEmpty() && UserUtils.getInstance().getUserInfo() != null)
        main.click(R.id.tv_main_mine)
        assertEquals(main.getString(R.string.error_token_invalid), lastToast())
        assertNull(UserUtils.getInstance().getUserInfo())
        // the tab's three refused requests log out once
        assertEquals(listOf(MainActivity::class.java.name, TeacherLoginActivity::class.java.name), started().sorted())
    }

    @Test
    fun mineTabShowsStoredProfileAndPointsAndHoursFromTheServer() {
        // The teacher's timetable for this student is what lets one practice count as a class
        // hour.
        val teacher = login("13900000007", "2", store = false)
        val me = login("13800000007", teacherId = teacher.userId.toString())
        // One weekday with a single courseware, to be practised once.
        val day = mapOf("dayOfWeek" to 1, "coursewares" to listOf(mapOf("coursewareId" to 201, "coursewareType" to 1, "practiceNum" to 1)))
        asUser(teacher) {
            api.makeTimetable(mapOf("studentId" to me.userId, "courseList" to listOf(day)).toRequestBody2()).blockingFirst()
        }
        // practised once: one class hour done, and a record graded 差 for one point
        val record = upload("take.aac", ByteArray(64))
        assertEquals(200, api.recordAdd(mapOf("coursewareId" to 201, "url" to record, "coursewareType" to 1).toRequestBody2()).blockingFirst().code)
        // The tab takes name, area, gender, brief and avatar from the stored user, so these test
        // values are stored with the same token and loginType.
        UserUtils.getInstance().saveUserInfo(me.copy(nickname = "小明", address = "上海", gender = 1, brief = "爱弹琴",
            avatarUrl = upload("me.png", png(8))).apply { token = me.token; loginType = 1 })

        val (main, mine) = mineTab()
        // Gender 1 is shown as 男. The points and class hours come from the server: one practice
        // gives 1 point and 1 hour.
        assertEquals(listOf("小明", "上海", "男", "爱弹琴", "1", main.getString(R.string.study_time_s, 1f)),
            listOf(R.id.tv_user_name, R.id.tv_area, R.id.tv_gender, R.id.tv_edit_user, R.id.tv_integral, R.id.tv_all_time).map { mine.text(it) })
        val avatar = mine.requireView().findViewById<ImageView>(R.id.iv_mine_avatar)
        // Glide loads the avatar off the main thread, so the test polls until a bitmap is set.
        waitFor("the avatar") { avatar.drawable is BitmapDrawable }
    }

    @Test
    fun editedProfileIsSavedReadBackAndShownOnTheMineTab() {
        val me = login("13800000008")
        val mainScreen = start(MainActivity::class.java)
        mainScreen.get().click(R.id.tv_main_mine)
        val mine = mainScreen.get().supportFragmentManager.fragments.filterIsInstance<StudentMineFragment>().single()
        mine.requireView().findViewById<View>(R.id.tv_edit_user).performClick()
        // Main is paused and stopped as leaving it would, so restarting it later runs its return
        // path.
        mainScreen.pause().stop()
        // The edit screen is built from the intent the Mine tab's edit button fired.
        val edit = start(EditPersonalMsgActivity::class.java, shadowOf(mainScreen.get()).nextStartedActivity).get()
        edit.type(R.id.et_nick_name, "小红")
        edit.type(R.id.et_sex, "女")
        edit.type(R.id.et_birth, "2001-02-03")
        edit.type(R.id.et_address, "杭州")
        edit.type(R.id.et_person_msg, "爱弹琴")
        edit.type(R.id.et_person_honor, "金奖")
        edit.click(R.id.btn_sure)
        assertEquals("更新成功", lastToast())

        val saved = api.getUserInfo().blockingFirst().data!!
        // 女 is saved as gender 2, and the birthday as the timestamp of the typed date.
        assertEquals(listOf("小红", 2, "杭州", "爱弹琴", "金奖", "2001-02-03".date2TimeStamp()),
            listOf(saved.nickname, saved.gender, saved.address, saved.brief, saved.honor, saved.birthday))
        // The stored user must equal the server's copy with the login token kept.
        assertEquals(saved.copy(token = me.token), UserUtils.getInstance().getUserInfo())
        // Coming back to Main must refresh the tab from the edited stored user.
        mainScreen.restart().resume()
        idle()
        assertEquals(listOf("小红", "杭州", "女", "爱弹琴"),
            listOf(R.id.tv_user_name, R.id.tv_area, R.id.tv_gender, R.id.tv_edit_user).map { mine.text(it) })
    }

    /** Picks the dialog item [item] on the Mine tab's avatar. */
    private fun pick(main: MainActivity, mine: StudentMineFragment, item: Int) {
        // Tapping the avatar shows a DialogFragment tagged picture_dialog; item is the id of one
        // of its choices.
        mine.requireView().findViewById<View>(R.id.iv_mine_avatar).performClick()
        idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("picture_dialog") as DialogFragment
        dialog.requireDialog().findViewById<View>(item).performClick()
        idle()
    }

    /** After [deliver] hands the app a picture of [bytes]: the upload landed, was saved as the avatar and is shown. */
    private fun checkAvatarChange(mine: StudentMineFragment, bytes: ByteArray, deliver: () -> Unit) {
        val avatar = mine.requireView().findViewById<ImageView>(R.id.iv_mine_avatar)
        // The old URL and drawable are kept so the waits below can tell when each one changes.
        val before = UserUtils.getInstance().getUserInfo()!!.avatarUrl
        val shown = avatar.drawable
        deliver()
        // The upload runs on the OSS SDK's own threads, so the stored URL is polled.
        waitFor("the avatar upload") { UserUtils.getInstance().getUserInfo()!!.avatarUrl != before }
        assertEquals("更新头像成功", lastToast())
        waitFor("the avatar") { avatar.drawable.let { it is BitmapDrawable && it !== shown } }
        val saved = api.getUserInfo().blockingFirst().data!!
        assertEquals(UserUtils.getInstance().getUserInfo()!!.avatarUrl, saved.avatarUrl)
        assertTrue(saved.avatarUrl.startsWith(server.host() + "/oss/"))
        assertArrayEquals(bytes, fetch(saved.avatarUrl))
        // Changing the avatar must keep the other profile fields the test set beforehand.
        assertEquals(listOf("爱弹琴", "金奖"), listOf(saved.brief, saved.honor))
    }

    @Test
    fun avatarFromCameraOrGalleryIsUploadedSavedAndShown() {
        val me = login("13800000009")
        // Gives brief and honor values, which checkAvatarChange then expects to survive each
        // avatar change.
        api.updateUserInfo(mapOf("brief" to "爱弹琴", "honor" to "金奖").toRequestBody()).blockingFirst()
        UserUtils.getInstance().saveUserInfo(api.getUserInfo().blockingFirst().data!!.apply { token = me.token })
        val (main, mine) = mineTab()
        // without the right to read pictures, the gallery asks for that right
        pick(main, mine, R.id.tv_select_picture)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the dialog requests exactly one permission, READ_EXTERNAL_STORAGE.
        assertEquals(listOf(READ_EXTERNAL_STORAGE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Both rights are granted from here on, so the camera and gallery choices open directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)

        pick(main, mine, R.id.tv_take_photo)
        val capture = shadowOf(main).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val photo = png(6)
        checkAvatarChange(mine, photo) {
            // the camera writes the photo behind the FileProvider URI it was handed
            val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // The photo is written where the test expects the provider to map the URI: its last
            // path segment inside the app's external Pictures directory.
            assertEquals("org.gyfc.student", output.authority)
            File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).writeBytes(photo)
            // The result carries an empty intent; the app must read the photo from the file it
            // chose itself.
            shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        }

        pick(main, mine, R.id.tv_select_picture)
        val gallery = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        // The picked picture is a real file in the cache dir, handed back as a file URI.
        val picture = File(main.cacheDir, "picked.png").apply { writeBytes(png(5)) }
        checkAvatarChange(mine, picture.readBytes()) {
            shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        }

        // a picked picture whose path the gallery can't tell uploads nothing
        val noRow = Uri.parse("content://media/external/images/media/7")
        // For this content URI, the resolver returns a cursor with no first row, so the app finds
        // no path to read.
        shadowOf(main.contentResolver).setCursor(noRow, object : BaseCursor() {
            override fun moveToFirst() = false
            override fun getColumnIndex(columnName: String?) = 0
            override fun close() {}
        })
        // Kept to show that the avatar URL is unchanged afterwards.
        val saved = UserUtils.getInstance().getUserInfo()!!.avatarUrl
        pick(main, mine, R.id.tv_select_picture)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(noRow))
        idle()
        assertEquals(main.getString(R.string.get_image_path_error), lastToast())
        assertEquals(saved, UserUtils.getInstance().getUserInfo()!!.avatarUrl)
    }

    @Test
    fun logOutReturnsToTheLoginScreen() {
        login("13800000010")
        val (main, mine) = mineTab()
        // Drains the starts made while opening the tab, so only the logout's start is checked
        // below.
        started()
        mine.requireView().findViewById<View>(R.id.tv_logout).performClick()
        idle()
        assertEquals(listOf(StudentLoginActivity::class.java.name), started())
        assertTrue(main.isFinishing)
        assertNull(UserUtils.getInstance().getUserInfo())
        // With no user stored, a new login screen stays open instead of forwarding to Main.
        val login = start(StudentLoginActivity::class.java).get()
        assertTrue(started().isEmpty())
        assertFalse(login.isFinishing)
    }

    @Test
    fun userAgreementOpensInWebActivity() {
        SpUtils.instance.setUserProtocolAgree()
        val login = start(StudentLoginActivity::class.java).get()
        login.click(R.id.tv_agreement)
        val intent = shadowOf(login).nextStartedActivity
        // Type 1 is the value under which WebActivity is expected to show the agreement title and
        // text checked below.
        assertEquals(1, intent.getIntExtra("type", 0))
        val web = start(WebActivity::class.java, intent).get()
        assertEquals(web.getString(R.string.agreement_title), web.text(R.id.tv_title))
        assertEquals(web.getString(R.string.student_agreement), web.text(R.id.tv_content))
        assertTrue(web.findViewById<View>(R.id.tv_content).isShown)
    }
}
