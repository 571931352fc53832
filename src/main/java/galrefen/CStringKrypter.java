package galrefen;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Text cipher: encrypts a string with the given scheme and key and returns it as printable Base64
 * text; decrypt reverses it.
 */
public class CStringKrypter {

    private final Cipher encrypter;
    private final Cipher decrypter;

    /**
     * @param scheme cipher scheme ("DES").
     * @param key    key text; any length, its digest gives the key bytes.
     */
    public CStringKrypter(String scheme, String key) {
        try {
            // The key text is hashed with SHA-256 and the first 8 digest bytes form the key.
            // DESKeySpec needs at least 8 bytes, so any key text works.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            SecretKey secret = SecretKeyFactory.getInstance(scheme)
                    .generateSecret(new DESKeySpec(Arrays.copyOf(digest, 8)));
            // Separate ciphers per direction keep each initialised in one mode. Cipher instances
            // are not thread-safe.
            encrypter = Cipher.getInstance(scheme);
            encrypter.init(Cipher.ENCRYPT_MODE, secret);
            decrypter = Cipher.getInstance(scheme);
            decrypter.init(Cipher.DECRYPT_MODE, secret);
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cipher " + scheme + " not available", ex);
        }
    }

    public String encrypt(String str) throws Exception {
        return Base64.getEncoder().encodeToString(encrypter.doFinal(str.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String str) throws Exception {
        // The MIME decoder tolerates line breaks, and trim removes surrounding whitespace.
        return new String(decrypter.doFinal(Base64.getMimeDecoder().decode(str.trim())), StandardCharsets.UTF_8);
    }
}
