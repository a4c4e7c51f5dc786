/*
 * Lists the messages from the local MsgDao store, replaces the Msg_Type codes "0" and "1" with
 * readable labels, and then clears ShowMain.if_read. The data is read once, in onCreate.
 */
package com.example.tjgym;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.tjgym.db.MsgDao;
import com.example.tjgym.db.MsgService;

import java.util.List;
import java.util.Map;

/**
 * 系统消息：显示本地保存的系统消息，进入后标记为已读
 */
public class SystemMsg extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_msg_main);
		((TextView) findViewById(R.id.top_title)).setText("系统消息");
		findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MsgService service = new MsgDao(this);
		List<Map<String, String>> msgs = service.listMsg();
		for (Map<String, String> msg : msgs) {
			String type = msg.get("Msg_Type");
			// Types other than "0" and "1" are shown unchanged.
			msg.put("Msg_Type", "0".equals(type) ? "系统消息" : "1".equals(type) ? "活动消息" : type);
		}
		String[] from = { "Msg_Type", "Msg_Content", "Msg_Time" };
		int[] to = { R.id.msg_type, R.id.msg_content, R.id.msg_time };
		((ListView) findViewById(R.id.list)).setAdapter(new SimpleAdapter(this, msgs, R.layout.item_sys_news, from, to));
		// Resets the static flag each time this screen is created, whether or not there are
		// messages.
		ShowMain.if_read = 0;
	}
}
