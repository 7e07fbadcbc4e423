/*
 * Holds an invitation code record read from JSON: the code, its id, the sender and recipient ids,
 * the recipient credit id and the sender's Credit object. Plain getters and setters expose each
 * field.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

public class InvitationCode {

	@SerializedName(value = "code")
	private String code;
	@SerializedName(value = "id")
	private String id;
	@SerializedName(value = "recipient_id")
	private String recipientId;
	@SerializedName(value = "recipient_credit_id")
	private String recipientCreditId;
	@SerializedName(value = "sender_id")
	private String senderId;
	@SerializedName(value = "sender_credit")
	private Credit senderCredit;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}

	public String getRecipientCreditId() {
		return recipientCreditId;
	}

	public void setRecipientCreditId(String recipientCreditId) {
		this.recipientCreditId = recipientCreditId;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	/**
	 * getCredit and setCredit read and write the sender's credit, the field mapped to the
	 * "sender_credit" key.
	 */
	public Credit getCredit() {
		return senderCredit;
	}

	public void setCredit(Credit senderCredit) {
		this.senderCredit = senderCredit;
	}

	/**
	 * Key strings equal to the JSON names of the five string fields.
	 */
	public interface Fields {

		String CODE = "code";
		String ID = "id";
		String RECIPIENT_ID = "recipient_id";
		String RECIPIENT_CREDIT_ID = "recipient_credit_id";
		String SENDER_ID = "sender_id";

	}
}
