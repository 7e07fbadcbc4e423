/*
 * Maps the status codes a failed BTL stream reports to readable text: codes 3 and 9 get a sentence
 * each, and any other code comes back as "status" plus its number.
 */
package com.velsarex.VelsaRexSDK.localProxy;

/**
 * The status codes a BTL stream fails with.
 */
final class BTLMsg$BTLControlStatus {
	static final int OUT_OF_ORDER_LIST_BROKEN = 3;
	static final int OUT_OF_ORDER_DATA_FAILED = 9;

	private BTLMsg$BTLControlStatus() {
	}

	static String describe(int status) {
		switch (status) {
			case OUT_OF_ORDER_LIST_BROKEN:
				return "out-of-order frame list broken";
			case OUT_OF_ORDER_DATA_FAILED:
				return "out-of-order data over its limit or waited too long";
			default:
				return "status " + status;
		}
	}
}
