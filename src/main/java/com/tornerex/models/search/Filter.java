package com.tornerex.models.search;

/**
 * A search filter, kept by SearchParameterManager under its parameter key.
 */
public class Filter {
}
