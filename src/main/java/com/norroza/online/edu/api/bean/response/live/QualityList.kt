/*
 * Holds one set of pull addresses as six mutable strings that start empty.
 */
package com.norroza.online.edu.api.bean.response.live

class QualityList {
    var descriptions:String=""
    var flvPullUrl:String=""
    var m3u8PullUrl:String=""
    var pullType:String = ""
    var rtmpPullUrl:String = ""
    var udpPulUrl:String = ""
}
