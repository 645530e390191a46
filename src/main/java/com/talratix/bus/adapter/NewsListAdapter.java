/*
 * Binds NewsList items to news_list_item rows, using a ViewHolder cached in each row's tag to skip
 * repeated view lookups. It sets the picture, summary and title, and greys the title of items
 * already read.
 */
package com.talratix.bus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.bus.R;
import com.talratix.bus.entity.ListData;
import com.talratix.bus.entity.NewsList;
import com.talratix.bus.widget.OnlineImageView;

import java.util.List;

public class NewsListAdapter extends ListDataAdapter{
	
	private static int VIEWID = R.layout.news_list_item;
    
    public NewsListAdapter(Context context, List<ListData> list, ListView parentListView) {
		super(context, list, parentListView);
    }       
    
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// Every item must be a NewsList, or this cast throws ClassCastException.
    	NewsList blog = (NewsList)list.get(position);
    	ViewHolder holder;
    	
    	if(convertView==null){  
    		convertView = mInflater.inflate(VIEWID, null);  
    		holder = new ViewHolder();
    		holder.authorView = convertView.findViewById(R.id.author);
    		holder.contentView = convertView.findViewById(R.id.content);
    		holder.titleView = convertView.findViewById(R.id.blog_title);
    	    convertView.setTag(holder);  
    	}else{  
    		holder = (ViewHolder)convertView.getTag();  
    	}
    
		holder.authorView.setImageDrawable(blog.getMpic(), parent, position);
		
		holder.contentView.setText(blog.getSummary());
		holder.titleView.setText(blog.getTitle());
		
		// Both branches set colours because rows are recycled: a read title is grey (#ff808080),
		// an unread one black, and the summary stays grey either way.
		if(blog.getRead() == ListData.READ){
			holder.titleView.setTextColor(Color.parseColor("#ff808080"));
			holder.contentView.setTextColor(Color.parseColor("#ff808080"));
		} else {
			holder.titleView.setTextColor(Color.parseColor("#000000"));
			holder.contentView.setTextColor(Color.parseColor("#ff808080"));
		}
		
		return convertView;
	}
    
    /**
     * Holds one row's views; it is created once per inflated row and reused through the tag.
     */
    class ViewHolder{  
    	OnlineImageView authorView;
    	TextView contentView;
    	TextView titleView;
    }
    
}
