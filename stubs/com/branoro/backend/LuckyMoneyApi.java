/*
 * send checks its parameters in this order: session access, packet count, a two-decimal amount,
 * type, then the minimum. It splits the cents and appends the packet to the seed store. The answer
 * is a copy taken before the session, sender and split fields are added.
 */
package com.branoro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Stand-in for the red-packet server (not the real one): stores the packets a user sends into a
 * chat. type 1 = lucky (the total split at random, at least 0.01 each), 2 = common (each packet
 * holds amount). A one-to-one chat takes one packet, a team no more packets than members. The
 * store is the "luckymoney" part of the seed data; each packet keeps its split in "amounts".
 */
public class LuckyMoneyApi {
    private final Backend backend;
    private final Random random = new Random();

    public LuckyMoneyApi(Backend backend) {
        this.backend = backend;
    }

    public void register() {
        backend.route("POST", "/lm/send", this::send);
    }

    private Object send(Backend.Request r) {
        String sid = r.param("sid");
        IMApi im = new IMApi(backend);
        if (r.uid == null || sid == null || !im.canSee(r.uid, sid)) {
            return Backend.fail(403, "no access to this session");
        }
        int type = Integer.parseInt(r.param("type"));
        int quantity = Integer.parseInt(r.param("quantity"));
        int most = sid.startsWith("team_") ? im.team(sid).getAsJsonArray("members").size() : 1;
        if (quantity < 1 || quantity > most) {
            return Backend.fail(2001, "红包个数不能超过" + most + "个");
        }
        long cents;
        try {
            cents = new BigDecimal(r.param("amount")).movePointRight(2).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return Backend.fail(2002, "金额最多两位小数");
        }
        if (type != 1 && type != 2) {
            return Backend.fail(2004, "no such packet type");
        }
        if (cents < (type == 1 ? quantity : 1)) {
            return Backend.fail(2003, "每个红包至少0.01元");
        }
        JsonArray amounts = new JsonArray();
        long left = type == 1 ? cents : cents * quantity;
        JsonObject packet = new JsonObject();
        packet.addProperty("totalAmount", yuan(left));
        for (int i = quantity; i > 0; i--) {
            // 拼手气：每个在 1 分到剩余平均值的两倍之间，最后一个拿剩下的
            long a = type == 2 ? cents : i == 1 ? left : 1 + (long) (random.nextDouble() * (2 * left / i - 1));
            amounts.add(yuan(a));
            left -= a;
        }
        JsonArray packets = backend.seed.getAsJsonObject("luckymoney").getAsJsonArray("packets");
        packet.addProperty("id", "lm" + (packets.size() + 1));
        packet.addProperty("type", type);
        packet.addProperty("quantity", quantity);
        packet.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonObject answer = packet.deepCopy();
        packet.addProperty("sid", sid);
        packet.addProperty("fid", r.uid);
        packet.addProperty("toUid", r.param("toUid"));
        packet.addProperty("toAppKey", r.param("toAppKey"));
        packet.addProperty("message", r.param("message"));
        packet.add("amounts", amounts);
        packets.add(packet);
        return Backend.ok(answer);
    }

    private static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }
}
