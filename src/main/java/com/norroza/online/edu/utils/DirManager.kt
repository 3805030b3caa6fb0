package com.norroza.online.edu.utils

import com.norroza.online.edu.base.MyApplication
import java.io.File

/**
 * The app's working folders, all under ROOT_PATH (the app's external files folder, or its internal
 * one when there is no external storage). Each getter creates its folder if missing.
 */
object DirManager {

    val ROOT_PATH: String
        get() {
            val app = MyApplication.getInstance()!!
            return (app.getExternalFilesDir(null) ?: app.filesDir).absolutePath
        }

    /** Marks paths on this device, like ROOT_PATH. */
    val localPath: String
        get() = ROOT_PATH

    val imgPath: String
        get() = dir("img")

    val filePath: String
        get() = dir("file")

    val videoPath: String
        get() = dir("video")

    val audioPath: String
        get() = dir("audio")

    val downloadPath: String
        get() = dir("download")

    val courseFilePath: String
        get() = dir("courseware")

    val logPath: String
        get() = dir("log")

    /** Folder of the recordings belonging to one task/question id. */
    @JvmStatic
    fun getAudio(id: String): String = dir("audio" + File.separator + id)

    /** Folder of one downloaded course book. */
    @JvmStatic
    fun getCourseWare(name: String): String = dir("courseware" + File.separator + name)

    @JvmStatic
    fun getApkPath(): String = dir("apk")

    private fun dir(name: String): String {
        val file = File(ROOT_PATH, name)
        if (!file.exists()) file.mkdirs()
        return file.absolutePath
    }
}
