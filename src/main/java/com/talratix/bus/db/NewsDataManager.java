/*
 * Moves news articles between server JSON, NewsList objects and the local SQLite table news_list.
 * getNetDatas requests serviceName and turns each entry of the data array into a NewsList through
 * JsonToListData, stamping it with the request's channelid. ListDataToContentValues and
 * CursorToListData convert to and from table rows, packing three picture URLs into the single
 * comma-joined g_pics column. getTableSQL supplies the statement that creates the table.
 */
package com.talratix.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talratix.bus.entity.ListData;
import com.talratix.bus.entity.NewsList;
import com.talratix.http.HttpService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新闻名单数据管理
 */
public class NewsDataManager extends DataManager {
	public static final String NewsTableName = "news_list";

	/**
	 * Protected and not final, so a subclass can point getNetDatas at another endpoint.
	 */
	protected String serviceName = "Data/getArticles/";

	public NewsDataManager(Context con) {
		super(con);
	}

	@Override
	protected void setTableName() {
		// Must stay equal to NewsTableName, which getTableSQL uses to create the table.
		tableName = "news_list"; // 初始化数据表的名字
	}

	/**
	 * Column names here must match the keys used in CursorToListData and ListDataToContentValues;
	 * square brackets quote each identifier for SQLite.
	 */
	public static String getTableSQL() {
		String sql = "CREATE TABLE [" + NewsTableName + "] (";
		sql += "[id] INTEGER(13) PRIMARY KEY DEFAULT 0, ";
		sql += "[mpic] NVARCHAR(45), ";
		sql += "[title] NVARCHAR(45), ";
		sql += "[atype] NVARCHAR(20), ";
		sql += "[channelid] NVARCHAR(5), ";
		sql += "[pubtime] NVARCHAR(25), ";
		sql += "[modifytime] NVARCHAR(25), ";
		sql += "[read] INTEGER(1) DEFAULT 0, ";
		sql += "[contenttype] INTEGER(5) DEFAULT 0, ";
		sql += "[summary] NVARCHAR(45), ";
		sql += "[spic] NVARCHAR(45), ";
		sql += "[g_pics] NVARCHAR(150) DEFAULT '')";
		return sql;
	}

	@Override
	protected ListData CursorToListData(Cursor c) {
		NewsList nl = new NewsList();
		nl.setId(c.getInt(c.getColumnIndex("id")));
		nl.setTitle(c.getString(c.getColumnIndex("title")));
		nl.setMpic(c.getString(c.getColumnIndex("mpic")));
		nl.setSummary(c.getString(c.getColumnIndex("summary")));
		nl.setAtype(c.getString(c.getColumnIndex("atype")));
		nl.setChannelid(c.getString(c.getColumnIndex("channelid")));
		nl.setPubtime(c.getString(c.getColumnIndex("pubtime")));
		nl.setModifytime(c.getString(c.getColumnIndex("modifytime")));
		nl.setRead(c.getInt(c.getColumnIndex("read")));
		nl.setContentType(c.getInt(c.getColumnIndex("contenttype")));
		nl.setSpic(c.getString(c.getColumnIndex("spic")));
		// An empty or null g_pics leaves the article without a picture array.
		String temp = c.getString(c.getColumnIndex("g_pics"));
		if(temp != null && !temp.equals("")){
			NewsList.NewsListPic[] nlps = new NewsList.NewsListPic[3];
			for(int i = 0; i < nlps.length; i++){
				nlps[i] = nl.newaListPic();
			}
			// The -1 limit keeps trailing empty entries, so "a,b," splits into three parts with
			// the last one empty, and each part becomes one picture URL.
			String[] temps = temp.split(",", -1);
			nlps[0].setPicurl(temps[0]);
			nlps[1].setPicurl(temps[1]);
			nlps[2].setPicurl(temps[2]);
			nl.setG_pics(nlps);
		}
		return nl;
	}

	@Override
	protected ContentValues ListDataToContentValues(ListData ld) {
		NewsList nl = (NewsList) ld;
		ContentValues cv = new ContentValues();
		// The read column is not put here, so a newly inserted row takes its default of 0.
		cv.put("id", nl.getId());
		cv.put("title", nl.getTitle());
		cv.put("summary", nl.getSummary());
		cv.put("mpic", nl.getMpic());
		cv.put("atype", nl.getAtype());
		cv.put("channelid", nl.getChannelid());
		cv.put("pubtime", nl.getPubtime());
		cv.put("modifytime", nl.getModifytime());
		cv.put("spic", nl.getSpic());
		cv.put("contenttype", nl.getContentType());
		// Only arrays of three or more are stored, and only their first three URLs; otherwise
		// g_pics is left out and a new row gets the default ''.
		if(nl.getG_pics() != null && nl.getG_pics().length >= 3){
			StringBuffer sb = new StringBuffer();
			sb.append(nl.getG_pics()[0].getPicurl());
			sb.append(",");
			sb.append(nl.getG_pics()[1].getPicurl());
			sb.append(",");
			sb.append(nl.getG_pics()[2].getPicurl());
			cv.put("g_pics", sb.toString());
		} 

		return cv;
	}

	protected ListData JsonToListData(JsonObject object,
			Map<String, String> postData) {
		NewsList nl = new Gson().fromJson(object, NewsList.class);
		// Overwrites any channelid parsed from the JSON with the one sent in the request, tagging
		// each article with the channel it was fetched for.
		nl.setChannelid(postData.get("channelid"));
		return nl;
	}
	
	@Override
	public List<ListData> getNetDatas(Map<String, String> postData)
			throws MalformedURLException, IOException, HttpService.ServerException,
			JsonSyntaxException {

		if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED) {
			TrafficStats.getTotalRxBytes();
		}
		
		List<ListData> ldlList = new ArrayList<ListData>();
		Log.d(">>>>>>>>>>>>", postData.toString());
		String jsonStr = HttpService.getInstance().synCallService(serviceName,
				postData, 10);

		// A body that is the literal text null returns an empty list before parsing, instead of
		// failing in the JSON parser.
		if("null".equals(jsonStr)){
			return ldlList;
		}
		
		JsonParser parser = new JsonParser();
		JsonObject result = parser.parse(jsonStr).getAsJsonObject();
		JsonArray jsonArr = result.getAsJsonArray("data");

		// 解析文章列表
		for (int i = 0; i < jsonArr.size(); i++) {
			JsonObject jo = (JsonObject) jsonArr.get(i);
			ldlList.add(JsonToListData(jo,postData));
		}

		if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED) {
			TrafficStats.getTotalRxBytes();
		}

		return ldlList;
	}
}
