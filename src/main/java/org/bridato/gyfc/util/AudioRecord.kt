package org.bridato.gyfc.util

import android.media.MediaRecorder
import android.os.Environment
import org.bridato.gyfc.MyApplication
import org.bridato.gyfc.ext.logE
import java.io.File

/**
 * Records the microphone into an AAC file in the app's music folder. OnRecorder(true) starts and
 * OnRecorder(false) stops; the listener hears each step on the caller's thread. The file name is
 * the time the recording started, and the caller uploads it under that name.
 */
class AudioRecord {

    private var mRecorder: MediaRecorder? = null

    private var mFile: File? = null

    private var mListener: OnRecorderListener? = null

    fun setOnRecorderListener(listener: OnRecorderListener) {
        mListener = listener
    }

    /**
     * A start while recording and a stop while idle are ignored.
     */
    fun OnRecorder(start: Boolean) {
        if (start) {
            if (mRecorder == null) startRecorder()
        } else {
            if (mRecorder != null) stopRecorder()
        }
    }

    private fun startRecorder() {
        val context = MyApplication.instance
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) ?: context.filesDir
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.aac")
        @Suppress("DEPRECATION")
        val recorder = MediaRecorder()
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            e.toString().logE("AudioRecord")
            recorder.release()
            file.delete()
            mListener?.onFailureRecorder()
            return
        }
        mRecorder = recorder
        mFile = file
        mListener?.onStartRecorder()
    }

    /**
     * MediaRecorder.stop throws when nothing was captured yet; that recording is dropped and
     * reported as cancelled.
     */
    private fun stopRecorder() {
        val recorder = mRecorder ?: return
        val file = mFile
        mRecorder = null
        mFile = null
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            e.toString().logE("AudioRecord")
            recorder.release()
            file?.delete()
            mListener?.onCanceRecorderl()
            return
        }
        recorder.release()
        mListener?.onStopRecorder(file)
    }

    interface OnRecorderListener {
        fun onStartRecorder()
        fun onStartPlayer()
        fun onFinishPlayer()
        fun onCanceRecorderl()
        fun onStopRecorder(file: File?)
        fun onStopPlayer()
        fun onFailureRecorder()
        fun onFailurePlayer()
    }
}
