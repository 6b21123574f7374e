/*
 * Turns address arrays into one comma-separated line of names, asking Contacts about each address;
 * a null array gives an empty string.
 */
package com.drarezo.mail.helper;

import android.text.TextUtils;

import com.fsck.k9.mail.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址的显示。
 */
public class MessageHelper {

    /** 各地址的显示名（联系人姓名、邮件中的名字、地址，依次取第一个有的），以逗号分隔。 */
    public static CharSequence toFriendly(Address[] addresses, Contacts contacts) {
        List<String> names = new ArrayList<>();
        for (Address address : addresses == null ? new Address[0] : addresses) {
            // Each address costs one contacts query, so a long recipient list means as many
            // provider calls.
            String name = contacts.getNameForAddress(address.getAddress());
            names.add(!TextUtils.isEmpty(name) ? name
                    : !TextUtils.isEmpty(address.getPersonal()) ? address.getPersonal() : address.getAddress());
        }
        return TextUtils.join(", ", names);
    }
}
