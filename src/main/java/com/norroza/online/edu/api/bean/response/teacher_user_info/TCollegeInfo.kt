/*
 * Holds a teacher's college record as a four-level tree: the college lists TFaultyInfo entries,
 * each of those lists TMajorInfo entries, and each major keeps two TClassInfo lists. The nested
 * types are inner classes, so each instance can only be created through an instance of its
 * enclosing type.
 */
package com.norroza.online.edu.api.bean.response.teacher_user_info

import java.util.ArrayList

class TCollegeInfo {
    /**
     * Every field starts as an empty string, zero or empty list, never null.
     */
    var administrationName: String = ""
    var universityId: Int = 0
    var universityName: String = ""
    var workingStatus: Int = 0
    var positionList: ArrayList<String> = arrayListOf()
    var teacherFaultyDTOList: ArrayList<TFaultyInfo> = arrayListOf()

    inner class TFaultyInfo {
        var faultyId: Int = 0
        var faultyName: String = ""
        var teacherMajorDTOList: ArrayList<TMajorInfo> = arrayListOf()

        inner class TMajorInfo {
            var majorId: Int = 0
            var majorName: String = ""
            var number: String = ""
            // The manage and teach lists share the TClassInfo type.
            var manageClassDTOList: ArrayList<TClassInfo> = arrayListOf()
            var teachClassDTOList: ArrayList<TClassInfo> = arrayListOf()

            inner class TClassInfo {
                var classId = 0
                var classType = 0
                var className = ""
                var faultyId = 0
                var faultyName = ""
                var majorId = 0
                var majorName = ""
                var number = ""
                var manageType = 0
            }
        }
    }
}
