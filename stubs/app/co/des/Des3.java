// Replacement for co.des.Des3, outside code that no repository serves: triple DES
// (DESede/CBC/PKCS5Padding) over UTF-8 text with the given key (24 bytes) and IV (8 bytes), the
// cipher text as single-line Base64 (java.util.Base64, so a plain JVM can use the same class).
package co.des;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Des3 {

    private static final String TRANSFORMATION = "DESede/CBC/PKCS5Padding";

    private final String key;
    private final String iv;

    public Des3(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public String encode(String plainText) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    public String decode(String encryptText) throws Exception {
        byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encryptText));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
