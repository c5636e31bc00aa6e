package se.dranorio.superuser.utils;

/**
 * Big-endian conversions between ints and byte arrays.
 */
public final class Bytes {

    private Bytes() {
    }

    /**
     * The lowest size bytes of value, most significant first: fromInt(2, 2) gives {0, 2}.
     */
    public static byte[] fromInt(int value, int size) {
        byte[] out = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            out[i] = (byte) value;
            value >>= 8;
        }
        return out;
    }

    /**
     * The bytes read as an unsigned big-endian number: {0, 2} gives 2 and {ff, ff} gives 65535.
     */
    public static int toInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
