/*
 * Lists the red envelopes the user has received, one row per LMData. Each row shows the sender's
 * nickname and head image, both looked up by jid, the per-share amount with the yuan suffix, the
 * creation time shortened for display, and a marker for type 1. Rows are recycled through the
 * ViewHolder kept in each view's tag, and each bound field is set again on every call.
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
import com.branoro.luckymoney.model.LMData;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 已领红包适配器
 */
public class ReceivedListAdapter extends MdBaseAdapter<LMData>{
	
	Context context;
	LayoutInflater inflater;
	CommonApplication application;
	/**
	 * The server value "yyyy-MM-dd HH:mm:ss" is parsed with serverFormat and shown with
	 * displayFormat as "MM-dd HH:mm", without year and seconds.
	 */
	SimpleDateFormat displayFormat;
	SimpleDateFormat serverFormat;
	
	
	public ReceivedListAdapter(Context context){
		this.context = context.getApplicationContext();
		this.inflater = LayoutInflater.from(this.context);
		this.application = (CommonApplication) context.getApplicationContext();
		this.displayFormat = new SimpleDateFormat("MM-dd HH:mm");
		this.serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// Inflated with a null parent, so layout params from the row's root element are not
			// applied and the list supplies its own.
			convertView = inflater.inflate(R.layout.view_lm_listitem_receiveddir, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		LMData lmData = this.getItem(position);
		if(lmData != null){
			// INVISIBLE keeps the marker's space, so rows with and without it line up the same.
			holder.iv_receive_isping.setVisibility(lmData.getType() == 1 ? View.VISIBLE : View.INVISIBLE);
			holder.tv_redpackage_time.setText(convertTime(lmData.getCreateTime()));
			// getUnitAmount is the amount of a single share, shown as the formatted number
			// followed by the lm_yuan string.
			holder.tv_redpackage_count.setText(StringUtil.formatDecimal(lmData.getUnitAmount()) + context.getString(R.string.lm_yuan));
			String name = this.application.getNickName(lmData.getJid());
			if (!TextUtils.isEmpty(name)) {
				holder.tv_redpackage_name.setText(name);
			} else {
				// A recycled view must not keep the name of the one it showed before.
				holder.tv_redpackage_name.setText("");
			}
			// The head image is keyed by the same jid that supplied the nickname above.
			application.loadHeadImage(holder.lm_listitem_recdi, lmData.getJid(), "");
			
		}
		
		return convertView;
	}
	
	class ViewHolder {

		@BindView(R.id.lm_listitem_recdi)
		ImageView lm_listitem_recdi;
		@BindView(R.id.tv_redpackage_name)
		TextView tv_redpackage_name;
		@BindView(R.id.tv_redpackage_time)
		TextView tv_redpackage_time;
		@BindView(R.id.tv_redpackage_count)
		TextView tv_redpackage_count;
		@BindView(R.id.iv_receive_isping)
		ImageView iv_receive_isping;
		
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
	
	/**
	 * Parses the server value and formats it again, dropping the year and seconds. Text that does
	 * not parse yields an empty string instead of an exception.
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
