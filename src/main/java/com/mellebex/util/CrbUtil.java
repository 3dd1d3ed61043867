/*
 * Converts between byte arrays, hex strings, longs, Base64 text, character strings and dates, and
 * builds padded and length-prefixed (BER-TLV length and LV) encodings of byte data. Most
 * conversions pass through one of two paths. hexString2Ba uses char2Byte to parse hex text into
 * bytes, and ba2HexString turns bytes back into hex using the HEX_DIGITS table. All methods are
 * static and keep no state beyond that constant table, so they can be called in any order. Base64
 * work is handed to Base64.encode and Base64.decode.
 */
package com.mellebex.util;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 实现对二进制数值、字符串、base64字符串等的相关转化和运算。
 */
public final class CrbUtil {
    /**
     * Indexed by a nibble value from 0 to 15, so every hex string this class produces uses
     * uppercase digits.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 二进制转16进制字符串。
     * @see CrbUtil#b2HexString(byte)
     */
    public static final String ba2HexString(byte[] ba, int offset, int length) {
        // Each byte needs two hex digits, so length bytes need length << 1 chars; the bytes read
        // run from offset to offset + length - 1, and that range must lie inside ba.
        char[] buf = new char[length << 1];
        int i = 0, j = 0;
        while (i < length) {
            // The byte is sign-extended to int, but >>> 4 & 0xF and & 0xF keep only its two
            // nibbles: byte 0xFF (int -1) gives 'F' and 'F'.
            int value = ba[offset + i++];
            buf[j++] = HEX_DIGITS[(value >>> 4) & 0xF];
            buf[j++] = HEX_DIGITS[value & 0xF];
        }
        return new String(buf);
    }

    /**
     * 二进制转16进制字符串。
     */
    public static final String ba2HexString(byte[] ba) {
        return ba2HexString(ba, 0, ba.length);
    }

    /**
     * BCD编码：将字符串中每相邻两个字符互换位置，末尾落单的字符保持不变。
     * @param hexStr 数字串。
     * @return 互换后的字符串。
     */
    public static final String bcdEncode(String hexStr) {
        // j is the last index, so a trailing single char is never swapped: "12345" becomes "21",
        // then "2143", and at i = 4 the loop stops, giving "21435".
        char[] c = hexStr.toCharArray();
        for (int i = 0, j = c.length - 1; i < j; i += 2) {
            char temp = c[i];
            c[i] = c[i + 1];
            c[i + 1] = temp;
        }

        return new String(c);
    }

    /**
     * 16进制的字符转换成byte字节。
     */
    private static byte char2Byte(char c) {
        // Accepts digits in either case; anything else, such as a space or '-', throws
        // IllegalArgumentException.
        if (c >= '0' && c <= '9') {
            return (byte) (c - '0');
        } else if (c >= 'A' && c <= 'F') {
            return (byte) (c - 'A' + 0x0A);
        } else if (c >= 'a' && c <= 'f') {
            return (byte) (c - 'a' + 0x0A);
        } else {
            throw new IllegalArgumentException("Invalid hexadecimal digit: " + c);
        }
    }

    /**
     * 16进制字符串转byte[] 数组。
     * @param hexStr 16进制字符串，不区分大小写，如 "01FF" 转成 {0x01, 0xFF}；
     *        长度为奇数时，首个字符单独转成一个字节。
     * @return 字节数组；hexStr为null或空时返回null。
     */
    public static final byte[] hexString2Ba(String hexStr) {
        if (hexStr == null || hexStr.length() == 0) {
            return null;
        }

        int len = hexStr.length();
        // (len + 1) >> 1 rounds up, so "ABC" gets 2 bytes.
        byte[] ba = new byte[(len + 1) >> 1];
        int i = 0, j = 0;
        // With an odd length the first digit becomes a byte on its own, so the remaining digits
        // pair up evenly: "ABC" gives {0x0A, 0xBC}.
        if (len % 2 == 1) {
            ba[j++] = char2Byte(hexStr.charAt(i++));
        }
        while (i < len) {
            // The high nibble is shifted in first and the low nibble ORed in after; char2Byte
            // returns 0 to 15, so no sign bits leak into the OR.
            ba[j] = (byte) (char2Byte(hexStr.charAt(i++)) << 4);
            ba[j++] |= char2Byte(hexStr.charAt(i++));
        }

        return ba;
    }

    /**
     * 长整型转成指定字节数的16进制字符串，超出部分的高位被截去。
     * @param value 长整型数值。
     * @param byteLength 字节数。
     * @return
     */
    public static final String long2HexString(long value, int byteLength) {
        // The width changes from bytes to hex digits. Digits are filled from the right by taking
        // the low nibble and shifting unsigned, so anything beyond the width is dropped: 0x12345
        // with 2 bytes gives "2345", and -1 with 2 bytes gives "FFFF".
        byteLength <<= 1;
        char[] buf = new char[byteLength];
        for (int i = byteLength - 1; i >= 0; i--) {
            buf[i] = HEX_DIGITS[(int) (value & 0xF)];
            value = value >>> 4;
        }

        return new String(buf);
    }

    /**
     * 长整型转字节数组；数值以大字节模式转换。
     * @param value
     * @param len (范围 ：0 ~ 8) 如果小于0，则返回null;如果大于8，则忽略大于8的部分。
     * @return
     */
    public static final byte[] long2Ba(long value, int len) {
        if (len < 0) {
            return null;
        } else if (len > 8) {
            len = 8;
        }

        byte[] temp = new byte[len];
        // i counts bytes from the most significant end of the requested width, so value 0x0102
        // with len 3 gives {0x00, 0x01, 0x02}, and len 0 yields an empty array. The cast keeps
        // only the low 8 bits of each shifted value.
        for (int i = len - 1, j = 0; i >= 0; i--, j++) {
            temp[j] = (byte) (value >>> (i << 3));
        }

        return temp;
    }

    /**
     * 字节数组以大字节模式（无符号）转换成长整型。
     * @param ba 字节数组大小应该在1~8bytes范围内。
     */
    public static final long ba2Long(byte[] ba) {
        if (ba.length <= 0 || ba.length > 8) {
            throw new IllegalArgumentException("ba(length: 1~8bytes).");
        }

        long value = 0;
        for (int i = 0, j = ba.length - 1; i <= j; i++) {
            // & 0xFFL reads each byte as unsigned before shifting it into its big-endian place:
            // {0xFF, 0x01} gives 0xFF01 = 65281. Eight bytes whose first byte has the top bit set
            // give a negative long.
            value |= ((ba[i] & 0xFFL) << (((j - i) << 3)));
        }

        return value;
    }

    /**
     * 字符串转化成unicode编码（UnicodeBigUnmarked）的16进制字符串。
     * @param str
     * @return
     * @throws UnsupportedEncodingException
     */
    public static final String toUnicodeString(String str) throws UnsupportedEncodingException {
        if (str == null) {
            throw new NullPointerException("toUnicodeString(): s is null!");
        }

        StringBuilder sb = new StringBuilder();
        // UnicodeBigUnmarked is big-endian UTF-16 without a byte-order mark, so each char yields
        // two bytes and the loop below reads them in pairs: "A" gives "0041".
        byte[] ba = str.getBytes("UnicodeBigUnmarked");

        for (int i = 0, len = ba.length; i < len;) {
            int value = ba[i++];
            sb.append(HEX_DIGITS[(value >>> 4) & 0xF]);
            sb.append(HEX_DIGITS[value & 0xF]);

            value = ba[i++];
            sb.append(HEX_DIGITS[(value >>> 4) & 0xF]);
            sb.append(HEX_DIGITS[value & 0xF]);
        }
        return sb.toString();
    }

    /**
     * 将UTF-16BE编码（大尾编码，如“1A2B” -> "0x1A","0x2B"）的16进制字符串转成字符串。
     */
    public static final String unicode2String(String hexStr) throws UnsupportedEncodingException {
        // The input hex goes through hexString2Ba, so with an odd length the first digit gets a
        // byte of its own, which shifts every following UTF-16 unit.
        return new String(hexString2Ba(hexStr), "UTF-16BE");
    }

    /**
     * 字节转16进制字符。
     * @param b
     * @return
     * @see CrbUtil#ba2HexString(byte[])
     */
    public static final String b2HexString(byte b) {
        // Uses the same nibble masking as ba2HexString, so a negative byte prints as its unsigned
        // value: (byte) -16 gives "F0".
        char[] buf = {HEX_DIGITS[(b >>> 4) & 0x0F], HEX_DIGITS[b & 0x0F]};
        return new String(buf);

    }

    /**
     * 字符串形式的字节数组转base64字符串。
     * @param hexStr （如"02010E"）
     * @return base64字符串（如"AgEO"）
     */
    public static final String hexString2Base64(String hexStr) {
        // The input is parsed with hexString2Ba, so the same odd-length rule applies and an
        // invalid digit throws IllegalArgumentException.
        return Base64.encode(hexString2Ba(hexStr));
    }

    /**
     * base64字符串转成16进制字符串。
     * @param value （如:"AgEO"）
     * @return 如:"02010E"
     * @throws UnsupportedEncodingException
     */
    public static final String base64ToHexString(String value) throws UnsupportedEncodingException {
        return ba2HexString(Base64.decode(value));
    }

    /**
     * byte数组转base64字符串。
     * @param ba
     * @return （如"AgEO"）
     */
    public static final String ba2Base64(byte[] ba) {
        return Base64.encode(ba);
    }

    /**
     * base64字符串转byte数组；
     * @param value 需要转化的字符串（如"AgEO")
     * @return 转化后的byte数组,如:{0x02,0x01,0x0e}
     */
    public static final byte[] base64ToBa(String value) throws UnsupportedEncodingException {
        return Base64.decode(value);
    }

    /**
     * 转换日期到指定的字符串格式。
     * @param date
     * @param format
     * @return
     */
    public static final String date2String(Date date, String format) {
        // A new SimpleDateFormat is built on each call with the default time zone and locale; an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(date);
    }

    /**
     * String 日期格式转成毫秒数，从Thu Jan 01 00:00:00 GMT 1970开始算起。
     * @param date 如：2008:08:08 08:08:08
     * @param dateFormat 如：yyyy:MM:dd HH:mm:ss
     * @return
     * @throws ParseException
     */
    public static final long dateStr2Long(String date, String dateFormat) throws ParseException {
        SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
        // parse reads from the start of the string and may stop before its end; text that does not
        // match from the start throws ParseException. The result depends on the default time zone.
        Date d = sf.parse(date);
        return d.getTime();
    }

    /**
     * 毫秒数转成指定格式的日期字符串，毫秒数从Thu Jan 01 00:00:00 GMT 1970开始算起。
     * @param date 毫秒数
     * @param dateFormat 如：yyyyMMddHHmmss
     * @return
     */
    public static final String long2Date(long date, String dateFormat) {
        // The milliseconds are rendered in the default time zone, so the same value can print
        // differently on machines with different settings.
        SimpleDateFormat sf = new SimpleDateFormat(dateFormat);
        return sf.format(new Date(date));
    }

    /**
     * 进行英文字符到ascii的转换。
     * @param str 英文字符串。
     * @return ascii码的16进制字符串。
     */
    public static final String string2Ascii(String str) throws UnsupportedEncodingException {
        // getBytes encodes characters outside US-ASCII as '?' (0x3F), so only plain ASCII text
        // comes back unchanged through ascii2String.
        return ba2HexString(str.getBytes("ASCII"));
    }

    /**
     * ascii字符到英文字符的转换。
     * @param ascii ascii字符串(00 ~ FF 字符)。
     * @return 字符串。
     */
    public static final String ascii2String(String ascii) {
        // The bytes are decoded with the platform default charset, so values above 0x7F depend on
        // that setting.
        return new String(hexString2Ba(ascii));
    }

    /**
     * 随机生成指定字节数的16进制字符串。
     * @param len 需要生成的字节数
     * @return 长度为 len * 2 的字符串。
     */
    public static String getRandomHexString(int len) {
        char[] ch = new char[len << 1];
        // A new java.util.Random is created on each call; each of the len * 2 positions picks one
        // of the 16 digits, and len 0 gives "".
        Random rand = new Random();
        for (int i = 0; i < ch.length; i++) {
            ch[i] = HEX_DIGITS[rand.nextInt(16)];
        }

        return new String(ch);
    }

    /**
     * 字节数据padding。
     * @param data 待处理数据。
     * @param firstPadByte 第一个padding字节，值范围：{-128 ~ 127}
     * @param nextPadByte 随后的padding字节，值范围：{-128 ~ 127}
     * @param isPaddingInFull true:如果数据是8的整数倍时填充一个8字节的包;false:
     *        如果数据是8的整数倍时则不进行填充
     * @return padding数据。
     */
    public static final byte[] padding(byte[] data, byte firstPadByte, byte nextPadByte, boolean isPaddingInFull) {
        // m is how many bytes data runs past its last full 8-byte block.
        int m = data.length % 8;
        byte[] temp = null;

        if (m == 0) {
            if (isPaddingInFull) {
                temp = new byte[data.length + 8];
                System.arraycopy(data, 0, temp, 0, data.length);
                // For a full block the first pad byte is followed by seven nextPadByte values, so
                // 8 bytes become 16.
                temp[data.length] = firstPadByte;

                for (int i = 1; i < 8; i++) {
                    temp[data.length + i] = nextPadByte;
                }

                return temp;

            } else {
                // The caller gets back the same array, not a copy.
                return data;
            }
        }

        // Example: 5 bytes give m = 5, so 3 bytes are added (firstPadByte, then two nextPadByte
        // values), making 8.
        m = 8 - m;
        temp = new byte[data.length + m];
        System.arraycopy(data, 0, temp, 0, data.length);
        temp[data.length] = firstPadByte;
        for (int i = 1; i < m; i++) {
            temp[data.length + i] = nextPadByte;
        }

        return temp;

    }

    /**
     * padding数据。
     * @param src 需要填充的数据。
     * @param totalLength 填充后数据总长度。
     * @param paddingByte 补充字节。
     * @return
     */
    public static final byte[] padding(byte[] src, int totalLength, byte paddingByte) {
        // The result is always a new array of exactly totalLength bytes: a null src gives all
        // padding, a shorter src is copied and then padded, and a longer src is cut to its first
        // totalLength bytes.
        byte[] result = new byte[totalLength];

        if (src == null) {
            for (int i = 0; i < totalLength; i++) {
                result[i] = paddingByte;
            }
            return result;
        }

        if (src.length < totalLength) {
            System.arraycopy(src, 0, result, 0, src.length);
            for (int i = src.length; i < totalLength; i++) {
                result[i] = paddingByte;
            }
            return result;
        }

        System.arraycopy(src, 0, result, 0, totalLength);
        return result;
    }

    /**
     * 将字节数据转换成BER_TLV长度格式（长度 + 数据）。
     * @param data 需要转换的数据。
     * @return
     */
    public static final byte[] convertToBerTlvFormat(byte[] data) {
        if (data == null) {
            throw new NullPointerException("convertToBerTlvFormat: data.");
        }

        byte[] result = null;
        byte[] temp = null;
        int len = data.length;

        // A length under 128 fits in the single length byte. Longer lengths start with 0x81 to
        // 0x84, which says how many length bytes follow, and long2Ba writes those bytes
        // big-endian. Example: 300 bytes give 0x82 0x01 0x2C, then the data.
        if (len >= 0 && len < 128) {
            result = new byte[1 + len];
            result[0] = (byte) len;
            System.arraycopy(data, 0, result, 1, len);

        } else if (len > 127 && len <= 255) {
            result = new byte[2 + len];
            result[0] = (byte) 0x81;
            result[1] = (byte) len;
            System.arraycopy(data, 0, result, 2, len);

        } else if (len > 255 && len <= 65535) {
            result = new byte[3 + len];
            result[0] = (byte) 0x82;

            temp = long2Ba(len, 2);
            System.arraycopy(temp, 0, result, 1, 2);
            System.arraycopy(data, 0, result, 3, len);

        } else if (len > 65535 && len <= 16777215) {
            result = new byte[4 + len];
            result[0] = (byte) 0x83;

            temp = long2Ba(len, 3);
            System.arraycopy(temp, 0, result, 1, 3);
            System.arraycopy(data, 0, result, 4, len);

        } else if (len > 16777215 && len <= 4294967295L) {
            result = new byte[5 + len];
            result[0] = (byte) 0x84;
            temp = long2Ba(len, 4);
            System.arraycopy(temp, 0, result, 1, 4);
            System.arraycopy(data, 0, result, 5, len);

        }

        return result;

    }

    /**
     * 滤除Ber_TLV标识，获得实际的数据值。
     * @param btlvData
     * @return
     */
    public static final byte[] filterBerTlv(byte[] btlvData) {
        if (btlvData == null) {
            throw new NullPointerException("filterBerTlv(): berTlvData.");
        }

        int n = 0;
        // Index 0 is taken as a tag byte and index 1 as the first length byte;
        // convertToBerTlvFormat writes no tag, so its output needs one in front before it is
        // passed here. With the 0x80 bit set, the low nibble gives how many length bytes follow.
        if ((btlvData[1] & 0x80) == 0x80) {
            n += (btlvData[1] & 0x0F);
        }

        int len = 0, index = 0;
        if (n != 0) {
            for (int i = 1; i <= n; i++) {
                // Length bytes are read unsigned and big-endian from index 2: {tag, 0x81, 0xC8,
                // ...} gives n = 1, len = 200, and data starting at index 3.
                len |= ((btlvData[i + 1] & 0xFF) << (8 * (n - i)));
            }
            index = n + 2;
        } else {
            // In the short form, {tag, 0x05, ...} takes 5 bytes starting at index 2.
            len = btlvData[1];
            index = 2;
        }

        byte[] temp = new byte[len];
        System.arraycopy(btlvData, index, temp, 0, len);
        return temp;
    }

    /**
     * 将短信网关收到的号码转换成 81 xxxxxxx 格式（奇数长度补F，相邻两位互换）。
     * @param smsGateCode 16进制的号码。
     * @return 81 xxxxxxx格式字符串。
     */
    public static String str2TonNpi(String smsGateCode) {
        // "81" is a fixed prefix, and the digits follow it with each pair swapped.
        StringBuilder sb = new StringBuilder("81");
        String df = "F";
        // An odd digit count is padded with F so that every digit has a partner.
        if (smsGateCode.length() % 2 != 0) {
            smsGateCode += df;
        }

        char[] c = smsGateCode.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (i % 2 == 0) {
                sb.append(c[i]);
            } else {
                // Each odd-index digit is inserted before the digit just appended, which swaps the
                // pair: "12345" becomes "12345F" and then "812143F5".
                sb.insert(1 + i, c[i]);
            }
        }

        return sb.toString();
    }

    /**
     * 字符串padding。
     * @param src 源字符串。
     * @param paddingChar padding字符。
     * @param paddingLen padding后的长度。
     * @param isLeftPadding true:左填充；false:右填充；
     * @return padding后的字符串。
     */
    public static final String padding(String src, char paddingChar, int paddingLen, boolean isLeftPadding) {
        int srcLen = src.length();
        if (srcLen >= paddingLen) {
            return src;
        }

        StringBuilder sb = new StringBuilder();
        // Appends paddingLen - srcLen copies of paddingChar: "7" padded with '0' to 3 gives "007"
        // on the left or "700" on the right.
        for (int i = paddingLen; srcLen < i; i--) {
            sb.append(paddingChar);
        }

        return isLeftPadding ? (sb.append(src).toString()) : sb.insert(0, src).toString();
    }

    /**
     * 16进制字符串padding。
     * @param hexStr 源16进制字符串。
     * @param paddingByte padding字节。
     * @param paddingLen padding后的字节长度。
     * @param isLeftPadding true:左填充；false:右填充；
     * @return padding后的16进制字符串。
     */
    public static final String paddingHexStr(String hexStr, byte paddingByte, int paddingLen, boolean isLeftPadding) {
        // Lengths here are in bytes. "1A" padded left with 0xFF to 3 bytes gives "FFFF1A". An odd
        // length counts as hexString2Ba reads it: "ABC" is 2 bytes.
        int srcLen = (hexStr.length() + 1) >> 1;
        if (srcLen >= paddingLen) {
            return hexStr;
        }

        // ba has exactly srcLen bytes, matching the count computed above, so the two copies fill
        // result with no gap.
        byte[] ba = hexString2Ba(hexStr);
        byte[] result = new byte[paddingLen];
        byte[] temp = new byte[paddingLen - srcLen];

        for (int i = 0; i < temp.length; i++) {
            temp[i] = paddingByte;
        }

        if (isLeftPadding) {
            System.arraycopy(temp, 0, result, 0, temp.length);
            System.arraycopy(ba, 0, result, temp.length, ba.length);
        } else {
            System.arraycopy(ba, 0, result, 0, ba.length);
            System.arraycopy(temp, 0, result, ba.length, temp.length);
        }

        return ba2HexString(result);

    }

    /**
     * 进行LV的编码，长度为数据的字节数，以16进制字符串表示。
     * @param sizeOfLength 表示长度的字节个数。
     * @param value 数据字符串。
     * @param isHex true表示数据字符是一个16进制字符串，false表示数据字符串为字符类型。
     * @return LV格式的字符串。
     */
    public static String encodeLV(int sizeOfLength, String value, boolean isHex) {
        if (value == null) {
            value = "";
        }

        if (!isHex) {
            // Plain text is turned into hex with the platform default charset, so the length
            // counts encoded bytes, not characters.
            value = ba2HexString(value.getBytes());
        }

        // The length is the hex digit count halved, written in sizeOfLength bytes: "0102" with 1
        // gives "02" + "0102" = "020102".
        return long2HexString(value.length() >> 1, sizeOfLength) + value;
    }

    /**
     * 进行LV的解码。
     * @param sizeOfLength 表示长度的字节个数。
     * @param lvCode LV编码的16进制字符串。
     * @return 有两个元素的数组：<br>
     *         result[0] -- data content; <br>
     *         result[1] -- remainder of data.
     */
    public static final String[] decodeLV(int sizeOfLength, String lvCode) {
        String[] result = new String[] {"", ""};

        sizeOfLength <<= 1;
        // sizeOfLength bytes take 2 * sizeOfLength hex digits, and the byte count they hold is
        // doubled again into digits. Example: "020102FF" with 1 gives "0102" and "FF". Non-hex
        // length digits throw NumberFormatException, and text shorter than the stated length
        // throws StringIndexOutOfBoundsException.
        int len = Integer.parseInt(lvCode.substring(0, sizeOfLength), 16) << 1;

        result[0] = lvCode.substring(sizeOfLength, sizeOfLength + len);

        result[1] = lvCode.substring(sizeOfLength + len);

        return result;

    }

    /**
     * 十六进制字符串转换，如：'1'->0x01, '3'->0x03, 'A'->0x0A, 'F'->0x0F.
     */
    public static final String hexStringEx(String hexStr) {
        if (hexStr == null) {
            return null;
        }

        char[] c = hexStr.toCharArray();
        byte[] temp = new byte[c.length];

        for (int i = 0; i < c.length; i++) {
            // Each digit becomes its own byte, so "1A" gives {0x01, 0x0A} and then "010A"; an
            // empty string gives "".
            temp[i] = char2Byte(c[i]);
        }
        return ba2HexString(temp);
    }

    /**
     * 字节数组转成int字数值。
     * @param ba 源字节数组。
     * @param baOff 字节数组偏移量。
     * @param baLen 字节数组长度。
     * @return 转换后的值。
     */
    public static int ba2int(byte[] ba, int baOff, int baLen) {
        // The bytes go through hex text to parseInt, so {0x01, 0x00} gives 256. Any value above
        // 0x7FFFFFFF, such as four bytes whose first byte is 0x80 or more, throws
        // NumberFormatException.
        return Integer.parseInt(ba2HexString(ba, baOff, baLen), 16);
    }

}
