/*
 * RSA-encrypts a string with a fixed public key and returns the result as Base64 text. The string
 * is converted to bytes, and the key is decoded from Base64 and parsed as X.509. The data is then
 * encrypted in pieces of at most 117 bytes with PKCS#1 padding, and all cipher blocks are joined
 * before the final encoding.
 */
package com.baidu.apistore.sdk.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 对字符串进行rsa加密
 * 
 * 
 */
public final class RsaEncryptor {

    /**
     * 公钥
     */
    private static String publicKey = 
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2HBgcw2Jeaj/aR7CSwQo3WLSt"
            + "6VMgwn6+7u/6OE69+FgRauGtn4W4S2Kb4NNqGMgdn9BPI7DtXPi1S+iq5Bjv"
            + "CDYKECj+DRXPvHHgc/d0qlPxteirs0AYvPxiqtbynal1S3N3YV439c5JB1Ed"
            + "rMZR+7GQXlw8J6uiUYfs/IA/YQIDAQAB";

    /**
     * 加密数据
     * 
     * @param source 明文字符串
     * @return 用base64进行转码后的密文字符串
     * @throws IOException 
     * @throws NoSuchPaddingException 
     * @throws IllegalBlockSizeException 
     * @throws BadPaddingException 
     * @throws InvalidKeySpecException 
     * @throws NoSuchAlgorithmException 
     * @throws InvalidKeyException 
     */
    public static String encrypt(String source) 
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // getBytes uses the platform default charset, so the same text encrypts from bytes that
        // depend on that charset.
        byte[] bs = source.getBytes();

        byte[] pubKeyBuffer = Base64.decode(publicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpecPublic = new X509EncodedKeySpec(pubKeyBuffer);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        // Logged at error level, but only when debug logging is on.
        LogUtil.error(keyFactory.getProvider().toString());

        PublicKey pk = keyFactory.generatePublic(keySpecPublic);
        // PKCS#1 v1.5 padding uses 11 bytes of each block, which limits how much plaintext one
        // doFinal call can take.
        Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cp.init(Cipher.ENCRYPT_MODE, pk);

        int inputLen = bs.length;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        byte[] cache;
        int i = 0;

        // 按117字节分块加密
        while (inputLen - offset > 0) {
            // Example: 250 bytes gives pieces at offsets 0, 117 and 234 of lengths 117, 117 and
            // 16. Offset then becomes 351 and the loop stops. Empty input skips the loop and
            // returns an empty string.
            if (inputLen - offset > 117) {
                cache = cp.doFinal(bs, offset, 117);
            } else {
                cache = cp.doFinal(bs, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            // Offset comes from the chunk count, not from cache.length, because each cipher block
            // is longer than the plaintext piece it encrypts.
            offset = i * 117;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();

        // NO_WRAP keeps the output on one line with no line breaks.
        String encryptedStr = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        LogUtil.info(encryptedStr);

        return encryptedStr;

    }
}
