/*
 * Mutable status option holding a code, name, enable flag and isSelect, which defaults to false.
 */
package com.norroza.online.edu.api.bean.response.sign

class ModifyStatus(var code: Int, var name: String, var enable: Boolean,var isSelect: Boolean = false)
