/*
 * Loads the phone's contact number rows in the background and turns them into label/value pairs of
 * name and number. queryContacts starts an asynchronous query with token 0. When it finishes,
 * onQueryComplete hands the cursor to the listener set through setOnQueryCompleteListener; with no
 * listener set, the cursor is handed to nobody. buildContactList then reads the rows, normalizes
 * each number and closes the cursor.
 */
package com.solverex.util;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.solverex.local.LabelValue;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ContactsQueryHandler extends AsyncQueryHandler {

	protected final String sortOrder = PhoneLookup.SORT_KEY_PRIMARY
			+ " COLLATE LOCALIZED asc";

	/**
	 * Column order matters: buildContactList reads index 1 as the display name and index 2 as the
	 * number.
	 */
	String[] projection = new String[] { Phone._ID,
			Phone.DISPLAY_NAME_PRIMARY, Phone.DATA1, PhoneLookup.SORT_KEY_PRIMARY };

	public interface OnQueryComplete {
		void onComplete(Cursor cursor);
	}

	private OnQueryComplete queryListener;

	public void setOnQueryCompleteListener(OnQueryComplete queryComplete) {
		queryListener = queryComplete;
	}

	public ContactsQueryHandler(ContentResolver cr) {
		super(cr);
	}

	public void queryContacts() {
		int token = 0;
		startQuery(token, null, Phone.CONTENT_URI, projection, null, null,
				sortOrder);
	}

	public List<LabelValue> buildContactList(Cursor cursor) {
		List<LabelValue> list = new ArrayList<LabelValue>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows without a number are skipped rather than added with an empty value.
				if (TextUtils.isEmpty(cursor.getString(2))) {
					continue;
				}
				LabelValue labelValue = new LabelValue();
				labelValue.setLabel(cursor.getString(1));
				// Dashes and spaces are removed before the prefix check, so "+86 138-0000" becomes
				// "+861380000" and then "1380000".
				labelValue.setValue(stripCountryCode(cursor.getString(2)
						.replaceAll("-", "").replaceAll(" ", "")));
				list.add(labelValue);
			}
			cursor.close();
		}
		return list;
	}
	
	private String stripCountryCode(String mobile) {
		if (mobile != null) {
			if (mobile.startsWith("86")) {
				mobile = mobile.substring(2);
			} else if (mobile.startsWith("+86")) {
				mobile = mobile.substring(3);
			}
		}
		return mobile;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		switch (token) {
		case 0:
			if (queryListener != null) {
				queryListener.onComplete(cursor);
			}
			break;
		}
	}
}
