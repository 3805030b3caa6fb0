/*
 * Mutable holder for one class, together with its major and faculty.
 */
package com.norroza.online.edu.api.bean.request

class ClassDTOS {
    var classesName: String? = null
    var id: Long = 0L
    var userId: Long = 0L
    var classesId: Int = 0
    var majorName: String?=null
    /**
     * The index fields start at -1, while the ids start at 0.
     */
    var majorIndex: Int = -1
    var departmentIndex: Int = -1
    var facultyName: String? = null
}
