package com.briroro.waiqintong.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.briroro.waiqintong.activity.R;

import java.util.List;

/**
 * Company names offered in the registration company chooser, one text row each.
 * <p>
 * The caller passes the chooser's own layout (company_list_view) as the resource; each row is
 * built from company_list_item instead.
 */
public class SelectCompanyAdapter extends ArrayAdapter<String> {

	public SelectCompanyAdapter(Context context, int layout, List<String> companies) {
		super(context, R.layout.company_list_item, R.id.company_name_text, companies);
	}
}
