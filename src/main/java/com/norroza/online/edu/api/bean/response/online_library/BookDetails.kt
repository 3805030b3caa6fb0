/*
 * Holds one book's details as mutable fields, each defaulting to an empty string or zero, so an
 * instance can be built with no arguments and then filled field by field.
 */
package com.norroza.online.edu.api.bean.response.online_library

class BookDetails {
    var author: String = ""
    var bookStatus: Int = 0
    var categoryId: Int = 0
    var categoryName: String = ""
    var completeRead: Int = 0
    var completeReadTime: Long = 0
    var createTime: Long = 0
    var createUserName: String = ""
    var existBookCase: Int = 0
    /**
     * id is a Long while categoryId and universityId are Int, so do not mix them.
     */
    var id: Long = 0
    var isbn: String = ""
    var issueDate: String = ""
    var num: Int = 0
    var pages: Int = 0
    var pic: String = ""
    var press: String = ""
    var progressPages: Int = 0
    var readPages: Int = 0
    var readTotal: Int = 0
    var status: Int = 0
    var title: String = ""
    var universityId: Int = 0
    var url: String = ""
}
