/*
 * Computes MD5 digests as hex strings. md5Text hashes a string and returns lowercase hex, while
 * md5OfPath and md5OfFile hash a file's contents and return uppercase hex or "" on any failure.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class Md5Util {

    public static String md5Text(String src) {
        System.out.println("md5**************");
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5"); // 注意此处为MD5 ，请不要写成了 md5
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        // Each char keeps only its low 8 bits, so ASCII text hashes as its ASCII bytes, but chars
        // above 0xFF lose their high byte.
        char[] chars = src.toCharArray();
        // 以下这段代码凑不要进行更改，否则加密的内容将发生变化
        byte[] byteArray = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            byteArray[i] = (byte) chars[i];
        }
        byte[] md5Bytes = md.digest(byteArray);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking turns the signed byte into 0..255, and values below 16 get a leading zero.
            // So byte 5 becomes "05" and byte -1 becomes "ff", and the result is always 32
            // characters.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }

    public static String md5OfPath(String path) {
        File file = new File(path);
        return md5OfFile(file);
    }

    public static String md5OfFile(File file) {
        String md5 = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            FileChannel fileChannel = in.getChannel();
            // The whole file is mapped read-only from offset 0 to its length and fed to the digest
            // in one update.
            MappedByteBuffer mappedByteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(mappedByteBuffer);
            BigInteger bigInt = new BigInteger(1, messageDigest.digest());
            // BigInteger with signum 1 keeps the digest positive, and %032x pads it with leading
            // zeros to 32 hex digits.
            md5 = String.format("%032x", bigInt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty string signals failure, for example a missing file.
        return md5 == null ? "" : md5.toUpperCase();
    }

}
