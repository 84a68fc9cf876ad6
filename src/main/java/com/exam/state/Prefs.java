/*
 * Reads and writes string values in the private "map" shared preferences file, keyed by a name the
 * caller chooses; the activity itself adds nothing.
 */
package com.exam.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Prefs extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	static public String getDataMap(Context context, String type) {
		SharedPreferences prefs = context.getSharedPreferences("map", Context.MODE_PRIVATE);
		// A key that was never set yields "".
		return prefs.getString(type, "");
	}

	static public void setDataMap(Context context, String type, String value) {
		SharedPreferences prefs = context.getSharedPreferences("map", Context.MODE_PRIVATE);
		// commit() writes synchronously and returns only after the write completes.
		prefs.edit().putString(type, value).commit();
	}

}
