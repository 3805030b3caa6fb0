/*
 * Declares a single hook for fragments that defer their initialization.
 */
package com.norroza.online.edu.base

interface IFragmentLazyInit {

    fun onLazyInit()
}
