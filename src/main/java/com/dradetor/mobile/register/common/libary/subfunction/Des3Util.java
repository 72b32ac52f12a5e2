/*
 * Encrypts and decrypts strings with a Des3 instance whose key and iv come from two native
 * methods. Each failure is reported by returning an empty string.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import co.des.Des3;

public class Des3Util {
    static {
        // Runs once, when the class is initialized. If the library is missing, the native calls
        // below throw UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    // key and iv come from the native library with their padding characters stripped
    public static String encrypt(String msg) {
        String key = encCodeP1().replaceAll("\\*", "");
        String iv = encCodeP2().replaceAll("#", "");
        // Key and iv are fetched from native code again on every call, and a new Des3 is built
        // each time.
        Des3 des3 = new Des3(key, iv);
        try {
            return des3.encode(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result is also what a failed encryption returns.
        return "";
    }


    public static String decrypt(String msg) {
        String key = encCodeP1().replaceAll("\\*", "");
        String iv = encCodeP2().replaceAll("#", "");
        Des3 des3 = new Des3(key, iv);
        try {
            return des3.decode(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static native String encCodeP1();
    private static native String encCodeP2();
}
