package com.norroza.online.edu.api.bean.response.source_disk

/**
 * 教育素材网盘 目录树
 * @property result List<[DiskFiles]> 目录树
 * @property pageNum Int 当前页
 * @property pageSize Int 每页多少条
 * @property totalCount Int 记录总数
 * @property totalPage Int 总页数
 */
data class DiskFileTree(
    var pageNum: Int = 0,
    var pageSize: Int = 0,
    var result: List<DiskFiles> = emptyList(),
    var totalCount: Int = 0,
    var totalPage: Int = 0
)
