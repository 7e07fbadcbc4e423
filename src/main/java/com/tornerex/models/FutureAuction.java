/*
 * Holds an auction that has not started yet, with its id, name, start time kept as a string and
 * the user's RSVP answer, filled by Gson from JSON. The rsvpPosting flag is separate from the RSVP
 * answer and changes only through its setter here.
 */
package com.tornerex.models;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class FutureAuction {

	@SerializedName(value = "id")
	private String id;
	@SerializedName(value = "name")
	private String name;
	@SerializedName(value = "starts_at")
	private String startsAt;
	@SerializedName(value = "rsvp")
	private boolean rsvp;

	private boolean rsvpPosting;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartsAt() {
		return startsAt;
	}

	public void setStartsAt(String startsAt) {
		this.startsAt = startsAt;
	}

	public boolean isRsvp() {
		return rsvp;
	}

	public void setIsRsvp(boolean isRsvp) {
		this.rsvp = isRsvp;
	}

	public boolean isRsvpPosting() {
		return rsvpPosting;
	}

	public void setIsRsvpPosting(boolean isRsvpPosting) {
		this.rsvpPosting = isRsvpPosting;
	}

	/**
	 * String keys naming each field, including the two RSVP flags.
	 */
	public interface Fields {

		String ID = "id";
		String NAME = "name";
		String STARTS_AT = "starts_at";
		String IS_RSVP = "is_rsvp";
		String IS_RSVP_POSTING = "is_rsvp_posting";
	}
}
