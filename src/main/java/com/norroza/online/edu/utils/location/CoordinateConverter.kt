/*
 * Converts a WGS84 latitude and longitude to GCJ02 when the point lies inside a fixed bounding
 * box, and returns it unchanged otherwise. wgs84ToGcj02 passes offsets from a fixed origin to
 * transformLat and transformLon. It then scales their results from metres to degrees using the
 * ellipsoid constants at the input latitude. The object keeps no state.
 */
package com.norroza.online.edu.utils.location

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object CoordinateConverter {

    // 定义常量
    private const val A = 6378137.0 // 地球半径 (赤道半径)
    private const val EE = 0.00669342162296594323 // 第一偏心率的平方

    // WGS84 转 GCJ02 的方法
    fun wgs84ToGcj02(lat: Double, lon: Double): DoubleArray {
        if (!isLocationInChina(lat, lon)) {
            // Results are always ordered [latitude, longitude], both here and after conversion.
            return doubleArrayOf(lat, lon) // 国外坐标无需转换
        }

        // For example, 39.9042, 116.4074 gives dLat 4.9042 and dLon 11.4074; both helpers take the
        // longitude offset first.
        val dLat = lat - 35.0
        val dLon = lon - 105.0

        var transformedLat = transformLat(dLon, dLat)
        var transformedLon = transformLon(dLon, dLat)

        val radLat = lat / 180.0 * PI
        val magic = sin(radLat)
        val magicFactor = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magicFactor)

        // Dividing by the meridian radius of curvature times PI/180 turns metres into degrees of
        // latitude; the next line uses the parallel radius, N times cos(lat).
        transformedLat = (transformedLat * 180.0) / ((A * (1 - EE)) / (magicFactor * sqrtMagic) * PI)
        transformedLon = (transformedLon * 180.0) / ((A / sqrtMagic) * cos(radLat) * PI)

        return doubleArrayOf(lat + transformedLat, lon + transformedLon)
    }

    // 转换纬度的辅助方法
    private fun transformLat(x: Double, y: Double): Double {
        // x is the longitude offset and y the latitude offset; abs keeps the root defined west of
        // the origin.
        var result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        result += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        result += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        result += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return result
    }

    // 转换经度的辅助方法
    private fun transformLon(x: Double, y: Double): Double {
        var result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        result += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        // Unlike transformLat, every periodic term here depends only on x.
        result += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        result += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return result
    }

    // 判断是否位于中国的范围（大致判断）
    fun isLocationInChina(lat: Double, lon: Double): Boolean {
        // Bounds are inclusive, so points on an edge count as inside; LocationHelper and
        // OSLocationHelper repeat this box.
        return lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271
    }

    // 示例用法
    @JvmStatic
    fun main(args: Array<String>) {
        val wgs84Lat = 39.9042
        val wgs84Lon = 116.4074
        val gcj02Coordinates = wgs84ToGcj02(wgs84Lat, wgs84Lon)
        println("GCJ-02 Coordinates: Latitude: ${gcj02Coordinates[0]}, Longitude: ${gcj02Coordinates[1]}")
    }
}
