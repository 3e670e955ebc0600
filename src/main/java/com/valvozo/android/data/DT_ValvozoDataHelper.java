/*
 * Opens the app's SQLite database file at schema version 1. Only when the file is first created,
 * it adds two key-value tables keyed by a unique property name.
 */
package com.valvozo.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DT_ValvozoDataHelper extends SQLiteOpenHelper{

	DT_ValvozoDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DT_ValvozoDataHelper(Context context) {
		super(context,"zhisoucompany.db",null,1);
	}

	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table app_data(propname char PRIMARY KEY unique, propvalue text)");
		db.execSQL("create table app_data2(propname char PRIMARY KEY unique, propvalue text)");
	}

	/**
	 * This method is empty, so raising the version number would leave the existing tables as they
	 * are.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	
}
