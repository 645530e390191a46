/*
 * Plans public-transport trips between a start and an end point and keeps a history of searches.
 * Points come from a point-picking screen (request codes 1 and 2) or from a tapped history record.
 * doSearch passes names, coordinates and the selected policy to a TransferRoutePlanner, which
 * answers through onRouteResult or onRouteFailure. One RecyclerView switches between two adapters:
 * history records while no routes are shown, and route summaries after a result. Only searches
 * started from the search button are written to the history database, using the policy captured
 * when the search began.
 */
package com.talratix.bus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaeger.library.StatusBarUtil;
import com.talratix.bus.db.GreenDBUtil;
import com.talratix.bus.entity.TransferEntity;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.bus.map.route.TransferRoute;
import com.talratix.bus.map.route.TransferRoutePlanner;
import com.talratix.bus.map.route.TransferRoutePolicy;
import com.talratix.bus.map.search.MapPoi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to the planner as the callback, so search results arrive in onRouteResult and
 * onRouteFailure on this activity.
 */
public class TransferActivity extends JDActivity implements TransferRoutePlanner.Callback {
    TextView endView, startView;
    ImageView endLoc, startLoc;
    Button searchButton;
    RadioGroup radioGroup;
    RecyclerView transferRecycler;

    TextView resetButton;
    TransferRecordAdapter transferRecordAdapter;
    TransferRouteAdapter transferRouteAdapter;
    /**
     * Replaced with a fresh list on each search and each result, so a list handed to the adapter
     * earlier is never refilled in place.
     */
    ArrayList<TransferRoute> routesList;
    /**
     * True only from a search-button search until its result, failure or clearRoutes. It decides
     * whether onRouteResult writes a history record.
     */
    boolean pendingSave;
    /**
     * Null when only a name is known, for example after a history record with empty or unparsable
     * coordinates. onRouteResult overwrites both with the points the planner reports.
     */
    MapCoordinate startLatLng, endLatLng;
    /**
     * Starts as LEAST_TRANSFER, the same choice resetTransfer checks on the radio group.
     */
    TransferRoutePolicy policy = TransferRoutePolicy.LEAST_TRANSFER;
    // The policy the search in flight runs with; the radio button may change before its result.
    TransferRoutePolicy searchPolicy;
    /**
     * Holds the record built in onRouteResult until saveTransferRecord writes it and clears the
     * field.
     */
    TransferEntity transferEntity = null;
    /**
     * Keeps the address of each chosen point so enterMap and onSaveInstanceState can pass it on;
     * the name and coordinate are kept separately.
     */
    private MapPoi startInfo, endInfo;
    TransferRoutePlanner routePlanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer);
        StatusBarUtil.setTransparentForImageView(this, null);
        StatusBarUtil.setLightMode(this);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        resetButton = findViewById(R.id.transfer_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTransfer();
            }
        });
        // Created with no data; clearRoutes fills it from the database.
        transferRecordAdapter = new TransferRecordAdapter(null);
        transferRecordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Everything is cleared first so that a missing or unparsable coordinate leaves
                // null, not the coordinate of a previously chosen point.
                startInfo=null;
                endInfo=null;
                startLatLng=null;
                endLatLng=null;
                startView.setText(transferRecordAdapter.getData().get(position).getStartName());
                endView.setText(transferRecordAdapter.getData().get(position).getEndName());
                // Parses only when both latitude and longitude strings are non-empty. A parse
                // error is caught, and the coordinate stays null, so the search is sent with the
                // name alone.
                if (!TextUtils.isEmpty(transferRecordAdapter.getData().get(position).getStartLat()) && !TextUtils.isEmpty(transferRecordAdapter.getData().get(position).getStartLon())) {
                    try {
                        startLatLng = new MapCoordinate(Double.parseDouble(transferRecordAdapter.getData().get(position).getStartLat()), Double.parseDouble(transferRecordAdapter.getData().get(position).getStartLon()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        startLatLng = null;
                    }
                }
                if (!TextUtils.isEmpty(transferRecordAdapter.getData().get(position).getEndLat()) && !TextUtils.isEmpty(transferRecordAdapter.getData().get(position).getEndLon())) {
                    try {
                        endLatLng = new MapCoordinate(Double.parseDouble(transferRecordAdapter.getData().get(position).getEndLat()), Double.parseDouble(transferRecordAdapter.getData().get(position).getEndLon()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        endLatLng = null;
                    }
                }
                // The switch below maps the stored values 0, 1 and 2 to radio buttons, and the
                // checked-change listener sets policy again for those values. Any other stored
                // value checks no button and leaves the radio group as it was.
                policy = TransferRoutePolicy.fromHistoryValue(transferRecordAdapter.getData().get(position).getPolicy());
                switch (transferRecordAdapter.getData().get(position).getPolicy()) {
                    case 0:
                        radioGroup.check(R.id.transfer_transfer_first);
                        break;
                    case 1:
                        radioGroup.check(R.id.transfer_walk_first);
                        break;
                    case 2:
                        radioGroup.check(R.id.transfer_time_first);
                        break;
                }
                // Passes false, so re-running a history entry does not store a duplicate record.
                doSearch(false);
            }
        });
        transferRouteAdapter = new TransferRouteAdapter(null);
        transferRouteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The "type" extra uses the current radio policy, not searchPolicy, so it reflects
                // any policy change made after the search.
                Intent intent = new Intent();
                intent.setClass(TransferActivity.this, TransferMapActivity.class);
                intent.putExtra("type", policy.getHistoryValue());
                intent.putExtra("start", startView.getText().toString());
                intent.putExtra("end", endView.getText().toString());
                intent.putExtra("route", transferRouteAdapter.getItem(position));
                // Coordinate extras are added only when known, so the receiving screen gets none
                // for a point that has no coordinate.
                if (startLatLng != null) {
                    intent.putExtra("startlat", startLatLng.getLatitude());
                    intent.putExtra("startlon", startLatLng.getLongitude());
                }
                if (endLatLng != null) {
                    intent.putExtra("endlat", endLatLng.getLatitude());
                    intent.putExtra("endlon", endLatLng.getLongitude());
                }
                // The title is read from the tapped row, which holds the line names joined in
                // TransferRouteAdapter.convert.
                intent.putExtra("title", ((TextView) view.findViewById(R.id.transfer_list_item_busname_tv)).getText().toString());
                startActivity(intent);
            }
        });
        transferRecycler = findViewById(R.id.transfer_recycler);
        transferRecycler.setLayoutManager(new LinearLayoutManager(this));
        radioGroup = findViewById(R.id.transfer_radiogroup);
        // Only updates the policy field. A new policy takes effect on the next search and does not
        // restart one.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.transfer_transfer_first:
                        policy = TransferRoutePolicy.LEAST_TRANSFER;
                        break;
                    case R.id.transfer_walk_first:
                        policy = TransferRoutePolicy.LEAST_WALKING;
                        break;
                    case R.id.transfer_time_first:
                        policy = TransferRoutePolicy.LEAST_TIME;
                        break;
                }
            }
        });


        startView = findViewById(R.id.transfer_start_edt);
        endView = findViewById(R.id.transfer_end_edt);
        startLoc = findViewById(R.id.transfer_start_loc);
        endLoc = findViewById(R.id.transfer_end_loc);
        // 1 means the start point and 2 the end point. The same values return as request codes in
        // onActivityResult.
        startView.setOnClickListener(view -> enterMap(1));
        endView.setOnClickListener(view -> enterMap(2));
        startLoc.setOnClickListener(view -> enterMap(1));
        endLoc.setOnClickListener(view -> enterMap(2));
        searchButton = findViewById(R.id.transfer_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch(true);
            }
        });
        // Runs before routePlanner exists, so clearRoutes skips the cancel. It still loads the
        // history list and checks the default policy.
        resetTransfer();
        routePlanner = new TransferRoutePlanner(this, this);

        // Restores state after recreation. Both MapPoi objects are rebuilt even when the restored
        // coordinate is null, with the address defaulting to "" when the key is absent.
        if (savedInstanceState != null) {
            startView.setText(savedInstanceState.getCharSequence("startName"));
            endView.setText(savedInstanceState.getCharSequence("endName"));
            startLatLng = (MapCoordinate) savedInstanceState.getSerializable("startCoordinate");
            endLatLng = (MapCoordinate) savedInstanceState.getSerializable("endCoordinate");
            startInfo = new MapPoi("", startView.getText().toString(), savedInstanceState.getString("startAddress"), startLatLng);
            endInfo = new MapPoi("", endView.getText().toString(), savedInstanceState.getString("endAddress"), endLatLng);
            // the checked-change listener sets the policy field
            int savedPolicy = savedInstanceState.getInt("transferPolicy", 0);
            // Saved value 1 selects walking, 2 selects time, and any other value selects fewest
            // transfers. The listener then updates policy to match.
            radioGroup.check(savedPolicy == 1 ? R.id.transfer_walk_first : (savedPolicy == 2 ? R.id.transfer_time_first : R.id.transfer_transfer_first));
        }

    }

    /**
     * Both names must be non-empty; otherwise it shows a toast and returns without touching any
     * state. save is true only for the search button.
     */
    private void doSearch(boolean save) {
        if (TextUtils.isEmpty(startView.getText())) {
            Toast.makeText(this, "请选择起点", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(endView.getText())) {
            Toast.makeText(this, "请选择终点", Toast.LENGTH_LONG).show();
            return;
        }
        // Empties the route list while the search runs. The recycler keeps whichever adapter it
        // had until a result arrives.
        routesList = new ArrayList<>();
        transferRouteAdapter.setNewData(routesList);
        pendingSave = save;
        // The radio group can change before the callback, so the policy is captured here for the
        // history record.
        searchPolicy = policy;
        routePlanner.search(startView.getText().toString(), startLatLng, endView.getText().toString(), endLatLng, policy);
    }

    /**
     * Cancels any search, shows history, forgets both points and blanks the inputs.
     */
    private void resetTransfer() {
        clearRoutes();
        startInfo = null;
        endInfo = null;
        startLatLng = null;
        endLatLng = null;
        if (routesList == null) {
            routesList = new ArrayList<>();
        } else {
            routesList.clear();
        }
        // Checking the default button fires the listener when the selection changes, which sets
        // policy back to LEAST_TRANSFER.
        radioGroup.check(R.id.transfer_transfer_first);
        transferRouteAdapter.setNewData(null);
        startView.setText(null);
        endView.setText(null);
    }

    @Override
    public void onRouteResult(List<TransferRoute> routes, MapCoordinate start, MapCoordinate end) {
        startLatLng = start;
        endLatLng = end;
        routesList = new ArrayList<>(routes);
        transferRouteAdapter.setNewData(routesList);
        // Switches the recycler from history to routes; setting the adapter is what makes the
        // results visible.
        transferRecycler.setAdapter(transferRouteAdapter);
        if (pendingSave) {
            // Coordinates are stored as decimal strings, e.g. latitude 39.9 becomes "39.9", which
            // the history click handler parses back with Double.parseDouble.
            transferEntity = new TransferEntity(null, startView.getText().toString(), String.valueOf(start.getLatitude()), String.valueOf(start.getLongitude()), endView.getText().toString(), String.valueOf(end.getLatitude()), String.valueOf(end.getLongitude()), searchPolicy.getHistoryValue());
            saveTransferRecord();
        }
        // Cleared whether or not a record was saved, so a later result for a history search is not
        // stored.
        pendingSave = false;
    }

    @Override
    public void onRouteFailure(String message) {
        pendingSave = false;
        transferEntity = null;
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the two point-picking request codes, and only for RESULT_OK with data.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK && data != null) {
            // Missing coordinate extras default to 0. The point is applied only when
            // MapCoordinateUtils.isValid accepts it and the name is non-empty.
            MapCoordinate point = new MapCoordinate(data.getDoubleExtra("lat_point", 0), data.getDoubleExtra("lon_point", 0));
            String pointName = data.getStringExtra("name");
            if (MapCoordinateUtils.isValid(point) && !TextUtils.isEmpty(pointName)) {
                MapPoi poiInfo = new MapPoi("", pointName, data.getStringExtra("address"), point);
                if (requestCode == 1) {
                    startInfo = poiInfo;
                    startLatLng = point;
                    startView.setText(pointName);
                } else {
                    endInfo = poiInfo;
                    endLatLng = point;
                    endView.setText(pointName);
                }
                // Cancels any running search and returns to the history list, because routes for
                // the old points no longer apply.
                clearRoutes();
            }
        }
    }

    /**
     * type is both the point_type extra and the request code. The picker is prefilled with name,
     * address and coordinates only when the current coordinate for that side is valid.
     */
    private void enterMap(int type) {
        Intent intent = new Intent(this, TransferPointActivity.class);
        MapCoordinate dst = type == 1 ? startLatLng : endLatLng;
        MapPoi info = type == 1 ? startInfo : endInfo;
        intent.putExtra("point_type", type);
        if (MapCoordinateUtils.isValid(dst)) {
            intent.putExtra("name", (type == 1 ? startView : endView).getText().toString());
            intent.putExtra("address", info == null ? "" : info.getAddress());
            intent.putExtra("lat", dst.getLatitude());
            intent.putExtra("lon", dst.getLongitude());
        }
        startActivityForResult(intent, type);
    }

    /**
     * Called on every reset and every newly picked point. It reloads the whole history from the
     * database each time and shows it in place of the routes.
     */
    private void clearRoutes() {
        if (routePlanner != null) {
            routePlanner.cancel();
        }
        pendingSave = false;
        transferEntity = null;
        transferRouteAdapter.setNewData(null);
        transferRecordAdapter.setNewData(GreenDBUtil.getInstance().queryAllTransferHistory());
        transferRecycler.setAdapter(transferRecordAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putCharSequence("startName", startView.getText());
        bundle.putCharSequence("endName", endView.getText());
        bundle.putSerializable("startCoordinate", startLatLng);
        bundle.putSerializable("endCoordinate", endLatLng);
        bundle.putString("startAddress", startInfo == null ? "" : startInfo.getAddress());
        bundle.putString("endAddress", endInfo == null ? "" : endInfo.getAddress());
        bundle.putInt("transferPolicy", policy.getHistoryValue());
        super.onSaveInstanceState(bundle);
    }

    /**
     * Writes at most once per result, because the field is cleared after the write.
     */
    private void saveTransferRecord() {
        if (transferEntity != null) {
            GreenDBUtil.getInstance().saveTransferRecord(transferEntity);
            transferEntity = null;
        }
    }

    /**
     * Each route row shows the joined line names, total stations, distance in kilometres,
     * duration, and a numbered position.
     */
    class TransferRouteAdapter extends BaseQuickAdapter<TransferRoute, BaseViewHolder> {

        public TransferRouteAdapter(List<TransferRoute> data) {
            super(R.layout.transfer_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TransferRoute route) {
            ArrayList<String> lineNames = new ArrayList<>();
            // Metres become kilometres with one decimal: 12345 m gives "12.3", 500 m gives "0.5".
            double distance = route.getDistanceMeters() / 1000.0;
            float dis = (float) distance;
            DecimalFormat df = new DecimalFormat("0.0");
            String distanceStr = df.format(dis);
            // Integer division drops seconds: 4000 s gives 66 minutes, shown as "1小时6分钟", and 59 s
            // gives "0分钟".
            int times = route.getDurationSeconds() / 60;
            String timesStr = "";
            if (times >= 60) {
                timesStr = times / 60 + "小时" + times % 60 + "分钟";

            } else {
                timesStr = times + "分钟";
            }
            // Only TRANSIT steps add line names and station counts. A walking-only route shows
            // "步行方案" with 0 stations.
            int totalStationCount = 0;
            for (TransferRoute.Step step : route.getSteps()) {
                if (step.getType() == TransferRoute.StepType.TRANSIT) {
                    lineNames.add(step.getLineTitle());
                    totalStationCount += step.getStationCount();
                }
            }
            String lineTitleString = lineNames.isEmpty() ? "步行方案" : lineNames.get(0);
            // Line names are joined with a dash: lines A, B, C give "A—B—C".
            if (lineNames.size() > 1) {
                for (int i = 1; i < lineNames.size(); i++) {
                    lineTitleString += "—" + lineNames.get(i);
                }
            }
            helper.setText(R.id.transfer_list_item_busname_tv, lineTitleString);

            helper.setText(R.id.transfer_list_item_detail_tv, "共" + totalStationCount + "站 / " + "约" + distanceStr + "公里" + " / " + "耗时" + timesStr);
            // The position is shown one-based and zero-padded to two digits, so the first row
            // shows "01".
            helper.setText(R.id.transfer_list_item_pos_tv, String.format("%02d", helper.getAdapterPosition() + 1));
        }
    }

    /**
     * Each history row shows the start and end names joined by an arrow.
     */
    class TransferRecordAdapter extends BaseQuickAdapter<TransferEntity, BaseViewHolder> {

        public TransferRecordAdapter(List<TransferEntity> data) {
            super(R.layout.item_tranfer_record, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TransferEntity item) {
            helper.setText(R.id.transfer_history_title, item.getStartName() + "→" + item.getEndName());
        }
    }

    @Override
    protected void onDestroy() {
        if (routePlanner != null) {
            routePlanner.destroy();
            routePlanner = null;
        }
        super.onDestroy();
    }
}
