/*
 * Reads the packet kind, target and group size from the intent extras. It hides the count and
 * member views in one-to-one chats and lets the user flip between the lucky and common kinds when
 * the change extra allows it. On send it checks the amount and count, posts the packet through
 * LMRestClient, then sends a chat message carrying the returned id and type. The screen closes
 * only when both calls succeed.
 */
package com.branoro.luckymoney.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.rest.LMRestClient;
import com.branoro.luckymoney.type.LMType;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.math.BigDecimal;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 发红包（extras "type"、"uid"、"sid"、"toAppKey"；单聊 "isSingle"，群红包另有 "members" 群人数、
 * "change" 可在拼手气与普通红包间切换）。服务端存下红包后，在会话里发一条红包消息。
 */
public class CreateActivity extends McBaseActivity {
    /**
     * Changed by the toggle on changeView, so the kind sent can differ from the one passed in the
     * intent.
     */
    private LMType type;
    private boolean single;
    /**
     * Upper bound for the packet count in send; it defaults to 0 when the extra is absent, which
     * makes every group count fail that check.
     */
    private int members;
    private EditText amountView;
    private EditText countView;
    private EditText messageView;
    private TextView changeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_create);
        setTitle(R.string.chat_add_lucky_money);
        type = (LMType) getIntent().getSerializableExtra("type");
        single = getIntent().getBooleanExtra("isSingle", false);
        members = getIntent().getIntExtra("members", 0);
        amountView = findViewById(R.id.et_lm_amount);
        countView = findViewById(R.id.et_lm_count);
        messageView = findViewById(R.id.et_lm_message);
        changeView = findViewById(R.id.tv_lm_change);
        TextView membersView = findViewById(R.id.tv_lm_members);
        membersView.setText(getString(R.string.lm_members, members));
        membersView.setVisibility(single ? View.GONE : View.VISIBLE);
        countView.setVisibility(single ? View.GONE : View.VISIBLE);
        changeView.setVisibility(getIntent().getBooleanExtra("change", false) ? View.VISIBLE : View.GONE);
        changeView.setOnClickListener(v -> {
            type = type == LMType.Lucky ? LMType.Common : LMType.Lucky;
            showType();
        });
        showType();
        findViewById(R.id.btn_lm_send).setOnClickListener(v -> send());
    }

    /**
     * In a one-to-one chat the plain amount hint is used whatever the kind; in a group the lucky
     * kind asks for a total and the common kind for a per-packet amount, matching what
     * LMRestClient.send expects in amount.
     */
    private void showType() {
        amountView.setHint(single ? R.string.lm_amount_hint
                : type == LMType.Lucky ? R.string.lm_amount_total_hint : R.string.lm_amount_unit_hint);
        // The toggle label names the kind it switches to, not the current one.
        changeView.setText(type == LMType.Lucky ? R.string.lm_change_common : R.string.lm_change_lucky);
    }

    private void send() {
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountView.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Unparseable input becomes zero, so it gets the same empty-amount message as zero or
            // negative values.
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) {
            ToastBean.getInstance().showToast(R.string.lm_amount_empty);
            return;
        }
        // One-to-one packets always go out with a count of 1; the count field is hidden and
        // ignored.
        int count = 1;
        if (!single) {
            String text = countView.getText().toString().trim();
            try {
                count = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // Empty text counts as a missing count, while anything else that fails to parse,
                // such as a value above the int range, becomes Integer.MAX_VALUE and is then
                // rejected as exceeding members.
                count = text.isEmpty() ? 0 : Integer.MAX_VALUE;
            }
            if (count <= 0) {
                ToastBean.getInstance().showToast(R.string.lm_count_empty);
                return;
            }
            // For example, with members 10 a count of 12 shows lm_count_over with 10.
            if (count > members) {
                ToastBean.getInstance().showToast(getString(R.string.lm_count_over, members));
                return;
            }
        }
        String message = messageView.getText().toString().trim();
        String text = message.isEmpty() ? getString(R.string.lm_message_default) : message;
        String uid = getIntent().getStringExtra("uid");
        String sid = getIntent().getStringExtra("sid");
        String toAppKey = getIntent().getStringExtra("toAppKey");
        // 单聊传来的是去掉跨应用后缀的 sid，红包消息发回原会话
        String chatSid = single && !TextUtils.isEmpty(toAppKey) ? sid + "@" + toAppKey : sid;
        showLoading();
        // The server call and the message send run on an I/O thread; results return on the main
        // thread, and the chain is dropped when the activity is destroyed, so no callback touches
        // a finished screen.
        LMRestClient.Factory.get(this).send(type.getCode(), sid, uid, toAppKey, amount.toPlainString(), count, text)
                .map(MIMClient::check)
                .map(lm -> {
                    // The message body carries the server's id and type, so the receiver can
                    // identify the packet, plus the greeting text.
                    JsonObject body = new JsonObject();
                    body.addProperty("id", lm.getId());
                    body.addProperty("type", lm.getType());
                    body.addProperty("message", text);
                    return MIMClient.getManager(MessageManager.class)
                            .sendSync(chatSid, uid, IMMessage.TYPE_LUCKY_MONEY, body.toString(), toAppKey);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(sent -> {
                    hideLoading();
                    finish();
                }, e -> {
                    MLog.e(e);
                    hideLoading();
                    ToastBean.getInstance().showToast(e.getMessage());
                });
    }
}
