package com.dalsalio.TrustDefender.internal;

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

    public XorDecryptInputStream(InputStream in, int n, int n2, short n3, int n4, int n5) throws IOException {
        super(in);
        this.blockSize = Math.min(Math.max(n3, 4), 8);
        this.buffer = new int[this.blockSize];
        this.keyA = new long[4];
        this.keyB = new long[4];
        this.bufferPos = this.blockSize;
        this.keyA = SeedExpander.expand(n ^ n5, this.blockSize ^ n5);
        this.keyB = SeedExpander.expand(n2 ^ n5, n4 ^ n5);
        this.nextByte = in.read();
    }

    @Override
    public final int read() throws IOException {
        if (this.bufferPos == this.blockSize) {
            if (this.nextByte == -1) {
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
                final long n = keyA[position % 4];
                final int n2 = (position + 2) % 4;
                final long n3 = n * 2147483085L + keyB[n2];
                final int n4 = (position + 3) % 4;
                keyB[n4] = (keyA[n4] * 2147483085L + keyB[n2]) / 2147483647L;
                keyA[n4] = n3 % 2147483647L;
                for (int j = 0; j < this.blockSize; ++j) {
                    this.buffer[j] ^= (int)(this.keyA[this.position] >> (j << 3) & 0xFFL);
                }
                this.position = (short)((this.position + 1) % 4);
                // last block: its final byte gives the padding length to strip
                if ((this.nextByte = this.in.read()) == -1) {
                    Arrays.fill(this.buffer, (this.blockSize - this.buffer[this.blockSize - 1]), this.blockSize, -1);
                }
            }
            this.bufferPos = 0;
        }
        return this.buffer[this.bufferPos++];
    }

    @Override
    public final int read(final byte[] array, final int n, final int n2) throws IOException {
        if (n2 == 0) {
            return 0;
        }
        final int read;
        if ((read = this.read()) == -1) {
            return -1;
        }
        array[n] = (byte)read;
        int i;
        for (i = 1; i < n2; ++i) {
            final int read2;
            if ((read2 = this.read()) == -1) {
                return i;
            }
            array[n + i] = (byte)read2;
        }
        return i;
    }

    @Override
    public final long skip(final long n) throws IOException {
        long n2;
        for (n2 = 0; n2 < n && this.read() != -1; ++n2) {}
        return n2;
    }

    @Override
    public final int available() throws IOException {
        return this.blockSize - this.bufferPos;
    }

    @Override
    public final boolean markSupported() {
        return false;
    }
}
