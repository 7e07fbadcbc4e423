/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.tornerex.features.user.event;

public class OnCountryChange {
}
