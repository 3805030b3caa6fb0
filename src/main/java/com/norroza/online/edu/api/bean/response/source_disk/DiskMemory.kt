package com.norroza.online.edu.api.bean.response.source_disk

/**
 * 教育素材网盘 个人网盘存储空间
 * @property maxSpace Long 总存储空间大小
 * @property takeSpace Long 已用存储空间大小
 * @property takenPercentage Double 已用存储百分比
 */
data class DiskMemory(
        var maxSpace: Long = 0L,
        var takeSpace: Long = 0L,
        var takenPercentage: Double = 0.0
)
