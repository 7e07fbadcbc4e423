package com.tornerex.features.slots.event.banners;

/**
 * Holds one category name, set once in the constructor.
 */
public class CategoryNameEvent {

    String categoryName;

    public CategoryNameEvent(String categoryName) {
        this.categoryName = categoryName;
    }
}
