/*
 * Lets the user pick a start and an end point, choose a routing policy, run a transit route
 * search, and show either the results or the saved search history in one RecyclerView by swapping
 * between two adapters. Points come back from TransferPointActivity through onActivityResult, with
 * request code 1 for the start and 2 for the end. doSearch snapshots the save flag and the policy,
 * then asks TransferRoutePlanner to search. The planner answers through onRouteResult or
 * onRouteFailure. A successful user-started search is stored as a TransferEntity, while replaying
 * a history row searches without saving. The view fields and both adapters must exist before
 * resetTransfer runs, because resetTransfer and clearRoutes use them all.
 */
package com.talratix.bus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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
 * Registers itself as the planner's callback, so the search results and failures arrive on the
 * methods below.
 */
public class TransferFragment extends Fragment implements TransferRoutePlanner.Callback {
    TransferRoutePlanner routePlanner;
    TextView startView;
    TextView endView;
    TextView resetButton;
    Button searchButton;
    RecyclerView transferRecycler;
    RadioGroup radioGroup;
    /**
     * Holds the rows of the latest search, and is replaced with a new list on each search and each
     * result.
     */
    ArrayList<TransferRoute> routesList;
    /**
     * Either coordinate may be null when a point is known only by name, such as a history row
     * without coordinates; onRouteResult replaces both with the coordinates the planner returns.
     */
    MapCoordinate startLatLng;
    MapCoordinate endLatLng;
    private MapPoi startInfo;
    private MapPoi endInfo;

    ImageView startLoc;
    ImageView endLoc;
    /**
     * True only between a user-started search and its callback; the result, the failure and
     * clearRoutes all clear it, so a stale callback can't save a record.
     */
    boolean pendingSave;
    TransferRoutePolicy policy = TransferRoutePolicy.LEAST_TRANSFER;
    // The policy the search in flight runs with; the radio button may change before its result.
    TransferRoutePolicy searchPolicy;
    /**
     * Built only in onRouteResult and dropped once saved, on failure or by clearRoutes.
     */
    TransferEntity transferEntity = null;

    public static TransferFragment newInstance() {
        Bundle args = new Bundle();
        TransferFragment fragment = new TransferFragment();
        fragment.setArguments(args);
        return fragment;
    }

    TransferRecordAdapter transferRecordAdapter;
    TransferRouteAdapter transferRouteAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.transfer, null);
        view.findViewById(R.id.back_btn).setVisibility(View.GONE);
        resetButton = view.findViewById(R.id.transfer_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTransfer();
            }
        });
        // Starts empty; clearRoutes fills it from the database.
        transferRecordAdapter = new TransferRecordAdapter(null);
        transferRecordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears the earlier picks first, so a record without coordinates doesn't reuse
                // the previous point's location.
                startInfo = null;
                endInfo = null;
                startLatLng = null;
                endLatLng = null;
                startView.setText(transferRecordAdapter.getData().get(position).getStartName());
                endView.setText(transferRecordAdapter.getData().get(position).getEndName());
                // Both latitude and longitude must be non-empty; if parsing fails, startLatLng
                // stays null and the planner gets only the name.
                if (!TextUtils.isEmpty(transferRecordAdapter.getData().get(position).getStartLat())
                        && !TextUtils.isEmpty(transferRecordAdapter.getData().get(position).getStartLon())) {
                    try {
                        startLatLng = new MapCoordinate(Double.parseDouble(transferRecordAdapter.getData().get(position).getStartLat()),
                                Double.parseDouble(transferRecordAdapter.getData().get(position).getStartLon()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        startLatLng = null;
                    }
                }
                if (!TextUtils.isEmpty(transferRecordAdapter.getData().get(position).getEndLat())
                        && !TextUtils.isEmpty(transferRecordAdapter.getData().get(position).getEndLon())) {
                    try {
                        endLatLng = new MapCoordinate(Double.parseDouble(transferRecordAdapter.getData().get(position).getEndLat()),
                                Double.parseDouble(transferRecordAdapter.getData().get(position).getEndLon()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        endLatLng = null;
                    }
                }
                policy = TransferRoutePolicy.fromHistoryValue(transferRecordAdapter.getData().get(position).getPolicy());
                // Stored value 0 checks transfer-first, 1 walk-first and 2 time-first; any other
                // value leaves the radio group as it is. Checking a button also fires the radio
                // listener, which sets the policy again.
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
                // Passes false so replaying a history row doesn't store it a second time.
                doSearch(false);
            }
        });
        transferRouteAdapter = new TransferRouteAdapter(null);
        transferRouteAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TransferMapActivity.class);
                // Sends the radio group's current choice, which the user may have changed after
                // the search that produced this list.
                intent.putExtra("type",policy.getHistoryValue());
                intent.putExtra("position",position);
                intent.putExtra("start",startView.getText().toString());
                intent.putExtra("end",endView.getText().toString());
                // Putting the route in the intent needs TransferRoute to be Serializable or
                // Parcelable.
                intent.putExtra("route", transferRouteAdapter.getItem(position));
                // Reads the joined line names that TransferRouteAdapter.convert wrote into the
                // clicked row.
                intent.putExtra("title", ((TextView)view.findViewById(R.id.transfer_list_item_busname_tv)).getText().toString());
                // Coordinates are added only when known, so the map activity must cope with
                // missing lat/lon extras.
                if (startLatLng != null) {
                    intent.putExtra("startlat", startLatLng.getLatitude());
                    intent.putExtra("startlon", startLatLng.getLongitude());
                }
                if(endLatLng != null){
                    intent.putExtra("endlat", endLatLng.getLatitude());
                    intent.putExtra("endlon", endLatLng.getLongitude());
                }
                startActivity(intent);
            }
        });
        transferRecycler = view.findViewById(R.id.transfer_recycler);
        transferRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        radioGroup = view.findViewById(R.id.transfer_radiogroup);
        // Only updates the policy; a new search waits for the search button.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                switch (checkedId) {
                    case R.id.transfer_time_first:  //时间优先
                        policy = TransferRoutePolicy.LEAST_TIME;
                        break;
                    case R.id.transfer_transfer_first:  //换乘优先
                        policy = TransferRoutePolicy.LEAST_TRANSFER;
                        break;
                    case R.id.transfer_walk_first:  //步行优先
                        policy = TransferRoutePolicy.LEAST_WALKING;
                        break;
                    default:
                        break;
                }
            }
        });

        startView = view.findViewById(R.id.transfer_start_edt);
        endView = view.findViewById(R.id.transfer_end_edt);
        startLoc = view.findViewById(R.id.transfer_start_loc);
        endLoc = view.findViewById(R.id.transfer_end_loc);
        // The mode is also the request code, 1 for the start and 2 for the end, which
        // onActivityResult uses to choose which point to fill.
        startView.setOnClickListener(v -> enterMap(1));
        endView.setOnClickListener(v -> enterMap(2));
        startLoc.setOnClickListener(v -> enterMap(1));
        endLoc.setOnClickListener(v -> enterMap(2));
        searchButton = view.findViewById(R.id.transfer_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch(true);
            }
        });

        // Runs before routePlanner exists, so clearRoutes skips cancel. It also shows the history
        // list, and checking transfer-first sets the default policy.
        resetTransfer();
        routePlanner = new TransferRoutePlanner(getActivity(), this);

        // Restores what onSaveInstanceState wrote, after resetTransfer has applied the defaults.
        // Route results aren't restored, so the history list stays on screen.
        if (savedInstanceState != null) {
            startView.setText(savedInstanceState.getCharSequence("startName"));
            endView.setText(savedInstanceState.getCharSequence("endName"));
            startLatLng = (MapCoordinate) savedInstanceState.getSerializable("startCoordinate");
            endLatLng = (MapCoordinate) savedInstanceState.getSerializable("endCoordinate");
            // Rebuilt with an empty first argument; only the name, address and coordinate are kept
            // across recreation.
            startInfo = new MapPoi("", startView.getText().toString(), savedInstanceState.getString("startAddress"), startLatLng);
            endInfo = new MapPoi("", endView.getText().toString(), savedInstanceState.getString("endAddress"), endLatLng);
            int transferPolicy = savedInstanceState.getInt("transferPolicy", 0);
            int checkedId = R.id.transfer_transfer_first;
            // Same mapping as the history replay: 1 is walk-first, 2 is time-first, and anything
            // else is transfer-first.
            if (transferPolicy == 1) {
                checkedId = R.id.transfer_walk_first;
            } else if (transferPolicy == 2) {
                checkedId = R.id.transfer_time_first;
            }
            radioGroup.check(checkedId);
        }

        return view;
    }

    /**
     * Needs both point names to be non-empty; coordinates are optional and go to the planner as
     * they are, possibly null.
     */
    private void doSearch(boolean saveHistory) {
        if (TextUtils.isEmpty(startView.getText())) {
            Toast.makeText(getActivity(), "请选择起点", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(endView.getText())) {
            Toast.makeText(getActivity(), "请选择终点", Toast.LENGTH_LONG).show();
            return;
        }
        routesList = new ArrayList<>();
        // Empties the result rows while the search runs; the route adapter is attached to the
        // RecyclerView only in onRouteResult.
        transferRouteAdapter.setNewData(routesList);
        pendingSave = saveHistory;
        // Snapshots the policy so the saved record matches the search that ran, even if the radio
        // button changes before the callback.
        searchPolicy = policy;
        routePlanner.search(
                startView.getText().toString(),
                startLatLng,
                endView.getText().toString(),
                endLatLng,
                policy);
    }

    /**
     * Cancels any search, clears both points and the results, and shows the history list again.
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
        // Also resets policy to LEAST_TRANSFER through the radio listener.
        radioGroup.check(R.id.transfer_transfer_first);
        transferRouteAdapter.setNewData(null);
        startView.setText(null);
        endView.setText(null);
    }

    @Override
    public void onRouteResult(List<TransferRoute> routeList, MapCoordinate startCoordinate, MapCoordinate endCoordinate) {
        startLatLng = startCoordinate;
        endLatLng = endCoordinate;
        // Copies the list, so later changes to the planner's list don't reach the adapter.
        routesList = new ArrayList<>(routeList);
        transferRouteAdapter.setNewData(routesList);
        transferRecycler.setAdapter(transferRouteAdapter);
        if (pendingSave) {
            transferEntity = new TransferEntity(null, startView.getText().toString(),
                    String.valueOf(startCoordinate.getLatitude()), String.valueOf(startCoordinate.getLongitude()),
                    endView.getText().toString(),
                    String.valueOf(endCoordinate.getLatitude()), String.valueOf(endCoordinate.getLongitude()), searchPolicy.getHistoryValue());
            saveTransferRecord();
        }
        // Cleared whether or not a save happened, so only one result per search can be saved.
        pendingSave = false;
    }

    @Override
    public void onRouteFailure(String message) {
        // Drops the pending save so a failed search leaves no record; the toast is skipped when
        // the fragment is detached.
        pendingSave = false;
        transferEntity = null;
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only the two request codes that enterMap uses, and only confirmed picks with
        // data.
        if ((requestCode == 1 || requestCode == 2) && resultCode == Activity.RESULT_OK && data != null) {
            // Missing extras default to 0; whether such a pick is accepted depends on
            // MapCoordinateUtils.isValid.
            MapCoordinate latLng = new MapCoordinate(data.getDoubleExtra("lat_point", 0), data.getDoubleExtra("lon_point", 0));
            String title = data.getStringExtra("name");
            if (MapCoordinateUtils.isValid(latLng) && !TextUtils.isEmpty(title)) {
                MapPoi info = new MapPoi("", title, data.getStringExtra("address"), latLng);
                if (requestCode == 1) {
                    startInfo = info;
                    startLatLng = latLng;
                    startView.setText(title);
                } else {
                    endInfo = info;
                    endLatLng = latLng;
                    endView.setText(title);
                }
                // A changed point makes any running search or shown result stale, so it cancels
                // the search and shows history again.
                clearRoutes();
            }
        }
    }

    /**
     * Pre-fills the picker with the current name, address and position only when the coordinate is
     * valid; otherwise it opens with just the point type.
     */
    private void enterMap(final int mode) {
        Intent intent = new Intent(getActivity(), TransferPointActivity.class);
        MapCoordinate latLng = mode == 1 ? startLatLng : endLatLng;
        MapPoi info = mode == 1 ? startInfo : endInfo;
        intent.putExtra("point_type", mode);
        if (MapCoordinateUtils.isValid(latLng)) {
            intent.putExtra("name", (mode == 1 ? startView : endView).getText().toString());
            intent.putExtra("address", info == null ? "" : info.getAddress());
            intent.putExtra("lat", latLng.getLatitude());
            intent.putExtra("lon", latLng.getLongitude());
        }
        startActivityForResult(intent, mode);
    }

    /**
     * Cancels the planner's search, drops any pending save, and reloads history from the database
     * each time, so records saved since the last reload appear.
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
    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence("startName", startView.getText());
        outState.putCharSequence("endName", endView.getText());
        outState.putSerializable("startCoordinate", startLatLng);
        outState.putSerializable("endCoordinate", endLatLng);
        outState.putString("startAddress", startInfo == null ? "" : startInfo.getAddress());
        outState.putString("endAddress", endInfo == null ? "" : endInfo.getAddress());
        // Saved as the history value that the restore code in onCreateView maps back to a radio
        // button.
        outState.putInt("transferPolicy", policy.getHistoryValue());
        super.onSaveInstanceState(outState);
    }

    /**
     * Nulls the entity after saving, so repeated calls store it only once.
     */
    private void saveTransferRecord() {
        if (transferEntity != null) {
            GreenDBUtil.getInstance().saveTransferRecord(transferEntity);
            transferEntity = null;
        }
    }

    /**
     * Shows one search result per row: the line names, the station count, the distance and the
     * travel time.
     */
    class TransferRouteAdapter extends BaseQuickAdapter<TransferRoute, BaseViewHolder> {

        public TransferRouteAdapter(List<TransferRoute> data) {
            super(R.layout.transfer_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TransferRoute item) {
            List<String> busnames = new ArrayList<>();
            int stations = 0;
            // Meters to kilometers with one decimal: 2345 m gives "2.3", 850 m gives "0.9".
            float distance = (float) (item.getDistanceMeters() / 1000.0);
            String dis = new DecimalFormat("0.0").format(distance);
            String use;
            // Integer division drops partial minutes: 3725 s gives 62 min, shown as 1 hour 2
            // minutes, and 59 s gives 0 minutes.
            int time = item.getDurationSeconds() / 60;
            if (time >= 60) {
                use = time / 60 + "小时" + time % 60 + "分钟";
            } else {
                use = time + "分钟";
            }
            // Only transit steps add a line name and stations; walking steps add nothing.
            for (TransferRoute.Step s : item.getSteps()) {
                if (s.getType() == TransferRoute.StepType.TRANSIT) {
                    busnames.add(s.getLineTitle());
                    stations += s.getStationCount();
                }
            }
            // A route with no transit step gets the walking-only label and 0 stations.
            String bus = !busnames.isEmpty() ? busnames.get(0) : "步行方案";
            // Joins the line names with a dash in order, so lines A and B show as "A—B".
            if (busnames.size() > 1) {
                int i = 1;
                while (i < busnames.size()) {
                    bus = bus + "—" + busnames.get(i);
                    i++;
                }
            }

            helper.setText(R.id.transfer_list_item_busname_tv, bus);
            helper.setText(R.id.transfer_list_item_detail_tv, "共" + stations + "站" + " / " + "约" + dis + "公里" + " / " + "耗时" + use);
            // A 1-based, two-digit index: adapter position 0 shows "01", and 9 shows "10".
            helper.setText(R.id.transfer_list_item_pos_tv, String.format("%02d", helper.getAdapterPosition() + 1));
        }
    }

    /**
     * Shows each saved search as its start name, an arrow and its end name.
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
    public void onDestroyView() {
        // Nulling the planner after destroy stops later calls from reaching it; onCreateView
        // builds a new planner when the view is created again.
        if (routePlanner != null) {
            routePlanner.destroy();
            routePlanner = null;
        }
        super.onDestroyView();
    }
}
