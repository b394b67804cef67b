package com.freshchat.consumer.sdk;

/** Stand-in for the Freshchat SDK's user (see Freshchat): it keeps what it is given. */
public class FreshchatUser {
    private String firstName;
    private String phoneCountryCode;
    private String phone;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getFirstName() {
        return firstName;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }

    public String getPhoneCountryCode() {
        return phoneCountryCode;
    }

    public String getPhone() {
        return phone;
    }
}
