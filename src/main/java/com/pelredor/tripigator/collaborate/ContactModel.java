/*
 * Holds one contact's name, email and photo URI, fixed at construction, plus a checked flag that
 * the contacts list changes; the nested comparator orders contacts by name.
 */
package com.pelredor.tripigator.collaborate;

import android.net.Uri;

import java.util.Comparator;

/**
 * A phone contact with an email address, as listed on the contacts screen, and whether it is
 * picked for sharing.
 */
public class ContactModel {
	private String name;
	private String email;
	private Uri photoUri;
	/**
	 * Lives in the model rather than the row, so the selection survives when ContactsAdapter
	 * recycles rows.
	 */
	private boolean checked;

	public ContactModel(String name, String email, Uri photoUri, boolean checked) {
		this.name = name;
		this.email = email;
		this.photoUri = photoUri;
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public Uri getPhotoUri() {
		return photoUri;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Sorts by name, ignoring case.
	 */
	public static class orderByName implements Comparator<ContactModel> {
		@Override
		public int compare(ContactModel lhs, ContactModel rhs) {
			// CASE_INSENSITIVE_ORDER throws on a null name, so every contact being sorted needs
			// one.
			return String.CASE_INSENSITIVE_ORDER.compare(lhs.getName(), rhs.getName());
		}
	}
}
