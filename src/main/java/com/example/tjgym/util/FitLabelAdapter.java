/*
 * Parses the tag text once, in the constructor, into a list of strings and shows each one as an
 * item_fitlabel row; later changes to the source text have no effect.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tjgym.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post's fitness tags (Xiu_D_FitLabel), from a JSON array whose elements are tag names or
 * objects holding one under tag_name.
 */
public class FitLabelAdapter extends BaseAdapter {
	private List<String> labels = new ArrayList<String>();
	private LayoutInflater listContainer;

	public FitLabelAdapter(Context context, String data) {
		// On a JSON error, the tags read so far are kept.
		try {
			JSONArray arr = new JSONArray(data);
			for (int i = 0; i < arr.length(); i++) {
				// Elements may be plain values or objects: an object yields its tag_name, and
				// anything else is turned into text. Example: ["run", {"tag_name":"yoga"}, 5]
				// gives run, yoga and 5.
				Object label = arr.get(i);
				if (label instanceof JSONObject) {
					label = ((JSONObject) label).getString("tag_name");
				}
				labels.add(String.valueOf(label));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView itemLabel;
		// The row's TextView itself is stored as the tag, so recycled rows skip the view lookup.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.item_fitlabel, null);
			itemLabel = (TextView) convertView.findViewById(R.id.item_label);
			convertView.setTag(itemLabel);
		} else {
			itemLabel = (TextView) convertView.getTag();
		}
		itemLabel.setText(labels.get(position));
		return convertView;
	}
}
