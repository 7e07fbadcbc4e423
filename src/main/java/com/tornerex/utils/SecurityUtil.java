/*
 * Derives a 256-bit AES key from a passphrase or PIN with PBKDF2 (HMAC-SHA1, 1000 iterations) and
 * encrypts or decrypts byte arrays with the "AES" transformation. decrypt reverses encrypt only
 * when it is given the same key bytes.
 */
package com.tornerex.utils;

import java.security.Key;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {
    /**
     * The key bytes come from PBKDF2 over a 32-byte salt from SecureRandom. Wrapping them in an
     * AES SecretKeySpec and calling getEncoded yields the bytes that encrypt and decrypt take.
     */
    public static byte[] deriveKey(String passphraseOrPin) throws Exception {
        byte[] salt = new byte[32];
        SecureRandom random = new SecureRandom();
        random.nextBytes(salt);
        KeySpec keySpec = new PBEKeySpec(passphraseOrPin.toCharArray(), salt, 1000, 256);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = secretKeyFactory.generateSecret(keySpec).getEncoded();
        Key key = new SecretKeySpec(keyBytes, "AES");
        return key.getEncoded();
    }

    public static byte[] encrypt(byte[] keyBytes, byte[] data) throws Exception {
        Key eKey = new SecretKeySpec(keyBytes, "AES");
        // init throws when keyBytes is not a valid AES key length of 16, 24 or 32 bytes.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, eKey);
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] keyBytes, byte[] encrypted) throws Exception {
        Key dKey = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, dKey);
        return cipher.doFinal(encrypted);
    }
}
