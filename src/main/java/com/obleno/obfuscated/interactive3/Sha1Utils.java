/*
 * Hashes a string's UTF-8 bytes with SHA-1 and renders the digest as lowercase hex.
 */
package com.obleno.obfuscated.interactive3;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 hex string utils
 */
public class Sha1Utils {
    public final static char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes two characters, high nibble first: -1 masks to 255 and gives 'ff', and 10
     * gives '0a'.
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for(int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX_CHARS[v >>> 4];
            chars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Returns the 40-character hex form of the 20-byte digest, or null if SHA-1 or UTF-8 is
     * unavailable.
     */
    public static String sha1(String encoded) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = encoded.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            return toHex(bytes);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
