/* Part of the stand-in backend (see StubServer): the app's reply encryption, the reverse of AESUtil.decrypt. */
package stub;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A reply document is the base64 text of AES/ECB/PKCS5 (key: MD5 of a random 16-character key text)
 * with one mark character and the key text put inside it at index = (n * 11 / 16 + 3) % (n + 1), n being
 * the length of the base64 text: the same rule as the app's native library (src/main/jni/manga.c).
 */
public final class Protocol {
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Protocol() {
    }

    public static String encrypt(String json) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        String text;
        try {
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.toString().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            text = Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        long n = text.length();
        int index = (int) ((n * 11 / 16 + 3) % (n + 1));
        return text.substring(0, index) + "." + key + text.substring(index);
    }
}
