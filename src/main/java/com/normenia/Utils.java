/*
 * Holds the map refresh periods, the current Unix time in seconds and the digest helpers. Every
 * digest's raw bytes pass through hex() into lowercase hex. calcHmac signs request paths, keyed by
 * the stored password.
 */
package com.normenia;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    /* Periodi osvezavanja mape u milisekundama: brze dok je aplikacija u prvom planu. */
    public final static int REFRESH_RATE_ON_RESUME = 30 * 1000;
    public final static int REFRESH_RATE_ON_PAUSE = 5 * 60 * 1000;

    /**
     * Integer division drops the milliseconds, so 1700000000999 ms gives 1700000000 s. This is the
     * value that follows /ts/ in signed URLs.
     */
    public static long getUnixTs() {
        return System.currentTimeMillis() / 1000;
    }

    /* HmacSHA256 of data keyed by key, as lowercase hex. */
    public static String calcHmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sha256(String s) {
        return digest("SHA-256", s);
    }

    public static String md5(String s) {
        return digest("MD5", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads each byte to two digits and prints a negative byte as its low eight bits,
            // so -1 becomes ff and 10 becomes 0a. A 32-byte SHA-256 therefore yields 64
            // characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
