/*
 * Declares an empty singleton object with no members.
 */
package com.norroza.online.edu.utils

object LanguageHelper
