/*
 * Shows bus stations on a Tencent map as clustered markers and lets the user open the lines that
 * pass a station. Setup runs through initMapView, called from onCreateView, the district event or
 * the privacy event: it picks a center and hands off to initTencentMap, which wires the map
 * listeners and, once the map has loaded, builds the station quad tree. The tree's handler
 * message, and every finished camera move, start an UpdateStationMarkers task that fetches
 * clusters for the visible rectangle off the main thread and swaps the markers in on the main
 * thread. A marker click leads to a toast, to an info window listing two to four stations, or to a
 * popup of passing lines whose rows open BusLineDetailActivity. The callbacks share mStations,
 * mCurrentStation, stationsSelected and the marker lists, and resetMapForReinit clears the
 * map-bound ones before any rebuild.
 */
package com.talratix.bus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.blankj.utilcode.util.ScreenUtils;
import com.jaeger.library.StatusBarUtil;
import com.talratix.bus.db.DBHelper;
import com.talratix.bus.entity.MapRect;
import com.talratix.bus.entity.PassLine;
import com.talratix.bus.entity.PassLineNameComparator;
import com.talratix.bus.entity.QuadTreeOperation;
import com.talratix.bus.entity.Station;
import com.talratix.bus.event.AgreePrivacyEvent;
import com.talratix.bus.event.DistrictChangedEvent;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.bus.utils.DensityUtil;
import com.talratix.bus.utils.StationNameFilter;
import com.talratix.bus.widget.CircleTextView;
import com.talratix.bus.widget.MyProgressDialog;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.Projection;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SitesMapFragment extends Fragment {
    View mView;
    LayoutInflater mInflater;
    TextView titleView;

    ImageView ListButton;

    MapView mTencentMapView;
    LinearLayout mMapLayout;
    TencentMap mTencentMap;
    /**
     * Marker whose info window is open; set only by showTencentInfoWindow and nulled whenever that
     * window is hidden.
     */
    Marker activeTencentInfoMarker;
    /**
     * Stations listed in the open info window, in the order of the IDs in the clicked marker's
     * tag; null or empty means the info window adapter builds nothing.
     */
    ArrayList<Station> activeTencentStations;
    /**
     * All markers drawn by the last non-empty marker update, kept so the next update can remove
     * them before adding new ones.
     */
    ArrayList<Marker> tencentMarkers;
    /**
     * Markers whose option tag had "selected" set; clearSelectedMarkers repaints them as plain
     * count circles.
     */
    ArrayList<Marker> selectedTencentMarkers;
    float oldZoom;

    /**
     * Stations to highlight, handed to the quad tree on every marker update; filled from the
     * launching intent or from a search result and cleared on pause or by the list button.
     */
    ArrayList<Station> stationsSelected;
    ArrayList<Station> mStations;
    /**
     * Station whose passing lines the bottom popup shows; its pass lines must be loaded before
     * showPopupWindow reads them.
     */
    Station mCurrentStation;
    PopupWindow mPopupWindow;

    /**
     * At most one marker update task is meant to run; each new request cancels a running one
     * first, and a cancelled AsyncTask skips onPostExecute, so stale clusters are never drawn.
     */
    UpdateStationMarkers updateAsyncTask;

    private Context mContext;
    MyProgressDialog myProgressDialog;

    /**
     * Receives the message QuadTreeOperation.buildTree sends with this handler, and then runs the
     * first marker update for the current camera, using the map view's right and bottom edges as
     * the far screen corner.
     */
    Handler buildTreeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A tree finished after onDestroy has no map left to draw on.
            if (destroyed) {
                return;
            }
            if (updateAsyncTask != null && updateAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                updateAsyncTask.cancel(true);
                updateAsyncTask = null;
            }
            updateAsyncTask = new UpdateStationMarkers(mContext);
            updateAsyncTask.execute(mTencentMapView.getRight(), mTencentMapView.getBottom());
        }
    };

    /**
     * Set at the start of onDestroy so a tree message that arrives later is ignored.
     */
    boolean destroyed;

    /**
     * Builds the fragment with an empty argument bundle; all station input comes from the host
     * activity's intent instead.
     */
    public static SitesMapFragment newInstance() {
        Bundle args = new Bundle();
        SitesMapFragment fragment = new SitesMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the fragment and is what the database, quad tree and
        // marker tasks are given.
        mContext = getActivity().getApplicationContext();

        myProgressDialog = new MyProgressDialog(getActivity(), R.style.ProgressDialog);
        myProgressDialog.setMessageText("正在检索站点");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so the district and privacy events
        // reach only a fragment that has a view.
        EventBus.getDefault().register(this);

        // A view made again (the fragment detached and attached) first releases the old view's map.
        destroyMapView();

        mInflater = inflater;
        mView = mInflater.inflate(R.layout.sitesfragment, null);
        titleView = mView.findViewById(R.id.sites_fragment_title);
        mMapLayout = mView.findViewById(R.id.sites_fragment_map_layout);
        mTencentMapView = mView.findViewById(R.id.map_view);

        ListButton = mView.findViewById(R.id.sites_fragment_list_btn);
        // The tag is the list button's mode: "1" opens the station search, "0" means a station is
        // highlighted and a click clears that highlight.
        ListButton.setTag("1");

        ListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode "0" the click repaints highlighted markers in place without rerunning
                // the marker update, and returns the button to mode "1".
                if (v.getTag().equals("1")) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SitesListActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    ListButton.setTag("1");
                    stationsSelected = null;
                    clearSelectedMarkers();
                }
            }
        });

        // Inside MainActivity the toolbar is white with no back button; in any other host it uses
        // the primary color and a back button that finishes the activity.
        if (getActivity() instanceof MainActivity) {
            titleView.setTextColor(getResources().getColor(R.color.title_text_color));
            mView.findViewById(R.id.sites_fragment_back).setVisibility(View.GONE);
            mView.findViewById(R.id.sites_fragment_toolbarlayout).setBackgroundColor(Color.WHITE);
            mView.findViewById(R.id.sites_fragment_list_btn).setBackgroundResource(R.drawable.search_icon);
        } else {
            titleView.setTextColor(getResources().getColor(R.color.white));
            mView.findViewById(R.id.sites_fragment_back).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.sites_fragment_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            mView.findViewById(R.id.sites_fragment_toolbarlayout).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mView.findViewById(R.id.sites_fragment_list_btn).setBackgroundResource(R.drawable.search_white);
        }

        // The map is built straight away with no event, the same path that the privacy and
        // district events take later.
        initMapView(null);

        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }


    /**
     * A district change rebuilds the map so the default center of the new district applies when no
     * usable location exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistrictChanged(DistrictChangedEvent event) {
        initMapView(null);
    }

    /**
     * Chooses the camera target and zoom, then rebuilds the map. Order of precedence: a station in
     * the activity's intent wins, then the current location if it lies inside the fixed box, then
     * the district's default center. Zoom is 13 for an area view and 18.9 for a single station.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initMapView(AgreePrivacyEvent event) {
        Station station = getActivity().getIntent().getParcelableExtra("station");

        float zoom = 13f;

        MapCoordinate currentLatlng = BusApplication.getInstance().getCurrentLatLng();
        // A location outside latitudes 36.27 to 38.38 or longitudes 120.0 to 122.2 is discarded;
        // for example latitude 39.9 falls back to a default center.
        if (currentLatlng != null &&
            (currentLatlng.getLatitude() > 38.380000 || currentLatlng.getLatitude() < 36.270000 ||
             currentLatlng.getLongitude() > 122.200000 || currentLatlng.getLongitude() < 120.000000)) {
            currentLatlng = null;
        }

        // District "1741" gets one fixed center, every other district the second one.
        if (currentLatlng == null) {
            if (BusApplication.getInstance().getDistrict().equals("1741")) {
                currentLatlng = new MapCoordinate(37.652327, 120.482568);
            } else {
                currentLatlng = new MapCoordinate(37.469803, 121.454399);
            }
        }

        // A station passed in the intent becomes both the highlighted station and the popup's
        // station; its popup opens once the map has loaded.
        if (station != null) {
            currentLatlng = new MapCoordinate(station.getGpsY(), station.getGpsX());
            zoom = 18.9f;

            stationsSelected = new ArrayList<>();
            stationsSelected.add(station);

            mCurrentStation = station;

            // A station with linked stations shows the lines of itself and of every linked
            // station, merged and sorted by line name; otherwise only its own lines. The same
            // merge is repeated for marker clicks, info window rows and search results.
            if (mCurrentStation.getLinkedStations() != null && mCurrentStation.getLinkedStations().size() != 0) {
                ArrayList<PassLine> linesList = new ArrayList<PassLine>();
                linesList.addAll(DBHelper.getInstance(mContext).getBusLineByStation(mCurrentStation));
                for (int j = 0; j < mCurrentStation.getLinkedStations().size(); j++) {
                    linesList.addAll(DBHelper.getInstance(mContext).getBusLineByStation(mCurrentStation.getLinkedStations().get(j)));
                }
                Collections.sort(linesList, new PassLineNameComparator());
                mCurrentStation.setPassLines(linesList);
            } else {
                mCurrentStation.setPassLines(DBHelper.getInstance(mContext).getBusLineByStation(mCurrentStation));
            }

            // Puts the list button in clear-highlight mode, since a station is now selected.
            ListButton.setTag("0");
        }
        initTencentMap(currentLatlng, zoom);
    }

    private void initTencentMap(MapCoordinate location, float zoom){
        // Cancels any running update, closes the info window and removes all overlays before the
        // new setup adds listeners and markers.
        resetMapForReinit();

        // This task is never executed; it only gives onCameraChangeFinished a task in PENDING
        // state to check before the first real update replaces it.
        updateAsyncTask = new UpdateStationMarkers(getActivity());

        // A layout without a map_view gets a MapView created in code; with no layout at all the
        // setup stops here.
        if (mTencentMapView == null) {
            if (mMapLayout == null) return;

            mTencentMapView = new MapView(getActivity());
            mMapLayout.addView(mTencentMapView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        mTencentMap = mTencentMapView.getMap();
        if (mTencentMap == null) return;

        // Zoom is limited to 12 through 19, so the station zoom of 18.9 sits just under the
        // maximum.
        mTencentMap.setMinZoomLevel(12);
        mTencentMap.setMaxZoomLevel(19);

        // Every camera target, here and in moveTencentMap, goes through bd09ToGcj02 before it
        // reaches the map.
        MapCoordinate gcjLocation = MapCoordinateUtils.bd09ToGcj02(location);
        mTencentMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gcjLocation.getLatitude(), gcjLocation.getLongitude()), zoom));

        // Stations are loaded right away so marker clicks and search results have data before the
        // map finishes loading; null becomes an empty list so the loops over mStations need no
        // null check.
        mStations = DBHelper.getInstance(mContext).getAllStations();
        if (mStations == null)
            mStations = new ArrayList<>();

        // After loading, stations are read again; with none, no tree is built and no markers
        // appear.
        mTencentMap.addOnMapLoadedCallback(new TencentMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mStations = DBHelper.getInstance(mContext).getAllStations();
                if (mStations != null && mStations.size() > 0) {
                    if (mCurrentStation != null) {
                        showPopupWindow();
                        // Removing the station extra keeps later calls of initMapView, such as a
                        // district change, from centering on this station again.
                        getActivity().getIntent().putExtra("station", (Parcelable) null);
                    }
                    // Building the tree ends in a message to buildTreeHandler, which draws the
                    // first markers.
                    QuadTreeOperation.getInstance(mContext).buildTree(mStations, buildTreeHandler);
                }
            }
        });
        // The info window is built from activeTencentStations, so those stations must be set
        // before showInfoWindow is called.
        mTencentMap.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                if (activeTencentStations == null || activeTencentStations.size() == 0) return null;
                return createInfoWindowView(marker);
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        mTencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Records the zoom in oldZoom during the move; the marker update reads the zoom
                // from the camera instead.
                oldZoom = cameraPosition.zoom;
            }

            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                // Any open info window is closed because its marker is about to be replaced.
                hideTencentInfoWindow();

                // Only a RUNNING task is cancelled; a finished or pending one is just replaced by
                // the new task.
                if (updateAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    updateAsyncTask.cancel(true);
                    updateAsyncTask = null;
                }
                updateAsyncTask = new UpdateStationMarkers(mContext);
                updateAsyncTask.execute(mTencentMapView.getRight(), mTencentMapView.getBottom());
            }
        });
        // Tapping empty map closes the info window but leaves activeTencentStations set.
        mTencentMap.setOnMapClickListener(new TencentMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (activeTencentInfoMarker != null) {
                    activeTencentInfoMarker.hideInfoWindow();
                    activeTencentInfoMarker = null;
                }
            }
        });
        mTencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Marker tags are Bundles whose "title" holds the comma-separated IDs of the
                // clustered stations; a marker without one is left to the map.
                Bundle extraInfo = (Bundle) marker.getTag();
                if (extraInfo == null || TextUtils.isEmpty(extraInfo.getString("title")))
                    return false;
                String stationIDs = extraInfo.getString("title");
                String[] IDs = stationIDs.split(",");
                // The branch follows the number of IDs: "12,15,19,20,31" gives five and only a
                // toast with the count, "12,15" gives two and an info window listing both, and
                // "12" opens that station's line popup.
                if (IDs.length > 4) {
                    if (activeTencentInfoMarker != null) {
                        activeTencentInfoMarker.hideInfoWindow();
                        activeTencentInfoMarker = null;
                        activeTencentStations = null;
                    }

                    Toast.makeText(mContext, IDs.length + "个站点，放大可显示详情", Toast.LENGTH_SHORT).show();
                } else if (IDs.length <= 4 && IDs.length > 1) {
                    showTencentInfoWindow(marker, IDs);

                } else {
                    if (activeTencentInfoMarker != null) {
                        activeTencentInfoMarker.hideInfoWindow();
                        activeTencentInfoMarker = null;
                        activeTencentStations = null;
                    }

                    mCurrentStation = null;
                    // The loop has no break, so if two stations share an ID the last one wins;
                    // with no match no popup opens.
                    for (int i = 0; i < mStations.size(); i++) {
                        if (mStations.get(i).getID().equals(extraInfo.getString("title"))) {
                            mCurrentStation = mStations.get(i);
                        }
                    }

                    if (mCurrentStation != null) {
                        if (mCurrentStation.getLinkedStations() != null && mCurrentStation.getLinkedStations().size() != 0) {
                            ArrayList<PassLine> linesList = new ArrayList<PassLine>();
                            linesList.addAll(DBHelper.getInstance(mContext).getBusLineByStation(mCurrentStation));
                            for (int j = 0; j < mCurrentStation.getLinkedStations().size(); j++) {
                                linesList.addAll(DBHelper.getInstance(mContext).getBusLineByStation(mCurrentStation.getLinkedStations().get(j)));
                            }
                            Collections.sort(linesList, new PassLineNameComparator());
                            mCurrentStation.setPassLines(linesList);
                        } else {
                            mCurrentStation.setPassLines(DBHelper.getInstance(mContext).getBusLineByStation(mCurrentStation));
                        }

                        showPopupWindow();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds the info window content: a title, a list of the active stations whose rows open the
     * line popup, and a footer drawable chosen by list size.
     */
    private View createInfoWindowView(Marker marker) {
        if (activeTencentInfoMarker == null || activeTencentStations == null) return null;
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.sites_map_poplist, null);

        ImageView footer = view.findViewById(R.id.sites_map_pop_footer);
        // An even number of stations gets one footer drawable and an odd number the other.
        if (activeTencentStations.size()%2 == 0) {
            footer.setBackgroundResource(R.drawable.nearby_pop_footer1);
        } else {
            footer.setBackgroundResource(R.drawable.nearby_pop_footer);
        }

        TextView titleView = view.findViewById(R.id.sites_map_station_title);
        titleView.setText("附近站点");

        ListView listView = view.findViewById(R.id.sites_map_station_list);
        listView.setDividerHeight(0);
        listView.setAdapter(new MapListAdapter(activeTencentStations));
        // Choosing a row loads that station's merged lines, as for a single-station marker, and
        // shows the popup.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentStation = activeTencentStations.get(position);

                if (mCurrentStation.getLinkedStations() != null && mCurrentStation.getLinkedStations().size() != 0) {
                    ArrayList<PassLine> linesList = new ArrayList<PassLine>();
                    linesList.addAll(DBHelper.getInstance(mContext).getBusLineByStation(mCurrentStation));
                    for (int j = 0; j < mCurrentStation.getLinkedStations().size(); j++) {
                        linesList.addAll(DBHelper.getInstance(mContext).getBusLineByStation(mCurrentStation.getLinkedStations().get(j)));
                    }
                    Collections.sort(linesList, new PassLineNameComparator());
                    mCurrentStation.setPassLines(linesList);
                } else {
                    mCurrentStation.setPassLines(DBHelper.getInstance(mContext).getBusLineByStation(mCurrentStation));
                }

                showPopupWindow();
            }
        });
        // The list gets 45dp per station, capped at 260dp: three stations give 135dp, and the cap
        // is reached from six stations on.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(Math.min(260, activeTencentStations.size()*45)));
        listView.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * Does nothing while a popup is already showing, so a later station only appears after the
     * current popup is closed.
     */
    public void showPopupWindow() {
        if (mCurrentStation == null) return;
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            FragmentTabHost tabHost = getActivity().findViewById(android.R.id.tabhost);
            // Defaults to the screen bottom; when the host has a tab host, its on-screen position
            // replaces it, so the popup's bottom edge meets the top of the tab bar.
            int[] location = {0, ScreenUtils.getScreenHeight()};
            if (tabHost != null) {
                tabHost.getLocationOnScreen(location);
            }

            LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sitesfragment_popup, null);
            ListView listView = view.findViewById(R.id.sites_pop_list);
            listView.setDivider(getResources().getDrawable(R.drawable.sitesmap_list_divider));
            listView.setAdapter(new MyListAdapter(mCurrentStation.getPassLines()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PassLine line = mCurrentStation.getPassLines().get(position);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BusLineDetailActivity.class);
                    intent.putExtra("buslineid", line.getLineID());
                    intent.putExtra("stationid", line.getStationId());
                    startActivity(intent);
                }
            });
            TextView tv = view.findViewById(R.id.sites_pop_title);
            ImageButton closeBtn = view.findViewById(R.id.sites_pop_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });

            String stationName = StationNameFilter.getStationName(mCurrentStation.getStationName());
            String direction = mCurrentStation.getDirection();
            tv.setText(stationName + direction);

            // The popup is 240dp tall and spans the screen width less 40, placed at x 20, which
            // leaves 20 on each side.
            int height = DensityUtil.dip2px(240);
            mPopupWindow = new PopupWindow(view,
                    DensityUtil.screenWidth(getActivity()) - 40, height);
            // The empty BitmapDrawable gives the window a background, which PopupWindow needs on
            // older platform versions for an outside touch to dismiss it.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
            mPopupWindow.setAnimationStyle(R.style.popupAnimation);
            mPopupWindow.setFocusable(false);

            // Place the popup just above the tab bar (or the screen bottom)
            mPopupWindow.showAtLocation(mMapLayout, Gravity.NO_GRAVITY,
                    20, location[1]-mPopupWindow.getHeight());
        }
    }

    /**
     * Resolves each ID against mStations in the order of the ID list, then opens the marker's info
     * window, which the adapter builds from these fields.
     */
    public void showTencentInfoWindow(Marker infoMarker, String[] stationIDs) {
        activeTencentInfoMarker = infoMarker;
        activeTencentStations = new ArrayList<>();
        for (int j = 0; j < stationIDs.length; j++) {
            for (int k = 0; k < mStations.size(); k++) {
                if (mStations.get(k).getID().equals(stationIDs[j])) {
                    activeTencentStations.add(mStations.get(k));
                }
            }
        }
        activeTencentInfoMarker.showInfoWindow();
    }
    /**
     * Also clears activeTencentStations when no marker is open, so the adapter builds nothing
     * until the next showTencentInfoWindow.
     */
    private void hideTencentInfoWindow() {
        if (activeTencentInfoMarker != null) {
            activeTencentInfoMarker.hideInfoWindow();
            activeTencentInfoMarker = null;
        }

        activeTencentStations = null;
    }

    /**
     * Replaces each highlighted marker's icon with a circle showing its "count" tag, sized for the
     * current zoom, and then forgets the highlighted set.
     */
    private void clearSelectedMarkers() {
        if (selectedTencentMarkers == null) return;

        if (mTencentMap == null) return;

        float zoom = mTencentMap.getCameraPosition().zoom;

        for (Marker selectedMarker : selectedTencentMarkers) {
            Bundle extra = (Bundle) selectedMarker.getTag();
            if (extra == null) continue;

            CircleTextView textView = new CircleTextView(mContext);
            // Above zoom 13.5 the size is 34 minus the zoom, so zoom 15 gives 19 and zoom 19 gives
            // 15; at 13.5 or below it is 16.
            float textSize = zoom > 13.5 ? 34f - zoom : 16f;
            textView.setTextSize(textSize);
            textView.setText(String.valueOf(extra.getInt("count")));
            BitmapDescriptor icon = BitmapDescriptorFactory.fromView(textView);
            selectedMarker.setIcon(icon);
        }
        selectedTencentMarkers.clear();
    }

    /**
     * Leaves the map ready for new markers; the marker lists are dropped because clearAllOverlays
     * has already removed their markers.
     */
    private void resetMapForReinit() {
        if (updateAsyncTask != null && updateAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateAsyncTask.cancel(true);
        }
        updateAsyncTask = null;

        hideTencentInfoWindow();

        if (mTencentMap != null) {
            mTencentMap.clearAllOverlays();
        }

        tencentMarkers = null;
        selectedTencentMarkers = null;
    }

    /**
     * Called both when a view is recreated and on destroy; after it, mTencentMapView and
     * mTencentMap are null and the old layout holds no map views.
     */
    private void destroyMapView() {
        resetMapForReinit();

        if (mTencentMapView != null) {
            mTencentMapView.onDestroy();
            mTencentMapView = null;
        }
        mTencentMap = null;

        if (mMapLayout != null) {
            mMapLayout.removeAllViews();
        }
    }

    @Override
    public void onResume() {
        // The map view is shown again and resumed before the fragment itself, mirroring onPause.
        if (mTencentMapView != null) {
            mTencentMapView.setVisibility(View.VISIBLE);
            mTencentMapView.onResume();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (mTencentMapView != null) {
            mTencentMapView.setVisibility(View.INVISIBLE);
            mTencentMapView.onPause();
        }

        super.onPause();

        // Highlights end when the fragment pauses; the next marker update draws every station
        // unselected.
        stationsSelected = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mTencentMapView != null) {
            mTencentMapView.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mTencentMapView != null) {
            mTencentMapView.onStop();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The flag goes up before the map is torn down so a late tree message cannot start a task
        // on a destroyed map.
        destroyed = true;
        destroyMapView();
        super.onDestroy();
    }


    /**
     * Showing the fragment switches the status bar to light mode; hiding it logs the "site"
     * analytics event.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatusBarUtil.setLightMode(getActivity());
        } else {
            MobclickAgent.onEvent(getActivity(),"site");
        }
    }

    /**
     * Result 2 carries a coordinate to fly to; result 1 carries a station name whose stations are
     * highlighted and centered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == 2) {
            double lat = intent.getDoubleExtra("lat", 0);
            double lon = intent.getDoubleExtra("lon", 0);
            // Missing extras read as 0, so only a coordinate with both values positive moves the
            // camera, at zoom 17.
            if (lat > 0 && lon > 0) {
                moveTencentMap(new MapCoordinate(lat, lon), 17f);
            }
        } else if (resultCode == 1) {
            String stationName = intent.getStringExtra("station_name");
            stationsSelected = new ArrayList<>();
            // Every station with exactly this name is highlighted, each with its merged lines
            // loaded, so several directions of one stop can be selected together.
            for (int i = 0; i < mStations.size(); i++) {
                Station station = mStations.get(i);
                if(station.getStationName().equals(stationName)){

                    if (station.getLinkedStations() != null && station.getLinkedStations().size() != 0) {
                        ArrayList<PassLine> linesList = new ArrayList<PassLine>();
                        linesList.addAll(DBHelper.getInstance(mContext).getBusLineByStation(station));
                        for (int j = 0; j < station.getLinkedStations().size(); j++) {
                            linesList.addAll(DBHelper.getInstance(mContext).getBusLineByStation(station.getLinkedStations().get(j)));
                        }
                        Collections.sort(linesList, new PassLineNameComparator());
                        station.setPassLines(linesList);
                    } else {
                        station.setPassLines(DBHelper.getInstance(mContext).getBusLineByStation(station));
                    }

                    stationsSelected.add(station);
                }
            }
            // The camera animates to the first match at zoom 18.9; the finished move triggers a
            // marker update that picks up the new highlights.
            if (stationsSelected.size() > 0) {
                ListButton.setTag("0");
                Station station = stationsSelected.get(0);
                moveTencentMap(new MapCoordinate(station.getGpsY(), station.getGpsX()), 18.9f);
            }
        }
    }

    /**
     * Animates, unlike the instant moveCamera used during setup, and does nothing while no map
     * exists.
     */
    private void moveTencentMap(MapCoordinate latLng, float zoom) {
        if (mTencentMap == null) return;
        MapCoordinate gcjLatLng = MapCoordinateUtils.bd09ToGcj02(latLng);
        mTencentMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gcjLatLng.getLatitude(), gcjLatLng.getLongitude()), zoom));
    }

    /**
     * Takes the map view's right and bottom edges as the far screen corner, turns the visible
     * screen into a latitude-longitude rectangle, asks the quad tree for clustered marker options
     * at the current zoom, and replaces the drawn markers on the main thread.
     */
    class UpdateStationMarkers extends AsyncTask<Integer, Integer, ArrayList<MarkerOptions>> {
        private Context context;
        // Taken on the main thread: destroyMapView nulls mTencentMap while doInBackground may still
        // run, and cancel does not stop it.
        private TencentMap map = mTencentMap;

        UpdateStationMarkers(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<MarkerOptions> doInBackground(Integer... integers) {
            ArrayList<MarkerOptions> optionsList = new ArrayList<>();

            // Without a projection or with a zero-sized view, as before layout, the result is
            // empty and the current markers stay as they are.
            Projection p = map.getProjection();
            if (p == null || integers.length < 2 || integers[0] <= 0 || integers[1] <= 0) {
                return optionsList;
            }

            // Visible map bounds from the top-left and bottom-right screen corners
            double left = p.fromScreenLocation(new Point(0, 0)).longitude;
            double bottom = p.fromScreenLocation(new Point(integers[0], integers[1])).latitude;
            double right = p.fromScreenLocation(new Point(integers[0], integers[1])).longitude;
            double top = p.fromScreenLocation(new Point(0, 0)).latitude;

            // The point (0,0) gives the west and north edges and the far corner the east and south
            // edges.
            MapRect rc = new MapRect(left,bottom,right,top);
            // The highlighted stations go to the quad tree, and options it marks with a "selected"
            // tag come back flagged.
            optionsList = QuadTreeOperation.getInstance(mContext)
                    .clusteredAnnotations(rc, map.getCameraPosition().zoom, stationsSelected);
            return optionsList;
        }

        @Override
        protected void onPostExecute(ArrayList<MarkerOptions> markerOptions) {
            // An empty result leaves the old markers in place rather than blanking the map.
            if (markerOptions.size() > 0) {
                if (tencentMarkers != null && tencentMarkers.size() > 0) {
                    for (int j = 0; j < tencentMarkers.size(); j++) {
                        tencentMarkers.get(j).remove();
                    }
                }

                // Both lists are rebuilt on each non-empty update, so selectedTencentMarkers only
                // ever holds markers currently on the map.
                tencentMarkers = new ArrayList<>();
                selectedTencentMarkers = new ArrayList<>();

                for (int j = 0; j < markerOptions.size(); j++) {
                    Marker marker = mTencentMap.addMarker(markerOptions.get(j));
                    // A marker counts as highlighted only if its options carry a Bundle tag with
                    // "selected" true.
                    if (markerOptions.get(j).getTag() != null && ((Bundle)markerOptions.get(j).getTag()).getBoolean("selected")) {
                        selectedTencentMarkers.add(marker);
                    }
                    tencentMarkers.add(marker);
                }
            }
        }

    }

    /**
     * Lists the stations of the open info window, one label each, made of the filtered station
     * name followed by its direction.
     */
    class MapListAdapter extends BaseAdapter {
        ArrayList<Station> stationsList;
        MapListAdapter(ArrayList<Station> dataList){
            stationsList = dataList;
        }

        @Override
        public int getCount() {
            return stationsList.size();
        }

        @Override
        public Object getItem(int position) {
            return stationsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Station station = stationsList.get(position);

            MapViewHolder holder = new MapViewHolder();

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.sites_maplistitem, null);
                holder.titleView = convertView.findViewById(R.id.sites_map_listitem_title);
                convertView.setTag(holder);
            }

            // Rows alternate white and light grey by position.
            if (position%2 == 0) {
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(Color.parseColor("#F0F0F0"));
            }

            ((MapViewHolder) convertView.getTag()).titleView.setText(
                    StationNameFilter.getStationName(station.getStationName()) + station.getDirection());

            return convertView;
        }
    }

    public class MapViewHolder {
        TextView titleView;
    }

    /**
     * Lists the passing lines in the bottom popup: line name as the title and line detail as the
     * content, with the same alternating row colors.
     */
    class MyListAdapter extends BaseAdapter {
        ArrayList<PassLine> passLines;

        MyListAdapter(ArrayList<PassLine> lines){
            passLines = lines;
        }
        @Override
        public int getCount() {
            return passLines.size();
        }

        @Override
        public Object getItem(int position) {
            return passLines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sitemap_list_item, null);
                holder.titleTextView = convertView.findViewById(R.id.sitesmap_list_item_title);
                holder.contentTextView = convertView.findViewById(R.id.sitesmap_list_item_content);
                convertView.setTag(holder);
            }
            // A recycled row reuses the holder stored in its tag, so only new rows pay for the
            // view lookups.
            holder = (ViewHolder) convertView.getTag();

            if (position%2 == 0) {
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                convertView.setBackgroundColor(Color.parseColor("#F0F0F0"));
            }
            holder.titleTextView.setText(passLines.get(position).getLineName());
            holder.contentTextView.setText(passLines.get(position).getLineDetail());

            return convertView;
        }
    }

    class ViewHolder {
        TextView titleTextView;
        TextView contentTextView;
    }
}
