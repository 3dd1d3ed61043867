/*
 * Builds "name: value" strings from a node name and a value of various types. The Object overload
 * turns byte arrays into uppercase hex through CrbUtil.ba2HexString and char arrays into their
 * text, then joins them the same way; other objects use their toString.
 */
package com.mellebex.util;

import java.io.Serializable;

/**
 * 字符串格式化。
 */
public final class StringFormat implements Serializable {
    private static final long serialVersionUID = 1L;

    public static String format(String nodeName, boolean value) {
        return new StringBuilder().append(nodeName).append(": ").append(value).toString();
    }

    public static String append(String nodeName, char value) {
        return new StringBuilder().append(nodeName).append(": ").append(value).toString();
    }

    public static String append(String nodeName, long value) {
        return new StringBuilder().append(nodeName).append(": ").append(value).toString();
    }

    public static String append(String nodeName, double value) {
        return new StringBuilder().append(nodeName).append(": ").append(value).toString();
    }

    public static String append(String nodeName, byte b) {
        return new StringBuilder().append(nodeName).append(": ").append(b).toString();
    }

    public static String append(String nodeName, String value) {
        return new StringBuilder().append(nodeName).append(": ").append(value).toString();
    }

    public static String append(String nodeName, Object value) {
        // Example: {0x0A, 0xFF} prints as "name: 0AFF", and a null value prints as "name: null".
        if (value instanceof byte[]) {
            return append(nodeName, CrbUtil.ba2HexString((byte[]) value));
        }

        if (value instanceof char[]) {
            return append(nodeName, new String((char[]) value));
        }

        return new StringBuilder().append(nodeName).append(": ").append(value).toString();
    }
}
