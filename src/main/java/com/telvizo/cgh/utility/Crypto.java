package com.telvizo.cgh.utility;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the passwords held in the settings with AES-GCM. The text form is Base64
 * of the random IV followed by the cipher text, so it can stand in a properties file.
 */
class Crypto {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final byte[] KEY = { 0x3a, 0x71, (byte) 0x9c, 0x05, 0x4e, (byte) 0xd2, 0x18, 0x6b,
            (byte) 0xa7, 0x2f, (byte) 0xe0, 0x53, (byte) 0x94, 0x0d, 0x7c, (byte) 0xb6 };

    /**
     * @param plain
     *            bytes to encrypt
     * @return Base64 text of IV and cipher text
     */
    static String encrypt(byte[] plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
        return Base64.getEncoder().encodeToString(
                ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array());
    }

    /**
     * @param encrypted
     *            bytes of the text that encrypt returned
     * @return the original text; throws when the input is no such cipher text
     */
    static String decrypt(byte[] encrypted) throws Exception {
        byte[] all = Base64.getDecoder().decode(encrypted);
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(all, 0, iv, 0, IV_LENGTH);
        return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(all, IV_LENGTH, all.length - IV_LENGTH));
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return cipher;
    }
}
