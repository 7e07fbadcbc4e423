/*
 * One notification channel, as string resource ids plus its importance.
 */
package com.tornerex.push

data class ChannelData(
        val channelId: Int,
        val name: Int,
        val description: Int,
        val importance: Int)
