/*
 * Decrypts a stream of 16-byte blocks with a table-driven cipher and hands out the plaintext byte
 * by byte. fillBuffer is the single path to the source: it keeps one byte of lookahead so it can
 * tell whether the block just decrypted is the last one, and if so it trims padding by lowering
 * limit. decryptBlock turns inputBlock into outputBlock using roundKeys, the static lookup tables
 * and indexTables. All read methods share position and limit, so a caller sees one continuous
 * plaintext stream.
 */
package com.threatmetrix.TrustDefender.internal;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BlockDecryptInputStream extends FilterInputStream {
    private static final byte[] sbox = AesTables.invSBox;
    private static final int[] table0 = AesTables.te0;
    private static final int[] table1 = AesTables.te1;
    private static final int[] table2 = AesTables.te2;
    private static final int[] table3 = AesTables.te3;
    /**
     * Working words of the block being decrypted, reused across calls, which makes an instance
     * unsuitable for concurrent reads.
     */
    private final int[] state = new int[4];
    private final int[] roundKeys;
    private final int rounds;
    private final byte[][] indexTables;
    private final byte[] inputBlock = new byte[16];
    private final byte[] outputBlock = new byte[16];
    /**
     * Integer.MAX_VALUE means no lookahead byte has been read yet, -1 means the source is
     * exhausted, and any other value is the first byte of the next block.
     */
    private int peekByte = Integer.MAX_VALUE;
    /**
     * Both start at 16 so that the first read finds the buffer drained and triggers fillBuffer.
     */
    private int position = 16;
    private int limit = 16;

    public BlockDecryptInputStream(InputStream in, int rounds, byte[] key, byte[][] tables) {
        super(in);
        this.rounds = rounds;
        this.roundKeys = AesTables.expandKey(key, rounds);
        this.indexTables = invert(tables);
    }

    public boolean markSupported() {
        return false;
    }

    public final int read() throws IOException {
        fillBuffer();
        int position = this.position;
        if (position >= this.limit) {
            return -1;
        }
        byte b = this.outputBlock[position];
        this.position = position + 1;
        return b & 255;
    }

    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int end = offset + length;
        // Each byte goes through fillBuffer, so a request spanning several blocks decrypts them in
        // turn.
        for (int cursor = offset; cursor < end; cursor++) {
            fillBuffer();
            int position = this.position;
            if (position >= this.limit) {
                if (cursor == offset) {
                    return -1;
                }
                // Equals cursor - offset, the bytes copied so far; for example, offset 0, length
                // 10 and end of data at cursor 3 returns 3.
                return length - (end - cursor);
            }
            byte[] block = this.outputBlock;
            this.position = position + 1;
            buffer[cursor] = block[position];
        }
        // A zero length skips the loop and returns 0 without touching the source.
        return length;
    }

    public final long skip(long n) throws IOException {
        long skipped = 0;
        // Skips by decrypting and discarding, so it returns fewer than n once the data ends.
        while (skipped < n && read() != -1) {
            skipped++;
        }
        return skipped;
    }

    public final int available() throws IOException {
        // Counts only undecrypted-free bytes left in the current block; before the first block it
        // is 16 - 16 = 0.
        return this.limit - this.position;
    }

    public final void close() throws IOException {
        super.close();
    }

    /**
     * mark and reset do nothing, consistent with markSupported returning false.
     */
    public final synchronized void mark(int readlimit) {
    }

    public final synchronized void reset() throws IOException {
    }

    /**
     * Builds the inverse of each permutation row: result[i][tables[i][j]] = j, so {1,2,3,0}
     * becomes {3,0,1,2}. Each row must hold the values 0 to length-1, otherwise an index goes out
     * of range or some entries stay 0.
     */
    private static byte[][] invert(byte[][] tables) {
        byte[][] result = new byte[tables.length][];
        for (int i = 0; i < tables.length; i++) {
            result[i] = new byte[tables[i].length];
            for (int j = 0; j < tables[i].length; j++) {
                result[i][tables[i][j]] = (byte) j;
            }
        }
        return result;
    }

    private int fillBuffer() throws IOException {
        if (this.peekByte == Integer.MAX_VALUE) {
            this.peekByte = this.in.read();
        }
        // A new block is decrypted only after the current one is fully consumed and the lookahead
        // shows more input.
        if (this.position == 16 && this.peekByte >= 0) {
            this.inputBlock[0] = (byte) this.peekByte;
            int bytesRead = 1;
            do {
                int n = this.in.read(this.inputBlock, bytesRead, 16 - bytesRead);
                // A source that ends partway through a block drops those bytes; peekByte -1 stops
                // further reads and position stays 16, so reads then return -1.
                if (n < 0) {
                    this.peekByte = -1;
                    return this.limit;
                }
                bytesRead += n;
            } while (bytesRead < 16);
            decryptBlock(this.inputBlock, this.outputBlock);
            // Reading one byte ahead here is what lets the limit below know whether this block is
            // the final one.
            int peek = this.in.read();
            this.peekByte = peek;
            this.position = 0;
            // the last block carries its padding length in its final byte
            this.limit = peek < 0 ? 16 - (this.outputBlock[15] & 255) : 16;
        }
        return this.limit;
    }

    private void decryptBlock(byte[] block, byte[] output) {
        // Bytes are packed big-endian; block[0] needs no mask because shifting by 24 discards its
        // sign-extended bits.
        this.state[0] = ((block[0] << 24) | ((block[1] & 255) << 16) | ((block[2] & 255) << 8) | (block[3] & 255)) ^ this.roundKeys[0];
        this.state[1] = ((block[4] << 24) | ((block[5] & 255) << 16) | ((block[6] & 255) << 8) | (block[7] & 255)) ^ this.roundKeys[1];
        this.state[2] = ((block[8] << 24) | ((block[9] & 255) << 16) | ((block[10] & 255) << 8) | (block[11] & 255)) ^ this.roundKeys[2];
        this.state[3] = ((block[12] << 24) | ((block[13] & 255) << 16) | ((block[14] & 255) << 8) | (block[15] & 255)) ^ this.roundKeys[3];
        int rk = 4;
        byte[][] idx = this.indexTables;
        // With the initial 4 words, rounds-1 middle rounds and the final 4, the code reads
        // round-key indexes up to 4 * rounds + 3; for rounds = 10 that is 44 words.
        for (int r = 1; r < this.rounds; r++) {
            int[] current = this.state;
            // all four words are computed from the previous round before any is written back
            int s0 = table0[current[idx[0][0]] >>> 24] ^ table1[(current[idx[1][0]] >>> 16) & 255] ^ table2[(current[idx[2][0]] >>> 8) & 255] ^ table3[current[idx[3][0]] & 255] ^ this.roundKeys[rk];
            int s1 = table0[current[idx[0][1]] >>> 24] ^ table1[(current[idx[1][1]] >>> 16) & 255] ^ table2[(current[idx[2][1]] >>> 8) & 255] ^ table3[current[idx[3][1]] & 255] ^ this.roundKeys[rk + 1];
            int s2 = table0[current[idx[0][2]] >>> 24] ^ table1[(current[idx[1][2]] >>> 16) & 255] ^ table2[(current[idx[2][2]] >>> 8) & 255] ^ table3[current[idx[3][2]] & 255] ^ this.roundKeys[rk + 2];
            int s3 = table0[current[idx[0][3]] >>> 24] ^ table1[(current[idx[1][3]] >>> 16) & 255] ^ table2[(current[idx[2][3]] >>> 8) & 255] ^ table3[current[idx[3][3]] & 255] ^ this.roundKeys[rk + 3];
            current[0] = s0;
            current[1] = s1;
            current[2] = s2;
            current[3] = s3;
            rk += 4;
        }
        // The final round uses only sbox lookups, with no mixing tables, and XORs each result with
        // the matching byte of the last four round-key words.
        int[] words = this.state;
        int t0 = this.roundKeys[rk];
        // The byte cast keeps only the low 8 bits, so the unmasked shifts of t0 cannot leak into
        // the output.
        output[0] = (byte) (sbox[words[idx[0][0]] >>> 24] ^ (t0 >>> 24));
        output[1] = (byte) (sbox[(words[idx[1][0]] >>> 16) & 255] ^ (t0 >>> 16));
        output[2] = (byte) (sbox[(words[idx[2][0]] >>> 8) & 255] ^ (t0 >>> 8));
        output[3] = (byte) ((t0 ^ sbox[words[idx[3][0]] & 255]) >>> 0);
        int t1 = this.roundKeys[rk + 1];
        output[4] = (byte) (sbox[words[idx[0][1]] >>> 24] ^ (t1 >>> 24));
        output[5] = (byte) (sbox[(words[idx[1][1]] >>> 16) & 255] ^ (t1 >>> 16));
        output[6] = (byte) (sbox[(words[idx[2][1]] >>> 8) & 255] ^ (t1 >>> 8));
        output[7] = (byte) ((t1 ^ sbox[words[idx[3][1]] & 255]) >>> 0);
        int t2 = this.roundKeys[rk + 2];
        output[8] = (byte) (sbox[words[idx[0][2]] >>> 24] ^ (t2 >>> 24));
        output[9] = (byte) (sbox[(words[idx[1][2]] >>> 16) & 255] ^ (t2 >>> 16));
        output[10] = (byte) (sbox[(words[idx[2][2]] >>> 8) & 255] ^ (t2 >>> 8));
        output[11] = (byte) ((t2 ^ sbox[words[idx[3][2]] & 255]) >>> 0);
        int t3 = this.roundKeys[rk + 3];
        output[12] = (byte) (sbox[words[idx[0][3]] >>> 24] ^ (t3 >>> 24));
        output[13] = (byte) (sbox[(words[idx[1][3]] >>> 16) & 255] ^ (t3 >>> 16));
        output[14] = (byte) (sbox[(words[idx[2][3]] >>> 8) & 255] ^ (t3 >>> 8));
        output[15] = (byte) ((t3 ^ sbox[words[idx[3][3]] & 255]) >>> 0);
    }
}
