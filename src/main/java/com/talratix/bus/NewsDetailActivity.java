/*
 * Shows one news article in a web page. onCreate reads the article id and back-navigation options
 * from the intent and loads the bundled HTML page through WebActivity. callService requests the
 * article detail for that id, and its handler passes the raw response to jsonStringToWebView. That
 * method maps the "data" object to NewsDetail, rewrites its HTML content, sets the comment count
 * and title, and exposes the object to the page's JavaScript as "news" before loading htmlUrl.
 */
package com.talratix.bus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.bus.entity.NewsDetail;
import com.talratix.http.HttpService;
import com.talratix.http.HttpServiceHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailActivity extends WebActivity {

	String modifytime;
	String webUrl = "file:///android_asset/mobile.html";
	NewsDetail newsDetail;
	public static final String UM_EVENT_TAG = "news_read";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// Flags equal to exactly NEW_TASK|CLEAR_TOP take the else branch: back navigation is
		// forced on and modifytime is not read from the intent, so the default below applies.
		if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP) != intent.getFlags()) {
			modifytime = intent.getStringExtra("modifytime");
			setNeedBack(intent.getBooleanExtra("needback", false),
					intent.getIntExtra("needbackid", 0));

		}else{
			setNeedBack(true, 0);
		}
		if (modifytime == null) {
			modifytime = "2000-01-01 00:00:00";
		}
		this.setNewsId(intent.getIntExtra("id", 0));
		
		this.initWebView(this.webUrl, "每日新闻" , true );
		hideMore();
	}

	public void initWebView(String url, String title, boolean isWebBackOn) {
		super.initWebView(url, title, isWebBackOn);
	}

	 protected void jsonStringToWebView(String jsonString) {
		 
		 JsonParser parser = new JsonParser();
		 JsonObject object = parser.parse(jsonString).getAsJsonObject();
		 JsonObject dataObject = object.getAsJsonObject("data");
		 
		 try {
			 newsDetail = new Gson().fromJson(dataObject, NewsDetail.class);
		 }catch (java.lang.StackOverflowError e) {
			 e.printStackTrace();
			 this.getBadNetButton().setVisibility(View.VISIBLE);
			 return;
		 }
		 newsDetail.setContext(this);
		 
		 System.out.print(newsDetail.getContent());
		 
		 String content = parseHTML(newsDetail.getContent());
		 newsDetail.setContent(content);
		 // The comment count arrives as a string and is parsed to an int here, so a non-numeric
		 // value throws.
		 this.getCommentSld().setCommentCount(Integer.valueOf(newsDetail.getcommentCount()));
		 
		 this.title = newsDetail.getTitle();

		 // The object is registered as "news" before the page load, so the page's scripts can call
		 // it once loaded.
		 webView.addJavascriptInterface(newsDetail, "news");
	     webView.loadUrl(this.htmlUrl);
		 
	 }
	 
	 private HttpServiceHandler handler = new HttpServiceHandler() {

			protected void init() {
				setContext(NewsDetailActivity.this);
				
			}

			@Override
			protected boolean handlerResponse(String responseString) {
				jsonStringToWebView(responseString);
				return true;
			}
			
			@Override
			public void onHttpServiceError(Exception e) {
				getBadNetButton().setVisibility(View.VISIBLE);
			}
	 };
		
	 protected void callService() {
			// Without a network no request is made and only the bad-network button is shown.
			if (BusApplication.getInstance().networkIsAvailable()) {
				getBadNetButton().setVisibility(View.GONE);
				getProgressBar().setVisibility(View.VISIBLE);

				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("aid", Integer.toString(this.getNewsId()));
				HttpService.getInstance().callService(BusApplication.getInstance().getString(R.string.article_detail_service), paramMap, handler, 10);
			}else{
				getBadNetButton().setVisibility(View.VISIBLE);
			}
		}

	@Override
	protected void onResume() {
		super.onResume();
		//umeng
		MobclickAgent.onEvent(this, "newsdetail" );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
