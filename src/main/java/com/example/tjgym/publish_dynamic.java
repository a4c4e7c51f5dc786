package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tjgym.util.ImageItem;
import com.example.tjgym.util.PublicWay;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布动态：文字和最多 PublicWay.num 张图片。最后一格是添加图片，点已选的图片取消选择
 */
public class publish_dynamic extends Activity {
	private static final int PICK_PHOTO = 1;
	private EditText neirong;
	private List<ImageItem> photos = new ArrayList<ImageItem>();
	private GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_dynamic_gym);
		PublicWay.activityList.add(this);
		((TextView) findViewById(R.id.top_title)).setText("发布动态");
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		neirong = (EditText) findViewById(R.id.neirong);
		GridView grid = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < photos.size()) {
					photos.remove(position);
					adapter.notifyDataSetChanged();
				} else {
					Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pick, PICK_PHOTO);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			ImageItem item = new ImageItem();
			item.imagePath = data.getData().toString();
			item.isSelected = true;
			photos.add(item);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size() < PublicWay.num ? photos.size() + 1 : photos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(publish_dynamic.this).inflate(R.layout.item_published_grida, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position < photos.size()) {
				image.setImageURI(android.net.Uri.parse(photos.get(position).imagePath));
			} else {
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			}
			return convertView;
		}
	}
}
