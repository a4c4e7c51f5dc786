/*
 * Binds recommended-course maps to rows showing name, price, section, duration with a minutes
 * suffix and calories with a kilocalorie suffix. Tapping a row's container opens CourseCenter and
 * passes the whole map as the "show" extra.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tjgym.CourseCenter;
import com.example.tjgym.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TjlAdapter extends BaseAdapter{
	private Context mContext;
	private List<Map<String, Object>> data;
	public TjlAdapter(Context context, List<Map<String, Object>> data){
		mContext=context;
		this.data=data;
	}
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return data==null?0:data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			// Each row is inflated once and its child views cached in a ViewHolder tag; recycled
			// rows only rebind text and the listener.
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_tuijian, null);
			holder.tuijian_less=(LinearLayout)convertView.findViewById(R.id.tuijian_less);
			holder.tj_name=(TextView)convertView.findViewById(R.id.tj_name);
			holder.tj_money=(TextView)convertView.findViewById(R.id.tj_money);
			holder.tj_Section=(TextView)convertView.findViewById(R.id.tj_Section);
			holder.tj_time=(TextView)convertView.findViewById(R.id.tj_time);
			holder.tj_Kcal=(TextView)convertView.findViewById(R.id.tj_Kcal);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.tj_name.setText((String) data.get(position).get("ClassName"));
		holder.tj_money.setText((String) data.get(position).get("ClassPrice"));
		holder.tj_Section.setText((String) data.get(position).get("ClassSection"));
		// String concatenation turns a missing value into the text "null" followed by the suffix
		// instead of throwing.
		String tj_time_str=(String) data.get(position).get("ClassLesson");
		holder.tj_time.setText(tj_time_str+"分钟");
		String tj_Kcal_str=(String) data.get(position).get("ClassKcal");
		holder.tj_Kcal.setText(tj_Kcal_str+"千卡");
		
		final int p =position;
		holder.tuijian_less.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent tuijian_less=new Intent(mContext, CourseCenter.class);
				// The cast succeeds only if the map's concrete class is Serializable, such as
				// HashMap; otherwise the tap throws ClassCastException.
				tuijian_less.putExtra("show",(Serializable) data.get(p));
				mContext.startActivity(tuijian_less);
			}
		});
		
		return convertView;
	}
	
	 public class ViewHolder {
		 private LinearLayout tuijian_less;
		 private TextView tj_name,tj_money,tj_Section,tj_time,tj_Kcal;
	    }

}
