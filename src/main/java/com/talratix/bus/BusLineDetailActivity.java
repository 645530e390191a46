/*
 * Line detail screen: loads the line's direction records from the local database, chooses one and
 * lists its stations with live bus counts. showLine draws the chosen direction, reloads its
 * stations and clears old positions. refreshRunnable polls getBusPosition on a repeating timer
 * that onResume starts and onPause stops, and each reply is dropped if the direction it was
 * requested for is no longer shown. BusStationAdapter reads the stations, positions and stationId
 * fields directly, so every change to them is followed by notifyDataSetChanged.
 */
package com.talratix.bus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.talratix.bus.db.CollectionBusLineDataManager;
import com.talratix.bus.db.DBHelper;
import com.talratix.bus.entity.BusLineDetail;
import com.talratix.bus.entity.Station;
import com.talratix.bus.newentity.BusPositionData;
import com.talratix.bus.newentity.BusPositionResponse;
import com.talratix.bus.utils.StationNameFilter;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 线路详情：一个方向的站点、首末班和票价，定时刷新实时车辆；可换向、收藏、看地图、步行到站。
 * extras: buslineid (线路 id)、stationid (所在站点，可无)、buslinedetailid (收藏的方向，可无)。
 */
public class BusLineDetailActivity extends JDActivity {

    /**
     * Id of the highlighted station; showLine replaces it with the matched station's id, or with
     * null when no station matches.
     */
    String stationId;
    /**
     * Name of the highlighted station, remembered so that the stop with the same name can be found
     * after a direction change; null until a station matches.
     */
    String stationName;
    /**
     * All direction records for the line id; onCreate closes the screen when this is empty, so
     * later code assumes at least one entry.
     */
    ArrayList<BusLineDetail> details;
    /**
     * The direction currently shown; getBusPosition compares it by reference to drop replies for a
     * previous direction.
     */
    BusLineDetail busline;
    ArrayList<Station> stations = new ArrayList<Station>();
    /**
     * Live buses for the shown direction, replaced as a whole by each successful poll and emptied
     * by showLine.
     */
    ArrayList<BusPositionData> positions = new ArrayList<BusPositionData>();
    CollectionBusLineDataManager db;

    LinearLayout topBusInfo;
    TextView title_tv, run_station_tv, time1_tv, time2_tv, price_tv;
    ImageButton collect_btn;
    ListView listView;
    BusStationAdapter adapter;

    /**
     * Created while the activity is being constructed on the main thread, so the posted runnable
     * runs there.
     */
    Handler refreshHandler = new Handler();
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself after each request, so a single post starts a chain
            // that continues until removeCallbacks; with a stored value of 15, the next poll comes
            // 15000 ms later.
            getBusPosition();
            // 间隔取 update_setting/value 秒，默认 10 秒
            refreshHandler.postDelayed(this, getSharedPreferences("update_setting", MODE_PRIVATE).getInt("value", 10) * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busline_detail);
        stationId = getIntent().getStringExtra("stationid");
        // 0 when the extra is absent, meaning no saved direction was given.
        long detailId = getIntent().getLongExtra("buslinedetailid", 0);

        details = DBHelper.getInstance(this).getBusLineDetail(getIntent().getStringExtra("buslineid"));
        // Returning right after finish skips all view setup and leaves busline null, which is why
        // onResume checks it.
        if (details.isEmpty()) {
            ToastUtils.showLong("没有找到该线路");
            finish();
            return;
        }
        // 收藏给出方向；否则取经过所给站点的方向；都没有时取第一个
        busline = details.get(0);
        // A matching saved id wins; the station test runs only when no id was given, and if the
        // station lies on both directions the earlier record in details is chosen.
        for (BusLineDetail detail : details) {
            if (detail.getId() == detailId || (detailId == 0 && !TextUtils.isEmpty(stationId)
                    && DBHelper.getInstance(this).getStationInLineDetailById(String.valueOf(detail.getId()), stationId) != null)) {
                busline = detail;
                break;
            }
        }
        // Opened here and closed in onDestroy.
        db = new CollectionBusLineDataManager(this);

        topBusInfo = findViewById(R.id.busline_detail_lineinfo_bg);
        title_tv = findViewById(R.id.busline_detail_title_tv);
        run_station_tv = findViewById(R.id.busline_detail_runstation_tv);
        time1_tv = findViewById(R.id.busline_detail_time1_tv);
        time2_tv = findViewById(R.id.busline_detail_time2_tv);
        price_tv = findViewById(R.id.busline_detail_price_tv);
        findViewById(R.id.busline_detail_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.busline_detail_changedir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDir();
            }
        });
        collect_btn = findViewById(R.id.collect_btn);
        collect_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check and the delete both use the line id, so the star reflects the line
                // rather than the direction currently shown.
                if (db.existLine(busline.getBuslineId())) {
                    db.deleteLine(busline.getBuslineId());
                    ToastUtils.showShort("已取消收藏");
                } else {
                    // Stores the current station with the record before saving; it is null when no
                    // station matched in showLine.
                    busline.setStationid(stationId);
                    db.save(busline);
                    ToastUtils.showShort("收藏成功");
                }
                // Refreshes the star after either branch so it matches the database.
                showCollected();
            }
        });
        findViewById(R.id.busline_detail_map_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BusLineDetailActivity.this, BusLineDetailMapActivity.class);
                // Passes the stations of the current direction, so the map matches the list on
                // screen.
                intent.putExtra("stations", stations);
                intent.putExtra("title", busline.getBuslineNum() + "路");
                intent.putExtra("stationid", stationId);
                intent.putExtra("direction", busline.getDirection());
                startActivity(intent);
            }
        });

        listView = findViewById(R.id.busline_detail_listview);
        adapter = new BusStationAdapter();
        listView.setAdapter(adapter);
        // 点站点：步行到站路线
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes stations directly because the list has no header rows.
                Station station = stations.get(position);
                Intent intent = new Intent(BusLineDetailActivity.this, NavToStationActivity.class);
                intent.putExtra("station_id", station.getID());
                // The name is passed through StationNameFilter, as in the list rows; latitude
                // comes from getGpsY and longitude from getGpsX.
                intent.putExtra("station_name", StationNameFilter.getStationName(station.getStationName()));
                intent.putExtra("station_lat", station.getGpsY());
                intent.putExtra("station_lng", station.getGpsX());
                startActivity(intent);
            }
        });
        // Must run after setAdapter, because showLine notifies the adapter and scrolls the list.
        showLine();
        // Needs db and collect_btn, both of which are set above.
        showCollected();
    }

    /**
     * 显示当前方向；所给站点按 id 找，换向后按站名找对向的同名站。
     */
    private void showLine() {
        title_tv.setText(busline.getBuslineNum() + "路");
        run_station_tv.setText(busline.getBusLineName());
        time1_tv.setText("首班 " + busline.getFirstTime());
        time2_tv.setText("末班 " + busline.getLastTime());
        price_tv.setText("票价 " + busline.getPrice() + "元");
        // Any direction other than "0", including null, gets the second colour.
        topBusInfo.setBackgroundColor(Color.parseColor("0".equals(busline.getDirection()) ? "#d2ebed" : "#d2eddb"));

        // The field is replaced rather than changed in place; the adapter reads the field on every
        // call, so it sees the new list.
        stations = DBHelper.getInstance(this).getStationsByLineDetail(String.valueOf(busline.getId()));
        // Clears the previous direction's buses so they are not drawn on these stations before the
        // next poll returns.
        positions = new ArrayList<BusPositionData>();
        int selected = -1;
        // Stops at the first station that matches either by id or by the remembered name; after a
        // direction change the old id is absent, so the stop with the same name on the opposite
        // side matches instead.
        for (int i = 0; i < stations.size() && selected < 0; i++) {
            if (TextUtils.equals(stations.get(i).getID(), stationId)
                    || TextUtils.equals(stations.get(i).getStationName(), stationName)) {
                selected = i;
            }
        }
        // Taking both the id and the name from the match keeps the highlight and the next
        // direction change consistent.
        if (selected >= 0) {
            stationId = stations.get(selected).getID();
            stationName = stations.get(selected).getStationName();
        } else {
            // stationName is left unchanged, so a later direction change can still find the stop
            // by name.
            stationId = null;
        }
        adapter.notifyDataSetChanged();
        // Scrolls to the matched station, or to the top when selected is -1.
        listView.setSelection(Math.max(selected, 0));
    }

    private void changeDir() {
        // A single record means there is only one direction, so there is nothing to switch to.
        if (details.size() < 2) {
            ToastUtils.showLong("环行线路，无需换向");
            return;
        }
        // Only the first two records are used: index 0 switches to 1, and any other index switches
        // back to 0.
        busline = details.get(details.indexOf(busline) == 0 ? 1 : 0);
        showLine();
        // Removing and then posting restarts polling at once for the new direction without
        // starting a second timer chain.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.post(refreshRunnable);
    }

    private void showCollected() {
        // Uses the platform's filled and empty star drawables.
        collect_btn.setImageResource(db.existLine(busline.getBuslineId())
                ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    private void getBusPosition() {
        // Captured so that the reply can be matched to the direction it was requested for.
        final BusLineDetail line = busline;
        // Sends the line number, direction and the district from BusApplication; NO_CACHE makes
        // each poll go to the network, and bindUntilEvent disposes the subscription when the
        // activity pauses, so replies arriving after onPause are not delivered.
        OkGo.<String>get("http://api.bus.example:81/ytbus/public/api.php/v10/bus/getOnlineBus")
                .params("linename", line.getBuslineNum())
                .params("upordown", line.getDirection())
                .params("district_id", BusApplication.getInstance().getDistrict())
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        BusPositionResponse data;
                        try {
                            // A parse failure goes to onError and gets the same toast as a network
                            // error; an unparseable reply leaves the previous positions in place.
                            data = new Gson().fromJson(response.body(), BusPositionResponse.class);
                        } catch (Exception e) {
                            onError(e);
                            return;
                        }
                        // 换向后才到的旧方向结果不用
                        if (line != busline) {
                            return;
                        }
                        // A missing response object or missing list clears the buses instead of
                        // keeping the old ones.
                        positions = data == null || data.getData() == null ? new ArrayList<BusPositionData>() : data.getData();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Fires for each failed poll, and polling continues, so a lasting outage
                        // shows the toast again at every interval.
                        Toast.makeText(BusLineDetailActivity.this, "服务器连接异常，请稍后重试", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // busline is null only when onCreate returned early for an unknown line.
        if (busline != null) {
            // Starts polling immediately; because onPause removes pending runs, resuming does not
            // add a second chain.
            refreshHandler.post(refreshRunnable);
        }
    }

    @Override
    protected void onPause() {
        // 页面不可见时停止刷新
        refreshHandler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // db is null when onCreate returned early.
        if (db != null) {
            db.closeDB();
        }
        super.onDestroy();
    }

    /**
     * 每站一行，车辆按 inorder 落在对应站上（未发车的 nowstate 4 不算）；所给站点高亮。
     */
    class BusStationAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(BusLineDetailActivity.this).inflate(R.layout.busline_detail_item, parent, false);
            }
            Station station = stations.get(position);
            // Counts buses whose inorder equals the station's, skipping nowstate 4; for example,
            // two buses at inorder 5 with nowstate 1 and one with nowstate 4 give a count of 2.
            int count = 0;
            for (BusPositionData bus : positions) {
                if (bus.getInorder() == station.getInorder() && bus.getNowstate() != 4) {
                    count++;
                }
            }
            ImageView busIcon = convertView.findViewById(R.id.busline_detail_item_busicon);
            TextView countView = convertView.findViewById(R.id.busline_detail_item_count);
            // INVISIBLE keeps the icon's space in the row; the number appears only for two or more
            // buses, so a count of 1 shows the icon alone.
            busIcon.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            countView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
            countView.setText(String.valueOf(count));

            TextView quan = convertView.findViewById(R.id.busline_detail_item_quan);
            quan.setText(String.valueOf(position + 1));
            // The first and last rows get the top and bottom graphics; in a list with one station
            // the top graphic is used.
            quan.setBackgroundResource(position == 0 ? R.drawable.quangray_top
                    : position == stations.size() - 1 ? R.drawable.quangray_bottom : R.drawable.quangray_middle);

            // The highlight follows stationId, which showLine sets to the matched station or to
            // null.
            boolean selected = TextUtils.equals(station.getID(), stationId);
            TextView name = convertView.findViewById(R.id.busline_detail_item_stationname);
            name.setText(StationNameFilter.getStationName(station.getStationName()));
            name.setTextColor(getResources().getColor(selected ? R.color.colorPrimary : R.color.title_text_color));
            // Both branches set a background, so a recycled row does not keep an old highlight.
            convertView.setBackgroundResource(selected ? R.color.selected_bg : R.drawable.bus_detail_item_bg_n);
            return convertView;
        }
    }
}
