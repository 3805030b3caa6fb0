/*
 * Groups four Browse entries, each a count with a url.
 */
package com.norroza.online.edu.api.bean.response.online_library

data class BookReadCover(
    val browse: Browse,
    val completeRead: Browse,
    val reading: Browse,
    val unRead: Browse
)
