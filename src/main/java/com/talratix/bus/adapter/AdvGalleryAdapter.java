/*
 * Adapter that feeds a Gallery with the news list's pictures, repeating the list without end. Each
 * position wraps onto an item by modulo. Each view is an ImageView whose NewsList picture is
 * loaded through ImageService, with a default drawable for failures, non-news items or an empty
 * list.
 */
package com.talratix.bus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talratix.ImageService.ImageService;
import com.talratix.bus.R;
import com.talratix.bus.entity.ListData;
import com.talratix.bus.entity.NewsList;

import java.util.List;

public class AdvGalleryAdapter extends BaseAdapter {
	
	public List<ListData> news = null;
	Context context = null;
	
	
	Gallery gallery = null;
	
	protected Drawable defaultDrawable;
	
	protected LayoutInflater mInflater;
	
	public AdvGalleryAdapter(Context c ,List<ListData> newslist,Gallery gl){
		context = c;
		news = newslist;
		gallery = gl;
		
		defaultDrawable = context.getResources().getDrawable(R.drawable.gally_default_icon);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// 无限循环：位置对条数取余，AdvGalleryView 从中间开始，可向两边滑动
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// Wraps the position, so with 3 items position 7 gives item 1; the list must not be empty,
		// since modulo by zero throws ArithmeticException.
		return news.get(position % news.size());
	}

	/**
	 * The id is the raw position, not the wrapped index.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		 
		if (convertView == null) {
			imageView = new ImageView(context);
		} else {
			imageView = (ImageView) convertView;
		}
		// getView guards the empty list itself and shows the default drawable.
		if(news == null ||news.size()==0 ){
			imageView.setImageDrawable(defaultDrawable);
			return imageView;
		}
		
		// Items that are not NewsList load an empty url and end up with the default drawable if no
		// bitmap comes back.
		String url = "";
		if(news.get(position % news.size()) instanceof NewsList){
			url = ((NewsList)news.get(position % news.size())).getMpic();
		}
        // The tag records which url this recycled view now shows.
        imageView.setTag(url);
	    ImageService.getInstance().loadBitmap(url, imageView, 
	    		true, ImageService.GET_IMAGE_TAP_NOT_LOAD,
				new ImageService.ImageCallback() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap,
							int imgType) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageDrawable(defaultDrawable);
						}
					} });
		imageView.setAdjustViewBounds(true);
		imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY); 
		return imageView;
	}
	

}
