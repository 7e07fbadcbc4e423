/*
 * Wraps an Android SparseIntArray so that each read and write holds this wrapper's lock.
 */
package com.velsarex.VelsaRexSDK.Utils;

import android.util.SparseIntArray;

public class SynchronizedSparseIntArray
{
    public SynchronizedSparseIntArray() {
        // Any negative capacity picks the SparseIntArray default size.
        this(-1);
    }

    public SynchronizedSparseIntArray(int capacity) {
        values = capacity >= 0 ? new SparseIntArray(capacity) : new SparseIntArray();
    }

    private final SparseIntArray values;

    public synchronized void removeKey(int key) {
        values.delete(key);
    }

    public synchronized int getValue(int key){
        // A missing key reads as 0, so a stored 0 looks the same as no entry.
        return  values.get (key);
    }

    public synchronized int indexOfValue(int value){
        return values.indexOfValue(value);
    }

    public synchronized int keyAt(int index) {
        return values.keyAt(index);
    }

    public synchronized void put(int key, int value) {
        values.put(key, value);
    }

}
