/*
 * Features offered in the chat add panel, each tied to a string resource for its label; getTypes
 * returns all of them in declaration order.
 */
package com.branoro.type;

import com.branoro.connect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天 "+" 面板中的功能项。
 */
public enum ChatAddModelType {
    LOCATION(R.string.chat_add_location),
    FILE(R.string.chat_add_file),
    SMALL_VIDEO(R.string.chat_add_small_video),
    PHONE(R.string.chat_add_phone),
    TEAMNG_TASK(R.string.chat_add_team_task),
    TEAMNG_SHARE(R.string.chat_add_team_share),
    LUCY_MONEY(R.string.chat_add_lucky_money),
    VIDEO_CONFERENCE(R.string.chat_add_video_conference),
    AV_CHAT(R.string.chat_add_av_chat),
    ORDER_SERVICE(R.string.chat_add_order_service);

    private final int labelRes;

    ChatAddModelType(int labelRes) {
        this.labelRes = labelRes;
    }

    public int getLabelRes() {
        return labelRes;
    }

    /** 全部功能项（可修改的新列表）。 */
    public static List<ChatAddModelType> getTypes() {
        // Wrapped in a new ArrayList because Arrays.asList alone is fixed-size; callers can remove
        // entries without affecting each other.
        return new ArrayList<>(Arrays.asList(values()));
    }
}
