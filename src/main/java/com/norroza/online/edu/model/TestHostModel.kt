/*
 * Gives out one lazily created shared instance that holds a mutable tag string, which starts empty
 * until a caller sets it.
 */
package com.norroza.online.edu.model

class TestHostModel {

    companion object {
        private var instance: TestHostModel? = null

        @Synchronized
        fun getInstance(): TestHostModel {
            return getOrCreateInstance()
        }

        /**
         * 获取实例，不存在时创建
         */
        private fun getOrCreateInstance(): TestHostModel {
            if (instance == null) {
                instance = TestHostModel()
            }
            return instance!!
        }
    }

    var tag = ""
}
