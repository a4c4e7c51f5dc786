/*
 * Shows a page of fitness items, fetched as a JSON array from the tag list endpoint, in a grid of
 * check boxes and passes the chosen ids on to AddFriends. onCreate builds the Volley queue and
 * calls itenView, whose worker thread starts inData and a second later posts message 1 so the
 * handler binds MyAdapter to listItems_default. Each Volley reply refills that shared list, or
 * sets it to null when the page is empty, and rebinds the grid once an adapter exists. Ticking
 * three boxes, or pressing the skip button, starts AddFriends with a comma-wrapped id string in
 * the "String_body" extra.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//身体部位
@SuppressLint("HandlerLeak")
public class ChoiceBody extends Activity implements View.OnClickListener {

    GridView gridview;
    MyAdapter mAdapter;  //自定义支配器

    /**
     * Holds the row being built while a reply is parsed; a fresh map is made for each JSON
     * element, so rows never share one.
     */
    private HashMap<String, Object> list;
    private String str = ",";
    /**
     * Checked ids kept wrapped in commas, starting from "," so each id can be matched as ",id,";
     * after ticking ids 3 and 7 it reads ",3,7,".
     */
    private String str_text = ",";
    private String str_pass = ",";
    /**
     * handler_reset is only created inside message 2 handling, when a page has come back empty.
     */
    private Handler handler = null, handler_reset = null;

    /**
     * Shared by the Volley reply, both handlers and every adapter; it becomes null when the server
     * returns an empty array, so each reader checks for null first.
     */
    private List<Map<String, Object>> listItems_default = new ArrayList<Map<String, Object>>();
    /**
     * Query parameters for inData; the change-batch click advances PageNo, and an empty page sends
     * it back to 1.
     */
    private int PageNo = 1, PageSize = 16, Type = 1;
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {//创建调用
        super.onCreate(savedInstanceState);//第一条执行
        setContentView(R.layout.activity_mychoice);//布局文件,显示的内容
        // The queue must exist before itenView, because its worker thread calls inData, which adds
        // to this queue.
        mRequestQueue = Volley.newRequestQueue(this);//创建RequestQueue对象
        itenView();

    }


    //获取id
    private void itenView() {
        Button btn_pass = (Button) findViewById(R.id.btn_pass);
        btn_pass.setOnClickListener(this);

        gridview = (GridView) findViewById(R.id.ch_gev);

        LinearLayout body_instead = (LinearLayout) findViewById(R.id.body_instead);
        // The change-batch panel starts hidden but still gets the click listener.
        body_instead.setVisibility(View.GONE);//不显示
        body_instead.setOnClickListener(this);

        // inData only enqueues the request, so this thread waits a second and then posts message 1
        // to build the first adapter.
        new Thread() {

            public void run() {
                //添加数据
                inData();

                Message msg = new Message();
                msg.what = 1;

                try {

                    // The one-second pause gives the Volley reply time to fill listItems_default
                    // before the grid is first built. A slower reply rebinds the grid itself when
                    // it arrives.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);//发送消息
            }

        }.start();

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Message 1 builds the first adapter; message 2 arrives one second after a
                // change-batch click.
                switch (msg.what) {
                    case 1:

                        mAdapter = new MyAdapter(ChoiceBody.this, listItems_default);

                        gridview.setAdapter(mAdapter);

                        mAdapter.notifyDataSetChanged();//刷新数据；
                        break;

                    // A non-null list means the reply has already refilled it, so a refresh is
                    // enough; null means the page was empty, so fetching starts over from page 1.
                    case 2:
                        if (listItems_default != null) {
                            mAdapter.notifyDataSetChanged();//刷新数据；

                        } else {
                            //点击一次换一批,刷新数据
                            new Thread() {
                                public void run() {
                                    PageNo = 1;//重置1
                                    //添加数据
                                    inData();

                                    Message msg = new Message();
                                    msg.what = 9;
                                    try {

                                        Thread.sleep(1000);
                                        handler_reset.sendMessage(msg);//发送消息

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }.start();

                            // Message 9 rebuilds the grid exactly as message 1 does, from the list
                            // refilled by the page 1 request.
                            handler_reset = new Handler() {

                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);

                                    switch (msg.what) {
                                        case 9:
                                            mAdapter = new MyAdapter(ChoiceBody.this, listItems_default);

                                            gridview.setAdapter(mAdapter);

                                            mAdapter.notifyDataSetChanged();//刷新数据；
                                            break;

                                    }
                                }

                            };


                        }

                        break;

                }

            }

        };

    }

    //数据
    private void inData() {
        // Built from the page fields, so the second page ends with "&PageNo=2&PageSize=16&Type=1".
        String strUrl = "http://fitness-api.example/index.php?g=home&m=tag&a=tag_list&PageNo=" + PageNo + "&PageSize=" + PageSize + "&Type=" + Type;
        StringRequest stringRequest = new StringRequest(strUrl, new Response.Listener<String>() {
            //通过StringRequest对象把请求信息封装起来。一共有三个参数，url表示目标网址，Listener中要传入一个String类型的参数，表示服务器响应的数据，在回调方法中可以对服务器响应的数据进行处理，ErrorListener中要传入一个VolleyError类型的参数，在回调方法中可以对错误进行处理
            @Override
            public void onResponse(String response) {

                try {
                    // Cleared in place because the current adapter holds this same list object.
                    if (listItems_default != null) {
                        listItems_default.clear();
                    } else {
                        listItems_default = new ArrayList<Map<String, Object>>();
                    }
                    // Each element must be an object with FitnessName and FitnessId strings; a
                    // missing key throws JSONException, which is only logged, leaving the rows
                    // parsed so far.
                    JSONArray arr = new JSONArray(response); //string ->jsonarray
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObject = (JSONObject) arr.get(i);

                            list = new HashMap<String, Object>();
                            list.put("FitnessName", jsonObject.getString("FitnessName"));
                            list.put("FitnessId", jsonObject.getString("FitnessId"));

                            listItems_default.add(list);
                        }
                    } else {
                        // null tells handler message 2 to restart from page 1 and makes getCount
                        // report 0.
                        listItems_default = null;//没有数据
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Replies that land before message 1 only fill the list, which message 1 then
                // binds. A new adapter starts all boxes unticked, while str_text keeps ids ticked
                // earlier.
                if (mAdapter != null) {
                    mAdapter = new MyAdapter(ChoiceBody.this, listItems_default);
                    gridview.setAdapter(mAdapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "失败StringRequest");
            }
        });
        //然后可以把这个StringRequest对象添加到RequestQueue里面

        mRequestQueue.add(stringRequest);

    }

    @Override
    public void onClick(View v) {
        // Local accumulator starting at ",", so loaded ids 4, 9 and 12 give ",4,9,12,"; fewer rows
        // give fewer ids, and no rows leave ",".
        String str_text_pass = ",";
        switch (v.getId()) {
            case R.id.btn_pass:
                Intent intent = new Intent(ChoiceBody.this, AddFriends.class);
                // The skip button sends the ids of up to the first three loaded items as
                // ",a,b,c,".
                for (int q = 0; q < 3 && listItems_default != null && q < listItems_default.size(); q++) {
                    str_pass = (String) listItems_default.get(q).get("FitnessId");
                    str_text_pass += str_pass + ",";
                }
                intent.putExtra("String_body", str_text_pass);
                startActivity(intent);
                break;
            case R.id.body_instead:
                //点击一次换一批
                new Thread() {
                    public void run() {
                        // PageNo moves on before inData reads it to build the URL.
                        PageNo++;
                        //添加数据
                        inData();

                        Message msg = new Message();
                        msg.what = 2;
                        try {

                            Thread.sleep(1000);
                            handler.sendMessage(msg);//发送消息

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                }.start();


                break;
            default:
                break;
        }

    }

    //自定义支配器
    public class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List<Map<String, Object>> listItems;
        private LayoutInflater listContainer;
        private List<Boolean> mchecked; //存放checkBox的选中状态


        /**
         * Builds the tick-state list with one false per row, so index p in mchecked matches index
         * p in listItems; null data leaves both empty.
         */
        public MyAdapter(Context context, List<Map<String, Object>> data) {
            this.mchecked = new ArrayList<Boolean>();//listView中有checkBox

            mContext = context;
            this.listItems = data;

            listContainer = LayoutInflater.from(context);

            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    mchecked.add(false); //初始化checkBox的值为：false,不选
                }
            }
        }

        @Override
        public int getCount() {

            return listItems == null ? 0 : listItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The click listener is set again on every bind so that a recycled cell reports the
            // position it now shows, not the one it was built for.
            final int p = position;
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = listContainer.inflate(R.layout.item4, null);

                holder.progrom_text = (CheckBox) convertView.findViewById(R.id.progrom_text);//健身项目

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.progrom_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    // The new tick state is stored by position so that getView can restore it when
                    // the cell is recycled.
                    mchecked.set(p, cb.isChecked()); //需要先定义一个保存所有checkBox状态的数组，cb.isChecked(),获取当前checkBox的状态

                    if (cb.isChecked()) {
                        //判断若为选中状态就加入s中
                        str = (String) listItems.get(p).get("FitnessId");
                        str_text += str + ",";
                    } else {
                        //判断若为未选中状态就从s中移除
                        str = (String) listItems.get(p).get("FitnessId");
                        // Removes the id with its surrounding commas, so unticking 3 turns ",3,7,"
                        // into ",7,".
                        str_text = str_text.replace("," + str + ",", ",");
                    }

                    // split keeps the leading empty string but drops trailing ones, so ",3,7,9,"
                    // gives four parts; reaching 4 therefore means three ids are ticked, and each
                    // further tick starts AddFriends again.
                    String[] stringArr = str_text.split(",");
                    int lens = stringArr.length;
                    System.out.println("--@" + lens);
                    if (lens >= 4) {
                        Intent intent = new Intent(ChoiceBody.this, AddFriends.class);
                        intent.putExtra("String_body", str_text);
                        startActivity(intent);//执行意图

                    }

                }
            });

            holder.progrom_text.setText((String) listItems.get(position).get("FitnessName"));//健身项目名称
            // Restores the saved state because a recycled CheckBox keeps its previous tick;
            // setChecked does not fire the OnClickListener, so the string is not touched here.
            holder.progrom_text.setChecked(mchecked.get(position)); //重置checkBox状态的顺序

            return convertView;
        }

    }

    /**
     * Stored on each inflated cell with setTag so that rebinding skips findViewById.
     */
    public final class ViewHolder {
        public CheckBox progrom_text;//健身项目

    }

}
