/*
 * Encodes bytes as a single line of standard Base64, with no line breaks (NO_WRAP).
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

public class Base64 {
    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
