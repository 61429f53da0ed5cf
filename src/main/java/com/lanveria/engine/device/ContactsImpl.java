/*
 * Reads device contacts through the ContentResolver into Contact objects. read loads every
 * phone-number row into a map keyed by contact id, then merges those numbers into one page of
 * contacts sorted by name. search matches a substring against phone rows and groups the matches by
 * contact. Query errors, including a missing permission, are printed and lead to an empty list or
 * a count of 0 rather than an exception.
 */
package com.lanveria.engine.device;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsImpl {

	public static void init() {
		
	}
	
	/**
	 * The phone table has one row per number, so rows with the same contact id are merged into one
	 * Contact. Each number goes to a field by its type; a later row of the same type overwrites an
	 * earlier one, and the timestamp ends up as the last row's value.
	 */
	private static HashMap<String, Contact> readPhones() {
		HashMap<String, Contact> itemlist = new HashMap<String, Contact>();
		String[] PHONE_PROJECTION = new String[] {
				Phone.CONTACT_ID, Phone.NUMBER,
				Phone.TYPE, Phone.LAST_TIME_CONTACTED
		};
		long start = System.currentTimeMillis();
		Cursor cur = null;
		try {
			// A failed query leaves cur null, and the method returns an empty map.
			cur = Device.getActivity().getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs the query time in milliseconds.
		Log.i("", "query phone numbers " + (System.currentTimeMillis() - start));
		if (cur == null) {
			return itemlist;
		}
		
		start = System.currentTimeMillis();
		int id_columnIndex = cur.getColumnIndex(Phone.CONTACT_ID);
		int num_columnIndex = cur.getColumnIndex(Phone.NUMBER);
		int numtype_columnIndex = cur.getColumnIndex(Phone.TYPE);
		int lasttime_columnIndex = cur .getColumnIndex(Phone.LAST_TIME_CONTACTED);
		
		while (cur.moveToNext()) {
			String contactId = cur.getString(id_columnIndex);
			Contact item = itemlist.get(contactId);
			if (item == null) {
				item = new Contact();
				itemlist.put(contactId, item);
			}
			String number = cur.getString(num_columnIndex);
			item.timestamp = cur.getLong(lasttime_columnIndex);
			int type = cur.getInt(numtype_columnIndex);
			switch (type) {
			case Phone.TYPE_HOME:
				item.homeNumber = number;
				break;
			case Phone.TYPE_MOBILE:
				item.mobileNumber = number;
				break;
			case Phone.TYPE_WORK:
				item.workNumber = number;
				break;
			default:
				item.otherNumber = number;
				break;
			}
		}
		cur.close();
		Log.i("", "loop phone numbers " + (System.currentTimeMillis() - start));
		return itemlist;
	}

	/**
	 * Counts rows in the Contacts table; returns 0 if the query fails.
	 */
	public static int getCount() {
		int count = 0;
		String[] PEOPLE_PROJECTION = new String[] { ContactsContract.Contacts._ID };
		Cursor cur = null;
		try {
			cur = Device.getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PEOPLE_PROJECTION, null, null, null);
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cur != null) {
			count = cur.getCount();
			cur.close();
		}
		return count;
	}
	
	@SuppressLint("InlinedApi")
	public static ArrayList<Contact> read(int nStart, int nCount, int nDir) {
		// A negative nStart counts back from the end; with 50 contacts and nStart -10, start
		// becomes 40. This costs an extra count query.
		int start = nStart < 0 ? getCount() + nStart : nStart;
		ArrayList<Contact> itemlist = new ArrayList<Contact>();
		// A non-positive nCount returns before any query is run.
		if (nCount <= 0) {
			return itemlist;
		}
		// All phone rows are loaded on every call, whatever the page size.
		HashMap<String, Contact> cache = readPhones();
		
		String[] PEOPLE_PROJECTION;
		long startTime = System.currentTimeMillis();
		// CONTACT_LAST_UPDATED_TIMESTAMP exists only from JELLY_BEAN_MR2, so both the projection
		// and the column lookup below are gated on it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			PEOPLE_PROJECTION = new String[] {
				ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP
			};
		} else {
			PEOPLE_PROJECTION = new String[] { 
					ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME 
			};
		}
		Cursor cur = null;
		// Paging is appended to the sort order; with start 40 and nCount 20 it ends in "limit
		// 40,20", which skips 40 rows and returns at most 20.
		String orderby = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC limit " + start + "," + nCount;
		try {
			cur = Device.getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, PEOPLE_PROJECTION, null, null, orderby);
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("", "query contacts " + (System.currentTimeMillis() - startTime));
		startTime = System.currentTimeMillis();
		if (cur != null) {
			int id_columnIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int name_columnIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			int stamp_columnIndex = -1;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				stamp_columnIndex = cur.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP);
			}
			while (cur.moveToNext()) {
				Contact item = new Contact();
				item.id = cur.getString(id_columnIndex);
				item.name = cur.getString(name_columnIndex);
				// Contacts with no phone rows keep null numbers and a timestamp of 0.
				Contact cached = cache.get(item.id);
				if (cached != null) {
					item.timestamp = cached.timestamp;
					item.mobileNumber = cached.mobileNumber;
					item.homeNumber = cached.homeNumber;
					item.workNumber = cached.workNumber;
					item.otherNumber = cached.otherNumber;
				}
				// Where available, the last-updated time replaces the last-contacted time copied
				// from the phone rows.
				if (stamp_columnIndex >= 0) {
					item.timestamp = cur.getLong(stamp_columnIndex);
				}
				itemlist.add(item);
			}
			cur.close();
		}
		Log.i("", "loop contacts " + (System.currentTimeMillis() - startTime));
		return itemlist;
	}
	
	public static ArrayList<Contact> search(String keys) {
		// The % wildcards make LIKE match the text anywhere; the text goes in as selection
		// arguments, not spliced into the SQL.
		keys = "%" + keys + "%";
		ArrayList<Contact> itemlist = new ArrayList<Contact>();
		HashMap<String, Contact> temp = new HashMap<String, Contact>(); 
		// A null projection returns every column, which covers the id, name, type, number and
		// last-contacted columns read below.
		String[] PHONE_PROJECTION = null;
		long start = System.currentTimeMillis();
		Cursor cur = null;
		try {
			String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? or " + ContactsContract.CommonDataKinds.Phone.NUMBER + " like ? ";
			String[] selectionArgs = new String[] { keys, keys };
			String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			cur = Device.getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, selection, selectionArgs, sortOrder);
		} catch (SecurityException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("", "search contacts " + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();
		if (cur != null) {
			int id_columnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			int name_columnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int numtype_columnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
			int num_columnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int lasttime_columnIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LAST_TIME_CONTACTED);
			while (cur.moveToNext()) {
				String contactId = cur.getString(id_columnIndex);
				String number = cur.getString(num_columnIndex);
				// Rows for a contact already seen only add numbers; the first row supplies the
				// name and timestamp, and the list keeps the order in which contacts first appear
				// in the name-sorted results.
				Contact item = temp.get(contactId);
				if (item == null) {
					item = new Contact();
					itemlist.add(item);
					item.id = contactId;
					item.name = cur.getString(name_columnIndex);
					item.timestamp = cur.getLong(lasttime_columnIndex);
					temp.put(contactId, item);
				}
				int type = cur.getInt(numtype_columnIndex);
				// Each number goes to a field by its type, as in readPhones; a later row of the
				// same type overwrites an earlier one.
				switch (type) {
				case Phone.TYPE_HOME:
					item.homeNumber = number;
					break;
				case Phone.TYPE_MOBILE:
					item.mobileNumber = number;
					break;
				case Phone.TYPE_WORK:
					item.workNumber = number;
					break;
				default:
					item.otherNumber = number;
					break;
				}
			}
			cur.close();
		}
		Log.i("", "loop contacts " + (System.currentTimeMillis() - start));
		return itemlist;
	}
}
