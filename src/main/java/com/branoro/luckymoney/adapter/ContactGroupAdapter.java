/*
 * Builds the grid cells for choosing contacts: each cell shows a user's name and head image, plus
 * a mark when that user is in the selects collection that MdBaseAdapter holds. getView reuses
 * cells through the ViewHolder stored in each view's tag, so every bound field is set again on
 * each call.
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
import com.branoro.commonui.model.UserInfo;
import com.branoro.luckymoney.R;

public class ContactGroupAdapter extends MdBaseAdapter<UserInfo> {

	Context context;
	LayoutInflater inflater;
	CommonApplication application;

	public ContactGroupAdapter(Context context) {
		// Keeps the application context so the adapter never holds an activity; the cast below
		// requires the application to be a CommonApplication.
		this.context = context.getApplicationContext();
		this.application = (CommonApplication) context.getApplicationContext();
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// Passing parent with attachToRoot false applies the grid's layout params while
			// leaving it to the grid to add the cell.
			convertView = inflater.inflate(R.layout.view_lm_choosecontacts_griditem, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		UserInfo userInfo = getItem(position);
		if (userInfo != null) {

			String name = userInfo.getCn();
			if (!TextUtils.isEmpty(name)) {
				holder.lm_contacts_griditem_name.setText(name);
			} else {
				// A recycled view must not keep the name of the one it showed before.
				holder.lm_contacts_griditem_name.setText("");
			}
			application.loadHeadImage(holder.lm_contacts_griditem_img, userInfo.getUid(), "");
			// The mark depends on selects.contains, which matches by UserInfo equality, so it
			// shows for any entry equal to this one.
			holder.lm_contacts_griditem_select.setVisibility(selects.contains(userInfo) ? View.VISIBLE : View.GONE);

		}
		return convertView;
	}

	class ViewHolder {

		@BindView(R.id.lm_contacts_griditem_img)
		ImageView lm_contacts_griditem_img;
		@BindView(R.id.lm_contacts_griditem_name)
		TextView lm_contacts_griditem_name;
		@BindView(R.id.lm_contacts_griditem_select)
		ImageView lm_contacts_griditem_select;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
