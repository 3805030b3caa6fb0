/*
 * Declares an empty abstract Fragment base with no added behavior.
 */
package com.norroza.online.edu.base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
