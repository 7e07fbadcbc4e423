/*
 * Holds the feedback state of an order: whether feedback is due, whether it is allowed, whether it
 * is for the seller, the inrAllowed flag and the nested SellerFeedback. Gson fills it from JSON.
 * writeToParcel and the Parcel constructor move the four flags as single bytes and then the nested
 * feedback, in the same order.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrderFeedback implements Parcelable {

	@SerializedName(value = "feedback_due")
	private boolean feedbackDue;
	@SerializedName(value = "feedback_allowed")
	private boolean feedbackAllowed;
	@SerializedName(value = "feedback_for_seller")
	private boolean feedbackForSeller;
	@SerializedName(value = "inr_allowed")
	private boolean inrAllowed;
	@SerializedName(value = "seller_feedback")
	private SellerFeedback sellerFeedback;

	public boolean isFeedbackDue() {
		return feedbackDue;
	}

	public boolean isFeedbackAllowed() {
		return feedbackAllowed;
	}

	public boolean isFeedbackForSeller() {
		return feedbackForSeller;
	}

	/**
	 * The only setter; the other flags change only through Gson or a parcel.
	 */
	public void setFeedbackForSeller(boolean feedbackForSeller) {
		this.feedbackForSeller = feedbackForSeller;
	}

	public boolean isInrAllowed() {
		return inrAllowed;
	}

	public SellerFeedback getSellerFeedback() {
		return sellerFeedback;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boolean goes out as one byte, 1 or 0, and is read back as true for any non-zero
		// byte.
		dest.writeByte(this.feedbackDue ? (byte) 1 : (byte) 0);
		dest.writeByte(this.feedbackAllowed ? (byte) 1 : (byte) 0);
		dest.writeByte(this.feedbackForSeller ? (byte) 1 : (byte) 0);
		dest.writeByte(this.inrAllowed ? (byte) 1 : (byte) 0);
		// The caller's flags are passed on to the nested write; a null sellerFeedback is written
		// as null and read back as null.
		dest.writeParcelable(this.sellerFeedback, flags);
	}

	public OrderFeedback(Parcel in) {
		this.feedbackDue = in.readByte() != 0;
		this.feedbackAllowed = in.readByte() != 0;
		this.feedbackForSeller = in.readByte() != 0;
		this.inrAllowed = in.readByte() != 0;
		this.sellerFeedback = in.readParcelable(SellerFeedback.class.getClassLoader());
	}

	public static final Parcelable.Creator<OrderFeedback> CREATOR = new Parcelable.Creator<OrderFeedback>() {

		public OrderFeedback parseOrderFeedback(Parcel parcel) {
			return new OrderFeedback(parcel);
		}

		public OrderFeedback[] newOrderFeedbackArray(int size) {
			return new OrderFeedback[size];
		}

		@Override
		public OrderFeedback createFromParcel(Parcel source) {
			return parseOrderFeedback(source);
		}

		@Override
		public OrderFeedback[] newArray(int size) {
			return newOrderFeedbackArray(size);
		}
	};

	/**
	 * Key strings equal to the SerializedName values above.
	 */
	public interface Fields {

		String FEEDBACK_DUE = "feedback_due";
		String FEEDBACK_ALLOWED = "feedback_allowed";
		String FEEDBACK_FOR_SELLER = "feedback_for_seller";
		String INR_ALLOWED = "inr_allowed";
		String SELLER_FEEDBACK = "seller_feedback";
	}
}
