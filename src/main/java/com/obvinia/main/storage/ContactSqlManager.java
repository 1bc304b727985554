/*
 * Stores contacts and chat messages in an on-device SQLite database with two tables. Each static
 * method opens its own writable connection through the helper, does its work and closes it in a
 * finally block, so no connection is shared between calls. Contacts are upserted by contactid.
 * Messages are appended with an autoincrement id, which queryMessages uses to return a two-way
 * conversation in insertion order.
 */
package com.obvinia.main.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvinia.main.ECApplication;
import com.obvinia.main.ui.contact.ECContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库:联系人和聊天消息
 */
public class ContactSqlManager {
	private static final String DB_NAME = "liuda.db";
	private static final int DB_VERSION = 1;

	/**
	 * 一条聊天消息
	 */
	public static class Message {
		public final String sender;
		public final String content;

		public Message(String sender, String content) {
			this.sender = sender;
			this.content = content;
		}
	}

	/**
	 * Creates both tables the first time the database file is opened.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// contactid is the primary key, which is what lets replace in insertContacts overwrite
			// an existing contact instead of adding a second row.
			db.execSQL("CREATE TABLE contacts (contactid TEXT PRIMARY KEY, nickname TEXT, "
					+ "subAccount TEXT, subToken TEXT, token TEXT, remark TEXT)");
			db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "sender TEXT, receiver TEXT, content TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Needs ECApplication.onCreate to have run, since the helper is built on the Application
	 * instance.
	 */
	private static SQLiteDatabase openDatabase() {
		return new DatabaseHelper(ECApplication.getInstance()).getWritableDatabase();
	}

	/**
	 * 保存联系人,已保存的联系人被替换
	 */
	public static void insertContacts(List<ECContacts> contacts) {
		SQLiteDatabase db = openDatabase();
		// The whole list is written in one transaction. If an exception skips
		// setTransactionSuccessful, none of the rows are kept, and an empty list commits nothing.
		db.beginTransaction();
		try {
			for (ECContacts contact : contacts) {
				ContentValues values = new ContentValues();
				values.put("contactid", contact.getContactid());
				values.put("nickname", contact.getNickname());
				values.put("subAccount", contact.getSubAccount());
				values.put("subToken", contact.getSubToken());
				values.put("token", contact.getToken());
				values.put("remark", contact.getRemark());
				// replace removes any row with the same contactid and then inserts these values.
				db.replace("contacts", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 保存一条消息
	 */
	public static void insertMessage(String sender, String receiver, String content) {
		SQLiteDatabase db = openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("sender", sender);
			values.put("receiver", receiver);
			values.put("content", content);
			db.insert("messages", null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * 两个联系人之间的消息,按发送顺序
	 */
	public static List<Message> queryMessages(String contactid, String otherid) {
		List<Message> messages = new ArrayList<Message>();
		SQLiteDatabase db = openDatabase();
		// Matches both directions of the conversation. For contactid "a" and otherid "b", both the
		// rows a to b and the rows b to a are returned, ordered by _id so the oldest message comes
		// first.
		Cursor cursor = db.rawQuery("SELECT sender, content FROM messages"
				+ " WHERE (sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?) ORDER BY _id",
				new String[] { contactid, otherid, otherid, contactid });
		try {
			while (cursor.moveToNext()) {
				messages.add(new Message(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
			db.close();
		}
		return messages;
	}
}
