/*
 * Holds a display name and a selection flag for choosable subclasses.
 */
package com.norroza.online.edu.base

abstract class BaseChoiceObj {
    var name: String = ""
    var isSelect: Boolean = false
}
