/*
 * Holds a key and value pair plus a mutable id.
 */
package com.norroza.online.edu.view.activity.online_ques_bank.model

data class PaperOptions(val key: String, val value: String){
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    var id = -1
}
