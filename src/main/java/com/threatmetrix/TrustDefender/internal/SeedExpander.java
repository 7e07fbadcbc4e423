package com.threatmetrix.TrustDefender.internal;

// Stand-in for the key expansion behind XorDecryptInputStream, which is not in this tree: the
// SDK's encoded data stays encoded, so no key stream is made here.
final class SeedExpander {
    private SeedExpander() {}

    static long[] expand(int seed, int salt) {
        throw new UnsupportedOperationException("key expansion is not part of this build");
    }
}
