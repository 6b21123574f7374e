/*
 * Lists the red envelopes the user has sent. Each row shows the envelope kind derived from its
 * type code, the total amount with the yuan suffix, the creation time in short form, and a
 * received/quantity count. The count turns red while no share has been taken and dark gray
 * otherwise, and it gains the lm_received_out prefix once every share is gone. Rows are recycled
 * through the ViewHolder kept in each view's tag.
 */
package com.branoro.luckymoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.model.LMData;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class SendedListAdapter extends MdBaseAdapter<LMData>{
	
	Context context;
    LayoutInflater inflater;
    SimpleDateFormat displayFormat;
	SimpleDateFormat serverFormat;
	
	public SendedListAdapter(Context context){
		this.context = context.getApplicationContext();
		this.inflater = LayoutInflater.from(this.context);
		this.displayFormat = new SimpleDateFormat("MM-dd HH:mm");
		this.serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.view_lm_listitem_send, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		LMData lmData = this.getItem(position);
		if(lmData != null){
			holder.tv_send_redpackage_type.setText(getRedPackageType(lmData.getType()));
			// Shows the total amount of the envelope, where the received list shows one share.
			holder.tv_sendredpackage_count.setText(StringUtil.formatDecimal(lmData.getTotalAmount()) + context.getString(R.string.lm_yuan));
			holder.tv_sendredpackage_time.setText(convertTime(lmData.getCreateTime()));
			// For example, 3 shares taken out of 5 gives "3/5".
			String res = lmData.getReceivedCount() + "/" + lmData.getQuantity();
			// The color is set in both branches, so a recycled row never keeps the previous
			// envelope's color.
			if(lmData.getReceivedCount() == 0){
				holder.tv_sendredpackage_result.setTextColor(context.getResources().getColor(R.color.red));
				
			}else{
				// When all shares are taken, for example 5 of 5, the text becomes the
				// lm_received_out string followed by "5/5".
				if(lmData.getReceivedCount() == lmData.getQuantity()){
					res = context.getString(R.string.lm_received_out) + res;
				}
				holder.tv_sendredpackage_result.setTextColor(context.getResources().getColor(R.color.darkgray));
			}
			holder.tv_sendredpackage_result.setText(res);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		
		@BindView(R.id.tv_send_redpackage_type)
		TextView tv_send_redpackage_type;
		@BindView(R.id.tv_sendredpackage_count)
		TextView tv_sendredpackage_count;
		@BindView(R.id.tv_sendredpackage_time)
		TextView tv_sendredpackage_time;
		@BindView(R.id.tv_sendredpackage_result)
		TextView tv_sendredpackage_result;
		
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
	
	/**
	 * Maps type codes 1, 2 and 3 to the three envelope-kind strings; any other code gives an empty
	 * label.
	 */
	private String getRedPackageType(int type) {
		switch (type) {
		case 1:
			return context.getString(R.string.lm_fightluck_luckymoney);
		case 2:
			return context.getString(R.string.lm_common_luckymoney);
		case 3:
			return context.getString(R.string.lm_directional_luckymoney);
		default:
			return "";
		}
	}
	
	/**
	 * Turns "yyyy-MM-dd HH:mm:ss" into "MM-dd HH:mm". A value that fails to parse shows as an
	 * empty string.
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
