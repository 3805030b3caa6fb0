/*
 * Orders lessons by end time, earliest first, for sorting in getList.
 */
package com.norroza.online.edu.view.fragment.check_work_attendance

import com.norroza.online.edu.api.bean.response.check_work_attendance.ResTeacherSignIn

//小至大
class EndTimeComparator : Comparator<ResTeacherSignIn> {
    override fun compare(o1: ResTeacherSignIn, o2: ResTeacherSignIn): Int {
        return compareValues(o1.endTime, o2.endTime)
    }
}
