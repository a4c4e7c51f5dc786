/*
 * Posts a new comment for the facility whose id arrives in the intent. onCreate reads the UserID
 * from the local user store, creates the Volley queue and reads the intent extras before initView
 * wires the views. Submitting reads the text and the checked radio button, maps the label to
 * R_Type and starts MyPostSend, which sends these fields as a POST form. The response sends
 * message 10 or 11 to hand, which shows a toast and, on success, closes the screen after 3
 * seconds.
 */
package com.example.tjgym;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.tjgym.db.UserDao;
import com.example.tjgym.db.UserService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发布场馆评论
@SuppressLint("HandlerLeak")
public class VenueReleaseComment extends Activity {
    /**
     * content and R_Type are set by the submit click and read by getParams when Volley builds the
     * request body.
     */
    private String UserID, content, stateString, R_Type, UserUrl, Xiu_D_Id;
    private TextView btn_next;
    private EditText edit;
    private ImageButton go_back;//返回
    private RadioGroup group;//评价类型
    // Volley 定义一个请求队列
    private RequestQueue mRequestQueue;
    //接收上个页面的传值
    private String Facility_ID, daodianTime, RegId;
    private Handler hand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_release_comment);
        UserService service1 = new UserDao(this);
        String[] selectionArgs = {"1"};
        // The "UserID" entry returned for the selection argument "1" becomes the UserId form
        // field.
        UserID = (String) service1.vewUser(selectionArgs).get("UserID");

        mRequestQueue = Volley.newRequestQueue(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        //接收上个页面的传值
        Facility_ID = getIntent().getStringExtra("Facility_ID");
        // daodianTime and RegId are only printed in the submit log here.
        daodianTime=getIntent().getStringExtra("Type");//到店时间
        RegId=getIntent().getStringExtra("RegId");
        initView();
    }

    private void initView() {
        edit = (EditText) findViewById(R.id.edit);
        btn_next = (TextView) findViewById(R.id.btn_next);
        go_back = (ImageButton) findViewById(R.id.go_back);
        go_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The first child is checked at start, so a button is checked at submit unless the
        // selection is cleared.
        group = ((RadioGroup) findViewById(R.id.commentstate));
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                content = edit.getText().toString();
                int len = group.getChildCount();
                stateString = "";
                // Takes the text of the first checked child. Every child is cast to RadioButton,
                // so the group must hold only RadioButtons.
                for (int i = 0; i < len; i++) {
                    RadioButton radiobutton = (RadioButton) group.getChildAt(i);
                    if (radiobutton.isChecked()) {
                        stateString = radiobutton.getText().toString();
                        break;
                    }
                }
                // The mapping works on the exact button text: no selection or an unmatched label
                // gives "0", 好评 gives "2" and 差评 gives "1".
                R_Type = "0";
                if (stateString.equals("")) {
                    R_Type = "0";
                } else if (stateString.equals("好评")) {
                    R_Type = "2";
                } else if (stateString.equals("差评")) {
                    R_Type = "1";
                }
                System.out.println("--评论内容" + content + "评价" + R_Type + "RegId="+RegId+"Facility_ID="+Facility_ID+",daodianTime="+daodianTime);
                // Every tap starts a new post using the field values current at that moment.
                new Thread(new MyPostSend()).start();
            }
        });
//消息处理
        hand = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String message = "";
                switch (msg.what) {
                    // On success a toast is shown and finish runs 3000 ms later through the same
                    // handler.
                    case 10:
                        message = "评论成功";
                        Tishi(message);
                        hand.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 3000);
                        break;
                    // On failure a toast is shown and the screen stays open, so the user can
                    // submit again.
                    case 11:
                        message = "评论失败";
                        Tishi(message);
                        break;
                }
            }


        };
    }
    //气泡提示
    public void Tishi(String str) {
        // Shows a long toast with the given text on this activity.
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_LONG);
        toast.show();
    }
    //进行评论数据
    public class MyPostSend implements Runnable {
        /**
         * Builds a POST request to the tocomment endpoint and only queues it. Volley sends it and
         * calls the listeners.
         */
        public void run() {
            final String strUrl = "http://venue-host.example/index.php?g=home&m=gym&a=tocomment";
            System.out.println(strUrl);
            // Each run takes its own pooled Message, which is sent at most once by the response
            // listener.
            final Message msg = Message.obtain();
            //Post提交评论
            StringRequest stringRequest = new StringRequest(Request.Method.POST, strUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            System.out.println("--" + response);
                            JSONArray jsone;
                            try {
                                // The response must be a JSON array whose first object has a
                                // Result field. "1000" counts as success and any other value as
                                // failure. A parse error is only printed and no toast appears.
                                jsone = new JSONArray(response);
                                JSONObject jObject = (JSONObject) jsone.get(0);
                                if (jObject.getString("Result").equals("1000")) {
                                    //发布成功
                                    msg.what = 10;
                                } else {
                                    //发布失败
                                    msg.what = 11;
                                }
                                hand.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are only logged, so the user gets no toast and the screen
                    // stays open.
                    Log.e("TAG", "失败StringRequest");
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    //发布用户id
                    params.put("UserId", UserID);
                    //场馆id
                    params.put("Club_Id", Facility_ID);
                    //父评论id
                    params.put("R_Id", "0");
                    //排至评论用户id
                    params.put("R_UserId", "0");
                    //评论类型
                    params.put("R_Type",R_Type);
                    //评价内容
                    params.put("Content",content);

                    System.out.println("--111"+params.toString());
                    return params;
                }
            };
            // 将StringRequest添加到RequestQueue(请求队列)中
            mRequestQueue.add(stringRequest);
        }
    }
}
