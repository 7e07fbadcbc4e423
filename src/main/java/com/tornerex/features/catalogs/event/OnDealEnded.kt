package com.tornerex.features.catalogs.event

/** Event fired when a deal has ended. */
class OnDealEnded
