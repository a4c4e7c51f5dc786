/*
 * Shows a paged, pull-to-refresh feed of posts from the show_list endpoint. Each JSON post is
 * flattened through KEYS into a HashMap and appended to listItems, which FindAdapter draws, while
 * PageNo tracks the last page requested. onRefresh clears the list and reloads page 1, and
 * onLoadMore asks for the next page. A like or friend request triggers a full refresh once the
 * server answers. The current UserID is read from the local user table once, when the view is
 * created, and goes into every request.
 */
package com.example.tjgym.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.Comment;
import com.example.tjgym.R;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;
import com.example.tjgym.util.PhotoAdapter;
import com.example.tjgym.util.Util;
import com.example.tjgym.widget.CircularImage;
import com.example.tjgym.widget.MyGridView;
import com.example.tjgym.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现：所有人的动态，点击或点评论进入动态详情；点赞、加好友后重新加载，分享弹出分享窗口
 */
public class Findfragment extends Fragment implements XListView.IXListViewListener {
	/** 动态字段，与好友动态页传给 Comment 的 "show" 相同 */
	private static final String[][] KEYS = { { "Xiu_D_Id", "Xiu_D_Id" }, { "friend_name", "Xiu_D_UserName" },
			{ "friend_time", "Xiu_D_SendDate" }, { "cover_user_photo", "Xiu_D_UserHeadImg" }, { "friend_venue", "Xiu_D_ClubName" },
			{ "Xiu_D_FitLabel", "Xiu_D_FitLabel" }, { "Xiu_D_Content", "Xiu_D_Content" }, { "Xiu_D_PicUrl", "Xiu_D_PicUrl" },
			{ "Xiu_D_VideoUrl", "Xiu_D_VideoUrl" }, { "Xiu_D_Approving", "Xiu_D_Approving" },
			{ "Xiu_D_Commentary", "Xiu_D_Commentary" }, { "Xiu_D_FriendNum", "Xiu_D_FriendNum" },
			{ "Xiu_D_Approving_People", "Xiu_D_Approving_People" }, { "Xiu_D_IsApproving", "Xiu_D_IsApproving" },
			{ "Xiu_D_IMSDKUserId", "Xiu_D_IMSDKUserId" }, { "Xiu_D_IsFriend", "Xiu_D_IsFriend" }, { "Xiu_D_Coach", "Xiu_D_Coach" } };
	private XListView mListView;
	private TextView nodata;
	private FindAdapter mAdapter;
	/**
	 * All posts loaded so far across pages, in server order; FindAdapter, comment and the row
	 * listeners index into it by position.
	 */
	private List<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
	private RequestQueue mRequestQueue;
	/**
	 * Read once in onCreateView; it is null when no user is stored, and then comment and
	 * sendAndReload only show a login prompt.
	 */
	private String UserID;
	/**
	 * Page number of the latest feed request, starting at 1. It is stepped back when a page comes
	 * back empty or fails, so the next load-more asks for that same page again.
	 */
	private int PageNo = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find, container, false);
		UserService service = new UserDao(getActivity());
		String[] state = { "1" };
		UserID = (String) service.vewUser(state).get("UserID");
		mRequestQueue = Volley.newRequestQueue(getActivity());
		nodata = (TextView) view.findViewById(R.id.nodata);
		mListView = (XListView) view.findViewById(R.id.list);
		mAdapter = new FindAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		// Pull and load-more gestures on the list call back into this fragment's onRefresh and
		// onLoadMore.
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions are shifted by one, so list position 1 maps to listItems entry 0;
				// position 0 gives -1, which the range check in comment ignores.
				comment(position - 1);
			}
		});
		inData();
		return view;
	}

	/** 进入动态详情（评论） */
	private void comment(int post) {
		// Ignores positions outside the loaded items, such as the -1 produced by the shifted item
		// click.
		if (post < 0 || post >= listItems.size()) {
			return;
		}
		if (UserID == null) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getActivity(), Comment.class);
		// The whole flattened map is passed under "show", so Comment receives the same keys that
		// KEYS produces.
		intent.putExtra("show", listItems.get(post));
		startActivity(intent);
	}

	/** 点赞、加好友：请求回来后重新加载 */
	private void sendAndReload(String query) {
		// Checked before any request, so a user who is not logged in gets a toast and no network
		// call is made.
		if (UserID == null) {
			Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		// query supplies the module, action and parameters of the URL. The response body is only
		// logged, and any answer reloads the feed from page 1, so the new like or friend state
		// comes from the server.
		mRequestQueue.add(new StringRequest("http://api.fitclub.example/index.php?g=home&" + query, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("TAG", response);
				onRefresh();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the feed is left as it is, with no reload and no message to the user.
				Log.e("TAG", "失败StringRequest");
			}
		}));
	}

	private void addFriend(final HashMap<String, String> item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Asks for confirmation first; only the positive button sends the request.
		builder.setMessage("是否添加" + item.get("friend_name") + "为好友");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends the current UserID with the poster's Xiu_D_IMSDKUserId. After the reload,
				// Xiu_D_IsFriend decides whether that post's add-friend button still shows.
				sendAndReload("m=user&a=nexus&Type=0&UserId=" + UserID + "&UserImsdkId=" + item.get("Xiu_D_IMSDKUserId"));
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/** 分享窗口（与动态详情页相同）：微信好友、举报、取消 */
	private void share(View anchor) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_sharewindows, null);
		// Focusable popup as wide as the screen; the background drawable together with
		// setOutsideTouchable lets a touch outside the popup dismiss it.
		final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		// One listener serves the backdrop, report and cancel views. Each closes the popup, and
		// the report view also shows a confirmation toast without sending any request.
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				if (v.getId() == R.id.item_popupwindows_Photo) {
					Toast.makeText(getActivity(), "举报成功", Toast.LENGTH_LONG).show();
				}
			}
		};
		view.findViewById(R.id.parent).setOnClickListener(dismiss);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(dismiss);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(dismiss);
		// Builds a webpage share message with a fixed link, title, description and the launcher
		// icon as thumbnail, and sends it to a chat session; this listener does not close the
		// popup.
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "http://gym-app.example/index.php?g=home&m=index&a=index";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "我的第一条秀分享";
				msg.description = "大家好这是我的第一条秀！";
				msg.thumbData = Util.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The timestamp makes each request's transaction string distinct.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;
				WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID").sendReq(req);
			}
		});
		// The inner panel slides in with the animation while the popup is shown at the bottom of
		// the window that holds anchor.
		view.findViewById(R.id.ll_popup).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.activity_translate_in));
		pop.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	private void inData() {
		// Each call only appends one page. Callers set PageNo first and, for a refresh, clear
		// listItems, because this method never clears anything itself.
		String strUrl = "http://api.fitclub.example/index.php?g=home&m=show&a=show_list&PageNo=" + PageNo + "&Type=0&UserId=" + UserID;
		StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONArray arr = new JSONArray(response);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObject = arr.getJSONObject(i);
						HashMap<String, String> list = new HashMap<String, String>();
						// Each KEYS pair copies one JSON field under its local key. getString
						// throws when a field is missing, which skips that post and the rest of
						// its page while keeping earlier posts already added.
						for (String[] key : KEYS) {
							list.put(key[0], jsonObject.getString(key[1]));
						}
						listItems.add(list);
					}
					// An empty later page means there is nothing more to load. Example: page 3
					// returns [], so PageNo goes from 3 back to 2, and the next onLoadMore asks
					// for page 3 again.
					if (arr.length() == 0 && PageNo > 1) {
						PageNo--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so the empty hint and the list match listItems
				// and the refresh or load-more indicator is always stopped.
				nodata.setVisibility(listItems.isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", "失败StringRequest");
				// A failed page is undone the same way as an empty one: a failed load of page 2
				// returns PageNo to 1, while page 1 stays at 1.
				if (PageNo > 1) {
					PageNo--;
				}
				// The fragment may be detached by the time the error arrives, so the toast is
				// shown only while an activity is attached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		});
		mRequestQueue.add(stringRequest);
	}

	private void onLoad() {
		// Stops both the refresh and the load-more indicator, whichever one started the request,
		// and stamps the refresh time.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Starts over by dropping the old posts and fetching page 1; this is how a new like or
		// friend appears after sendAndReload.
		listItems.clear();
		PageNo = 1;
		inData();
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; inData lowers it again if that page is empty or fails.
		PageNo++;
		inData();
	}

	private class FindAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates item_find once per recycled row and caches its views in a ViewHolder tag.
			// Every bind below resets all text, images and listeners, because a reused row still
			// carries the previous post's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_find, null);
				holder.cover_user_photo = (CircularImage) convertView.findViewById(R.id.cover_user_photo);
				holder.friend_name = (TextView) convertView.findViewById(R.id.friend_name);
				holder.friend_time = (TextView) convertView.findViewById(R.id.friend_time);
				holder.friend_venue = (TextView) convertView.findViewById(R.id.friend_venue);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.item_photo = (MyGridView) convertView.findViewById(R.id.pic_view);
				holder.praise = (TextView) convertView.findViewById(R.id.praise);
				holder.evaluate = (TextView) convertView.findViewById(R.id.evaluate);
				holder.dzbianhua = (TextView) convertView.findViewById(R.id.dzbianhua);
				holder.dianzan = convertView.findViewById(R.id.dianzan);
				holder.pinglun = convertView.findViewById(R.id.pinglun);
				holder.fenxiang = convertView.findViewById(R.id.fenxiang);
				holder.haoyou = convertView.findViewById(R.id.haoyou);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final HashMap<String, String> item = listItems.get(position);
			ImageLoader.getInstance().displayImage(item.get("cover_user_photo"), holder.cover_user_photo);
			holder.friend_name.setText(item.get("friend_name"));
			holder.friend_time.setText(item.get("friend_time"));
			// org.json's getString turns a JSON null into the text "null", so a post without a
			// club shows an empty venue.
			holder.friend_venue.setText(item.get("friend_venue").equals("null") ? "" : item.get("friend_venue"));
			holder.content.setText(item.get("Xiu_D_Content"));
			// A new PhotoAdapter is built on every bind from the raw Xiu_D_PicUrl text to fill the
			// picture grid.
			holder.item_photo.setAdapter(new PhotoAdapter(getActivity(), item.get("Xiu_D_PicUrl")));
			holder.praise.setText(item.get("Xiu_D_Approving"));
			holder.evaluate.setText(item.get("Xiu_D_Commentary"));
			// Any value other than "0" counts as already liked: the filled icon shows and the like
			// area gets no listener, so a post can be liked only once from here.
			boolean liked = !item.get("Xiu_D_IsApproving").equals("0");
			holder.dzbianhua.setBackgroundResource(liked ? R.drawable.dianzan : R.drawable.u105);
			// Passing null clears a listener that a recycled row may still hold from an unliked
			// post.
			holder.dianzan.setOnClickListener(liked ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendAndReload("m=show&a=praise&UserId=" + UserID + "&Id=" + item.get("Xiu_D_Id"));
				}
			});
			holder.pinglun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter position is used directly here, with no shift, unlike the list's
					// item click.
					comment(position);
				}
			});
			holder.fenxiang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share(v);
				}
			});
			// The add-friend button shows only when Xiu_D_IsFriend is "0"; its listener is set in
			// every case, but a gone view receives no clicks.
			holder.haoyou.setVisibility(item.get("Xiu_D_IsFriend").equals("0") ? View.VISIBLE : View.GONE);
			holder.haoyou.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addFriend(item);
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		CircularImage cover_user_photo;
		TextView friend_name, friend_time, friend_venue, content, praise, evaluate, dzbianhua;
		MyGridView item_photo;
		View dianzan, pinglun, fenxiang, haoyou;
	}
}
