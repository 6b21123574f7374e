/*
 * Shows who opened one red envelope. Each row binds a RedEnvelopeDtlsList entry's profile picture
 * and name by jid, along with its open time, amount, a best-luck badge and a message line. The
 * context must be a ShowActivity, because the current user's own entry, while it has no message,
 * shows a tappable prompt that calls showSendMessage with the row position. setType tells the
 * adapter the envelope kind, and only the Lucky kind can show the badge.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.activity.ShowActivity;
import com.branoro.luckymoney.model.RedEnvelopeDtlsList;
import com.branoro.luckymoney.type.LMType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 领红包详情数据加载适配器
 */

public class ShowListAdapter extends MdBaseAdapter<RedEnvelopeDtlsList>{

	Context context;
	LayoutInflater inflater;
	CommonApplication application;
	ShowActivity activity;
	SimpleDateFormat displayFormat;
	SimpleDateFormat serverFormat;

	/**
	 * Null until setType is called; until then the Lucky comparison fails and no best-luck badge
	 * appears.
	 */
	private LMType type;

	public void setType(LMType type) {
		this.type = type;
	}

	public ShowListAdapter(Context context) {
		// Unlike the other adapters, keeps the context as given, since it is cast to ShowActivity
		// below; any other context throws ClassCastException during construction.
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.application = (CommonApplication) context.getApplicationContext();
		this.activity = (ShowActivity) context;
		this.displayFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		this.serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.view_lm_listitem_show, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		RedEnvelopeDtlsList redEnvelopeDtlsList = this.getItem(position);
		if(redEnvelopeDtlsList != null){
			//显示头像
			application.loadProfilePicture(holder.head, redEnvelopeDtlsList.getJid(), null);
			//显示名称
			application.loadProfile(holder.name, null, redEnvelopeDtlsList.getJid(), null);
			// Both branches set the visibility, so a recycled row drops a badge left over from an
			// earlier entry.
			if (type == LMType.Lucky && redEnvelopeDtlsList.isBestLuck()) {
				holder.bestluck.setVisibility(View.VISIBLE);
			} else {
				holder.bestluck.setVisibility(View.GONE);
			}
			// Returns the message line to plain gray, non-clickable text before the branches below
			// decide its state for this entry.
			holder.message.setTextColor(context.getResources().getColor(R.color.darkgray));
			holder.message.setClickable(false);
			// The prompt appears only on the current user's own entry while its message is empty;
			// getJid must be non-null here because equals is called on it.
			if (redEnvelopeDtlsList.getJid().equals(application.getMcUser().getUid()) && TextUtils.isEmpty(redEnvelopeDtlsList.getMessage())) {
				holder.message.setVisibility(View.VISIBLE);
				holder.message.setText(R.string.lm_message);
				holder.message.setTextColor(context.getResources().getColor(R.color.blue));
				holder.message.setClickable(true);
				// position is final, so the listener reports which row was tapped.
				holder.message.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (activity != null) {
							activity.showSendMessage(v, position);
						}
					}
				});
			} else if (!TextUtils.isEmpty(redEnvelopeDtlsList.getMessage())){
				holder.message.setText(redEnvelopeDtlsList.getMessage());
				holder.message.setVisibility(View.VISIBLE);
			} else {
				// With no message and no prompt, the line is removed from the row layout.
				holder.message.setVisibility(View.GONE);
			}

			//显示时间
			holder.time.setText(convertTime(redEnvelopeDtlsList.getOpenTime()));
			//显示金额
			holder.amount.setText(StringUtil.formatDecimal(redEnvelopeDtlsList.getAmount()) + context.getString(R.string.lm_yuan));

		}
		
		return convertView;
	}

	class ViewHolder {
		
		@BindView(R.id.lm_listitem_head)
		ImageView head;
		@BindView(R.id.lm_listitem_name)
		TextView name;
		@BindView(R.id.lm_listitem_message)
		TextView message;
		@BindView(R.id.lm_listitem_time)
		TextView time;
		@BindView(R.id.lm_listitem_amount)
		TextView amount;
		@BindView(R.id.lm_listitem_type)
		ImageView type;
		@BindView(R.id.lm_listitem_bestluck)
		ImageView bestluck;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
	
	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into "MM-dd HH:mm" using the default locale. A value that fails
	 * to parse shows as an empty string.
	 */
	private String convertTime(String time) {
		try {
			return this.displayFormat.format(serverFormat.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

}
