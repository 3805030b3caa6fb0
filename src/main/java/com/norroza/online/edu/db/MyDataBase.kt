package com.norroza.online.edu.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.norroza.online.edu.api.bean.VideoRecord

/**
 * Local tables: the last play position of each video (video_record) and student sign-ins made
 * offline (sign_record). Every value goes in as a bound parameter.
 */
class MyDataBase(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_VIDEO (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "video_id TEXT, " +
                "video_name TEXT, " +
                "play_time INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_SIGN (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "sign_batch_id INTEGER NOT NULL, " +
                "sign_offline_date INTEGER NOT NULL, " +
                "latitude REAL NOT NULL, " +
                "longitude REAL NOT NULL, " +
                "position TEXT, " +
                "token TEXT, " +
                "photo TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_VIDEO")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_SIGN")
        onCreate(db)
    }

    /**
     * The stored record of the video, or null when there is none.
     */
    fun quaryOne(vid: String): VideoRecord? {
        readableDatabase.query(TABLE_VIDEO, arrayOf("video_id", "video_name", "play_time"),
                "video_id = ?", arrayOf(vid), null, null, "_id DESC", "1").use { c ->
            if (!c.moveToFirst()) return null
            val record = VideoRecord()
            record.videoId = c.getString(0)
            record.videoName = c.getString(1)
            record.playTime = c.getLong(2)
            return record
        }
    }

    fun insert(record: VideoRecord) {
        val values = ContentValues()
        values.put("video_id", record.videoId)
        values.put("video_name", record.videoName)
        values.put("play_time", record.playTime)
        writableDatabase.insert(TABLE_VIDEO, null, values)
    }

    fun deleteForId(vid: String) {
        writableDatabase.delete(TABLE_VIDEO, "video_id = ?", arrayOf(vid))
    }

    fun insertSignRecord(signBatchId: Int, signOfflineDate: Long, latitude: Double, longitude: Double,
                         position: String, token: String?, photo: String) {
        val values = ContentValues()
        values.put("sign_batch_id", signBatchId)
        values.put("sign_offline_date", signOfflineDate)
        values.put("latitude", latitude)
        values.put("longitude", longitude)
        values.put("position", position)
        values.put("token", token)
        values.put("photo", photo)
        writableDatabase.insert(TABLE_SIGN, null, values)
    }

    companion object {
        private const val DB_NAME = "mmkt_local.db"
        private const val DB_VERSION = 1
        private const val TABLE_VIDEO = "video_record"
        private const val TABLE_SIGN = "sign_record"
    }
}
