/*
 * Shows lessons, each a map of string fields, as item_lesson rows with an image, name, content
 * text, comment count and price. Two areas of each row act as links. The str mode chosen by the
 * caller decides whether a section title appears; in LessonCenter mode only the first row shows
 * it. Tapping the comment area opens LessonComment for that lesson's Subject_Id. Tapping the
 * content area opens CourseCenter with the whole lesson map. The list is held by reference, and a
 * null list yields zero rows.
 */
package com.example.tjgym.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tjgym.CourseCenter;
import com.example.tjgym.LessonComment;
import com.example.tjgym.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LessonAdapter extends BaseAdapter{
	private List<Map<String, Object>> list = null;
	private Context mContext;
	/**
	 * Display mode, compared against LessonCenter and LessonList in getView. It must not be null,
	 * since equals is called on it.
	 */
	private String str;

    public LessonAdapter(Context mContext,List<Map<String, Object>> list, String str) {
            this.mContext =  mContext;
            this.list = list;
            this.str = str;
    }

    @Override
    public int getCount() {
                    return list == null ? 0 : list.size();
            
    }

    @Override
    public Object getItem(int position) {
            return null;
    }

    @Override
    public long getItemId(int position) {
    	return 0;
            
    }

    public class ViewHolder {

      private LinearLayout lcontent;
      
      private ImageView lessonphoto;

      private TextView lessonname;
      private TextView lessonmain;

      private TextView title;
      
      private LinearLayout lessonCom;
      private TextView LCnum;
      private TextView Lmoney;
}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
        	viewHolder = new ViewHolder();

                  convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lesson, null);

                  viewHolder.lessonmain = (TextView) convertView.findViewById(R.id.lessonmain);
                  viewHolder.lessonname = (TextView) convertView.findViewById(R.id.lessonname);
                  viewHolder.lessonphoto = (ImageView) convertView.findViewById(R.id.lessonphoto);
                  viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                  viewHolder.LCnum = (TextView) convertView.findViewById(R.id.LCnum);
          viewHolder.lessonCom = (LinearLayout) convertView.findViewById(R.id.lessonCom); 
          viewHolder.Lmoney = (TextView)convertView.findViewById(R.id.Lmoney);
          viewHolder.lcontent = (LinearLayout) convertView.findViewById(R.id.lcontent);
          convertView.setTag(viewHolder);
        }  else {
                  viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any mode other than the two named ones leaves the title's visibility as it was inflated,
        // or as the recycled row last set it.
        if(str.equals("LessonCenter")){
             if(position==0) {
            	 viewHolder.title.setVisibility(View.VISIBLE);
              } else {
            	  viewHolder.title.setVisibility(View.GONE);
              }
        }else if(str.equals("LessonList")){
              viewHolder.title.setVisibility(View.GONE);
        }
      
        String url = (String) list.get(position).get("Subject_Img");
  	   	ImageLoader.getInstance().displayImage(url,viewHolder.lessonphoto);
  	    viewHolder.lessonname.setText((String) list.get(position).get("Subject_Name"));
  	    viewHolder.lessonmain.setText((String) list.get(position).get("Subject_Content"));
  	  
  	    // The comment count and price are set exactly as given; any formatting has to be done in
  	    // the data.
  	    viewHolder.LCnum.setText((String) list.get(position).get("Subject_ComNum"));
  	    viewHolder.Lmoney.setText((String) list.get(position).get("Subject_Money"));
  	 
  	    // Both click listeners read the lesson through p, so each bind sets listeners tied to the
  	    // row's current position.
  	    final int p = position;
  	    
  	  viewHolder.lessonCom.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			 System.out.println("--holder.lessonCom@"+(String) list.get(p).get("Subject_Id"));
		     Intent lessonCom = new Intent(mContext,LessonComment.class);
		     lessonCom.putExtra("Subject_Id", (String) list.get(p).get("Subject_Id"));
		     mContext.startActivity(lessonCom);

        }
  	  });
  	  
  	  viewHolder.lcontent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				System.out.println("--holder.lcontent@");
				
				Intent courseCenter = new Intent(mContext,CourseCenter.class);
				// The cast requires the row map to be Serializable, as a HashMap is, or the click
				// throws ClassCastException. CourseCenter receives the map under the show key.
				courseCenter.putExtra("show", (Serializable) list.get(p));
				mContext.startActivity(courseCenter);
               }
  	  });
  	  
		return convertView;
}

    protected void startActivity(Intent intent) {}
	
}
