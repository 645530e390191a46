/*
 * Fetches the comments of one article over HTTP and turns them into list items; it never reads or
 * writes a local table. Callers set the article id with setAid before calling getNetDatas, which
 * adds that id to the request parameters.
 */
package com.talratix.bus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.talratix.bus.entity.CommentList;
import com.talratix.bus.entity.ListData;
import com.talratix.http.HttpService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新闻评论数据管理
 */
public class CommentDataManager extends DataManager {

	
	// 文章id
	private String aid;
	
	public CommentDataManager(Context con) {
		super(con);
	}

	@Override
	protected void setTableName() {
		// 这个类没有操作过数据库
	}

	/**
	 * Always returns null because comments are never loaded from a cursor; ListDataToContentValues
	 * below likewise has nothing to store.
	 */
	@Override
	protected ListData CursorToListData(Cursor c) {
		return null;
	}

	@Override
	protected ContentValues ListDataToContentValues(ListData ld) {
		return null;
	}

	/**
	 * 重写此方法,获取评论需要加一个对应评论文章的id(aid)
	 */
	@Override
	public List<ListData> getNetDatas(Map<String, String> postData)
			throws MalformedURLException, IOException, HttpService.ServerException,
			JsonSyntaxException {

		// Writes aid into the caller's own map, so the key stays there for later requests made
		// with the same map; if setAid was never called, the value put is null.
		postData.put("aid", aid);
		
		List<ListData> ldlList = new ArrayList<ListData>();

		String jsonStr = HttpService.getInstance().synCallService(
				"Data/viewComment/", postData, 10);

		JsonParser parser = new JsonParser();
		JsonObject result = parser.parse(jsonStr).getAsJsonObject();
		JsonArray jsonArr = result.getAsJsonArray("data");

		// An empty data array yields a list holding one null element rather than an empty list, so
		// callers must check for that null entry instead of testing isEmpty().
		if (jsonArr.size() == 0) {
			// 没有返回的数据
			ldlList.add(null);
		} else {
			for (int i = 0; i < jsonArr.size(); i++) {
				JsonObject jo = (JsonObject) jsonArr.get(i);
				CommentList cl = new Gson().fromJson(jo, CommentList.class);
				ldlList.add(cl);
			}
		}
		return ldlList;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}
	
	

}
