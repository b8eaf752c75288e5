/*
 * Binds ContactModel objects to rows that show a name, an email, a photo and a check box, reusing
 * inflated rows through a ViewHolder tag. The click listener is attached once per inflated row and
 * finds its contact through the box's own tag. getView resets that tag on every bind, so a tick
 * always updates the contact the row shows now, not the one the row was first made for.
 */
package com.pelredor.tripigator.collaborate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelredor.tripigator.R;

import java.util.List;

/**
 * Phone contacts with a check box each. Ticking the box marks the contact as picked.
 */
public class ContactsAdapter extends ArrayAdapter<ContactModel> {

	private final int layoutRes;

	public ContactsAdapter(Context context, int resource, List<ContactModel> objects) {
		super(context, resource, objects);
		this.layoutRes = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching it keeps the row root's layout
			// params.
			convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			holder.email = (TextView) convertView.findViewById(R.id.contact_email);
			holder.image = (ImageView) convertView.findViewById(R.id.contact_image);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_contact);
			// Not focusable, so a tap elsewhere on the row still reaches the list's item click.
			holder.checkBox.setFocusable(false);
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the contact the row shows now.
					((ContactModel) v.getTag()).setChecked(((CheckBox) v).isChecked());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactModel contact = getItem(position);
		holder.name.setText(contact.getName());
		holder.email.setText(contact.getEmail());
		// A contact without a photo clears the one a recycled row showed.
		holder.image.setImageURI(contact.getPhotoUri());
		// setChecked does not fire the click listener, so restoring a recycled row's state never
		// writes back to a model; only a user tap does.
		holder.checkBox.setTag(contact);
		holder.checkBox.setChecked(contact.isChecked());
		return convertView;
	}

	private static class ViewHolder {
		TextView name, email;
		ImageView image;
		CheckBox checkBox;
	}
}
