/*
 * Lists news for one channel, with a gallery of featured articles as the list header. A
 * ContentView gets its adapter and data manager by class name and shares that data manager with
 * the AdvGalleryView. Each refresh, load or local load of the list reloads the gallery with the
 * same three-item query. Tapping a list or gallery item opens NewsDetailActivity, and the header's
 * more button opens a separate news app, or its download page when that app is not installed.
 */
package com.talratix.bus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talratix.bus.entity.ListData;
import com.talratix.bus.entity.NewsList;
import com.talratix.bus.widget.AdvGalleryView;
import com.talratix.bus.widget.refreshListView.ContentView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListActivity extends HeaderActivity {
	Context mContext;
	ContentView contentView;
	AdvGalleryView galleryView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext=this;
		
		contentView = new ContentView(this, "NewsList");
		contentView.setBackgroundResource(R.drawable.list_item_normal);
		// Adapter and data manager are passed as class-name strings, so the compiler does not
		// check them.
		contentView.setListDataAdapter("com.talratix.bus.adapter.NewsListAdapter");
		contentView.setListDataManager("com.talratix.bus.db.NewsDataManager");
		contentView.setItemClickListener(listItemClickListener);

		galleryView = new AdvGalleryView(this);
		galleryView.setListDataManager(contentView.getListDataManager());

		galleryView
				.setOnGalleryItemClickListener(new AdvGalleryView.OnGalleryItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						Intent intent = new Intent();
						
						// The id and modifytime extras are set only when the item is a NewsList;
						// NewsDetailActivity reads both.
						if (parent.getAdapter().getItem(position) instanceof NewsList) {

							NewsList newsList = (NewsList)parent.getAdapter().getItem(position);
								
							intent.setClass(mContext, NewsDetailActivity.class);
							intent.putExtra("id", newsList.getId());
							intent.putExtra("modifytime",
									newsList.getModifytime());
						}
						startActivity(intent);
					}

				});

		contentView.addListHeaderView(galleryView);
		contentView.setUpRefreshListener(new ContentView.UpRefreshListener() {

			@Override
			public void upRefresh() {

				Map<String, String> paramMap = new HashMap<String, String>();
				// All three callbacks build the same gallery query (channel 47, type "a", three
				// items); upRefresh and load pass it to callImagesService, and loadLocal passes it
				// to galleryView.loadLocal.
				paramMap.put("channelid", "47");
				paramMap.put("atype", "a");
				paramMap.put("pageSize", "3");

				galleryView.callImagesService(paramMap);
			}

			@Override
			public void load() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("channelid", "47");
				paramMap.put("atype", "a");
				paramMap.put("pageSize", "3");

				galleryView.callImagesService(paramMap);
			}

			@Override
			public void loadLocal() {
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("channelid", "47");
				paramMap.put("atype", "a");
				paramMap.put("pageSize", "3");
				galleryView.loadLocal(paramMap);
			}

		});

		this._setContentView(contentView);

		addHeader("新闻资讯");

		getMoreButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTalratix();
			}
		});

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("channelid", "47");
		// The list uses the key natype where the gallery uses atype, both with the same channel.
		paramMap.put("natype", "a");
		contentView.setParamMap(paramMap);

		contentView.showHeader();
	}

	ContentView.ItemClickListener listItemClickListener = new ContentView.ItemClickListener(){
		@Override
		public void onItemClick(ListData listData){
			Intent intent = new Intent(NewsListActivity.this, NewsDetailActivity.class);
			intent.putExtra("id", listData.getId());
			startActivity(intent);
		}
	};

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so showHeader is called
		// twice at startup and the list refreshes on each return to this screen.
		contentView.showHeader();
		contentView.firstRefresh();
		super.onResume();
		MobclickAgent.onEvent(mContext, "newslist");
	}

	@Override
	protected void onDestroy() {
		contentView.closeDB();
		contentView.updateLastTime();
		super.onDestroy();
	}
    
	// 打开新闻客户端，未安装时跳转到下载地址
	private void openTalratix(){
		PackageInfo packageInfo;
		try {
			// Whether the package is installed decides the branch: NameNotFoundException shows a
			// toast and opens the download address in a viewer instead.
			packageInfo = getPackageManager().getPackageInfo("com.talratix", 0);

		} catch (PackageManager.NameNotFoundException e) {

			Toast.makeText(mContext, "您还没有安装示例在线客户端", Toast.LENGTH_LONG).show();
			Uri uri = Uri.parse("https://downloads.example/newsclient.apk");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			e.printStackTrace();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageInfo.packageName);

		// The launcher activity is looked up rather than fixed; the first match is started, and if
		// there is none nothing happens.
		List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent,
				0);
		ResolveInfo info = infos.isEmpty() ? null : infos.get(0);
		if (info != null) {
			String packName = info.activityInfo.packageName;
			String className = info.activityInfo.name;

			Intent appIntent = new Intent(Intent.ACTION_MAIN);
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packName, className);

			appIntent.setComponent(cn);
			startActivity(appIntent);

		}

	}
}
