/*
 * Maps numeric bid error codes, received as text, to named bid errors.
 */
package com.tornerex.model.net;

import android.text.TextUtils;

public enum BidError {
    LOT_NOT_ACCEPTING_BIDS(1),
    OUTBID(2),
    WRONG_AMOUNT(3),
    BIDDER_IS_HIGH_BIDDER(4),
    BIDDER_IS_SELLER(5),
    BIDDER_IS_STAFF(6),
    BIDDER_IS_BANNED(7),
    BIDDER_IS_UNPAID(8),
    BIDDER_IS_DEADBEAT(9),
    BIDDER_IS_THROTTLED(10),
    BIDDER_IS_INTERNATIONAL(12),
    BIDDER_IS_BLOCKED_BY_SELLER(13),
    BIDDER_IS_NOT_VIP(15),
    BIDDER_IS_SHILLING(17),
    BIDDER_IS_NOT_OPTED_IN(18);

    private final int mErrorCode;
    private BidError(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Scans every constant for a matching code. Empty or null text becomes -1, which no constant
     * uses, so it yields null, as does an unlisted code such as 11. Non-numeric text makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static final BidError parseFrom(String errorCodeText) {
        int errorCode = TextUtils.isEmpty(errorCodeText) ? -1 : Integer.parseInt(errorCodeText);
        for (BidError be : BidError.values()) {
            if (be.mErrorCode == errorCode) {
                return be;
            }
        }
        return null;
    }
}
