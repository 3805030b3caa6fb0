/*
 * A mutable record of nullable strings and a nested x/y point whose coordinates default to 0.
 */
package com.norroza.online.edu.api.bean.response.image_code

class ImageCode {

    var captchaVerification: String? = null
    var jigsawImageBase64: String? = null
    var originalImageBase64: String? = null
    var pointJson: PointJsonBean? = null
    var token: String? = null

    class PointJsonBean {

        var x: Int = 0
        var y: Int = 0
    }
}
