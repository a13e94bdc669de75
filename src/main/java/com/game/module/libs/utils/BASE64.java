/*
 * Converts between raw bytes and Base64 text using the standard alphabet with '=' padding. encode
 * packs each group of up to three bytes into 24 bits and emits four 6-bit indices into the
 * alphabet. decode uses the reverse table built in the static block, accumulating 6 bits per valid
 * character and emitting a byte whenever 8 bits are available.
 */
package com.game.module.libs.utils;

/**
 * BASE64编码工具类
 */
public class BASE64 {

    /**
     * Index 64 is '=', which encode uses for the padding positions of a short final group.
     */
    private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();

    /**
     * Reverse lookup from character code to 6-bit value; every entry not set below stays -1,
     * including '='.
     */
    private static byte[] codes = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            codes[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            codes[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            codes[i] = (byte) (26 + i - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            codes[i] = (byte) (52 + i - '0');
        }
        codes['+'] = 62;
        codes['/'] = 63;
    }

    /**
     * 将原始数据编码为base64编码
     */
    public static char[] encode(byte[] data) {
        // Rounds up to whole four-character groups: 4 input bytes give ((4+2)/3)*4 = 8 characters.
        char[] out = new char[((data.length + 2) / 3) * 4];
        for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;
            int val = (0xFF & (int) data[i]);
            val <<= 8;
            if ((i + 1) < data.length) {
                val |= (0xFF & (int) data[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < data.length) {
                val |= (0xFF & (int) data[i + 2]);
                quad = true;
            }
            // A short final group is padded. For the single byte 0x4D, val becomes 0x4D0000 and
            // both flags stay false, so the output is "TQ==".
            out[index + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[index + 0] = alphabet[val & 0x3F];
        }
        return out;
    }

    /**
     * 将base64编码的数据解码成原始数据
     */
    public static byte[] decode(char[] data) {
        // Derives the byte count from the length and trailing padding: "TQ==" gives ((4+3)/4)*3 =
        // 3, minus 2 for the two '=', so 1 byte.
        int len = ((data.length + 3) / 4) * 3;
        if (data.length > 0 && data[data.length - 1] == '=') {
            --len;
        }
        if (data.length > 1 && data[data.length - 2] == '=') {
            --len;
        }
        byte[] out = new byte[len];
        int shift = 0;
        int accum = 0;
        int index = 0;
        for (int ix = 0; ix < data.length; ix++) {
            // Masking keeps the index within the 256-entry table; characters mapped to -1, such as
            // '=' or whitespace, are skipped.
            int value = codes[data[ix] & 0xFF];
            if (value >= 0) {
                accum <<= 6;
                shift += 6;
                accum |= value;
                // Once 8 or more bits are pending, the top 8 are emitted; higher bits shifted out
                // of accum are never read again.
                if (shift >= 8) {
                    shift -= 8;
                    out[index++] = (byte) ((accum >> shift) & 0xff);
                }
            }
        }
        // Skipped characters can break the length estimate: "TQ==\n" predicts 5 bytes but yields
        // 1, so an Error is thrown, which catch (Exception) does not catch.
        if (index != out.length) {
            throw new Error("miscalculated data length!");
        }
        return out;
    }
}
