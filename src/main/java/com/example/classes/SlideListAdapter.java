/*
 * Binds slide menu entries to their rows. The "text" value fills txtSlideText and the "res" value
 * fills imgSlideIcon, paired by index. Each entry's map stays available through getItem.
 */
package com.example.classes;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.Talritro.Bahu.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Menu rows of Shared.getSlidingList: each row shows the entry's "text" and its "res" drawable.
 * getItem returns the entry's map, which slideListListnerDynamic routes on.
 */
public class SlideListAdapter extends SimpleAdapter {

	public SlideListAdapter(Context context, ArrayList<HashMap<String, Object>> list, int layout) {
		super(context, list, layout, new String[] { "text", "res" },
				new int[] { R.id.txtSlideText, R.id.imgSlideIcon });
	}
}
