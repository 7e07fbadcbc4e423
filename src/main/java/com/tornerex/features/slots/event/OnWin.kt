package com.tornerex.features.slots.event

import com.tornerex.models.slots.AuctionSlot

/**
 * Sticky event of a win: the auction slot the user has won.
 */
class OnWin(val payload: AuctionSlot)
