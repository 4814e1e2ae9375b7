/*
 * Feeds a list widget from a list of JSON objects: getCount and getItem read the held list
 * directly, getItemId is simply the row position, and getView fills Android's built-in two-line
 * row with the two keys' values, reusing a recycled row when one is passed in.
 */
package com.allatra.GameEngine2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Rows of two text lines, the values of key1 and key2 in each JSONObject of the list. A missing
 * key shows as an empty line.
 */
public class JSONAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<JSONObject> mList;
	private String mKey1;
	private String mKey2;

	public JSONAdapter(Context context, ArrayList<JSONObject> list, String key1, String key2) {
		mInflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, not copied, so changes made to it later show
		// once the adapter is told the data changed.
		mList = list;
		mKey1 = key1;
		mKey2 = key2;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row already has this layout, so only a null convertView is inflated; parent
		// with false gives the row its layout params without attaching it.
		if (view == null)
			view = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		JSONObject row = mList.get(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(row.optString(mKey1));
		((TextView) view.findViewById(android.R.id.text2)).setText(row.optString(mKey2));
		return view;
	}
}
