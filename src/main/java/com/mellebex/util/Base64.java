package com.mellebex.util;

/**
 * base64编解码（RFC 4648基本字母表），交由java.util.Base64完成。
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * byte数组转base64字符串。
     * @param ba 如:{0x02,0x01,0x0e}
     * @return 如"AgEO"
     */
    public static String encode(byte[] ba) {
        return java.util.Base64.getEncoder().encodeToString(ba);
    }

    /**
     * base64字符串转byte数组。
     * @param value 如"AgEO"
     * @return 如:{0x02,0x01,0x0e}
     */
    public static byte[] decode(String value) {
        return java.util.Base64.getDecoder().decode(value);
    }
}
