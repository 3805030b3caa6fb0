/*
 * Describes a tree node: each entry nests children of its own type in sub, which starts empty, so
 * data-class equality compares whole subtrees.
 */
package com.norroza.online.edu.api.bean.response.source_disk

import java.util.ArrayList

data class UniversityPerson(var disabled: Boolean = false,
                            var id: Int = 0,
                            var name: String = "",
                            var sub: ArrayList<UniversityPerson> = ArrayList(),
                            var type: Int = 0,
                            var isSelected : Boolean = false)
