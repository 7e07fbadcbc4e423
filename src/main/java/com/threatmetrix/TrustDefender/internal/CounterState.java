/*
 * Mutable holder of a count, a tag and two long time fields, zeroed on construction.
 */
package com.threatmetrix.TrustDefender.internal;

final class CounterState
{
    long createdAt;
    long expiresAt;
    String tag;
    int count;

    CounterState()
    {
        createdAt = 0;
        expiresAt = 0;
        tag = "";
        count = 0;
    }
}
