/*
 * Starts as an empty list, so a reply that leaves the field unset still gives an empty list.
 */
package com.branoro.im.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表。
 */
public class MemberList {
    private List<Member> memberList = new ArrayList<>();

    public List<Member> getMemberList() {
        return memberList;
    }
}
