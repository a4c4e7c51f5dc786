/*
 * Screen for posting text with pictures. Picked images are kept as content URIs in photos.
 * GridAdapter shows one tile per picture plus a trailing add tile while the count is below
 * PublicWay.num; tapping a picture tile removes that picture, and tapping the add tile opens the
 * gallery picker. send copies each picture into the cache directory and uploads the copies with
 * UserId and Content in one multipart request. The screen closes only when the server's first
 * result is 1000.
 */
package com.example.tjgym;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.ImageItem;
import com.example.tjgym.util.PublicWay;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 发布动态：文字和最多 PublicWay.num 张图片。最后一格是添加图片，点已选的图片取消选择；点发布一次上传文字和图片
 */
public class publish_dynamic extends Activity {
	/**
	 * Request code that onActivityResult checks to recognise the picker's result.
	 */
	private static final int PICK_PHOTO = 1;
	private EditText neirong;
	/**
	 * Picked images in tile order; each one's index becomes its upload field suffix, as in Pic0
	 * and Pic1.
	 */
	private List<ImageItem> photos = new ArrayList<ImageItem>();
	private GridAdapter adapter;
	private String UserID;
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_dynamic_gym);
		mRequestQueue = Volley.newRequestQueue(this);
		// Registered in the shared activity list while alive, and removed again in onDestroy.
		PublicWay.activityList.add(this);
		((TextView) findViewById(R.id.top_title)).setText("发布动态");
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		UserService service = new UserDao(this);
		String[] state = { "1" };
		// The stored account's UserID, which is null when no account is stored; it is sent as the
		// UserId field.
		UserID = (String) service.vewUser(state).get("UserID");
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		neirong = (EditText) findViewById(R.id.neirong);
		GridView grid = (GridView) findViewById(R.id.noScrollgridview);
		adapter = new GridAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below photos.size() are picture tiles and remove that picture; the one
				// just past them is the add tile. Example: with two pictures, positions 0 and 1
				// remove a picture and position 2 opens the picker.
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
		// A cancelled pick or an empty result adds nothing. The item keeps the content URI as text
		// instead of a file path, and photoFile and the grid both parse it back.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			ImageItem item = new ImageItem();
			item.imagePath = data.getData().toString();
			item.isSelected = true;
			photos.add(item);
			adapter.notifyDataSetChanged();
		}
	}

	/** 文字和选中的图片作为一次 multipart 上传 */
	private void send() {
		MultiPartStringRequest request = new MultiPartStringRequest("http://api.fitclub.example/index.php?g=home&m=show&a=toshow",
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					// Success means the first array element's Result equals "1000"; a parse error
					// or any other code falls through to the failure toast, and the screen stays
					// open.
					if (new JSONArray(response).getJSONObject(0).getString("Result").equals("1000")) {
						Toast.makeText(publish_dynamic.this, "发布成功", Toast.LENGTH_LONG).show();
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Toast.makeText(publish_dynamic.this, "发布失败", Toast.LENGTH_LONG).show();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(publish_dynamic.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
		// Fields are added after the listeners are set but before the request is queued, so the
		// body is complete when it is sent.
		request.addStringUpload("UserId", UserID);
		request.addStringUpload("Content", neirong.getText().toString());
		// A picture that cannot be copied stops the whole post: nothing is queued and the failure
		// toast shows.
		try {
			for (int i = 0; i < photos.size(); i++) {
				request.addFileUpload("Pic" + i, photoFile(i));
			}
		} catch (IOException e) {
			Toast.makeText(publish_dynamic.this, "发布失败", Toast.LENGTH_LONG).show();
			return;
		}
		mRequestQueue.add(request);
	}

	/** 选中的第 i 张图片拷进缓存目录，作为上传的文件 */
	private File photoFile(int i) throws IOException {
		// The file name depends only on the index, so each send overwrites the previous send's
		// copies; picture 0 always goes to publish_0.
		File file = new File(getCacheDir(), "publish_" + i);
		// The stored URI text is parsed back and read through the content resolver.
		InputStream in = getContentResolver().openInputStream(Uri.parse(photos.get(i).imagePath));
		OutputStream out = new FileOutputStream(file);
		try {
			IoUtils.copyStream(in, out, null);
		} finally {
			// Both streams are closed even when the copy throws, and the exception still reaches
			// send.
			in.close();
			out.close();
		}
		return file;
	}

	@Override
	protected void onDestroy() {
		PublicWay.activityList.remove(this);
		super.onDestroy();
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Adds one tile for adding pictures while below the limit; at the limit only the
			// pictures show. Example: three pictures under the limit give four tiles, and num
			// pictures give num tiles.
			return photos.size() < PublicWay.num ? photos.size() + 1 : photos.size();
		}

		@Override
		public Object getItem(int position) {
			// No item objects are used; the grid's click listener works by position alone.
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
			// A recycled tile is always reset to either a picture or the add icon, so it never
			// keeps an old image.
			if (position < photos.size()) {
				image.setImageURI(android.net.Uri.parse(photos.get(position).imagePath));
			} else {
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			}
			return convertView;
		}
	}
}
