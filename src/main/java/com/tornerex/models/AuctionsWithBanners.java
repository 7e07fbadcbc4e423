package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of auctions/auctions_with_banners.json: the auctions and the banners shown above them.
 */
public class AuctionsWithBanners {
    @SerializedName("auctions") private List<Auction> auctions;
    @SerializedName("banners") private List<Banner> banners;

    public List<Auction> getAuctions() {
        return auctions;
    }

    public List<Banner> getBanners() {
        return banners;
    }

    /**
     * An image (asset path) or HTML banner; dismissed by its id.
     */
    public static class Banner {
        @SerializedName("id") private String id;
        @SerializedName("html") private String html;
        @SerializedName("asset_path") private String assetPath;

        public String getId() {
            return id;
        }

        public String getHtml() {
            return html;
        }

        public String getAssetPath() {
            return assetPath;
        }
    }
}
