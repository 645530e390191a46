/*
 * Binds each CommentList entry from the inherited list to a comment row showing nickname, publish
 * time, content and a pending-audit label, and returns a placeholder layout when an entry is null.
 */
package com.talratix.bus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.bus.R;
import com.talratix.bus.entity.CommentList;
import com.talratix.bus.entity.ListData;

import java.util.List;

public class CommentListAdapter extends ListDataAdapter{
	/**
	 * Row layout inflated afresh on every getView call.
	 */
	private static int VIEWID=R.layout.comment_list_item;
	
	/**
	 * Holds the four text views of one row and is stored as that row view's tag.
	 */
	class ViewHolder
	{
		TextView nickNameTextView;
		TextView dateTextView;
		TextView contentTextView;
		TextView auditTextView;
	}
	
	public CommentListAdapter(Context context, List<ListData> list,
			ListView listView) {
		super(context, list, listView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	    View view =mInflater.inflate(VIEWID, null);
		if (convertView != view) {
			holder = new ViewHolder();
			holder.nickNameTextView=view.findViewById(R.id.nickName);
			holder.dateTextView=view.findViewById(R.id.date);
			holder.contentTextView=view.findViewById(R.id.comment_content);
			holder.auditTextView=view.findViewById(R.id.comment_checking);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
	    // Entries are cast to CommentList, so each non-null item at a shown position must be one;
	    // a null entry returns the comment_nothing layout instead of the prepared row.
	    CommentList commentList=(CommentList) list.get(position);
	    if(commentList==null)
	    {
	    	return mInflater.inflate(R.layout.comment_nothing, null);
	    }
	    // A null or empty nickname falls back to a fixed default label.
	    if(commentList.getNickName()!=null&&!commentList.getNickName().equals(""))
    		holder.nickNameTextView.setText(commentList.getNickName());
	    else
	    	holder.nickNameTextView.setText("本站网友");
	    holder.dateTextView.setText(commentList.getPubtime());
	    holder.contentTextView.setText(commentList.getContent());
	    // The checking label stays visible for any audit value other than "Y", e.g. "N" shows it
	    // and "Y" hides it.
	    if(commentList.getAudit().equals("Y"))
	    	holder.auditTextView.setVisibility(View.GONE);
	    else
	    	holder.auditTextView.setVisibility(View.VISIBLE);
	    return view;
	}

}
