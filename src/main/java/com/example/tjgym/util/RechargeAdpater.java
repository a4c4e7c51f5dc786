/*
 * Shows recharge records, each a map of string fields, as item_recharge rows with a coin amount,
 * money, time and a state label. Rows are recycled through a ViewHolder stored in the view's tag.
 * Every bind rewrites all four fields from the map at that position.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tjgym.R;

import java.util.List;
import java.util.Map;

public class RechargeAdpater extends BaseAdapter {

	private Context mContext;
	
	private LayoutInflater listContainer;

	private List<Map<String, Object>> listItems;
	
	public RechargeAdpater(Context context,List<Map<String, Object>> data) {
        this.mContext = context;

        listItems = data;
        listContainer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public final class ViewHolder {
        private TextView rechargegold;
        private TextView rechargemoney;
        private TextView rechargetime;
        private TextView rechargestate;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        //自定义视图
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_recharge, null);
            holder.rechargegold = (TextView) convertView.findViewById(R.id.rechargegold);
            holder.rechargemoney = (TextView) convertView.findViewById(R.id.rechargemoney);//金额
            holder.rechargetime = (TextView) convertView.findViewById(R.id.rechargetime);//时间
            holder.rechargestate = (TextView) convertView.findViewById(R.id.rechargestate);//状态

            //设置控件集到convertView
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The coin count gets a coin suffix, so a Recharge_Coin of "100" shows as "100金币". A
        // missing value would show as "null" plus the suffix, because string concatenation turns
        // null into "null".
        String gold = (String) listItems.get(position).get("Recharge_Coin")+"金币";
        holder.rechargegold.setText(gold);
		holder.rechargetime.setText((String) listItems.get(position).get("Recharge_Time"));
		
		// The money gets a yen-sign prefix, so "50" shows as "￥50".
		String money = "￥"+(String) listItems.get(position).get("Recharge_Money");
		holder.rechargemoney.setText(money);
		String IsType = (String) listItems.get(position).get("Recharge_State");
		String StrText = null;
		// Only states "0" and "1" get a label. Any other value leaves StrText null, which TextView
		// shows as empty text.
		if(!IsType.equals("")){
			if(IsType.equals("0")){
				StrText = "充值失败";
			}else if(IsType.equals("1")){
				StrText = "已完成";
			}
		}
		holder.rechargestate.setText(StrText);
		System.out.println(listItems+"qqqqqqqqqqq");
		return convertView;
	}

}
