/*
 * Declares an empty class with no properties or behavior.
 */
package com.norroza.online.edu.api.bean.response.authentication_teacher

class AuthAdmin
