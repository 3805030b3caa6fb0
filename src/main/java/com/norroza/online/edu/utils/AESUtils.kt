/*
 * Encrypts and decrypts strings with AES in CBC mode and carries the ciphertext as Base64 text.
 * The encrypt/decrypt pair uses the caller's key string directly as both the key bytes and the IV.
 * AESEncode and AESDncode instead feed the rule string into a seeded KeyGenerator for a 128-bit
 * key and use the rule bytes as the IV. Every public method catches its exceptions and returns its
 * input unchanged, so to a caller a failure looks like a pass-through. No state is shared between
 * calls, and each call builds its own Cipher.
 */
package com.norroza.online.edu.utils

import android.annotation.SuppressLint
import android.os.Build
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.Provider
import java.security.SecureRandom
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import unnamed.Base64Decoder
import unnamed.Base64Encoder
import unnamed.LogUtil

class AESUtils {
    private val CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding"
    /**
     * This is the only transformation the methods below pass to Cipher.getInstance; PKCS7 padding
     * rounds every plaintext up to the next 16-byte block, so 5 bytes encrypt to 16 and 16 bytes
     * to 32.
     */
    private val CBC_PKCS7_PADDING = "AES/CBC/PKCS7Padding"
    private val CBC_NO_PADDING = "AES/CBC/NOPadding"
    private val AES = "AES"

    fun encrypt(key: String, target: String): String {
        LogUtil.error("加密---->  ${target.length}")
        // Empty input skips the cipher and comes back as the empty string, not as a Base64 block
        // of pure padding.
        if (target.isEmpty()) return target
        try {
            return Base64Encoder.encode(encrypt(key, target.toByteArray()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when encryption threw, for example with a key whose UTF-8 form is not 16
        // bytes; the plaintext is then returned as it came in.
        return target
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
            BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    private fun encrypt(key: String, clear: ByteArray): ByteArray {
        val skeySpec = SecretKeySpec(key.toByteArray(charset("UTF-8")), AES)
        val cipher = Cipher.getInstance(CBC_PKCS7_PADDING)
        // The key bytes double as the IV, and CBC needs a 16-byte IV, so only a 16-byte key gets
        // past init; a 24- or 32-byte key is a valid AES key yet fails here.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, IvParameterSpec(key.toByteArray()))
        return cipher.doFinal(clear)
    }

    fun decrypt(key: String, encrypted: String): String {
        LogUtil.error("解密---->  $encrypted")
        // Mirrors encrypt: empty text returns as is, and any failure such as bad Base64, a wrong
        // key or bad padding falls to the return below with the input unchanged.
        if (encrypted.isEmpty()) return encrypted
        try {

            return String(decrypt(key, Base64Decoder.decode(encrypted)), Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return encrypted
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
            BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    private fun decrypt(key: String, encrypted: ByteArray): ByteArray {
        val skeySpec = SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), AES)
        val cipher = Cipher.getInstance(CBC_PKCS7_PADDING)
        // Needs the same key string that encrypt used, since that one string yields both the key
        // and the IV.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, IvParameterSpec(key.toByteArray()))
        return cipher.doFinal(encrypted)
    }

    /**
     * Builds a 128-bit AES key from a SHA1PRNG seeded with the given bytes, asking for the
     * provider named Crypto on API 17 and later and for the default provider below that.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchProviderException::class)
    @SuppressLint("TrulyRandom")
    private fun getRawKey(seed: ByteArray): ByteArray {
        val kgen = KeyGenerator.getInstance(AES)
        val sr: SecureRandom
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto")
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG")
        }
        sr.setSeed(seed)
        kgen.init(128, sr)
        val skey = kgen.generateKey()
        return skey.encoded
    }

    /**
     * A provider named Crypto whose only entries map SecureRandom.SHA1PRNG to an implementation
     * class name and mark it as implemented in software.
     */
    class CryptoProvider : Provider("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)") {

        init {
            put("SecureRandom.SHA1PRNG",
                    "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl")
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software")
        }
    }


    /**
     * 字符加密
     */
    fun AESEncode(encodeRules: String, content: String): String? {
        try {
            //1.构造密钥生成器，指定为AES算法,不区分大小写
            val keygen = KeyGenerator.getInstance("AES")
            //2.根据ecnodeRules规则初始化密钥生成器
            //生成一个128位的随机源,根据传入的字节数组
            keygen.init(128, SecureRandom(encodeRules.toByteArray(charset("UTF-8"))))
            //3.产生原始对称密钥
            val original_key = keygen.generateKey()
            //4.获得原始对称密钥的字节数组
            val raw = original_key.encoded
            //5.根据字节数组生成AES密钥
            val key = SecretKeySpec(raw, "AES")

            val cipher = Cipher.getInstance(CBC_PKCS7_PADDING)
            // The IV is the UTF-8 bytes of encodeRules, so those must be exactly 16 bytes, or init
            // throws and the content is returned unencrypted.
            cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(encodeRules.toByteArray(charset("UTF-8"))))
            val bytes = cipher.doFinal(content.toByteArray(Charset.forName("utf-8")))
            return Base64Encoder.encode(bytes)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached on any exception, so the caller gets the plaintext back instead of null.
        return content
    }

    /**
     * 解密
     */
    fun AESDncode(encodeRules: String, content: String): String {
        try {
            //1.构造密钥生成器，指定为AES算法,不区分大小写
            val keygen = KeyGenerator.getInstance("AES")
            //2.根据ecnodeRules规则初始化密钥生成器
            //生成一个128位的随机源,根据传入的字节数组
            keygen.init(128, SecureRandom(encodeRules.toByteArray(charset("UTF-8"))))
            //3.产生原始对称密钥
            val original_key = keygen.generateKey()
            //4.获得原始对称密钥的字节数组
            val raw = original_key.encoded
            //5.根据字节数组生成AES密钥
            val key = SecretKeySpec(raw, "AES")

            //6.根据指定算法Cipher生成密码器,初始化为解密器
            val cipher = Cipher.getInstance(CBC_PKCS7_PADDING)
            // The same 16-byte IV rule as AESEncode applies, and the key steps above repeat
            // AESEncode's exactly.
            cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(encodeRules.toByteArray(charset("UTF-8"))))
            //7.将加密并编码后的内容解码成字节数组
            val encryptedBytes = Base64Decoder.decode(content)
            //解密
            val decryptedBytes = cipher.doFinal(encryptedBytes)
            return String(decryptedBytes, Charset.forName("utf-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the ciphertext is returned unchanged, matching the behaviour of decrypt.
            return  content
        }

    }
}
