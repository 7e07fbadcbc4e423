/*
 * Decrypts an underlying stream in blocks of blockSize bytes, XORing each block with the low bytes
 * of one word from a keystream kept in two arrays seeded by SeedExpander. The arrays are advanced
 * once per block. One byte of lookahead, read in the constructor and after each block, detects the
 * final block so its padding can be marked as end of data. The bulk read and skip go through the
 * single-byte read, and available reports what is left of the current block.
 */
package com.threatmetrix.TrustDefender.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class XorDecryptInputStream extends FilterInputStream
{
    private final int blockSize;
    private int[] buffer;
    private long[] keyA;
    private long[] keyB;
    private int bufferPos;
    private short position;
    private int nextByte;

    public XorDecryptInputStream(InputStream in, int seedA, int seedB, short requestedBlockSize, int saltB, int mask) throws IOException {
        super(in);
        // Clamps to 4..8, so a request of 2 gives 4, 12 gives 8 and 6 stays 6.
        this.blockSize = Math.min(Math.max(requestedBlockSize, 4), 8);
        this.buffer = new int[this.blockSize];
        this.keyA = new long[4];
        this.keyB = new long[4];
        // Starting at blockSize makes the first read() load and decrypt a block.
        this.bufferPos = this.blockSize;
        this.keyA = SeedExpander.expand(seedA ^ mask, this.blockSize ^ mask);
        this.keyB = SeedExpander.expand(seedB ^ mask, saltB ^ mask);
        // The eager lookahead means construction already reads from the underlying stream.
        this.nextByte = in.read();
    }

    @Override
    public final int read() throws IOException {
        if (this.bufferPos == this.blockSize) {
            if (this.nextByte == -1) {
                // Once input is exhausted, every slot is -1, so each later read returns -1.
                Arrays.fill(this.buffer, -1);
            }
            else {
                this.buffer[0] = this.nextByte;
                for (int i = 1; i < this.blockSize; ++i) {
                    this.buffer[i] = this.in.read();
                }
                // advance the keystream generator: remainder goes to keyA, carry to keyB
                final long[] keyA = this.keyA;
                final long[] keyB = this.keyB;
                final short position = this.position;
                final long word = keyA[position % 4];
                final int carryIndex = (position + 2) % 4;
                final long product = word * 2147483085L + keyB[carryIndex];
                final int targetIndex = (position + 3) % 4;
                keyB[targetIndex] = (keyA[targetIndex] * 2147483085L + keyB[carryIndex]) / 2147483647L;
                keyA[targetIndex] = product % 2147483647L;
                for (int j = 0; j < this.blockSize; ++j) {
                    // Byte j uses bits 8j to 8j+7 of the word, so at most 8 bytes fit one long.
                    // The keystream slot updated above is (position+3)%4, never the one read here.
                    this.buffer[j] ^= (int)(this.keyA[this.position] >> (j << 3) & 0xFFL);
                }
                this.position = (short)((this.position + 1) % 4);
                // last block: its final byte gives the padding length to strip
                if ((this.nextByte = this.in.read()) == -1) {
                    // Example: blockSize 8 and a last decrypted byte of 3 turn slots 5, 6 and 7
                    // into -1.
                    Arrays.fill(this.buffer, (this.blockSize - this.buffer[this.blockSize - 1]), this.blockSize, -1);
                }
            }
            this.bufferPos = 0;
        }
        return this.buffer[this.bufferPos++];
    }

    @Override
    public final int read(final byte[] bytes, final int offset, final int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        final int firstByte;
        // End before any byte returns -1; a later end returns the short count instead.
        if ((firstByte = this.read()) == -1) {
            return -1;
        }
        bytes[offset] = (byte)firstByte;
        int i;
        for (i = 1; i < length; ++i) {
            final int value;
            if ((value = this.read()) == -1) {
                return i;
            }
            bytes[offset + i] = (byte)value;
        }
        return i;
    }

    @Override
    public final long skip(final long n) throws IOException {
        long skipped;
        // Each skipped byte is still read and decrypted, so the keystream stays in step.
        for (skipped = 0; skipped < n && this.read() != -1; ++skipped) {}
        return skipped;
    }

    @Override
    public final int available() throws IOException {
        // Counts only bytes left in the decoded block, including any -1 padding slots. It is 0
        // before the first read.
        return this.blockSize - this.bufferPos;
    }

    @Override
    public final boolean markSupported() {
        return false;
    }
}
