package com.norroza.online.edu.model

import com.norroza.online.edu.api.bean.response.source_disk.UniversityPerson

/**
 * Hands data between screens: diskUserList holds the persons chosen for a cloud-disk share until
 * the share screen clears it.
 */
class TempDataModel {

    companion object {
        private var instance: TempDataModel? = null

        @Synchronized
        fun getInstance(): TempDataModel {
            if (instance == null) {
                instance = TempDataModel()
            }
            return instance!!
        }

        fun get(): TempDataModel = getInstance()
    }

    var diskUserList: ArrayList<UniversityPerson> = arrayListOf()

    val diskUserListSize: Int
        get() = diskUserList.size

    fun clearDiskUserList() {
        diskUserList = arrayListOf()
    }
}
