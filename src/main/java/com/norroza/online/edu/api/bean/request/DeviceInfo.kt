/*
 * Mutable request holder describing a client device: its brand, model, operating system and
 * version, screen resolution and service provider. Text fields start as null, and the resolution
 * fields start at 0.
 */
package com.norroza.online.edu.api.bean.request

class DeviceInfo {
    /**
     * 终端设备品牌
     */
    var deviceBrand: String? = null

    /**
     * 终端型号
     */
    var deviceModel: String? = null

    /**
     * 操作系统类型
     */
    var operationSystem: String? = null

    /**
     * 操作系统版本
     */
    var operationSystemVersion: String? = null

    /**
     * 分辨率高度
     */
    var resolutionHeight: Int = 0

    /**
     * 分辨率宽度
     */
    var resolutionWidth: Int = 0

    /**
     * 服务提供商
     */
    var serviceProvider: String? = null
}
