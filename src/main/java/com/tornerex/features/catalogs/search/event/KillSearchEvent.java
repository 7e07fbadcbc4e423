/*
 * An empty class with no fields or methods of its own.
 */
package com.tornerex.features.catalogs.search.event;

public class KillSearchEvent {
}
