/*
 * Lets the user pick a bus station or a place, either from saved history or by typing a search
 * term. Two tab buttons switch one ListView between SiteAdapter for stations and
 * AddressListAdapter for places, and both adapters read the activity's shared lists stations_show
 * and address_show. Typing filters the full station list locally by substring and starts a remote
 * place search whose callback refills address_show; clearing the text reloads both histories from
 * the two data managers. Tapping a row saves it to history and finishes with a result, while a
 * footer row clears the selected tab's history.
 */
package com.talratix.bus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talratix.bus.db.CollectionPoiDataManager;
import com.talratix.bus.db.CollectionStationDataManager;
import com.talratix.bus.db.DBHelper;
import com.talratix.bus.entity.Poi;
import com.talratix.bus.entity.Station;
import com.talratix.bus.map.search.MapPoi;
import com.talratix.bus.map.search.TencentMapSearch;
import com.talratix.bus.utils.DensityUtil;
import com.talratix.bus.utils.StationNameFilter;
import com.talratix.bus.widget.sortlistview.CharacterParser;
import com.talratix.bus.widget.sortlistview.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SitesListActivity extends JDActivity {
	Context mContext;
	private ClearEditText mClearEditText;
	private TencentMapSearch mapSearch;
	private CharacterParser characterParser;

	ListView listView;
	Button stationNameButton;
	Button poiNameButton;
	CollectionPoiDataManager poi_db;
	CollectionStationDataManager db;	
	/**
	 * Every known station, used only as the source for the text filter; when it is null the filter
	 * handler returns early.
	 */
	List<Station> stations_all;
	/**
	 * Rows the station tab shows: history while the filter is empty, substring matches otherwise.
	 * The field is reassigned on reload, so SiteAdapter must be handed the new list through
	 * updateListView.
	 */
	List<Station> stations_show;
	/**
	 * AddressListAdapter reads this field on every call, so reassigning or refilling it needs only
	 * notifyDataSetChanged.
	 */
	List<Poi> address_show = new ArrayList<Poi>();
	SiteAdapter listAdapter;
	AddressListAdapter addressListAdapter;
	
	/**
	 * The clear-history row, attached once as the list footer and shown or hidden per tab and
	 * filter state.
	 */
	TextView foot;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mContext = getApplicationContext();
		db = new CollectionStationDataManager(mContext);
		poi_db = new CollectionPoiDataManager(mContext);
		characterParser = CharacterParser.getInstance();
		// 获取所有站点集合
		stations_all = DBHelper.getInstance(mContext).getAllStations();
		// History is loaded before the layout is inflated, so the initial footer visibility and
		// adapter below can use it.
		stations_show = db.findAll();
		address_show = poi_db.findAll();
		
		setContentView(R.layout.sites);	
		
		stationNameButton = findViewById(R.id.sites_btn_sitesname);
		// The station tab starts selected, matching the adapter bound at the end of onCreate.
		stationNameButton.setSelected(true);
		stationNameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the already selected tab does nothing.
				if(!stationNameButton.isSelected()){
					poiNameButton.setSelected(false);
					stationNameButton.setSelected(true);
					listView.setAdapter(listAdapter);
					
					// The clear-history footer is shown only when the tab's list has entries and they
					// are history, not search results.
					if (stations_show.size() <= 0 || !mClearEditText.getText().toString().equals("")) {
						foot.setVisibility(View.GONE);
					} else {
						foot.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
		
		poiNameButton = findViewById(R.id.sites_btn_poiname);
		poiNameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!poiNameButton.isSelected()){
					poiNameButton.setSelected(true);
					stationNameButton.setSelected(false);

					listView.setAdapter(addressListAdapter);
					
					if (address_show.size() <= 0 || !mClearEditText.getText().toString().equals("")) {
						foot.setVisibility(View.GONE);
					} else {
						foot.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		
		ImageView back = findViewById(R.id.siteslist_left_button);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving by the back icon reports RESULT_CANCELED and no data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		listView = findViewById(R.id.sites_list);	
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The selected tab decides which list the position indexes; position 3 reads
				// stations_show[3] on the station tab and address_show[3] on the place tab.
				if(stationNameButton.isSelected()){
					Station station = stations_show.get(position);
					// Only station IDs not yet stored are saved, so picking the same station twice
					// keeps one history row.
					if (!db.exist(station.getID())) {
						db.save(station);
					}
					Intent intent = new Intent();
					intent.putExtra("station_name", station.getStationName());
					// Result code 1 carries the chosen station name back to the caller.
					setResult(1, intent);
					finish();
				}
				
				if(poiNameButton.isSelected()){
					Poi poi = address_show.get(position);
					if (!poi_db.exist(poi)) {
						poi_db.savePoi(poi);
					}
					Intent intent = new Intent();
					intent.setClass(SitesListActivity.this, SitesMapFragment.class);
					intent.putExtra("lon", poi.getLon());
					intent.putExtra("lat", poi.getLat());
					// Result code 2 carries the place's longitude and latitude back to the caller.
					setResult(2, intent);
					finish();
				}
				
			}
		});
		mClearEditText = findViewById(R.id.sites_filter_edit);		

		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String filterStr = s.toString();
				// Non-empty text starts a place search and refilters stations; empty text restores
				// both histories.
				if(!filterStr.equals("")) {
					searchPoi(filterStr);
					
					// The list is emptied in place, so the adapter, which may share this list
					// object, sees the new rows once updateListView runs below.
					stations_show.clear();
					//模糊搜索的站点名称
					String search_station_name = mClearEditText.getText().toString();	
					// A null full list ends the handler here, skipping the footer and adapter
					// updates below.
					if(stations_all == null){
						return;
					}
				
					for(Station station : stations_all){			
						//将站点对象的名称字段与输入的字符串进行匹配
						//indexOf(str):返回str在字符串中首次匹配的位置，若找不到，返回-1
						if(station.getStationName().indexOf(search_station_name) != -1
								&& !stations_show.contains(station)){
							stations_show.add(station);
						}
					}
					// The footer is never shown while search results are listed.
					foot.setVisibility(View.GONE);					
				}else{
					// Fresh list objects replace both histories, which is why SiteAdapter is
					// rebound at the end of this handler.
					stations_show = db.findAll();
					address_show = poi_db.findAll();
					addressListAdapter.notifyDataSetChanged();
					if(stationNameButton.isSelected()){
						if (stations_show.size() <= 0) {
							foot.setVisibility(View.GONE);
						} else {
							foot.setVisibility(View.VISIBLE);
						}
					} else {
						if (address_show.size() <= 0) {
							foot.setVisibility(View.GONE);
						} else {
							foot.setVisibility(View.VISIBLE);
						}
					}
				}
				// Runs on both branches, binding SiteAdapter to whatever stations_show now refers
				// to and scrolling back to the top.
				listAdapter.updateListView(stations_show);
			}
		});

		// The footer is created and added before the first setAdapter call, which older Android
		// versions require for footer views.
		generateFooterView();
		listView.addFooterView(foot);

		// At start the footer is only hidden when there is no station history.
		if (stations_show.size() <= 0) {
			foot.setVisibility(View.GONE);
		}
		listAdapter = new SiteAdapter(mContext, stations_show);
		listView.setAdapter(listAdapter);
		// Created last; searchPoi relies on it once the user types.
		mapSearch = new TencentMapSearch(this);	
		addressListAdapter = new AddressListAdapter();
	}
	
	Handler stationHandler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
		}
	};
	
	
	/**
	 * Builds the footer in code with a fixed 18 sp text size and a 50 dp height converted to
	 * pixels.
	 */
	private void generateFooterView() {
		foot = new TextView(mContext);
		foot.setText("清除历史记录");
		foot.setTextSize(18);
		foot.setHeight(DensityUtil.dip2px(50));
		foot.setTextColor(Color.rgb(0x6E, 0x6E, 0x6E));
		foot.setBackgroundResource(R.drawable.site_list_clearbottom);
		foot.setGravity(Gravity.CENTER);

		foot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(stationNameButton.isSelected()){				
					// Empties the selected tab's stored history and its shown list, then hides the
					// footer since nothing remains to clear.
					db.delete("",null);
					stations_show.clear();
					foot.setVisibility(View.GONE);
					listAdapter.updateListView(stations_show);
				}else{
					poi_db.delete("", null);
					address_show.clear();
					foot.setVisibility(View.GONE);
					addressListAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Station rows bound to a list reference that updateListView swaps out.
	 */
	class SiteAdapter	extends BaseAdapter{
		private List<Station> stations;
		LayoutInflater inflater;
		public SiteAdapter(Context context, List<Station> stations) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.stations = stations;
		}		
		/**
		 * 当ListView数据发生变化时,调用此方法来更新ListView
		 * @param stations
		 */
		public void updateListView(List<Station> stations) {
			// The reference is replaced before notifying, and setSelection(0) returns the list to
			// its first row.
			this.stations = stations;
			notifyDataSetChanged();
			listView.setSelection(0);
		}

		@Override
		public int getCount() {
			return stations.size();
		}
		
		@Override
		public Object getItem(int position) {
			return stations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as IDs; rows have no stable identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Station station = stations.get(position);			
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so the child views are looked up
			// only once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.site_item, null);
				holder = new ViewHolder();
				holder.name_tv = convertView.findViewById(R.id.site_item_name);
				holder.through_tv = convertView.findViewById(R.id.site_item_through);
				holder.left_imgv = convertView.findViewById(R.id.site_item_left_imgv);
				holder.right_imgv = convertView.findViewById(R.id.site_item_right_imgv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}			
			holder.name_tv.setText(StationNameFilter.getStationName(station.getStationName()));
			// Empty filter text means the rows are history: history icon, right arrow shown, line
			// text hidden.
			if (mClearEditText.getText().toString().equals("")) {	
				
				holder.left_imgv.setImageResource(R.drawable.history_icon);
				holder.right_imgv.setVisibility(View.VISIBLE);
				holder.through_tv.setVisibility(View.INVISIBLE);
				
				
			} else {				
				holder.left_imgv.setImageResource(R.drawable.search_icon);
				holder.right_imgv.setVisibility(View.INVISIBLE);				
				
				// Builds the passing-lines text from at most two line names; with lines A and B it
				// gives "A、B经过", and with five lines A, B, C, D, E it gives "A、B等5条线路经过".
				int passNames_size = station.getPassLineNames().size();
				// A station with no passing lines shows no line text.
				if(passNames_size <= 0){					
					holder.through_tv.setVisibility(View.INVISIBLE);
				} else {					
					StringBuffer passNames = new StringBuffer();
					if (passNames_size <= 2) {
						for (int i=0; i<passNames_size; i++) {
							passNames.append(station.getPassLineNames().get(i));
							if (i !=passNames_size-1) {
								passNames.append("、");
							}
						}
						passNames.append("经过");
					} else {
						for (int i=0; i<2; i++) {
							passNames.append(station.getPassLineNames().get(i));
							if (i == 0) {
								passNames.append("、");
							}
						}
						passNames.append("等").append(passNames_size).append("条线路经过");
					}
					holder.through_tv.setText(passNames.toString());
					holder.through_tv.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}		
	}
	
	/**
	 * Place rows read address_show directly rather than keeping their own list.
	 */
	class AddressListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return address_show.size();
		}

		@Override
		public Object getItem(int position) {
			return address_show.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = LayoutInflater.from(SitesListActivity.this);
			ViewHolder holder = new ViewHolder();
			
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.sites_list_address_item, null);
				holder.name_tv = convertView.findViewById(R.id.sites_addr_item_name);
				holder.through_tv = convertView.findViewById(R.id.sites_addr_item_through);
				holder.left_imgv = convertView.findViewById(R.id.sites_addr_item_left_imgv);
				holder.right_imgv = convertView.findViewById(R.id.sites_addr_item_right_imgv);
				convertView.setTag(holder);
			}
			
			// The holder is always taken from the tag, which holds the one set when the row was
			// first inflated.
			ViewHolder tag_holder = (ViewHolder) convertView.getTag();
			tag_holder.name_tv.setText(address_show.get(position).getPoiName());
			tag_holder.through_tv.setText(address_show.get(position).getAddress());
			
			// Same history or search styling as SiteAdapter; the address line is visible only for
			// search results.
			if (mClearEditText.getText().toString().equals("")) {				
				tag_holder.left_imgv.setImageResource(R.drawable.history_icon);
				tag_holder.right_imgv.setVisibility(View.VISIBLE);
				tag_holder.through_tv.setVisibility(View.INVISIBLE);
			} else {				
				tag_holder.left_imgv.setImageResource(R.drawable.search_icon);
				tag_holder.right_imgv.setVisibility(View.INVISIBLE);				
				tag_holder.through_tv.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Shared by both adapters; each fills it from its own row layout.
	 */
	class ViewHolder{
		TextView name_tv;
		TextView through_tv;
		ImageView left_imgv;
		ImageView right_imgv;
	}

	@Override
	public void onResume() {
		
		// History is reloaded on every resume and the adapter is rebound to the new list, unless
		// search results for the filter text are shown.
		if (mClearEditText.getText().toString().equals("")) {
			stations_show = db.findAll();
			listAdapter.updateListView(stations_show);
		}
		// Logs a "sites" analytics event on every resume.
		MobclickAgent.onEvent(mContext, "sites");
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Both history stores are closed, and the map search is destroyed and cleared so it is
		// released once.
		db.closeDB();
		poi_db.closeDB();
		if (mapSearch != null) {
			mapSearch.destroy();
			mapSearch = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Runs the remote place search for the filter text; the result replaces address_show
	 * asynchronously and is not tied to later keystrokes.
	 */
	private void searchPoi(String keywords) {
		mapSearch.searchPoi(keywords, new TencentMapSearch.PoiCallback() {
			@Override
			public void onSuccess(List<MapPoi> poiItems) {
				
				// Each result set replaces the previous rows instead of adding to them.
				address_show.clear();
				Poi poi_row = null;
				double poilat = 0.0;
				double poilon = 0.0;
				
				for(MapPoi onePoiItem:poiItems) {
					poilat = onePoiItem.getCoordinate().getLatitude();
					poilon = onePoiItem.getCoordinate().getLongitude();
					// Bounds are exclusive: latitude 37.5 with longitude 121.4 is kept, while
					// latitude 38.0 is dropped.
					if (poilat > 37 && poilat < 38 &&
							poilon  > 121 && poilon < 122) {
						
						poi_row = new Poi();
						poi_row.setUid(onePoiItem.getId());
						poi_row.setPoiName(onePoiItem.getName());
						poi_row.setLat(poilat);
						poi_row.setLon(poilon);
						poi_row.setAddress(onePoiItem.getAddress());
						
						address_show.add(poi_row);
					}
				}
				addressListAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFailure(String error) {
				// A failed search leaves the place tab empty rather than showing stale results.
				address_show.clear();
				addressListAdapter.notifyDataSetChanged();
			}
		});
	}
}
