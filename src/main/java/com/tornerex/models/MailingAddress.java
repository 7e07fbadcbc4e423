/*
 * Represents a mailing address with a name, phone, id and a client-side selected flag, built from
 * Gson JSON, a database Cursor, a builder, a constructor or a Parcel. selected(Context, String)
 * queries the invoice content URI and turns its first row into an address through fromCursor.
 * Formatting helpers build multi-line text from string resources, a one-line summary and debug
 * strings. Identity is the id alone: equals and hashCode ignore every other field.
 */
package com.tornerex.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tornerex.R;
import com.tornerex.utils.UriGenerator;

public class MailingAddress implements Parcelable {

	@SerializedName(value = "address1")
	private String address1;
	@SerializedName(value = "address2")
	private String address2;
	@SerializedName(value = "city")
	private String city;
	@SerializedName(value = "state")
	private String state;
	@SerializedName(value = "zip")
	private String zip;
	@SerializedName(value = "country")
	private String country;
	@SerializedName(value = "name")
	private String name;
	@SerializedName(value = "id")
	private String id;
	@SerializedName(value = "phone")
	private String phone;
	/**
	 * Has no JSON key; it is set by the builder, by setSelected or from a parcel, and fromCursor
	 * leaves it false.
	 */
	private boolean selected;

	/**
	 * The cursor must already sit on a row and hold each Fields column name; selected is not read
	 * from the cursor.
	 */
	public static MailingAddress fromCursor(Cursor cursor) {

		MailingAddress address = new MailingAddress();
		address.setAddress1(cursor.getString(cursor.getColumnIndex(
				Fields.ADDRESS_1)));
		address.setAddress2(cursor.getString(cursor.getColumnIndex(
				Fields.ADDRESS_2)));
		address.setCity(cursor.getString(cursor.getColumnIndex(
				Fields.CITY)));
		address.setCountry(cursor.getString(cursor.getColumnIndex(
				Fields.COUNTRY)));
		address.setId(cursor.getString(cursor.getColumnIndex(
				Fields.ID)));
		address.setName(cursor.getString(cursor.getColumnIndex(
				Fields.NAME)));
		address.setPhone(cursor.getString(cursor.getColumnIndex(
				Fields.PHONE)));
		address.setState(cursor.getString(cursor.getColumnIndex(
				Fields.STATE)));
		address.setZip(cursor.getString(cursor.getColumnIndex(
				Fields.ZIP)));
		return address;
	}

	public MailingAddress() {
	}

	public MailingAddress(String address1, String address2, String city, String state, String zip,
						  String country, String name, String id) {
		this.address1 = address1;
		this.address2 = address2;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.country = country;
		this.name = name;
		this.id = id;
	}

	/**
	 * Copies every field from the builder through the setters, including selected.
	 */
	private MailingAddress(MailingAddress$Builder builder) {
		setAddress1(builder.address1);
		setAddress2(builder.address2);
		setCity(builder.city);
		setCountry(builder.country);
		setId(builder.id);
		setName(builder.name);
		setPhone(builder.phone);
		setState(builder.state);
		setZip(builder.zip);
		setSelected(builder.selected);
	}

	public static MailingAddress$Builder newBuilder() {
		return new MailingAddress$Builder();
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * name must be non-null. Splits on single spaces and takes the first piece, so "Ann Marie Lee"
	 * gives "Ann".
	 */
	public String getFirstName() {
		return name.split(" ")[0];
	}

	/**
	 * Returns the second space-separated piece, not the last: "Ann Marie Lee" gives "Marie", and
	 * "Ann" alone gives null.
	 */
	public String getLastName() {
		String[] split = name.split(" ");
		if (split.length > 1) {
			return split[1];
		}
		return null;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Picks the resource with or without a second line; both take address1, city, state and zip in
	 * that order, with address2 placed after address1 when present.
	 */
	public String formattedAddress(Context context) {
		if (TextUtils.isEmpty(address2)) {
			return context.getResources().getString(R.string.Address,
					address1, city, state, zip);
		}
		return context.getResources().getString(R.string.Address2,
				address1, address2, city, state, zip);
	}

	/**
	 * Leaves out state, zip and country. For "1 Main St", "Apt 4" and "Springfield" the result is
	 * "1 Main St Apt 4, Springfield"; with no address2 it is "1 Main St, Springfield".
	 */
	public String singleLineFormat() {
		if (TextUtils.isEmpty(address2)) {
			return address1 + ", " + city;
		}
		return address1 + " " + address2 + ", " + city;
	}

	/**
	 * Returns null when the query gives no cursor or no rows; only the first row is read, and the
	 * cursor is closed either way.
	 */
	public static MailingAddress selected(Context context, String invoiceId) {

		Cursor cursor = context.getContentResolver().query(
				UriGenerator.buildInvoiceUri(invoiceId), null, null, null, null);

		MailingAddress address = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				address = fromCursor(cursor);
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return address;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof MailingAddress))
			return false;
		MailingAddress that = (MailingAddress) o;
		// Two addresses with the same id are equal even if every other field differs, and two with
		// null ids are equal; hashCode follows the same rule.
		return (id != null ? id.equals(that.id) : that.id == null);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}

	/**
	 * Debug text with id, name and address1 only, wrapped in star markers when selected, e.g. "***
	 * [7] Ann Lee; 1 Main St ***".
	 */
	public String shortString() {
		StringBuffer sb = new StringBuffer();
		if (selected) {
			sb.append("*** ");
		}
		sb.append("[");
		sb.append(id);
		sb.append("] ").append(name);
		sb.append("; ").append(address1);
		if (selected) {
			sb.append(" ***");
		}
		return sb.toString();
	}

	/**
	 * Like shortString but adds address2 when non-empty, then state, zip and country; city is not
	 * included.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (selected) {
			sb.append("*** ");
		}
		sb.append("[");
		sb.append(id);
		sb.append("] ").append(name);
		sb.append("; ").append(address1);
		if (!TextUtils.isEmpty(address2)) {
			sb.append("; ").append(address2);
		}
		sb.append("; ").append(state);
		sb.append(", ").append(zip);
		sb.append("; ").append(country);
		if (selected) {
			sb.append(" ***");
		}
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.address1);
		dest.writeString(this.address2);
		dest.writeString(this.city);
		dest.writeString(this.state);
		dest.writeString(this.zip);
		dest.writeString(this.country);
		dest.writeString(this.name);
		dest.writeString(this.id);
		dest.writeString(this.phone);
		// selected travels as an int, 1 for true; the Parcel constructor below reads the nine
		// strings in this same order and then this int.
		dest.writeInt(this.selected ? 1 : 0);
	}

	public MailingAddress(Parcel in) {
		this.address1 = in.readString();
		this.address2 = in.readString();
		this.city = in.readString();
		this.state = in.readString();
		this.zip = in.readString();
		this.country = in.readString();
		this.name = in.readString();
		this.id = in.readString();
		this.phone = in.readString();
		this.selected = in.readInt() == 1;
	}

	public static final Parcelable.Creator<MailingAddress> CREATOR = new Parcelable.Creator
			<MailingAddress>() {
		public MailingAddress parseMailingAddress(Parcel parcel) {
			return new MailingAddress(parcel);
		}

		public MailingAddress[] newMailingAddressArray(int size) {
			return new MailingAddress[size];
		}

		@Override
		public MailingAddress createFromParcel(Parcel source) {
			return parseMailingAddress(source);
		}

		@Override
		public MailingAddress[] newArray(int size) {
			return newMailingAddressArray(size);
		}
	};

	public interface Fields {

		String ID = "id";
		String NAME = "name";
		String PHONE = "phone";
		String ADDRESS_1 = "address1";
		String ADDRESS_2 = "address2";
		String CITY = "city";
		String STATE = "state";
		String COUNTRY = "country";
		String ZIP = "zip";

		/**
		 * Client-side only
		 */
		String SELECTED = "selected";
	}
}
