/*
 * Holds the endpoint URLs for teaching materials, the cloud disk, the recycle bin, sharing and
 * online documents as string constants that request code reads. Each value is built once, when the
 * object is first accessed, by creating a new Api and appending a relative path to its HOST, so
 * the strings keep whatever HOST held at that moment. The constants come in three shapes: complete
 * URLs used as-is, prefixes ending in a slash that a caller extends with a path segment, and
 * templates with %d or %s placeholders that go through String.format. Only the online-document
 * preview URL takes its base from gethost() and adds its own leading slash.
 */
package com.norroza.online.edu.api

/**
 * Templates are filled with String.format, whose arguments must match the placeholders in order
 * and type. DELETE_BOOK_SOURCE takes three integers, so String.format(DELETE_BOOK_SOURCE, 5, 2, 1)
 * ends in book/teacher/deleteBook/5/2/1. A missing argument throws MissingFormatArgumentException,
 * and a string passed for %d throws IllegalFormatConversionException. CREATE_ONLINE_DOC expects an
 * integer, then a string, then an integer, so arguments 7, "abc", 3 give businessId=7, t=abc and
 * workId=3. String.format inserts the text as given. Slash-terminated prefixes such as
 * COLLECT_SOURCE expect an identifier appended, e.g. COLLECT_SOURCE + 9 ends in
 * book/collectBook/9.
 */
object SourceDiskApi {

    /*************   校园云盘--教学资源内容  ************/


    /**
     * 获取公共资源列表-----老师端
     */
    val GET_PUBLIC_SOURCE_LIST = Api().HOST + "book/teacher/listPublic"

    /**
     * 获取私有资源列表-----老师端
     */
    val GET_PRIVATE_SOURCE_LIST = Api().HOST + "sign-teacher/getCourseOrClassDTO"

    /**
     * 获取公共资源详情
     */
    val GET_PUBLIC_SOURCE_DETAILS = Api().HOST + "book/teacher/detailForPublic"

    /**
     * 获取私有资源详情
     */
    val GET_PRIVATE_SOURCE_DETAILS = Api().HOST + "book/teacher/detailForPrivate"

    /**
     * 获取资源章节目录树
     */
    val GET_SOURCE_TREE = Api().HOST + "bookCatalogue/listByBookVersionId"
    /**
     * 获取资源目录树包括知点数
     */
    val GET_SOURCE_TREE2 = Api().HOST + "bookCatalogue/listIncludeResourceByBookVersionId"

    /**
     * 获取知识点资源
     */
    val GET_POINT_SOURCE = Api().HOST + "bookChapterResource/listByBookCatalogueId"

    /**
     * 获取教师收藏的教材列表
     */
    val GET_T_COLLECT_SOURCE = Api().HOST + "book/teacher/listCollect"
    /**
     * 获取教师收藏的资源列表
     */
    val GET_T_COLLECT_SOURCE2 = Api().HOST + "resources/teacher/pageCollect"

    /**
     * 获取教师未通过的教材库表
     */
    val GET_T_UN_PASS_SOURCE = Api().HOST + "book/teacher/listNotPass"

    /**
     * 提交教材版本审核
     */
    val COMMIT_SOURCE_APPROVE = Api().HOST + "bookVersion/teacher/onShelfBookVersion/"

    /**
     * 获取已交稿的教材列表
     */
    val GET_T_PUBLISH_SOURCE = Api().HOST + "book/teacher/listOnShelf"
    /**
     * 获取教师私有教材列表
     */
    val GET_T_PRIVATE_SOURCE = Api().HOST + "book/teacher/listPrivate"

    /**
     * 获取教材版本列表
     */
    val GET_SOURCE_VERSION = Api().HOST + "bookVersion/teacher/teacherListByBookIdAndShelfStatusAndDraft"

    /**
     * 获取教材主版本列表
     */
    val GET_BOOK_VERSION = Api().HOST + "book/existVersion"

    /*****************     校园云盘--教师备课保存     *******************/

    /**
     * 保存教材到校园云盘
     */
    val SAVE_CHAPTER_SOURCE = Api().HOST + "bookChapterResource/chooseCatalogueSaveToCloudDisk/"

    /**
     * 保存章节教学资源到校园云盘
     */
    val SAVE_POINT_SOURCE = Api().HOST + "bookChapterResource/chooseResourceSaveToCloudDisk/"
    /**
     * 保存选择教材的扩展资源到教学云盘
     */
    val SAVE_EXTEND_SOURCE = Api().HOST + "bookExtendResource/saveToCloudDisk/"

    /**
     * 收藏教材
     */
    val COLLECT_SOURCE = Api().HOST + "book/collectBook/"

    /**
     * 取消收藏教材
     */
    val CANCEL_COLLECT_SOURCE = Api().HOST + "book/cancelCollectBook/"


    /**
     * 删除教材
     */
    val DELETE_BOOK_SOURCE = Api().HOST + "book/teacher/deleteBook/%d/%d/%d"

    /*************************    老师端批量筛选     ******************************/

    /**
     * 获取教材库学段
     */
    val GET_EDU_LEVEL = Api().HOST + "educationalLevel/teacher/listEducationalLevelAndSubjectCategory"

    /**
     * 获取学科
     */
    val GET_SUBJECT_LIST = Api().HOST + "book/collectBook/%d"

    /**
     * 根据学科获取学段列表
     */
    val GET_SUBJECT_BY_EDU_LEVEL = Api().HOST + "book/collectBook/%d"

    /**
     * 获取教材扩展资源
     */
    val GET_EXTEND_SOURCE = Api().HOST + "bookExtendResource/listByBookVersionId"
    /**
     * 获取教材版本审核列表
     */
    val GET_SOURCE_APPROVE_LIST = Api().HOST + "bookVersion/listBookVersionExamine"


    /**************************   教学资源  ***********************************/
    /**
     * 教学资源学段
     */
    val GET_EDU_LEVEL2 = Api().HOST + "resourceAttribute/educational/list"
    /**
     * 教学资源的适用年级
     */
    val GET_STU_NUM_LIST = Api().HOST + "resourceAttribute/semester/list"
    /**
     * 教学资源课程/专业
     */
    val GET_MAJOR_LIST = Api().HOST + "resourceAttribute/major/list"

    /**
     * 获取资源列表
     */
    val GET_CASE_SOURCE = Api().HOST + "resources/teacher/page"
    /**
     * 获取资源详情
     */
    val GET_CASE_DETAILS = Api().HOST + "resources/teacher/getResourcesDetail"

    /**************************   云盘 -- 获取云盘文件/文件夹结构  start ****************************/

    /**
     * 删除文件/夹
     */
    val DELETE_DISK_SOURCE = Api().HOST + "cloud-file/throwing"
    /**
     * 获取个人空间
     */
    val GET_DISK_MEMORY = Api().HOST + "cloud-file/space"

    /**
     * 获取云盘文件夹树状结构
     */
    val GET_DISK_DIR_TREE = Api().HOST + "cloud-file/folder-tree"
    /**
     * 查询当前文件夹中的文件列表
     */
    val GET_CURRENT_DIR_LIST = Api().HOST + "cloud-file/list-current-folder"

    /**
     * 新建文件夹
     */
    val CREATE_DISK_FILE = Api().HOST + "cloud-file/create"

    /**
     * (复制)文件/文件夹
     */
    val COPY_DISK_FILE = Api().HOST + "cloud-file/copy"
    /**
     * 重命名文件/文件夹
     */
    val RENAME_FILE = Api().HOST + "cloud-file/rename"
    /**
     * 移动文件/文件夹
     */
    val MOVE_DISK_FILE = Api().HOST + "cloud-file/move"
    /**
     * 上传文件
     */
    val UPLOAD_ONE_FILE = Api().HOST + "cloud-file/upload"

    /**
     *  获取文件版本列表
     */
    val GET_FILE_VERSION = Api().HOST + "cloud-file/list"


    /**
     * 匹配MD5值得到文件路径
     */
    val GET_FILE_MD5 = Api().HOST + "file/getFileByMD5"


    /**************************   云盘 -- 获取云盘文件/文件夹结构  end ****************************/


    /****************************    云盘 -- 文件/管理  start ******************************/

    /**
     *  在校园云盘中以文件名称，关键字模糊查询文件
     */
    val SEARCH_DISK = Api().HOST + "cloud-file/search"

    /**
     * (后退/回滚)文件版本
     */
    val FILE_VERSION_BACK = Api().HOST + "cloud-file/fall-back"
    /**
     *  用户(后退/回滚)文件权限
     */
    val CHECK_FILE_VERSION_BACK = Api().HOST + "cloud-file/fallBack-permission"

    /**
     * 删除文件版本(彻底删除)
     */
    val FILE_VERSION_DELETE = Api().HOST + "cloud-file/delete"

    /**
     * 多文件上传
     */
    val UPLOAD_FILES = Api().HOST + "cloud-file/upload-folder"

    /**
     * Recycle-bin listing. It and the recycleBin/ endpoints that follow (search, recovering,
     * trash, trashAll) share one path prefix. This one has no placeholder or trailing slash, so it
     * is used exactly as built.
     */
    val GET_RECYCLE_LIST = Api().HOST + "recycleBin/list"

    /**
     * Search counterpart of the listing URL above. The constant itself has no placeholder or query
     * part, so String.format fills nothing in here, and any search input has to be supplied by the
     * calling request.
     */
    val SEARCH_RECYCLE_LIST = Api().HOST + "recycleBin/search"


    /**
     * 还原文件/文件夹
     */
    val RESTORE_RECYCLE_LIST = Api().HOST + "recycleBin/recovering"


    /**
     * 删除文件/文件夹(彻底从回收站删除)
     */
    val DELETE_RECYCLE_LIST = Api().HOST + "recycleBin/trash"

    /**
     * 清空回收站
     */
    val CLEAR_RECYCLE_BIN = Api().HOST + "recycleBin/trashAll"


    /****************************    云盘 -- 文件/管理  end   ******************************/


    /****************************    云盘 -- 共享文件夹  start   ******************************/

    /**
     * 获取校园云盘共享文件夹
     */
    val GET_SHARED_FOLDER = Api().HOST + "auth/list-shared"
    /**
     * Search counterpart of GET_SHARED_FOLDER under the same auth/ prefix. It is a complete URL
     * with no template to fill and no trailing slash to extend, unlike UPDATE_FILE_SHARE_OUT and
     * the other slash-terminated auth/ prefixes below.
     */
    val SEARCH_SHARED_FOLDER = Api().HOST + "auth/list-search"

    /**
     * 退出共享文件夹文件夹
     */
    val EXIT_SHARED_FOLDER = Api().HOST + "auth/quitShareStatus"

    /************************************* 校外共享 ******************************************/

    /**
     * 查询文件/文件夹校外共享
     */
    val GET_FILE_SHARE_OUT = Api().HOST + "auth/getExternalSharedFileId"

    /**
     * 编辑校外共享文件/文件夹
     */
    val UPDATE_FILE_SHARE_OUT = Api().HOST + "auth/updateExternalShareFileStatus/"

    /**
     * 添加校外共享
     */
    val ADD_SHARE_OUT = Api().HOST + "auth/addExternalShareFile"
    /**
     * 校外共享编辑权限
     */
    val UPDATE_SHARE_OUT_AUTH = Api().HOST + "auth/updateExternalShareShareType/%d/%d"

    /**
     * 获取校外加密分享链接
     */
    val GET_URL_PWD = Api().HOST + "auth/getUrlDTO"
    /*************************************** 站内共享 *****************************************/


    /**
     * 查询文件站内共享
     */
    val GET_FILE_SHARE_IN = Api().HOST + "auth/getStationSharedFileId"

    /**
     * Station-share relation lookup, used as a plain auth/ path like GET_FILE_SHARE_IN above.
     * ADD_SHARE_IN and ADD_SHARE_IN_USERS below instead need two integers formatted in, e.g.
     * String.format(ADD_SHARE_IN, 4, 1) ends in auth/addStationShareFile/4/1. REMOVE_MANY_PERSON
     * needs an identifier appended after its trailing slash.
     */
    val GET_SHARE_IN_USER = Api().HOST + "auth/getStationShareFileRealtionDTOList"

    /**
     * 获取大学的行政班(管理员,辅导员)
     */
    val GET_UNIVERSITY_ADMINS = Api().HOST + "auth/getAdministrativeTree"
    /**
     * 获取老师(根据课程ID获取老师)
     */
    val GET_UNIVERSITY_TEACHERS = Api().HOST + "auth/getCourseTeacherTree"
    /**
     * 获取辅导员
     */
    val GET_UNIVERSITY_INSTRUCTORS = Api().HOST + "auth/getInstructorTree"

    /**
     * 添加所有用户的站内共享文件/文件夹权限
     */
    val ALL_USER_ADD_SHARE_IN = Api().HOST + "auth/addAllByShareFileId"
    /**
     * 添加站内共享
     */
    val ADD_SHARE_IN = Api().HOST + "auth/addStationShareFile/%d/%d"
    /**
     * 添加站内共享文件/文件夹权限给人
     */
    val ADD_SHARE_IN_USERS = Api().HOST + "auth/addStationShareFileRelation/%d/%d"

    /**
     * 删除站内共享中所有人的权限
     */
    val REMOVE_ALL_PERSON = Api().HOST + "auth/deleteStationShareUserRelationAll"

    /**
     * 删除站内共享中某个人的权限
     */
    val REMOVE_MANY_PERSON = Api().HOST + "auth/deleteStationShareUserRelationByUserId/"


    /**
     * 受控共享（站内、校外）
     */
    val UPDATE_SHARE_IN_STATUS = Api().HOST + "auth/updateStationShareStatus/"

    /**
     * 启用/禁用(站内、校外受控、开放共享）
     */
    val UPDATE_SHARE_STATUS = Api().HOST + "auth/updateShareStatus/"

    /**
     * 站内共享添加/取消权限
     */
    val UPDATE_SHARE_IN_AUTH = Api().HOST + "auth/updateStationShareUserType"


    /******************************************* 云盘 -- 共享文件夹  end ************************************************/

    /******************************************* 文档在线编辑/母题库文档 ************************************************/

    /**
     * 获取文档在线编辑支撑服务的token
     */
    val GET_WEB_TOKEN = Api().HOST + "apk/webToken"

    /**
     * 创建文档在线编辑的地址
     */
    val CREATE_ONLINE_DOC = Api().HOST + "only-office/config?platformMode=mobile&businessType=2&businessId=%d&stationType=1&t=%s&workId=%d"


    /**
     * 获取文档在线编辑的地址
     */
    val PREVIEW_ONLINE_DOC = Api().gethost() + "/onlineOffice?platformMode=mobile&businessId=%d&stationType=1&businessType=2&u=%d&workId=%d"
}
