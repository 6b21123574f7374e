package com.fsck.k9.mail;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

/**
 * Stand-in for K-9 Mail's com.fsck.k9.mail.Address (k9mail-library, not on Maven Central): an e-mail
 * address with an optional display name. Parsing and formatting are handed on to Jakarta Mail's
 * InternetAddress.
 */
public class Address {
    private final String mAddress;
    private final String mPersonal;

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /** A comma separated list as typed or as in a header; an empty array for none. */
    public static Address[] parse(String list) throws MessagingException {
        try {
            return from(InternetAddress.parse(list == null ? "" : list, false));
        } catch (AddressException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public static Address[] from(jakarta.mail.Address[] addresses) {
        if (addresses == null) {
            return new Address[0];
        }
        Address[] result = new Address[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            InternetAddress a = (InternetAddress) addresses[i];
            result[i] = new Address(a.getAddress(), a.getPersonal());
        }
        return result;
    }

    public InternetAddress toInternetAddress() {
        try {
            return new InternetAddress(mAddress, mPersonal, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "Name <address>", or the bare address without a name. */
    @Override
    public String toString() {
        return toInternetAddress().toUnicodeString();
    }
}
