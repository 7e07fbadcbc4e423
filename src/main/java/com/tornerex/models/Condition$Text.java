/*
 * Lowercase labels that setupConditionTag matches after lowercasing its input. USED is matched by
 * containment, and the others by equality.
 */
package com.tornerex.models;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Condition$Text {
    String NEW = "new";
    String VINTAGE = "vintage";
    String NEW_WITH_TAGS = "new with tags";
    String NEW_WITH_DEFECTS = "new with defects";
    String USED = "used";
    String REFURBISHED = "refurbished";
}
