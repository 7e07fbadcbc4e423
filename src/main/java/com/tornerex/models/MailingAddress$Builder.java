package com.tornerex.models;

/**
 * What MailingAddress.newBuilder() hands out; the address copies every field from it.
 */
public class MailingAddress$Builder {
    String address1;
    String address2;
    String city;
    String country;
    String id;
    String name;
    String phone;
    String state;
    String zip;
    boolean selected;
}
