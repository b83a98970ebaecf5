/*
 * Hashes a string's US-ASCII bytes with MD5 and renders the digest as lowercase hex through toHex.
 * Separately, consumeIfPrefix checks whether a ByteBuffer starts with a given byte sequence and
 * moves past it only on a match.
 */
package com.dorsara.libstream;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class ByteUtils {

    static String md5Hex(String apply) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        String passwd = apply;
        // Unmappable characters are replaced rather than rejected, so non-ASCII input still
        // hashes.
        byte[] bytes = passwd.getBytes("US-ASCII");
        messageDigest.update(bytes);
        byte[] arr = messageDigest.digest();
        return toHex(arr, 0, arr.length);
    }

    static boolean consumeIfPrefix(ByteBuffer message, byte[] prefix) {
        // Fewer remaining bytes than the prefix means no match, and the position stays unchanged.
        if (message.limit() - message.position() < prefix.length) {
            return false;
        }
        boolean found = true;
        for (int i = 0; i < prefix.length; i++) {
            // Absolute get reads without moving the position, so a failed match leaves the buffer
            // untouched.
            if (message.get(message.position() + i) != prefix[i]) {
                found = false;
                break;
            }
        }
        if (found) {
            ((Buffer) message).position(message.position() + prefix.length);
        }
        return found;
    }

    static String toHex(byte[] value, int offset, int maxLength) {
        if (offset >= value.length) {
            return "";
        }

        int len;
        // Clamps to the bytes left. For example, a 16-byte array with offset 10 and maxLength 8
        // gives len 6, which is 12 hex characters.
        if (maxLength <= value.length - offset) {
            len = maxLength;
        } else {
            len = value.length - offset;
        }

        StringBuilder sb = new StringBuilder(len * 2);

        for (int i = offset; i < offset + len; i++) {
            // %02x zero-pads each byte to two digits and prints a negative byte as its unsigned
            // value, so -1 becomes ff.
            sb.append(String.format("%02x", value[i]));
        }

        return sb.toString();
    }
}
