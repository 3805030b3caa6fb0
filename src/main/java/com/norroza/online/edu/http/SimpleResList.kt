package com.norroza.online.edu.http

/**
 * 响应数据列表
 */
data class SimpleResList<T>(var list: ArrayList<T>?, var total: Int?)
