/*
 * Reads a search keyword, trims it, rejects an empty one, and passes it to SearchVenue as the
 * "search_keyword" extra.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 场馆搜索：输入关键字，结果在 SearchVenue 中显示
 */
public class VenueSearch extends Activity implements View.OnClickListener {
	private EditText search_keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_search);
		search_keyword = (EditText) findViewById(R.id.search_keyword);
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			break;
		case R.id.btn_next:
			String key = search_keyword.getText().toString().trim();
			// Checked after trim, so input of only spaces counts as empty.
			if (key.length() == 0) {
				Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, SearchVenue.class);
			intent.putExtra("search_keyword", key);
			// This screen is not finished, so back from the results returns here with the keyword
			// still in the field.
			startActivity(intent);
			break;
		}
	}
}
