/*
 * Declares BaseRetrofit as an empty class with no members or behavior.
 */
package com.norroza.online.edu.http

class BaseRetrofit
