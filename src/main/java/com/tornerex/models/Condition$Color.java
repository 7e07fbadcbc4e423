/*
 * Five int constants grouped under an annotation type. Unlike Condition$Text, used and refurbished
 * share a single USED_REFURBISHED entry.
 */
package com.tornerex.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Condition$Color {
    int NEW = -1401538;
    int VINTAGE = -10197916;
    int NEW_WITH_TAGS = -11323242;
    int NEW_WITH_DEFECTS = -1004210;
    int USED_REFURBISHED = -3261378;
}
