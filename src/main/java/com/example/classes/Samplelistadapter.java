/*
 * Binds one text row per entry and styles it from that entry's own values. The size, colour and
 * alignment are set on every getView call. A recycled row whose FontSize or HexColorValue cannot
 * be parsed keeps the size or colour it already had, because the failure is only printed.
 */
package com.example.classes;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Talritro.Bahu.R;

import java.util.HashMap;
import java.util.Vector;

/**
 * Rows of the company's lines (jSONGetContactUs): each shows "Value" in the entry's FontSize,
 * HexColorValue and Allignment (left, center or right).
 */
public class Samplelistadapter extends BaseAdapter {
	private Context context;
	/**
	 * Read on every call and not copied, so changes the caller makes to the list show after the
	 * list view redraws.
	 */
	private Vector<HashMap<String, String>> list;
	private int layout;

	public Samplelistadapter(Context context, Vector<HashMap<String, String>> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every styled property below must be set again on
		// each call.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		HashMap<String, String> map = list.get(position);
		TextView txtValue = (TextView) convertView.findViewById(R.id.txtValue);
		txtValue.setText(map.get("Value"));
		try {
			txtValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(map.get("FontSize")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String hex = map.get("HexColorValue");
			// Accepts the colour with or without its '#', so "FF0000" becomes "#FF0000". A missing
			// value throws inside the try and leaves the colour as it was.
			txtValue.setTextColor(Color.parseColor(hex.startsWith("#") ? hex : "#" + hex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or unrecognised value falls through to left.
		String align = map.get("Allignment");
		if ("center".equalsIgnoreCase(align))
			txtValue.setGravity(Gravity.CENTER_HORIZONTAL);
		else if ("right".equalsIgnoreCase(align))
			txtValue.setGravity(Gravity.RIGHT);
		else
			txtValue.setGravity(Gravity.LEFT);
		return convertView;
	}
}
