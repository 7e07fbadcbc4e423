/*
 * Stateless marker type; an instance signals only by its class.
 */
package com.tornerex.features.slots.event

class OnCloseHatWelcome
