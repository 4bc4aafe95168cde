/*
 * Encodes a string as standard Base64 over its UTF-8 bytes, turning each three bytes into four
 * alphabet characters and padding a short final group with '='.
 */
package unnamed;

/**
 * Base64 (RFC 4648) of a text's UTF-8 bytes, as the server's request parameter takes it.
 */
public final class Base64Codec {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private Base64Codec() {
    }

    public static String encode(String text) {
        byte[] b = Utf8Codec.encode(text);
        StringBuffer out = new StringBuffer((b.length + 2) / 3 * 4);
        for (int i = 0; i < b.length; i += 3) {
            // Packs up to three bytes into 24 bits, with missing bytes as zero. For the single
            // byte 0x4D, n is 0x4D0000, and the output is "TQ==".
            int n = (b[i] & 0xff) << 16;
            if (i + 1 < b.length) {
                n |= (b[i + 1] & 0xff) << 8;
            }
            if (i + 2 < b.length) {
                n |= b[i + 2] & 0xff;
            }
            out.append(ALPHABET.charAt(n >> 18 & 63));
            out.append(ALPHABET.charAt(n >> 12 & 63));
            out.append(i + 1 < b.length ? ALPHABET.charAt(n >> 6 & 63) : '=');
            out.append(i + 2 < b.length ? ALPHABET.charAt(n & 63) : '=');
        }
        return out.toString();
    }
}
