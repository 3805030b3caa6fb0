/*
 * Forms a tree. Each node holds an id, two type codes and a list of child nodes of the same class.
 */
package com.norroza.online.edu.api.bean.response.check_behavior

import com.norroza.online.edu.base.BaseChoiceObj

import java.util.ArrayList

/**
 * Generated equals and hashCode use only these constructor properties, so they compare child lists
 * recursively and ignore any state inherited from BaseChoiceObj.
 */
data class SchoolInfoList(
        val childrenList: ArrayList<SchoolInfoList>,
        val classType: Int,
        val id: Long,
        val type: Int
): BaseChoiceObj()
