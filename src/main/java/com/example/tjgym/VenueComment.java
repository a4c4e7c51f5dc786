/*
 * Shows a paged list of comments for the facility whose id arrives in the intent, with tabs for
 * all, good and bad comments and a button that opens the posting screen. Each load runs
 * MyThreadData, which builds a GET URL from the shared fields Facility_ID, PageNo and Type and
 * queues a Volley request. The response listener appends parsed rows to listItems2 and sends a
 * message to hand, which on the main thread binds a new adapter (1), shows the empty-data text (2)
 * or refreshes the existing adapter (3). PageNo and Type must be set before a load starts, because
 * the URL reads them when it is built. Tabs and refresh reset PageNo to 1 and clear the rows;
 * load-more raises PageNo and appends.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//场馆评论
@SuppressLint("HandlerLeak")
public class VenueComment extends Activity implements
		com.example.tjgym.widget.XListView.IXListViewListener, View.OnClickListener {
    private ArrayList<String> items = new ArrayList<String>();
    private com.example.tjgym.widget.XListView mXlist;
    private Handler mHandler;
    private VcAdapter VcAdapter;
    private View view;
    /**
     * Rows of the list, one map of server fields per comment. The adapter holds this same list
     * object, so rows added or cleared here appear after notifyDataSetChanged without binding a
     * new adapter.
     */
    private List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> listItems_grid = new ArrayList<Map<String, Object>>();
    private int photo[] = {R.drawable.face, R.drawable.u98};
    private String filterType;
    private Map<String, Object> list;
    private TextView rcomment;// 发表评论
    private Handler hand;
    /**
     * Strings from the intent: Facility_ID goes into every request URL, the counts are only
     * displayed, and daodianTime and RegId are only passed on to the posting screen.
     */
    private String Facility_ID, Facility_ComNum, Good, Bad, daodianTime, RegId;
    private TextView ComNum, com_bad, com_good, com_all, nodata;
    private ProgressDialog dialog = null;// 加载进度条
    /**
     * One-based page number sent with each request. Tabs and refresh reset it to 1, load-more
     * raises it by one, and a failed later page lowers it again.
     */
    private int PageNo;// 加载更多-参数
    /**
     * Filter sent as the Type query value: 0 for all, 1 for good, 2 for bad, set by the three
     * tabs.
     */
    private int Type;// 评论筛选
    // Volley 定义一个请求队列
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_comment_center);
        // One queue serves every load started by this activity. Volley delivers the listener
        // callbacks on the main thread, so they can change listItems2 and post to hand.
        mRequestQueue = Volley.newRequestQueue(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView();
    }

    private void initView() {
        // 等待条-开始
        dialog = new ProgressDialog(VenueComment.this);
        dialog.setTitle("提示");
        dialog.setMessage("正在加载,请稍后...");
        dialog.setCancelable(false);
        // The dialog cannot be cancelled by the user. It closes only through handler cases 1 and
        // 2, a JSON parse error or a network error.
        dialog.show();
        ImageButton btn_back = (ImageButton) this.findViewById(R.id.go_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // 默认加载全部数据
        PageNo = 1;
        // The first load asks for page 1 of the unfiltered list. Both values are read when
        // MyThreadData builds its URL.
        Type = 0;
        // 数据由上个页面传过来-馆id、评论数、好评数、差评数
        Facility_ID = getIntent().getStringExtra("Facility_ID");
        Facility_ComNum = getIntent().getStringExtra("Facility_ComNum");
        Good = getIntent().getStringExtra("Facility_GComNum");
        Bad = getIntent().getStringExtra("Facility_BComNum");
        // The intent's "Type" extra is kept as daodianTime and forwarded unchanged. It is
        // unrelated to the Type filter field.
        daodianTime = getIntent().getStringExtra("Type");//到店时间
        RegId = getIntent().getStringExtra("RegId");
        rcomment = (TextView) findViewById(R.id.rcomment);// 发表评论
        rcomment.setOnClickListener(VenueComment.this);
        filterType = "all";

        mXlist = (com.example.tjgym.widget.XListView) findViewById(R.id.list);
        // Only pull-up loading is turned on; both callbacks of the list widget come back to
        // onRefresh and onLoadMore here.
        mXlist.setPullLoadEnable(true);
        mXlist.setPullRefreshEnable(false);
        mXlist.setXListViewListener(VenueComment.this);

        ComNum = (TextView) findViewById(R.id.ComNum);
        com_all = (TextView) findViewById(R.id.com_all);
        com_good = (TextView) findViewById(R.id.com_good);
        com_bad = (TextView) findViewById(R.id.com_bad);

        // The counts are shown exactly as the previous screen sent them. The tabs only prefix a
        // label.
        ComNum.setText(Facility_ComNum);
        String strGood = "好评" + Good;
        com_good.setText(strGood);
        String strBad = "差评" + Bad;
        com_bad.setText(strBad);

        // Used only to delay refresh and load-more work by 2000 ms.
        mHandler = new Handler();
        com_all.setOnClickListener(this);
        com_good.setOnClickListener(this);
        com_bad.setOnClickListener(this);
        nodata = (TextView) findViewById(R.id.nodata);// 无数据提示
        // 开启线程访问网络数据
        new Thread(new MyThreadData()).start();

        // 消息处理
        hand = new Handler() {
            // Runs on the main thread. Case 1 is a first page with rows, case 2 a first page with
            // none, and case 3 any later page.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // 关闭等待条
                        dialog.dismiss();

                        nodata.setVisibility(View.GONE);// 隐藏无数据提示
                        mXlist.setVisibility(View.VISIBLE);// 显示数据列表
                        // A new adapter is bound for every first-page result, whether it comes
                        // from the first load, a tab switch or a refresh. It wraps listItems2,
                        // which has already been filled.
                        VcAdapter = new VcAdapter(VenueComment.this,
                                listItems2);
                        mXlist.setAdapter(VcAdapter);
                        break;
                    case 2:
                        // 关闭等待条
                        dialog.dismiss();

                        nodata.setVisibility(View.VISIBLE);// 显示无数据提示
                        // Tapping the empty-data text retries with the current PageNo and Type.
                        // The dialog is not shown again for this retry.
                        nodata.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                new Thread(new MyThreadData()).start();
                            }
                        });
                        mXlist.setVisibility(View.GONE);// 隐藏数据列表
                        break;
                    case 3:
                        // Expects an adapter already bound by an earlier case 1. The new rows were
                        // already appended to listItems2 by the response listener.
                        VcAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Ends the header and footer loading states and sets the refresh-time label. Callers run it
     * right after starting a request, not when the response arrives.
     */
    private void onLoad() {
        mXlist.stopRefresh();
        mXlist.stopLoadMore();
        mXlist.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        // The reset, clear and reload all happen 2000 ms after the pull.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PageNo = 1;
                Log.i("1111", "刷新最新111");
                // Clearing before the request lets page 1 replace the old rows instead of being
                // appended to them.
                listItems2.clear();// 清空list
                new Thread(new MyThreadData()).start();
                onLoad();
            }
        }, 2000);

    }
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves to the next page. For example, after page 1 a pull-up requests PageNo=2,
                // and its rows are appended and reported as case 3.
                PageNo = PageNo + 1;
                Log.i("111", "加载更多111");
                new Thread(new MyThreadData()).start();
                onLoad();
            }
        }, 2000);
    }
    /**
     * The post button forwards Facility_ID, daodianTime and RegId. Each tab shows the dialog,
     * clears the rows, resets PageNo to 1, sets its Type, starts a load and restyles the tabs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rcomment:
                //开启评论页面
                Intent intent = new Intent(this, VenueReleaseComment.class);
                System.out.println("--" + RegId);
                intent.putExtra("Facility_ID", Facility_ID);
                intent.putExtra("Type", daodianTime);
                intent.putExtra("RegId", RegId);
                this.startActivity(intent);
                break;
            // 全部
            case R.id.com_all:
                // The dialog closes again when the new page-1 result reaches the handler.
                dialog.show();
                listItems2.clear();// 清空list
                PageNo = 1;
                Type = 0;
                new Thread(new MyThreadData()).start();
                // The selected tab gets u60 with white text, and the other two get u53 with
                // #00BCD4 text. The same pattern repeats in each tab case.
                com_all.setBackgroundResource(R.drawable.u60);
                com_all.setTextColor(Color.parseColor("#FFFFFF"));
                com_good.setBackgroundResource(R.drawable.u53);
                com_good.setTextColor(Color.parseColor("#00BCD4"));
                com_bad.setBackgroundResource(R.drawable.u53);
                com_bad.setTextColor(Color.parseColor("#00BCD4"));
                break;
            // 好评
            case R.id.com_good:
                dialog.show();
                listItems2.clear();// 清空list
                PageNo = 1;
                // Good comments only. The server receives Type=1.
                Type = 1;
                new Thread(new MyThreadData()).start();
                com_good.setBackgroundResource(R.drawable.u60);
                com_good.setTextColor(Color.parseColor("#FFFFFF"));
                com_all.setBackgroundResource(R.drawable.u53);
                com_all.setTextColor(Color.parseColor("#00BCD4"));
                com_bad.setBackgroundResource(R.drawable.u53);
                com_bad.setTextColor(Color.parseColor("#00BCD4"));
                break;
            // 差评
            case R.id.com_bad:
                dialog.show();
                listItems2.clear();// 清空list
                PageNo = 1;
                // Bad comments only. The server receives Type=2.
                Type = 2;
                new Thread(new MyThreadData()).start();
                com_bad.setBackgroundResource(R.drawable.u60);
                com_bad.setTextColor(Color.parseColor("#FFFFFF"));
                com_good.setBackgroundResource(R.drawable.u53);
                com_good.setTextColor(Color.parseColor("#00BCD4"));
                com_all.setBackgroundResource(R.drawable.u53);
                com_all.setTextColor(Color.parseColor("#00BCD4"));
                break;
            default:
                break;
        }
    }

    // 开启线程访问网络
    public class MyThreadData implements Runnable {
        /**
         * Builds the URL from the current fields, for example Id=<facility>&PageNo=2&Type=1, and
         * only queues the request. The worker thread then ends, and the network work and callbacks
         * are left to Volley.
         */
        public void run() {
            //Volley写法
            final String strUrl = "http://venue-host.example/index.php?g=home&m=gym&a=comment&Id="
                    + Facility_ID + "&PageNo="
                    + PageNo + "&Type=" + Type;
            StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The response must be a JSON array of comment objects, each with all seven
                    // string fields. A missing field throws JSONException: rows parsed before it
                    // stay in listItems2, the dialog closes and no message is sent.
                    try {
                        Message msg = new Message();
                        JSONArray arr;
                        arr = new JSONArray(response);
                        //判断是否有数据
                        if (arr.length() > 0) {//有数据
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject jObject = (JSONObject) arr.get(i);
                                // A new map is made for each row; the field list only keeps the
                                // row added last.
                                list = new HashMap<String, Object>();
                                list.put("Id",jObject.getString("Id"));
                                list.put("Com_UserHeadImg",jObject.getString("Com_UserHeadImg"));
                                list.put("Com_UserName",jObject.getString("Com_UserName"));
                                list.put("Com_Type",jObject.getString("Com_Type"));
                                list.put("Com_SendDate",jObject.getString("Com_SendDate"));
                                list.put("Com_Content",jObject.getString("Com_Content"));
                                list.put("Com_Commentary",jObject.getString("Com_Commentary"));
                                listItems2.add(list);
                                msg.what = 1;
                            }
                        } else {//无数据
                            msg.what = 2;
                        }
                        // Any page after the first becomes case 3 whatever its row count. For
                        // example, an empty page 3 refreshes the adapter with the rows unchanged,
                        // and the empty-data text stays hidden.
                        if (PageNo > 1) {
                            msg.what = 3;
                        }
                        hand.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", "失败StringRequest");
                    // Undoes the load-more step so the next pull asks for the same page. For
                    // example, if page 3 fails PageNo goes back to 2, and the next onLoadMore
                    // requests 3 again.
                    if (PageNo > 1) {
                        PageNo--;
                    }
                    // No message is sent on failure, so the list and the empty-data text keep
                    // their current state.
                    dialog.dismiss();
                }
            });
            // 将StringRequest添加到RequestQueue(请求队列)中
            mRequestQueue.add(stringRequest);
        }
    }

    //适配器
    private class VcAdapter extends BaseAdapter {
        private Context mContext;
        private List<Map<String, Object>> listItems;
        /**
         * Keeps the list reference it is given, so later changes to listItems2 show here.
         */
        public VcAdapter(Context context, List<Map<String, Object>> data) {
            mContext = context;
            listItems = data;
        }
        public int getCount() {
            return listItems.size();
        }
        /**
         * Returns no item object; getView reads rows directly from listItems by position.
         */
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Inflates a row only when no recycled view is offered, and stores the looked-up child
         * views in a ViewHolder tag so recycled rows skip findViewById.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_venue_commet, null);

                holder.cover_user_photo = (CircularImage) convertView.findViewById(R.id.cover_user_photo);

                holder.friend_name = (TextView) convertView.findViewById(R.id.friend_name);
                holder.friend_time = (TextView) convertView.findViewById(R.id.friend_time);
                holder.comment_state = (TextView) convertView.findViewById(R.id.comment_state);

                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.evaluate = (TextView) convertView.findViewById(R.id.evaluate);
                holder.pinglun = (LinearLayout) convertView.findViewById(R.id.pinglun);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Appending the current time as a query makes the image URI different on every bind,
            // so a copy cached under an earlier URI is not reused.
            String times = "?" + String.valueOf(System.currentTimeMillis());
            ImageLoader.getInstance().displayImage((String) listItems.get(position).get("Com_UserHeadImg") + times, holder.cover_user_photo);//用户头像
            holder.friend_name.setText((String) listItems.get(position).get("Com_UserName"));
            holder.friend_time.setText((String) listItems.get(position).get("Com_SendDate"));
            // A Com_Type of "1" shows (好评) in #ec6778, and "2" shows (差评) in #a7adad. Any other
            // value sets empty text, and the colour is left as the recycled view had it.
            String Type = (String) listItems.get(position).get("Com_Type");
            String TypeStr = "";
            if (Type.equals("1")) {//好
                TypeStr = "(好评)";
                holder.comment_state.setTextColor(Color.parseColor("#ec6778"));
            } else if (Type.equals("2")) {//差
                TypeStr = "(差评)";
                holder.comment_state.setTextColor(Color.parseColor("#a7adad"));
            }
            holder.comment_state.setText(TypeStr);
            holder.content.setText((String) listItems.get(position).get("Com_Content"));
            return convertView;
        }
    }

    //适配器加载显示内容
    public class ViewHolder {
        /**
         * Child views found once per inflated row and reused through the view tag.
         */
        private TextView comment_state;// 评论状态
        private TextView friend_name, evaluate;// 评论者名字
        private TextView friend_time;// 时间
        private TextView content;// 评论内容
        private TextView comtitle;// 评论-回复
        private TextView friend_venue;// 评论场所
        private CircularImage cover_user_photo;// 评论者头像
        private LinearLayout pinglun;//评论列表
    }
}
