/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding and returns the ciphertext as
 * single-line Base64. The UTF-8 bytes of the key string are used directly as the key. encrypt gets
 * a new Cipher from createCipher, then finishes with encodeBase64.
 */
package com.norvizo.watchfield.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    /**
     * 加密
     *
     * @param content        内容
     * @param encryptionKeys 密钥
     * @return 加密后的密文
     * @throws Exception
     */
    public static String encrypt(String content, String encryptionKeys) throws Exception {
        // Null or empty content is returned as it is, without being encrypted.
        if (TextUtils.isEmpty(content)) {
            return content;
        }

        Cipher cipher = createCipher();
        // The key string's UTF-8 byte length must be 16, 24 or 32, or cipher.init throws
        // InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(encryptionKeys.getBytes("utf-8"), "AES");
        // 以加密模式初始化密码器
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // 获取加密之后的密码
        byte[] result = cipher.doFinal(content.getBytes("utf-8"));
        // 转换为Base64并返回
        return encodeBase64(result);
    }

    /**
     * Returns a new Cipher on every call, so concurrent encrypt calls share no cipher state.
     */
    private static Cipher createCipher() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);

        // 创建密码器
        return Cipher.getInstance("AES/ECB/PKCS5Padding");
    }

    /**
     * NO_WRAP keeps the output on one line with no trailing newline. A null array gives null.
     */
    public static String encodeBase64(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }

        // Base64编码
        return new String(Base64.encode(binaryData, Base64.NO_WRAP));
    }
}
