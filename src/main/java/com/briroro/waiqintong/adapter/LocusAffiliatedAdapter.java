package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.briroro.waiqintong.activity.R;

import java.util.ArrayList;

/**
 * Terminal names in the pop-up list of the all-terminals map; a row's position is the index of
 * that terminal's marker.
 */
public class LocusAffiliatedAdapter extends ArrayAdapter<String> {

	public LocusAffiliatedAdapter(Context context, ArrayList<String> names) {
		super(context, R.layout.locus_affiliated_item_view, R.id.locus_name, names);
	}
}
