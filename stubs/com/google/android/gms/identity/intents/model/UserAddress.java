// Stand-in for Play services' UserAddress, which no registry serves: an address a Google Pay
// sign-in hands back.
package com.google.android.gms.identity.intents.model;

/**
 * Holds only seven address fields, set through a public constructor; the Play services class has
 * more, such as further address lines and a phone number.
 */
public final class UserAddress {
    private final String name;
    private final String address1;
    private final String address2;
    private final String locality;
    private final String administrativeArea;
    private final String countryCode;
    private final String postalCode;

    public UserAddress(String name, String address1, String address2, String locality,
            String administrativeArea, String countryCode, String postalCode) {
        this.name = name;
        this.address1 = address1;
        this.address2 = address2;
        this.locality = locality;
        this.administrativeArea = administrativeArea;
        this.countryCode = countryCode;
        this.postalCode = postalCode;
    }

    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getLocality() {
        return locality;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
