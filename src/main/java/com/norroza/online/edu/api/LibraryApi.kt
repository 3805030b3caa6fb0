/*
 * Collects the library service URLs as properties of a singleton, each formed by appending a
 * library/ path to the HOST of a new Api instance. The paths group by controller: onlineCategory
 * for categories, onlineBook for books, bookshelf entries, signatures and page counts, readRecord
 * for reading records, bookNote for notes, and teacher for a teacher's schools. Since LibraryApi
 * is an object, these strings are computed once, on its first access.
 */
package com.norroza.online.edu.api

object LibraryApi {

    //分类
    val LibraryCatList: String = Api().HOST + "library/onlineCategory/fetchAllCategoryList"

    val LibraryCatChildList: String = Api().HOST + "library/onlineCategory/fetchCategoryChildrenList"

    //列表
    val LibraryList: String = Api().HOST + "library/onlineBook/bookList"

    //图书授权
    val LibraryAuthUrl: String = Api().HOST + "library/onlineBook/getTemporarySignature"

    //阅读码
    val LibraryReadCodeTeacher: String = Api().HOST + "library/readRecord/addRecord"

    /**
     * Student counterpart of the teacher read-code endpoint above, on the same readRecord
     * controller.
     */
    val LibraryReadCodeStudent: String = Api().HOST + "library/readRecord/addStuRecord"

    //详情
    val LibraryReadDetail: String = Api().HOST + "library/onlineBook/bookDetails"

    //书架中添加
    val ADD_BOOK_RACK: String = Api().HOST + "library/onlineBook/addBookCase"

    //书架中删除
    val DEL_BOOK_RACK: String = Api().HOST + "library/onlineBook/removeBookCase"

    //书架中查找
    val FIND_BOOK_RACK: String = Api().HOST + "library/onlineBook/bookCaseItemDetails"

    //阅读记录查询
    val GET_READ_RECORD: String = Api().HOST + "library/readRecord/recordDetails"

    //笔记添加
    val ADD_BOOK_NOTE: String = Api().HOST + "library/bookNote/addBookNote"

    //笔记删除
    val DEL_BOOK_NOTE: String = Api().HOST + "library/bookNote/bookNoteDel"

    //笔记查询
    val GET_BOOK_NOTES: String = Api().HOST + "library/bookNote/bookNoteList"

    //获取信息
    val GET_BOOK_NOTE_DETAILS: String = Api().HOST + "library/bookNote/findBookNoteDetails"

    //通过课程书籍ID查找书籍封面获取绑定图書的封面
    val GET_BOOK_COVER: String = Api().HOST + "library/onlineBook/findBookCase"

    val GET_TEACHER_SCHOOLS: String = Api().HOST + "library/teacher/findTeacherHaveSchool"

    val UPDATE_PAGES: String = Api().HOST + "library/onlineBook/updateBookPages"

}
