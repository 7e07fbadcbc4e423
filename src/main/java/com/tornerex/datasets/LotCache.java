/*
 * Holds up to 50 recently used lots in one shared in-memory cache keyed by numeric id; put stores
 * a lot, and getLot reads it back or returns null on a miss.
 */
package com.tornerex.datasets;

import androidx.collection.LruCache;

import com.tornerex.models.Lot;

public class LotCache {
	private static LotCache instance;
	
	private final LruCache<Long, Lot> cache = new LruCache<Long, Lot>(50);
	
	private LotCache() { }
	
	public static LotCache getInstance() {
		if (instance == null) {
			instance = new LotCache();
		}
		
		return instance;
	}
	
	public void put(Lot lot) {
		if (lot != null) {
			// The id must parse as a long or Long.parseLong throws NumberFormatException; a second
			// lot with the same id replaces the first.
			cache.put(Long.parseLong(lot.getId()), lot);
		}
	}

	public Lot getLot(Long lotId) {
		if (lotId == null) {
			return null;
		}

		return cache.get(lotId);
	}
	
	public int getCount() {
		return cache.size();
	}
}
