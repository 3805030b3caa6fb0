/*
 * Mutable record of a person's identity, major, scheme, call flag and money amounts; every field
 * has a default, so it can be built without arguments.
 */
package com.norroza.online.edu.api.bean.response

data class OweBean(
        var currentSchemeName:String = "",
        var idcard:String = "",
        var isCall:Boolean = false,
        var majorName:String = "",
        var name:String = "",
        var owedMoney:Float = 0F,
        var paidMoney:Float = 0F,
        var shouldMoney:Float = 0F
)
