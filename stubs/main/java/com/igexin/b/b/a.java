// Stand-in for the push SDK's internal key derivation: the key is the SHA-256 digest of the input.
package com.igexin.b.b;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class a {
    public static byte[] a(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(input);
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
