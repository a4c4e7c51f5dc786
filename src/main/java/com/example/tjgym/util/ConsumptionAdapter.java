/*
 * Binds a list of consumption records, each a map of string fields, to item_consumption rows
 * showing a category tag, a name, a time and an image. The caller's list is held by reference, not
 * copied. getView inflates a row only when no recycled view is passed in. Otherwise it reuses the
 * ViewHolder stored in the view's tag. In both cases it then fills every field from the map at
 * that position.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tjgym.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ConsumptionAdapter extends BaseAdapter {

	private Context mContext;
	
	private LayoutInflater listContainer;

	/**
	 * Row maps are read by key in getView; a null list gives a count of zero.
	 */
	private List<Map<String, Object>> listItems;
	
	public ConsumptionAdapter(Context context, List<Map<String, Object>> data) {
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

	private final class ViewHolder {
        private ImageView consumptionpho;
        private TextView consumptioncla;
        private TextView consumptionname;
        private TextView consumptionmoney;
        private TextView consumptiontime;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the looked-up child views so that recycled rows skip the findViewById
		// calls.
		ViewHolder holder = null;
        //自定义视图
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = listContainer.inflate(R.layout.item_consumption, null);
            holder.consumptionpho = (ImageView) convertView.findViewById(R.id.consumptionpho);
            holder.consumptioncla = (TextView) convertView.findViewById(R.id.consumptioncla);
            holder.consumptionname = (TextView) convertView.findViewById(R.id.consumptionname);
            holder.consumptionmoney = (TextView) convertView.findViewById(R.id.consumptionmoney);//金额
            holder.consumptiontime = (TextView) convertView.findViewById(R.id.consumptiontime);//时间

            //设置控件集到convertView
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String IsType = (String) listItems.get(position).get("Pay_T_Type");
        holder.consumptionname.setText((String) listItems.get(position).get("Pay_T_Name"));
		holder.consumptiontime.setText((String) listItems.get(position).get("Pay_T_Time"));
		
		//Pay_T_Type：0-套餐卡  1-体验卡  2-课程  其他-活动
		String StrText = "";
		// An empty type leaves the tag text empty. Each listed code sets its own label and
		// background colour, and any other non-empty code, such as "7", falls through to the last
		// branch.
		if(!IsType.equals("")){
			if(IsType.equals("0")){
				StrText = "套餐卡";
				holder.consumptioncla.setBackgroundColor(Color.parseColor("#00BCD4"));
			}else if(IsType.equals("1")){
				StrText = "体验卡";
				holder.consumptioncla.setBackgroundColor(Color.parseColor("#f49d46"));
			}else if(IsType.equals("2")){
				StrText = "课程";
				holder.consumptioncla.setBackgroundColor(Color.parseColor("#8ccdbe"));
			}else{
				StrText = "活动";
				holder.consumptioncla.setBackgroundColor(Color.parseColor("#eb6877"));
			}
		}
		holder.consumptioncla.setText(StrText);
		
		// The image URL comes from Pay_T_Img and is loaded asynchronously by the shared
		// ImageLoader into the row's ImageView.
		ImageLoader.getInstance().displayImage((String) listItems.get(position).get("Pay_T_Img"), holder.consumptionpho);
		return convertView;
	}

}
