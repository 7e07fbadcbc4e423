/*
 * Turns Java values into DER byte arrays in two passes: encodeValue is first called with a null
 * buffer to measure the encoded size, then again with an array of that size to write the bytes.
 * encodeValue picks an encoder by runtime type: encodeSequence, encodeSet, writeTagged, or a raw
 * copy for byte[]. The container encoders call back into encodeValue for each element.
 * encodeLength builds the length prefix for every writer. The static arrays are ready-made OID
 * elements that callers can place in a List or Set as byte[] values, which are copied unchanged.
 */
package com.threatmetrix.TrustDefender.internal;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Minimal ASN.1 Distinguished Encoding Rules (DER) encoder.
 *
 * Values are converted using the following rules:
 *
 * null       Encoded as NULL (0x05 0x00)
 * List       Encoded as a SEQUENCE (0x30) of its elements
 * Set        Encoded as a SET (0x31) of its elements, sorted by their encodings
 * byte[]     Output directly
 * String     Encoded as UTF8String
 * Integer    Encoded as INTEGER
 * BigInteger Ditto
 */
final class DerEncoder {
    /**
     * Each array is a complete element: tag 0x06, then a length byte equal to the number of
     * content bytes after it. That lets encodeValue copy it verbatim as a byte[] value.
     */
    static final byte[]
        // 1.2.840.10045.4.3.2 ecdsa-with-SHA256
        ecdsaSha256Oid = {
            0x06, 0x08,  // OID
            0x2a, (byte)0x86, 0x48,                // 1.2.840
            (byte)0xce, 0x3d, 0x04, 0x03, 0x02
        },

        // 1.2.840.113549.1.1.11 sha256WithRSAEncryption
        sha256WithRsaOid = {
            0x06, 0x09,
            0x2a, (byte)0x86, 0x48,                // 1.2.840
            (byte)0x86, (byte)0xf7, 0x0d,          // 113549
            1, 1, 0x0b
        },

        // 2.5.4.3 commonName
        commonNameOid = {
            0x06, 0x3,
            0x55, 0x4, 0x3
        },

        // 1.2.840.113549.1.9.4 messageDigest
        messageDigestOid = {
            0x06, 0x09,
            0x2a, (byte)0x86, 0x48,                // 1.2.840
            (byte)0x86, (byte)0xf7, 0x0d,          // 113549
            1, 9,                                  // pkcs-9
            4
        },

        // 1.2.840.113549.1.9.25.3
        pkcs9Oid25 = {
            0x06, 0x0a,
            0x2a, (byte)0x86, 0x48,                // 1.2.840
            (byte)0x86, (byte)0xf7, 0x0d,          // 113549
            1, 9,                                  // pkcs-9
            0x19, 3
        },

        // 1.2.840.113549.1.9.3
        pkcs9Oid3 = {
            0x06, 0x09,
            0x2a, (byte)0x86, 0x48,                // 1.2.840
            (byte)0x86, (byte)0xf7, 0x0d,          // 113549
            1, 9,                                  // pkcs-9
            3
        },

        // 1.2.840.113549.1.9.21
        pkcs9Oid21 = {
            0x06, 0x09,
            0x2a, (byte)0x86, 0x48,                // 1.2.840
            (byte)0x86, (byte)0xf7, 0x0d,          // 113549
            1, 9,                                  // pkcs-9
            0x15
        },

        // PKCS7 1.2.840.113549.1.7.1
        pkcs7Oid1 = {
            0x06, 0x09,
            0x2a, (byte)0x86, 0x48,                // 1.2.840
            (byte)0x86, (byte)0xf7, 0x0d,          // 113549
            1, 7, 1
        },

        // PKCS7 1.2.840.113549.1.7.2
        pkcs7Oid2 = {
            0x06, 0x09,
            0x2a, (byte)0x86, 0x48,                // 1.2.840
            (byte)0x86, (byte)0xf7, 0x0d,          // 113549
            1, 7, 2
        },

        // 2.16.840.1.101.3.4.2.1 (SHA-256)
        sha256Oid = {
            0x06, 0x09,
            0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01
        };

    /**
     * Given an integer length encode into the supplied buffer (if
     * the buffer pointer is non-`null`) and return the needed length
     *
     * @param length The length to encode into the buffer
     * @param buffer The destination buffer or `null`
     * @param index The offset within the buffer to use for this encoding
     *
     * @return The number of bytes needed to encode this length
     */
    private static int encodeLength(final int length, final byte[] buffer, final int index) {
        // Lengths below 128 take one short-form byte. From 128 up, the long form counts the
        // significant bytes of the length. Example: 300 (0x012C) becomes zero after shifting by
        // two bytes, so byteCount is 2, the output is 0x82 0x01 0x2C and the result is 3.
        if (length >= 128) {
            int byteCount = 0;
            while (length >> (byteCount * 8) != 0) {
                byteCount++;
            }
            // With a null buffer only the size is returned, which is how every caller measures
            // before writing.
            if (buffer != null) {
                int pos = index;
                buffer[pos++] = (byte)(byteCount | 0x80);
                // Bytes are written from the most significant down, giving big-endian order after
                // the count byte.
                for (int byteIndex = byteCount - 1; byteIndex >= 0; byteIndex--, pos++) {
                    buffer[pos] = (byte)((length >> (byteIndex * 8)) & 0xFF);
                }
            }
            return byteCount + 1;
        }
        if (buffer != null && index > 0) {
            buffer[index] = (byte)length;
        }
        // The short form always occupies exactly one byte, whether or not anything was written.
        return 1;
    }

    /**
     * Builds a BIT STRING (tag 3) whose content is a zero unused-bits byte followed by the value,
     * so the content length is value.length + 1. Example: a two-byte value gives 03 03 00 b1 b2,
     * five bytes in all. A null value yields null.
     */
    static byte[] toBitString(final byte[] value) {
        if (value != null) {
            final byte[] answer = new byte[1 + encodeLength(value.length + 1, null, -1) + value.length + 1];
            int offset = 0;
            answer[offset++] = 3;
            offset += encodeLength(value.length + 1, answer, offset);
            answer[offset++] = 0;
            System.arraycopy(value, 0, answer, offset, value.length);
            return answer;
        }
        return null;
    }

    /**
     * Builds an OCTET STRING (tag 4) around the value, with the same measure-then-write use of
     * encodeLength. An empty array gives 04 00, and null yields null.
     */
    static byte[] toOctetString(final byte[] value) {
        if (value == null) {
            return null;
        }

        final byte[] answer = new byte[1 + encodeLength(value.length, null, -1) + value.length];

        int offset = 0;

        answer[offset++] = 4;
        offset += encodeLength(value.length, answer, offset);

        System.arraycopy(value, 0, answer, offset, value.length);

        return answer;
    }

    /**
     * Always returns the full tag, length and content size. It writes only when der is non-null
     * and der.length is at least that size.
     */
    private static int writeTagged(final int tag, final byte[] datum, final byte[] der, final int offset) {
        final int len = 1 + encodeLength(datum.length, null, -1) + datum.length;

        if (der != null && der.length >= len) {
            int current = offset;
            der[current++] = (byte)(tag);
            current += encodeLength(datum.length, der, current);
            System.arraycopy(datum, 0, der, current, datum.length);
        }
        return len;
    }

    /**
     * The tag is written and one length byte is reserved before the children, because innerLength
     * is known only after every child has been encoded.
     */
    private static int encodeSequence(final List<Object> value,
                                      final byte[] result,
                                      final int offset) {
        int innerLength = 0;

        int current = offset;

        if (result != null) {
            result[current++] = 0x30;
            current++;
        }
        for (final Object o : value) {
            // In write mode each child lands directly after the previous one. In measure mode
            // result is null, so nothing is written and current is not advanced.
            final int t = encodeValue(o, result, current);
            innerLength += t;
            if (result != null) {
                current += t;
            }
        }

        final int lengthSize
            = encodeLength(innerLength, null, -1);
        final int ret
            = 1 + lengthSize + innerLength;

        if (result != null) {
            // Move the content if the length needs more than the one reserved byte.
            if (lengthSize > 1) {
                // Content of 128 bytes or more needs lengthSize length bytes instead of one. The
                // already written content is shifted right by lengthSize - 1 so the prefix fits in
                // front.
                System.arraycopy(result,
                                 offset + 2,
                                 result,
                                 offset + 1 + lengthSize,
                                 innerLength);
            }
            // Runs after any shift, so the final prefix fills the gap without overwriting content.
            // Example: innerLength 200 gives lengthSize 2; the content moves from offset+2 to
            // offset+3, and 0x81 0xC8 is written at offset+1.
            encodeLength(innerLength, result, offset+1);

        }
        return ret;
    }

    /**
     * Measure mode only sums the child sizes. Write mode encodes each element into its own array
     * via toDer, so the encodings can be sorted before they are copied.
     */
    private static int encodeSet(final Set<Object> value, final byte[] result, final int offset) {
        int innerLength = 0;
        if (result == null) {
            for (final Object o : value) {
                final int t = encodeValue(o, null, -1);
                innerLength += t;
            }
            final int lengthSize = encodeLength(innerLength, null, -1);
            return 1 + lengthSize + innerLength;
        }
        // Sort the intermediates into the final order.
        final List<byte[]> intermediates = new ArrayList<byte[]>(value.size());
        for (final Object o : value) {
            final byte[] t = toDer(o);
            intermediates.add(t);
            innerLength += t.length;
        }

        final int lengthSize = encodeLength(innerLength, null, -1);
        final int ret = 1 + lengthSize + innerLength;

        // Sorting and writing happen only when result can hold the whole SET; the size is returned
        // either way.
        if (result.length >= ret) {
            // Compares unsigned, byte by byte, over the common prefix; when one array is a prefix
            // of the other, the shorter sorts first. Example: 0x7F sorts before 0x80 because bytes
            // are masked to 0 to 255, and 02 01 sorts before 02 01 00.
            Collections.sort(intermediates, new Comparator<Object>() {
                @Override
                public final int compare(final Object o1, final Object o2) {
                    final byte[] b1 = (byte[])o1, b2 = (byte[])o2;
                    final boolean b1Larger = b1.length > b2.length;
                    final int max = b1Larger ? b2.length : b1.length;

                    int r = b1Larger ? 1 : (b1.length < b2.length ? -1 : 0);

                    for (int i = 0; i < max; i++) {
                        if ((b1[i] & 0xFF) < (b2[i] & 0xFF)) {
                            return -1;
                        }
                        if ((b1[i] & 0xFF) > (b2[i] & 0xFF)) {
                            return 1;
                        }
                    }
                    return r;
                }
            });

            int current = offset;

            result[current++] = 0x31;
            // Unlike encodeSequence, the length is known before the content is copied, so no
            // shifting is needed.
            encodeLength(innerLength, result, current);
            current += lengthSize;
            for (final byte[] t : intermediates) {
                System.arraycopy(t, 0, result, current, t.length);
                current += t.length;
            }
        }

        return ret;
    }

    /**
     * Returns the encoded size and writes only when result is non-null. A type not handled below
     * returns 0 and writes nothing, so it disappears from its container.
     */
    private static int encodeValue(final Object value, final byte[] result, final int offset) {
        if (value == null) {  // NULL marker
            if (result != null) {
                result[offset] = 5;
                result[offset+1] = 0;
            }
            return 2;  // null
        }
        else if (value instanceof List<?>) {
            return encodeSequence((List<Object>)value, result, offset);
        }
        else if (value instanceof Set<?>) {
            return encodeSet((Set<Object>)value, result, offset);
        }
        else {
            if (value instanceof String) {
                // encode this as UTF8String.
                return writeTagged(12, String.valueOf(value).getBytes(Charset.forName("UTF8")), result, offset);
            }
            if (value instanceof Integer) {
                // Tag 2 is INTEGER. BigInteger.toByteArray gives minimal two's-complement
                // big-endian bytes, so 128 becomes 00 80 and the sign stays correct.
                return writeTagged(2, BigInteger.valueOf((Integer)value).toByteArray(), result, offset);
            }
            if (value instanceof BigInteger) {
                return writeTagged(2, ((BigInteger)value).toByteArray(), result, offset);
            }
            else if (value instanceof byte[]) {
                // A byte[] is taken as an already encoded element and copied without a tag.
                if (result != null) {
                    System.arraycopy((byte[])value, 0, result, offset, ((byte[])value).length);
                }
                return ((byte[])value).length;
            }
        }
        return 0;
    }

    /**
     * A byte[] input is returned as a copy, not re-encoded. Any other value is measured, then
     * written; null gives 05 00.
     */
    static byte[] toDer(final Object value) {
        if (value != null && value instanceof byte[]) {
            return ((byte[])value).clone();
        }
        final byte[] result = new byte[encodeValue(value, null, -1)];
        encodeValue(value, result, 0);
        return result;
    }

    static byte[] toContextTagged(final Object value) {
        final byte[] result = new byte[encodeValue(value, null, -1)];
        encodeValue(value, result, 0);
        // Replaces the outer tag with 0xa0, the context-specific constructed tag [0]. Example: a
        // list holding one null encodes as 30 02 05 00 and becomes a0 02 05 00.
        result[0] = (byte)0xa0;
        return result;
    }
}
