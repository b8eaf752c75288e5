/*
 * Shows notifications as rows whose message is formatted as HTML and whose subtitle is a time text
 * built from the notification's timestamp by `CCTimeStampClass`. The row background depends on the
 * notification's action letter: N in either case uses the "new" colour, and R or D uses the "read"
 * colour.
 */
package com.pelredor.tripigator.controllers;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredor.tripigator.R;
import com.pelredor.tripigator.notifications.model.Notification;

import java.util.ArrayList;

public class CCNotificationAdapter extends BaseAdapter {
	private ArrayList<Notification> lstNotification = null;
	private View.OnClickListener onClickListener = null;
	private CCTimeStampClass timeStampClass = null;
	
	public CCNotificationAdapter(ArrayList<Notification> lstNotification, View.OnClickListener onClickListener) {
		this.lstNotification = lstNotification;
		this.onClickListener = onClickListener;
		timeStampClass =new CCTimeStampClass();
	}

	@Override
	public int getCount() {
		return lstNotification.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through the adapter; callers must read the notification list they
		// passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Notification notification = lstNotification.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_notification, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
			
			//set read color as default
			convertView.setBackgroundColor(parent.getResources().getColor(R.color.notification_background_read));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//setting color
		switch (notification.getNotificationAction()) {
		case 'N':
		case 'n':
			convertView.setBackgroundColor(parent.getResources().getColor(R.color.notification_background_new));
			break;
			
		case 'R':
		case 'r':
			convertView.setBackgroundColor(parent.getResources().getColor(R.color.notification_background_read));
			break;
			
		case 'D':
		case 'd':
			convertView.setBackgroundColor(parent.getResources().getColor(R.color.notification_background_read));
			break;

		default:
			break;
		}
		
		holder.tvTitle.setText(Html.fromHtml(notification.getNotificationMessage()));
		
		// If the timestamp is missing or can't be formatted, the error is printed and the subtitle
		// keeps any text it already had.
		try {
			holder.tvSubTitle.setText(String.valueOf(CCTimeStampClass.getTimeStamp(notification.getNotificationTimestamp().longValue())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	public static class ViewHolder {

		private TextView tvTitle = null;
		private TextView tvSubTitle = null;
		
	}
	
}
