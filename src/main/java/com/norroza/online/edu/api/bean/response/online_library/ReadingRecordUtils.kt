/*
 * Provides one shared ReadingRecordUtils, created on the first get() call and returned by every
 * later call.
 */
package com.norroza.online.edu.api.bean.response.online_library

import com.norroza.online.edu.db.DaoManager

class ReadingRecordUtils {

    private var mManager: DaoManager? = null
    private val mTAG: String = ReadingRecordUtils::class.java.name

    companion object {
        private var instance: ReadingRecordUtils? = null
        private fun setInstance(utils: ReadingRecordUtils) {
            instance = utils
        }

        // Lazily creates the shared instance
        private fun getInstance(): ReadingRecordUtils? {
            if (instance == null) {
                instance = ReadingRecordUtils()
            }
            return instance
        }

        /**
         * The lock on the companion object stops concurrent first calls from each creating an
         * instance, because getInstance checks for null without locking.
         */
        @Synchronized
        fun get(): ReadingRecordUtils {
            // The !! cannot throw, since getInstance assigns a new instance whenever the field is
            // null.
            return getInstance()!!
        }
    }

}
