/*
 * Immutable record of an access key pair, bucket, directory and storage location.
 */
package com.norroza.online.edu.api.bean.response

data class OssConfig(
        val accessKeyId: String,
        val accessKeySecret: String,
        val bucketName: String,
        val dir: String,
        val storageLocation: String
)
