/*
 * Collects the face enrollment and recognition URLs. All of them are built on faceHost except
 * checkedSchoolFaceStatus, which uses the main HOST.
 */
package com.norroza.online.edu.api

/**
 * Face URLs are built on Api().faceHost, not on HOST.
 */
object FaceApi {
    /*◇--------------人脸录入-------------*/
    var registrationFaceData = Api().faceHost + "park_api/user_face/register_face"
        /**
         * With a private setter, only code inside FaceApi can reassign these URLs. Other callers
         * can read them but cannot change them.
         */
        private set

    /**
     * 人脸录入结果
     */
    var faceRecognitionResult = Api().faceHost + "face/faceRecognition/getFaceRecognitionResult"
        private set
    var recognitionHistory = Api().faceHost + "face/faceRecognition/getLatestFaceRecognitionResult"
        private set
    var submitBase64 = Api().faceHost + "face/faceRecognition/submitBase64"
        private set
    var getRealFaceAuthToken = Api().faceHost + "park_api/authorization_service/baidu/real_face_auth_token"
        private set
    var checkFaceIdExists = Api().faceHost + "face/faceRecognition/checkFaceIdExists"
        private set

    /**
     * This university-level status comes from the main API host, so it follows HOST instead of
     * faceHost.
     */
    val checkedSchoolFaceStatus = Api().HOST + "university/getFaceRecognitionStatus"
}
