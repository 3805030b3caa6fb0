/*
 * Mutable holder for one major entry, together with its faculty.
 */
package com.norroza.online.edu.api.bean.request

class MajorDTOS {
    var id: Long = 0L
    var majorId: Long = 0L
    var majorName: String? = null
    var number: String? = null
    var facultyName: String? = null
    /**
     * Both index fields start at -1, while the ids start at 0.
     */
    var facultyIndex: Int = -1
    var majorIndex: Int = -1
}
