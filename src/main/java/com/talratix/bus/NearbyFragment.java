/*
 * Drives a bus app's home tab: a header with notices, a banner and navigation buttons, and a
 * three-page pager listing nearby lines, nearby stations and saved lines. Location fixes arrive as
 * EventBus events, and getNearByData then queries the local station database on an io thread. It
 * computes each station's distance, flattens and deduplicates the lines passing those stations
 * through checkContainLine, marks saved lines from the collection database and binds both lists.
 * The fields mPassLines, mNearbyStations and noLocationPermission are shared by that query,
 * onResume and the event handlers, which rebuild empty views and collected flags from them. A
 * notice request runs first; when it shows no new alert notice it hands over to checkPopAdv, which
 * may show a cached own pop-up or request an SDK interstitial.
 */
package com.talratix.bus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cj.mobile.CJInterstitial;
import cj.mobile.listener.CJInterstitialListener;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.donkingliang.labels.LabelsView;
import com.flyco.roundview.RoundLinearLayout;
import com.flyco.roundview.RoundTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.jaeger.library.StatusBarUtil;
import com.talratix.bus.db.CollectionBusLineDataManager;
import com.talratix.bus.db.DBHelper;
import com.talratix.bus.entity.BusLineDetail;
import com.talratix.bus.entity.DistrictEntity;
import com.talratix.bus.entity.NearbyBottomAdvEntity;
import com.talratix.bus.entity.PassLine;
import com.talratix.bus.entity.PassLineComparator;
import com.talratix.bus.entity.Station;
import com.talratix.bus.event.DistrictChangedEvent;
import com.talratix.bus.event.UserLocationEvent;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.MapCoordinateUtils;
import com.talratix.bus.newentity.ActionEntity;
import com.talratix.bus.newentity.AdvEntity;
import com.talratix.bus.newentity.NearbyHeaderButton;
import com.talratix.bus.newentity.Notice;
import com.talratix.bus.newentity.ToActivityEntity;
import com.talratix.bus.newentity.ToBrowser;
import com.talratix.bus.utils.GlideImageLoader;
import com.talratix.bus.utils.JumpUtils;
import com.talratix.bus.utils.LocationUtils;
import com.talratix.bus.utils.StationNameFilter;
import com.talratix.bus.utils.SystemConfigUtil;
import com.talratix.bus.widget.MeasureHeightRecyclerView;
import com.talratix.bus.widget.NoticeDialog;
import com.talratix.bus.widget.PopAdvDialog;
import com.talratix.bus.widget.SelectDistrictDialog;
import com.talratix.bus.widget.verticalbannerview.BaseBannerAdapter;
import com.talratix.bus.widget.verticalbannerview.TextBannerView;
import com.talratix.bus.widget.verticalbannerview.VerticalBannerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extending RxFragment gives bindToLifecycle(), which getNotices uses so its request stops
 * delivering once the fragment's lifecycle ends. The instance is an EventBus subscriber from
 * onCreateView until onDestroyView.
 */
public class NearbyFragment extends RxFragment {

    private final static String MAIN_INTERSTITIAL_POS_ID = "YOUR_INTERSTITIAL_POS_ID";

    TextView headerAddress;
    CollectionAdapter collectionAdapter;
    NearByAdapter nearByAdapter;
    StationsAdapter stationsAdapter;
    Banner headerBanner;

    TextBannerView textBanner;
    RoundTextView bottomTagView;
    RoundTextView bottomMoreView;
    ImageView bottomArrowView;
    RoundLinearLayout bottomSheetLayout;
    Banner bottomBanner;

    ViewPager nearbyViewPager;
    RecyclerView collectionRecyclerView;
    RecyclerView nearbyRecyclerView;
    RecyclerView stationsRecyclerView;
    EditText searchLineEdit;
    LinearLayout headerView;
    /**
     * Saved-line store. It is read when the view is built and on every resume to fill the
     * saved-lines page, and checkCollected queries it line by line.
     */
    CollectionBusLineDataManager db;

    TextView nearbyLineButton;
    TextView collectionLineButton;
    TextView stationsButton;

    RelativeLayout headerNoticeLayout;
    TextView headerNoticeTitle;
    ImageButton noticeButton;
    /**
     * Same "notice" store that showNotice writes. Its "noticeid" key holds the highest alert
     * notice id already shown, default 0.
     */
    SharedPreferences noticePreferences;

    MeasureHeightRecyclerView headerRecycler;
    HeaderButtonsAdapter headerButtonsAdapter;

    /**
     * Its "value" key is the search radius passed to getNearByStations, 1000 when unset.
     */
    SharedPreferences nearbyPreferences;
    /**
     * Its "value" key is how far, in meters, the user must move from the last queried point before
     * a new fix triggers another query; 100 when unset.
     */
    SharedPreferences minDistancePreferences;

    /**
     * True from subscription until onError or onComplete, so overlapping calls to getNotices
     * (resume, unhide, district change) issue only one request.
     */
    boolean loadingNotices = false;
    /**
     * Set when the station query is subscribed and cleared by either of its consumers. While it is
     * true, getNearByData returns without doing anything.
     */
    boolean loadingNearbyData = false;

    /**
     * Point the current nearby lists were computed for. Null means no query has come from a
     * location event yet, so the next fix queries unconditionally; onDestroyView resets it to
     * null.
     */
    MapCoordinate mCurrentLocation = null;

    /**
     * True when fine or coarse location permission is missing. It is recomputed in onResume, set
     * from location error events and cleared when the user taps the permission prompt, and it
     * selects which empty view the nearby and station pages show.
     */
    boolean noLocationPermission = false;

    /**
     * Deduplicated lines from the last query, kept so onResume can refresh their saved flags and
     * re-sort without querying again. Null before the first query.
     */
    ArrayList<PassLine> mPassLines;
    /**
     * Radius in meters that GetDistance multiplies its central angle by.
     */
    private static final double EARTH_RADIUS = 6378137;

    TextView districtView;
    LinearLayout districtLayout;
    SelectDistrictDialog selectDistrictDialog;
    /**
     * Stations from the last query, sorted nearest first, which are also handed to BusApplication.
     */
    ArrayList<Station> mNearbyStations;

    /**
     * Interstitial currently in flight. Each listener callback compares its own instance with this
     * field and does nothing once the field has been replaced or cleared.
     */
    private CJInterstitial platformPopAd;
    /**
     * Set when a request starts and never cleared in this class, so each fragment instance
     * requests at most one interstitial.
     */
    private boolean platformPopAdRequested;

    /**
     * Factory that attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static NearbyFragment newInstance() {
        Bundle args = new Bundle();
        NearbyFragment fragment = new NearbyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers for EventBus first so location and district events reach this instance. Views and
     * adapters are bound before initViewPager, initHeader and initLocation run, because those
     * methods attach the adapters, restyle the tab buttons and may start queries that write into
     * the adapters.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        nearbyPreferences = getActivity().getSharedPreferences("nearby_setting", Context.MODE_PRIVATE);
        minDistancePreferences = getActivity().getSharedPreferences("mindistance_setting", Context.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.nearby, null);

        districtLayout = view.findViewById(R.id.district_layout);
        districtView = view.findViewById(R.id.district_name);
        // Label shown until the user picks a district in the dialog.
        districtView.setText("烟台");

        nearbyViewPager = view.findViewById(R.id.nearby_viewpager);

        searchLineEdit = view.findViewById(R.id.nearby_search_edit);
        headerView = view.findViewById(R.id.nearby_header_layout);

        headerAddress = view.findViewById(R.id.header_location_address);
        headerNoticeTitle = view.findViewById(R.id.header_notice_title);
        headerNoticeLayout = view.findViewById(R.id.header_notice_layout);

        headerBanner = view.findViewById(R.id.header_advbanner);

        headerRecycler = view.findViewById(R.id.nearby_header_recycler);

        nearbyLineButton = view.findViewById(R.id.header_nearby_route);
        collectionLineButton = view.findViewById(R.id.header_all_route);
        stationsButton = view.findViewById(R.id.header_stations);

        bottomSheetLayout = view.findViewById(R.id.nearby_bottom_sheet);
        textBanner = view.findViewById(R.id.nearby_bottom_sheet_textbanner);
        bottomTagView = view.findViewById(R.id.nearby_bottom_sheet_tag);
        bottomMoreView = view.findViewById(R.id.nearby_bottom_sheet_more);
        bottomArrowView = view.findViewById(R.id.nearby_bottom_sheet_arrow);
        bottomBanner = view.findViewById(R.id.nearby_bottom_sheet_banner);

        // Starts with no data. getNearByData fills it, and onResume refreshes it from mPassLines.
        nearByAdapter = new NearByAdapter(null);
        db = new CollectionBusLineDataManager(getActivity());

        // Saved lines are sorted with BusLineDetail.Sort here and again on each resume, so both
        // loads show the same order.
        List<BusLineDetail> collections = db.findAll();
        Collections.sort(collections, new BusLineDetail.Sort());
        collectionAdapter = new CollectionAdapter(collections);

        stationsAdapter = new StationsAdapter(null);

        // Order matters: initViewPager needs the three adapters above and the tab buttons,
        // initHeader starts the notice and banner loads, and initLocation can start a station
        // query that writes into the adapters attached by initViewPager.
        initViewPager();

        initHeader();

        initLocation();

        initNearbyBottomSheet();

        districtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDistrictsDialog();
            }
        });

        // Fires for the keyboard's search or done action and for a hardware enter key press. The
        // event is null for keyboard actions, hence the null check before its key code is read.
        searchLineEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // The typed text goes to MainActivity's route search, then the keyboard is
                    // hidden and the field cleared. Returning true consumes the action so no
                    // default handling follows.
                    String key = searchLineEdit.getText().toString();
                    InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    ((MainActivity) getActivity()).switchToRoute(key);
                    searchLineEdit.setText(null);
                    return true;
                }
                return false;
            }
        });
        // Assigned after initHeader has started getNotices. The response reaches this fragment
        // through observeOn(mainThread), which posts it after this method returns, so showNotice
        // and the notice button wiring find these fields set.
        noticePreferences = getActivity().getSharedPreferences("notice", Context.MODE_PRIVATE);

        noticeButton = view.findViewById(R.id.nearby_guide_btn);

        return view;
    }

    /**
     * A new dialog is built on every tap. Picking a district updates the label and passes the
     * district id to BusApplication, then the dialog is dismissed and the field cleared. Nothing
     * here reloads the header or lists; onDistrictChanged does that when a DistrictChangedEvent
     * arrives.
     */
    private void showDistrictsDialog() {
        selectDistrictDialog = new SelectDistrictDialog(getActivity(), new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DistrictEntity district = (DistrictEntity) adapter.getItem(position);
                districtView.setText(district.getName());
                BusApplication.getInstance().setDistrict(district.getId());
                selectDistrictDialog.dismiss();
                selectDistrictDialog = null;
            }
        });
        selectDistrictDialog.show();

    }

    /**
     * Builds the three pages in code. All three RecyclerViews share one
     * CoordinatorLayout.LayoutParams carrying AppBarLayout.ScrollingViewBehavior, so each scrolls
     * beneath the collapsing header.
     */
    private void initViewPager() {

        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        nearbyRecyclerView = new RecyclerView(getActivity());
        nearbyRecyclerView.setLayoutParams(layoutParams);
        nearbyRecyclerView.setVerticalScrollBarEnabled(false);
        nearbyRecyclerView.setHorizontalScrollBarEnabled(false);
        nearbyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        nearbyRecyclerView.setAdapter(nearByAdapter);
        // Three empty states, checked in order. Missing permission shows a prompt that opens
        // MainActivity's permission pop-up. Location services turned off show the same layout with
        // new text and a button to the system GPS settings. Otherwise a plain empty view is used.
        if (noLocationPermission) {
            LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.empty_view_nolocation, null);
            emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping swaps in the plain empty view at once and clears the flag; onResume
                    // later recomputes the flag from the real permission state.
                    noLocationPermission = false;
                    ((MainActivity) getActivity()).showPermissionBottomPop(true);
                    nearByAdapter.setEmptyView(R.layout.empty_view, nearbyRecyclerView);
                }
            });
            nearByAdapter.setEmptyView(emptyView);
        } else if (!LocationUtils.isLocationEnabled()) {
            LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.empty_view_nolocation, null);
            ((TextView) emptyView.findViewById(R.id.empty_text)).setText("开启定位权限\n可搜索附近线路及站点");
            ((TextView) emptyView.findViewById(R.id.empty_text1)).setText("去开启");
            emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).setBackFromSettings(true);
                    LocationUtils.openGpsSettings();
                    nearByAdapter.setEmptyView(R.layout.empty_view, nearbyRecyclerView);
                }
            });
            nearByAdapter.setEmptyView(emptyView);
        } else {
            LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.empty_view, null);
            nearByAdapter.setEmptyView(emptyView);
        }
        // Opens line detail for the tapped row with its line id and the id of the station it was
        // found at. The position indexes the adapter's data directly.
        nearByAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), BusLineDetailActivity.class);
                PassLine line = nearByAdapter.getData().get(position);
                intent.putExtra("buslineid", line.getLineID());
                intent.putExtra("stationid", line.getStationId());
                startActivity(intent);
            }
        });


        collectionRecyclerView = new RecyclerView(getActivity());
        collectionRecyclerView.setLayoutParams(layoutParams);
        collectionRecyclerView.setVerticalScrollBarEnabled(false);
        collectionRecyclerView.setHorizontalScrollBarEnabled(false);
        collectionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        collectionRecyclerView.setAdapter(collectionAdapter);
        collectionAdapter.setEmptyView(R.layout.empty_collection_view, collectionRecyclerView);

        // Saved rows send the numeric line id converted to a string, the same type the nearby rows
        // send, plus the saved detail id and the station id.
        collectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BusLineDetail line = collectionAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), BusLineDetailActivity.class);

                intent.putExtra("buslineid", String.valueOf(line.getBuslineId()));
                intent.putExtra("buslinedetailid", line.getId());
                intent.putExtra("stationid", line.getStationid());
                startActivity(intent);
            }
        });

        stationsRecyclerView = new RecyclerView(getActivity());
        stationsRecyclerView.setLayoutParams(layoutParams);
        stationsRecyclerView.setVerticalScrollBarEnabled(false);
        stationsRecyclerView.setHorizontalScrollBarEnabled(false);
        stationsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        stationsRecyclerView.setAdapter(stationsAdapter);
        // Same three empty states as the nearby page, here for the stations page.
        if (noLocationPermission) {
            LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.empty_view_nolocation, null);
            emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noLocationPermission = false;
                    ((MainActivity) getActivity()).showPermissionBottomPop(true);
                    stationsAdapter.setEmptyView(R.layout.empty_view, stationsRecyclerView);
                }
            });

            stationsAdapter.setEmptyView(emptyView);
        } else if (!LocationUtils.isLocationEnabled()) {
            LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.empty_view_nolocation, null);
            ((TextView) emptyView.findViewById(R.id.empty_text)).setText("开启定位权限\n可搜索附近线路及站点");
            ((TextView) emptyView.findViewById(R.id.empty_text1)).setText("去开启");
            emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).setBackFromSettings(true);
                    LocationUtils.openGpsSettings();
                    stationsAdapter.setEmptyView(R.layout.empty_view, nearbyRecyclerView);
                }
            });

            stationsAdapter.setEmptyView(emptyView);
        } else {
            LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                    .inflate(R.layout.empty_view, null);
            stationsAdapter.setEmptyView(emptyView);
        }
        // Fixed three pages: 0 is nearby lines, 1 is nearby stations, any other position is saved
        // lines. The views are built once and reused, so instantiateItem only attaches and
        // destroyItem only detaches. Each page object is its own view, which is why
        // isViewFromObject compares identity.
        nearbyViewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position == 0) {
                    container.addView(nearbyRecyclerView);
                    return nearbyRecyclerView;
                } else if (position == 1) {
                    container.addView(stationsRecyclerView);
                    return stationsRecyclerView;
                } else {
                    container.addView(collectionRecyclerView);
                    return collectionRecyclerView;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (position == 0) {
                    container.removeView(nearbyRecyclerView);
                } else if (position == 1) {
                    container.removeView(stationsRecyclerView);
                } else {
                    container.removeView(collectionRecyclerView);
                }
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Every page change is stored under "selected" in the "nearby_tabs" store and restyles the
        // tab buttons.
        nearbyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                SPUtils.getInstance("nearby_tabs").put("selected", i);
                changeViewPagerTo(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Restores the last tab. Styling is applied directly because ViewPager reports no
        // selection when the restored index equals its current page, as it does for 0.
        changeViewPagerTo(SPUtils.getInstance("nearby_tabs").getInt("selected", 0));
        nearbyViewPager.setCurrentItem(SPUtils.getInstance("nearby_tabs").getInt("selected", 0));
    }

    /**
     * The selected tab label gets 16 sp in the accent color and the other two get 14 sp in the
     * light color. Any position other than 0 or 1 styles the saved-lines tab; for example, pos 1
     * enlarges only the stations label.
     */
    private void changeViewPagerTo(int pos) {
        if (pos == 0) {
            nearbyLineButton.setTextSize(16);
            nearbyLineButton.setTextColor(getResources().getColor(R.color.colorAccent));

            stationsButton.setTextSize(14);
            stationsButton.setTextColor(getResources().getColor(R.color.light_textcolor));

            collectionLineButton.setTextSize(14);
            collectionLineButton.setTextColor(getResources().getColor(R.color.light_textcolor));
        } else if (pos == 1) {
            nearbyLineButton.setTextSize(14);
            nearbyLineButton.setTextColor(getResources().getColor(R.color.light_textcolor));

            stationsButton.setTextSize(16);
            stationsButton.setTextColor(getResources().getColor(R.color.colorAccent));

            collectionLineButton.setTextSize(14);
            collectionLineButton.setTextColor(getResources().getColor(R.color.light_textcolor));
        } else {
            nearbyLineButton.setTextSize(14);
            nearbyLineButton.setTextColor(getResources().getColor(R.color.light_textcolor));

            stationsButton.setTextSize(14);
            stationsButton.setTextColor(getResources().getColor(R.color.light_textcolor));

            collectionLineButton.setTextSize(16);
            collectionLineButton.setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Queries at once only when BusApplication already holds a location. mCurrentLocation is left
     * null, so the first UserLocationEvent still queries regardless of distance.
     */
    private void initLocation() {
        if (BusApplication.getInstance().getCurrentLatLng() != null) {
            getNearByData(BusApplication.getInstance().getCurrentLatLng().getLatitude(),
                    BusApplication.getInstance().getCurrentLatLng().getLongitude());
        }
    }

    /**
     * Banner height keeps a 115:24 width-to-height ratio on the screen width minus 24 dp. Example:
     * 1080 px wide at density 3 gives (1080 − 72) × 24 / 115 = 210 px with integer division.
     */
    private void initHeader() {
        LinearLayout.LayoutParams headerBannerParams = (LinearLayout.LayoutParams) headerBanner.getLayoutParams();
        headerBannerParams.height = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(24)) * 24 / 115;
        headerBanner.setLayoutParams(headerBannerParams);
        headerBanner.setImageLoader(new GlideImageLoader());

        headerButtonsAdapter = new HeaderButtonsAdapter(null);
        // Five buttons per grid row.
        headerRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        headerRecycler.setAdapter(headerButtonsAdapter);

        List<NearbyHeaderButton> headerButtons = new ArrayList<>();
        // Buttons configured as JSON in the "nav_config" store replace the built-in ones. If
        // parsing throws, the list stays empty and the defaults are used.
        String buttons = SPUtils.getInstance("nav_config").getString("buttons", null);
        if (!TextUtils.isEmpty(buttons)) {
            try {
                Type type = new TypeToken<List<NearbyHeaderButton>>() {
                }.getType();
                headerButtons = new Gson().fromJson(buttons, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (headerButtons.size() > 0) {
            headerButtonsAdapter.setNewData(headerButtons);
        } else {
            headerButtonsAdapter.setNewData(defaultHeaderButtons());
        }

        // These listeners are set again each time initHeader reruns, replacing the earlier ones.
        headerView.findViewById(R.id.header_notice_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(NoticeListActivity.class);
            }
        });

        nearbyLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nearbyViewPager.setCurrentItem(0, true);
            }
        });
        stationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nearbyViewPager.setCurrentItem(1, true);
            }
        });
        collectionLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nearbyViewPager.setCurrentItem(2, true);
            }
        });
        // Both loads run on every call, so a district change also refreshes notices and the
        // banner.
        getNotices();
        getHeaderAdv();
    }

    /**
     * Sums the app bar's minimum height: 32 dp for the notice row when visible, a 10 dp spacer,
     * the banner's measured height when visible plus 18 dp, and 36 dp for the tab row. Example:
     * with notice and banner both hidden, 0 + 10 + 18 + 36 = 64 dp. It is called after each
     * visibility change of the notice row or banner.
     */
    private void measureAppBarMinHeight() {
        int headerLayoutHeight = headerNoticeLayout.getVisibility() == View.VISIBLE ? SizeUtils.dp2px(32) : 0;
        int headerSpaceHeight = SizeUtils.dp2px(10);
        int advMinHeight = (headerBanner.getVisibility() == View.VISIBLE ? headerBanner.getMeasuredHeight() : 0) + SizeUtils.dp2px(18);

        int headerMinHeight = SizeUtils.dp2px(36);
        int totalMinHeight = headerLayoutHeight + headerSpaceHeight + advMinHeight + headerMinHeight;
        headerView.setMinimumHeight(totalMinHeight);
    }

    /**
     * Ad slot 5 decides the banner source, and any non-empty source other than "own" hides the
     * banner. Otherwise the cached "banner_images" JSON list is shown. An empty string or a parse
     * error hides it.
     */
    private void getHeaderAdv() {
        String source = SystemConfigUtil.getAdSourceType(5);
        final List<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(source) && !source.equals("own")) {
            headerBanner.setVisibility(View.GONE);
            measureAppBarMinHeight();
            return;
        }
        String advs = SPUtils.getInstance("adv_utils").getString("banner_images", "").trim();
        if (!TextUtils.isEmpty(advs)) {
            try {
                Type type = new TypeToken<List<AdvEntity>>() {
                }.getType();
                final List<AdvEntity> bannerAdEntities = new Gson().fromJson(advs, type);
                // Images are added in list order, so a click position indexes the same AdvEntity
                // in bannerAdEntities.
                for (AdvEntity advEntity : bannerAdEntities) {
                    images.add(advEntity.getFileUrl());
                }
                headerBanner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        JumpUtils.dealJump("首页Banner", bannerAdEntities.get(position).getTitle(),
                                bannerAdEntities.get(position).getActionEntity());
                    }
                });

                headerBanner.setVisibility(View.VISIBLE);
                headerBanner.setImages(images);
                headerBanner.start();
            } catch (Exception e) {
                e.printStackTrace();
                headerBanner.setVisibility(View.GONE);
            }
        } else {
            headerBanner.setVisibility(View.GONE);
        }
        // Runs for both the visible and the hidden outcome, so the app bar height follows either
        // way.
        measureAppBarMinHeight();
    }

    private void initNearbyBottomSheet() {
        // No bottom sheet ad source is configured, so the sheet is always hidden
        String source = null;

        if (!TextUtils.isEmpty(source)) {

            nearbyViewPager.setPadding(0, 0, 0, SizeUtils.dp2px(36));

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBanner.getLayoutParams();
            params.height = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(32)) * 24 / 115;
            bottomBanner.setLayoutParams(params);
            bottomBanner.setImageLoader(new GlideImageLoader());
            bottomBanner.setViewPagerIsScroll(false);

            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetLayout);
            behavior.setPeekHeight(SizeUtils.dp2px(36));
            behavior.setHideable(false);
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomArrowView.setImageResource(R.drawable.double_arrow_down);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomArrowView.setImageResource(R.drawable.double_arrow_up);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });

            Type type = new TypeToken<List<NearbyBottomAdvEntity>>() {
            }.getType();
            final List<NearbyBottomAdvEntity> nearbyBottomAdvEntities = new Gson().fromJson(source, type);

            final List<String> images = new ArrayList<>();
            for (NearbyBottomAdvEntity entity : nearbyBottomAdvEntities) {
                images.add(entity.getImage());
            }
            if (textBanner.getAdapter() == null) {
                textBanner.setAdapter(new TextBannerAdapter(nearbyBottomAdvEntities));
            }

            bottomBanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    String url = nearbyBottomAdvEntities.get(position).getLinkUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(getActivity(), NewWebActivity.class);
                        intent.putExtra("title", "周边");
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }
            });
            bottomBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    if (i == ViewPager.SCROLL_STATE_SETTLING) {
                        textBanner.performSwitch();
                    }
                }
            });

            bottomBanner.setImages(images);
            bottomBanner.start();
        } else {
            bottomSheetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the "eula" store's "first" flag is true (its default) or while a request
     * is in flight. It asks for page 1 with 10 notices and one retry. IF_NONE_CACHE_REQUEST
     * answers from a cached response for this key when one exists and is under 60 000 ms old, and
     * goes to the network only otherwise.
     */
    @SuppressLint("CheckResult")
    private void getNotices() {
        final SPUtils eulaPreferences = SPUtils.getInstance("eula");
        boolean first = eulaPreferences.getBoolean("first", true);
        if (first) {
            return;
        }

        if (loadingNotices) {
            return;
        }

        HttpParams params = new HttpParams();
        params.put("page", 1);
        params.put("page_size", 10);

        OkGo.<String>get("http://api1.busapp.example:81/citybus/public/api.php/v10/annc/getAnncData")
                .retryCount(1)
                .cacheKey("v10/annc/getAnncData")
                .cacheTime(1000 * 60)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Observer<Response<String>>() {
                    // onSubscribe runs synchronously inside subscribe, so the flag is set before
                    // getNotices returns and a second call right after is skipped.
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadingNotices = true;
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        try {
                            // The body is parsed leniently through a JsonReader. The notice list
                            // is read only when "status" is 1 and "data" is present; otherwise the
                            // row is hidden and the pop-up check runs.
                            JsonReader reader = new JsonReader(new StringReader(response.body()));
                            reader.setLenient(true);
                            JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
                            if (json.get("status") != null && json.get("status").getAsInt() == 1 && json.get("data") != null) {
                                Type type = new TypeToken<List<Notice>>() {
                                }.getType();
                                final List<Notice> noticeList = new Gson().fromJson(json.get("data"), type);
                                // With no notices the row is hidden and the chain moves on to
                                // checkPopAdv.
                                if (noticeList == null || noticeList.isEmpty()) {
                                    headerNoticeLayout.setVisibility(View.GONE);
                                    checkPopAdv();
                                } else {
                                    // The guide button opens the first notice in a dialog,
                                    // whatever its alert flag.
                                    noticeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            new NoticeDialog(getActivity(), noticeList.get(0)).show();
                                        }
                                    });
                                    if (headerNoticeLayout != null) {
                                        headerNoticeLayout.setVisibility(View.VISIBLE);
                                        headerNoticeTitle.setText(noticeList.get(0).getTitle());
                                        headerNoticeTitle.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // A notice whose action has a non-empty event type
                                                // is routed through JumpUtils. Any other notice
                                                // opens the notice detail screen with the notice
                                                // passed as an extra.
                                                if (noticeList.get(0).getAction() != null && !TextUtils.isEmpty(noticeList.get(0).getAction().getEventType())) {
                                                    JumpUtils.dealJump("通知公告", noticeList.get(0).getTitle(), noticeList.get(0).getAction());
                                                } else {
                                                    Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                                                    intent.putExtra("notice", noticeList.get(0));
                                                    ActivityUtils.startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                    // Only the first notice with isAlert equal to 1 goes to
                                    // showNotice, which either shows it or falls back to
                                    // checkPopAdv. With no alert notice, checkPopAdv runs
                                    // directly, so each response leads to at most one notice
                                    // dialog or one pop-up attempt.
                                    boolean alert = false;
                                    for (int i = 0; i < noticeList.size(); i++) {
                                        if (noticeList.get(i).getIsAlert() == 1) {
                                            showNotice(noticeList.get(i));
                                            alert = true;
                                            break;
                                        }
                                    }
                                    if (!alert) {
                                        checkPopAdv();
                                    }
                                }
                            } else {
                                headerNoticeLayout.setVisibility(View.GONE);
                                checkPopAdv();
                            }
                        } catch (Exception e) {
                            // Any parse or type error falls back to hiding the row and checking
                            // the pop-up ad.
                            e.printStackTrace();
                            headerNoticeLayout.setVisibility(View.GONE);
                            checkPopAdv();
                        }
                        // Recomputed after every outcome because the notice row's visibility may
                        // have changed.
                        measureAppBarMinHeight();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors clear the flag here; successful runs clear it in onComplete.
                        loadingNotices = false;
                        headerNoticeLayout.setVisibility(View.GONE);
                        measureAppBarMinHeight();
                        checkPopAdv();
                    }

                    @Override
                    public void onComplete() {
                        loadingNotices = false;
                    }
                });
    }

    /**
     * Shows an alert notice only if its id is above the stored one, and stores the new id before
     * showing, so each alert appears once. Example: with 7 stored, notice 9 shows and stores 9.
     * The next response with notice 9 finds 9 > 9 false and goes to checkPopAdv instead.
     */
    private void showNotice(Notice notice) {
        int lastNoticeId = noticePreferences.getInt("noticeid", 0);
        if (notice.getId() > lastNoticeId) {
            // Written through a fresh handle on the "notice" file, the same file noticePreferences
            // reads, so the next comparison sees the new id.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("notice", Context.MODE_PRIVATE).edit();
            editor.putInt("noticeid", notice.getId()).apply();

            new NoticeDialog(getActivity(), notice).show();
        } else {
            checkPopAdv();
        }
    }

    /**
     * Skipped while the first-run flag is set. Ad slot 11 set to "platform" hands over to the SDK
     * interstitial. Otherwise the own pop-up needs its JSON in the default store, more than
     * getMainPopIntervel() seconds since "main_popadv_lasttime", and its image already saved under
     * the temporary image path. Example: an interval of 600 requires more than 600 000 ms to have
     * passed.
     */
    private void checkPopAdv() {

        boolean eula = SPUtils.getInstance("eula").getBoolean("first", true);
        if (eula) {
            return;
        }

        if ("platform".equals(SystemConfigUtil.getAdSourceType(11))) {
            showPlatformPopAdv();
            return;
        }

        String popadvjson = SPUtils.getInstance().getString("main_pop_adv", null);
        if (TextUtils.isEmpty(popadvjson)) {
            return;
        }
        long lastAdvTime = SPUtils.getInstance().getLong("main_popadv_lasttime", 0);

        if (System.currentTimeMillis() - lastAdvTime > 1000 * SystemConfigUtil.getMainPopIntervel()) {
            try {
                AdvEntity advEntity = new Gson().fromJson(popadvjson, AdvEntity.class);
                // The file name is built from the ad id. Without that file no dialog is shown, and
                // nothing in this method downloads it.
                File popadvfile = new File(BusApplication.getTmpImagePath() + "/main_pop_adv_" + advEntity.getId() + ".png");
                if (FileUtils.isFileExists(popadvfile)) {
                    new PopAdvDialog(getActivity(), advEntity).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Checked again when the ad finishes loading, because the load is asynchronous and the user
     * may have left, hidden this tab or paused the activity in the meantime. It requires a
     * MainActivity host that is neither finishing nor destroyed, a resumed, visible and
     * user-visible fragment, the first-run flag cleared and slot 11 still set to "platform".
     */
    private boolean canShowPlatformPopAdv() {
        if (!(getActivity() instanceof MainActivity) || getActivity().isFinishing()) {
            return false;
        }
        if (getActivity().isDestroyed() || !isResumed() || !isVisible() || !getUserVisibleHint()) {
            return false;
        }
        boolean eula = SPUtils.getInstance("eula").getBoolean("first", true);
        return !eula && "platform".equals(SystemConfigUtil.getAdSourceType(11));
    }

    /**
     * Requests only when more than getMainPopIntervel() seconds have passed since the last
     * recorded show. The new instance is stored in platformPopAd before loading, so every callback
     * can tell whether it is still the current one.
     */
    private void showPlatformPopAdv() {
        if (platformPopAdRequested || !canShowPlatformPopAdv()) {
            return;
        }

        long lastAdvTime = SPUtils.getInstance().getLong("main_popadv_lasttime", 0);
        if (System.currentTimeMillis() - lastAdvTime <= 1000L * SystemConfigUtil.getMainPopIntervel()) {
            return;
        }

        // Set before loadAd, so a second call during loading returns at the first check.
        platformPopAdRequested = true;
        CJInterstitial interstitial = new CJInterstitial();
        platformPopAd = interstitial;
        try {
            interstitial.loadAd(getActivity(), MAIN_INTERSTITIAL_POS_ID, new CJInterstitialListener() {
                // Keeps onLoad from calling showAd twice for the same instance.
                private boolean showRequested;

                @Override
                public void onShow() {
                    // The time is recorded when the ad actually shows, so the interval counts from
                    // display rather than from the request. MainActivity is then told that a main
                    // pop-up has shown.
                    if (platformPopAd != interstitial) {
                        return;
                    }
                    SPUtils.getInstance().put("main_popadv_lasttime", System.currentTimeMillis());
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).setHasShowMainPop();
                    }
                }

                @Override
                public void onClick() {

                }

                // Close and error both release the instance, but only while it is still current,
                // so a late callback from a replaced instance cannot destroy a newer one.
                @Override
                public void onClose() {
                    if (platformPopAd == interstitial) {
                        destroyPlatformPopAdv();
                    }
                }

                @Override
                public void onError(String adError, String s1) {
                    Log.w("AD_LY_Interstitial", "加载失败：" + adError + ", " + s1);
                    if (platformPopAd == interstitial) {
                        destroyPlatformPopAdv();
                    }
                }

                // Between request and load the fragment may have been paused or hidden, and then
                // the ad is destroyed instead of shown. An exception from showAd also releases it.
                @Override
                public void onLoad() {
                    if (platformPopAd != interstitial || showRequested) {
                        return;
                    }
                    if (!canShowPlatformPopAdv()) {
                        destroyPlatformPopAdv();
                        return;
                    }

                    showRequested = true;
                    try {
                        interstitial.showAd(getActivity());
                    } catch (Exception e) {
                        Log.w("AD_LY_Interstitial", "展示失败", e);
                        destroyPlatformPopAdv();
                    }
                }
            });
        } catch (Exception e) {
            // If loadAd itself throws, the instance is released. platformPopAdRequested stays
            // true, so this fragment makes no further request.
            Log.w("AD_LY_Interstitial", "请求失败", e);
            destroyPlatformPopAdv();
        }
    }

    /**
     * Calling this twice does no harm. The field is cleared before destroy(), so any callback
     * fired during destruction fails the identity check in the listener.
     */
    private void destroyPlatformPopAdv() {
        CJInterstitial interstitial = platformPopAd;
        if (interstitial == null) {
            return;
        }
        platformPopAd = null;
        interstitial.destroy();
    }

    /**
     * Permission counts as missing unless both fine and coarse location are granted. Notices are
     * requested again, which the 60-second cache can answer without a network call.
     */
    @Override
    public void onResume() {
        super.onResume();

        noLocationPermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        getNotices();

        // Saved state may have changed while another screen was in front, so each cached line and
        // its back line get their collected flag from the database again. The list is then
        // re-sorted with PassLineComparator and rebound. Each line id must parse as an int, or
        // parseInt throws.
        if (mPassLines != null && mPassLines.size() > 0) {
            for (int i = mPassLines.size() - 1; i >= 0; i--) {
                if (checkCollected(Integer.parseInt(mPassLines.get(i).getLineID()))) {
                    mPassLines.get(i).setCollected(true);
                    if (mPassLines.get(i).getBackLine() != null) {
                        mPassLines.get(i).getBackLine().setCollected(true);
                    }
                } else {
                    mPassLines.get(i).setCollected(false);
                    if (mPassLines.get(i).getBackLine() != null) {
                        mPassLines.get(i).getBackLine().setCollected(false);
                    }
                }
            }
            PassLineComparator comparator = new PassLineComparator();
            Collections.sort(mPassLines, comparator);
            nearByAdapter.setNewData(mPassLines);
        } else {
            // With no cached lines, the empty state is rebuilt from the freshly computed
            // permission and location-service state.
            if (noLocationPermission) {
                LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.empty_view_nolocation, null);
                emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noLocationPermission = false;
                        ((MainActivity) getActivity()).showPermissionBottomPop(true);
                        nearByAdapter.setEmptyView(R.layout.empty_view, nearbyRecyclerView);

                    }
                });
                nearByAdapter.setEmptyView(emptyView);
            } else if (!LocationUtils.isLocationEnabled()) {
                LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.empty_view_nolocation, null);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("开启定位权限\n可搜索附近线路及站点");
                ((TextView) emptyView.findViewById(R.id.empty_text1)).setText("去开启");
                emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).setBackFromSettings(true);
                        LocationUtils.openGpsSettings();
                        nearByAdapter.setEmptyView(R.layout.empty_view, nearbyRecyclerView);
                    }
                });
                nearByAdapter.setEmptyView(emptyView);
            } else {
                LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.empty_view, null);
                nearByAdapter.setEmptyView(emptyView);
            }
        }

        // Cached stations are only rebound; without them, the same three empty states are chosen.
        if (mNearbyStations != null && mNearbyStations.size() > 0) {
            stationsAdapter.setNewData(mNearbyStations);
        } else {
            if (noLocationPermission) {
                LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.empty_view_nolocation, null);
                emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noLocationPermission = false;
                        ((MainActivity) getActivity()).showPermissionBottomPop(true);
                        stationsAdapter.setEmptyView(R.layout.empty_view, stationsRecyclerView);

                    }
                });

                stationsAdapter.setEmptyView(emptyView);
            } else if (!LocationUtils.isLocationEnabled()) {
                LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.empty_view_nolocation, null);
                ((TextView) emptyView.findViewById(R.id.empty_text)).setText("开启定位权限\n可搜索附近线路及站点");
                ((TextView) emptyView.findViewById(R.id.empty_text1)).setText("去开启");
                emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity) getActivity()).setBackFromSettings(true);
                        LocationUtils.openGpsSettings();
                        stationsAdapter.setEmptyView(R.layout.empty_view, nearbyRecyclerView);
                    }
                });

                stationsAdapter.setEmptyView(emptyView);
            } else {
                LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.empty_view, null);
                stationsAdapter.setEmptyView(emptyView);
            }
        }

        // Saved lines are reloaded each time, so additions or removals made on other screens
        // appear here.
        List<BusLineDetail> lines = db.findAll();
        Collections.sort(lines, new BusLineDetail.Sort());
        collectionAdapter.setNewData(lines);
    }

    /**
     * Showing and hiding a fragment do not call onResume. Showing the tab therefore sets the light
     * status bar again and refreshes notices once the header exists, and hiding it records an
     * analytics event.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatusBarUtil.setLightMode(getActivity());
            if (headerButtonsAdapter != null && headerRecycler != null) {
                getNotices();
            }
        } else {
            MobclickAgent.onEvent(getActivity(), "nearby");
        }
    }

    /**
     * Rebuilds the header, which reloads nav buttons, notices and the banner, then queries again
     * if BusApplication holds a location.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDistrictChanged(DistrictChangedEvent event) {
        initHeader();
        initLocation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLocationChanged(UserLocationEvent event) {
        // Error events put the message in the address line, rebuild both pages' empty states and
        // repeat the message as a toast. The permission flag is set only when the message equals
        // the exact no-permission string.
        if (event.getErrorMessage() != null) {
            headerAddress.setText(event.getErrorMessage());
            noLocationPermission = event.getErrorMessage().equals("无定位权限");
            if (nearByAdapter != null) {
                if (noLocationPermission) {
                    LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                            .inflate(R.layout.empty_view_nolocation, null);
                    emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noLocationPermission = false;
                            ((MainActivity) getActivity()).showPermissionBottomPop(true);
                            nearByAdapter.setEmptyView(R.layout.empty_view, nearbyRecyclerView);

                        }
                    });
                    nearByAdapter.setEmptyView(emptyView);
                } else if (!LocationUtils.isLocationEnabled()) {
                    LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                            .inflate(R.layout.empty_view_nolocation, null);
                    ((TextView) emptyView.findViewById(R.id.empty_text)).setText("开启定位权限\n可搜索附近线路及站点");
                    ((TextView) emptyView.findViewById(R.id.empty_text1)).setText("去开启");
                    emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) getActivity()).setBackFromSettings(true);
                            LocationUtils.openGpsSettings();
                            nearByAdapter.setEmptyView(R.layout.empty_view, nearbyRecyclerView);
                        }
                    });
                    nearByAdapter.setEmptyView(emptyView);
                } else {
                    LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                            .inflate(R.layout.empty_view, null);
                    nearByAdapter.setEmptyView(emptyView);
                }
            }

            if (stationsAdapter != null) {
                if (noLocationPermission) {
                    LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                            .inflate(R.layout.empty_view_nolocation, null);
                    emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noLocationPermission = false;
                            ((MainActivity) getActivity()).showPermissionBottomPop(true);
                            stationsAdapter.setEmptyView(R.layout.empty_view, stationsRecyclerView);

                        }
                    });

                    stationsAdapter.setEmptyView(emptyView);
                } else if (!LocationUtils.isLocationEnabled()) {
                    LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                            .inflate(R.layout.empty_view_nolocation, null);
                    ((TextView) emptyView.findViewById(R.id.empty_text)).setText("开启定位权限\n可搜索附近线路及站点");
                    ((TextView) emptyView.findViewById(R.id.empty_text1)).setText("去开启");
                    emptyView.findViewById(R.id.empty_text1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) getActivity()).setBackFromSettings(true);
                            LocationUtils.openGpsSettings();
                            stationsAdapter.setEmptyView(R.layout.empty_view, nearbyRecyclerView);
                        }
                    });

                    stationsAdapter.setEmptyView(emptyView);
                } else {
                    LinearLayout emptyView = (LinearLayout) getLayoutInflater()
                            .inflate(R.layout.empty_view, null);
                    stationsAdapter.setEmptyView(emptyView);
                }
            }

            ToastUtils.showLong(event.getErrorMessage());
        } else {
            // A fix triggers a query when there is no query point yet or either list is empty;
            // otherwise only after the user has moved more than the configured minimum from the
            // last queried point. Example with the default 100 m: a fix 80 m away is ignored and
            // mCurrentLocation stays put, so the next fix is again measured from the old point. A
            // fix 150 m away updates it and queries.
            MapCoordinate coordinate = event.getLocation();
            if (mCurrentLocation != null && stationsAdapter.getData() != null && nearByAdapter.getData() != null && !stationsAdapter.getData().isEmpty() && !nearByAdapter.getData().isEmpty()) {
                int distance = GetDistance(coordinate.getLongitude(), coordinate.getLatitude(), mCurrentLocation.getLongitude(), mCurrentLocation.getLatitude());
                if (distance > minDistancePreferences.getInt("value", 100)) {
                    // mCurrentLocation is updated before the call. If a query is already running,
                    // the call returns at once and this point is still recorded as queried.
                    mCurrentLocation = coordinate;
                    getNearByData(coordinate.getLatitude(), coordinate.getLongitude());
                }
            } else {
                mCurrentLocation = coordinate;
                getNearByData(coordinate.getLatitude(), coordinate.getLongitude());
            }
        }
    }

    /**
     * The station query runs on an io thread with the radius from nearbyPreferences. Both pages
     * show the plain empty view while loading and switch to the no-bus layout only after results
     * arrive, so that layout appears only after a query has completed.
     */
    private void getNearByData(final double lat, final double lon) {

        if (loadingNearbyData) {
            return;
        }

        nearByAdapter.setEmptyView(R.layout.empty_view, nearbyRecyclerView);
        stationsAdapter.setEmptyView(R.layout.empty_view, stationsRecyclerView);
        Observable.create(new ObservableOnSubscribe<ArrayList<Station>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Station>> emitter) throws Exception {

                emitter.onNext(DBHelper.getInstance(getActivity())
                        .getNearByStations(lat, lon, nearbyPreferences.getInt("value", 1000)));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs on the subscribing thread during subscribe, so the flag is set
                        // before getNearByData returns.
                        loadingNearbyData = true;
                    }
                })
                .subscribe(new Consumer<ArrayList<Station>>() {
                    @Override
                    public void accept(ArrayList<Station> stations) throws Exception {
                        // Each station's distance is measured from the query point, with getGpsY
                        // as latitude and getGpsX as longitude, and rounded to whole meters. Every
                        // pass line of every station goes into compares, so a line passing three
                        // nearby stations appears three times before deduplication.
                        mNearbyStations = stations;
                        ArrayList<PassLine> compares = new ArrayList<>();
                        for (int i = 0; i < mNearbyStations.size(); i++) {

                            int distance = (int) Math.round(MapCoordinateUtils
                                    .distanceMeters(new MapCoordinate(mNearbyStations.get(i).getGpsY(), mNearbyStations.get(i).getGpsX()), new MapCoordinate(lat, lon)));
                            mNearbyStations.get(i).setDistance(distance);
                            for (int j = 0; j < mNearbyStations.get(i).getPassLines().size(); j++) {
                                compares.add(mNearbyStations.get(i).getPassLines().get(j));
                            }
                        }
                        // Nearest first, by the int distances just set.
                        Collections.sort(mNearbyStations, new Comparator<Station>() {
                            @Override
                            public int compare(Station o1, Station o2) {
                                return o1.getDistance() - o2.getDistance();
                            }
                        });
                        stationsAdapter.setEmptyView(R.layout.nobus_layout, stationsRecyclerView);
                        stationsAdapter.setNewData(mNearbyStations);


                        // mPassLines is rebuilt from scratch: deduplicated by checkContainLine,
                        // given collected flags from the database, then sorted and bound.
                        mPassLines = new ArrayList<>();
                        for (int i = 0; i < compares.size(); i++) {

                            checkContainLine(compares.get(i));
                        }
                        for (int i = mPassLines.size() - 1; i >= 0; i--) {
                            if (checkCollected(Integer.parseInt(mPassLines.get(i).getLineID()))) {
                                mPassLines.get(i).setCollected(true);
                                if (mPassLines.get(i).getBackLine() != null) {
                                    mPassLines.get(i).getBackLine().setCollected(true);
                                }
                            } else {
                                mPassLines.get(i).setCollected(false);
                                if (mPassLines.get(i).getBackLine() != null) {
                                    mPassLines.get(i).getBackLine().setCollected(false);
                                }
                            }
                        }
                        PassLineComparator comparator = new PassLineComparator();
                        Collections.sort(mPassLines, comparator);
                        nearByAdapter.setEmptyView(R.layout.nobus_layout, nearbyRecyclerView);
                        nearByAdapter.setNewData(mPassLines);
                        // The sorted stations are also handed to BusApplication, and only after
                        // that is the loading flag cleared.
                        BusApplication.getInstance().setNearbyStations(mNearbyStations);
                        loadingNearbyData = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the flag is cleared and both pages keep the plain empty view
                        // set at the start.
                        Log.i(">>>>>", String.valueOf(throwable.getMessage()));
                        loadingNearbyData = false;
                    }
                });
    }

    //加入到集合中，去重
    private void checkContainLine(PassLine passLine) {

        // A line is keyed by getLineID(). isNewLine stays true while no entry with that ID has
        // been seen. For an existing ID, the same
        // getLineDetailID() keeps whichever entry is closer. A different detail ID is attached as
        // the back line of the entry already in the list. Example: ID 5/detail A at 300 m, then
        // 5/A at 120 m: the 120 m entry replaces it. A later 5/B becomes its back line.
        boolean isNewLine = true;
        // The list holds at most one entry per line id, and it is changed inside this loop. A
        // replacement removes one entry and appends another, so the size stays the same. The
        // appended entry is reached later in the loop, matches its own ids and is not closer than
        // itself, so nothing more happens to it.
        for (int i = 0; i < mPassLines.size(); i++) {
            PassLine passLine1 = mPassLines.get(i);
            if (passLine1.getLineID().equals(passLine.getLineID())) {
                isNewLine = false;
                if (passLine1.getLineDetailID().equals(passLine.getLineDetailID())) {
                    if (passLine.getDistance() < passLine1.getDistance()) {
                        if (passLine1.getBackLine() != null) {
                            passLine.setBackLine(passLine1.getBackLine());
                        }
                        // The older entry's back line moves to its closer replacement, so the
                        // pairing is kept.
                        mPassLines.remove(passLine1);
                        mPassLines.add(passLine);
                    }
                } else if (passLine1.getBackLine() == null || passLine.getDistance() < passLine1.getBackLine().getDistance()) {
                    // Only one back line is kept per line: the closest entry of another detail ID.
                    passLine1.setBackLine(passLine);
                }
            }
        }
        if (isNewLine) {
            mPassLines.add(passLine);
        }
    }

    // Great-circle distance in meters between two coordinates
    public static int GetDistance(double lng1, double lat1, double lng2, double lat2) {

        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        // Haversine formula on a sphere. Example: two points 0.001° of latitude apart on one
        // meridian give a central angle of about 1.745e-5 rad, and times EARTH_RADIUS that is
        // about 111.3 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        // Math.round returns a long, and dividing it by the long 10000 truncates, so the result is
        // whole meters. Example: 111.32 m becomes round(1113200) / 10000 = 111.
        s = Math.round(s * 10000) / 10000;
        return (int) s;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * True when the line id is in the saved-line database; used to set each PassLine's collected
     * flag.
     */
    private boolean checkCollected(int id) {
        return db.existLine(id);
    }

    /**
     * The pending interstitial is released together with the view. Unregistering pairs with the
     * registration in onCreateView, and clearing mCurrentLocation makes the first fix after
     * recreation query unconditionally.
     */
    @Override
    public void onDestroyView() {
        destroyPlatformPopAdv();
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mCurrentLocation = null;
    }

    /**
     * Measures the text with a new Paint at size 16 rather than with the view's own paint. If the
     * text is wider than maxWidth the view gets size 13, otherwise 16. NearByAdapter passes 65 for
     * line names and 160 for station text.
     */
    private void setFitTextSize(TextView tv, int maxWidth) {
        Paint paint = new Paint();
        float textSize = 16;
        paint.setTextSize(textSize);
        float width = paint.measureText(tv.getText().toString());
        if (width > maxWidth) {
            tv.setTextSize(13);
        } else {
            tv.setTextSize(16);
        }
    }

    /**
     * Fallback when no buttons are configured: five buttons, each with an asset icon and an
     * ActionEntity of event type "click". The "inapp" buttons carry a ToActivityEntity key and the
     * "webview" buttons a ToBrowser link; HeaderButtonsAdapter passes the action to
     * JumpUtils.dealJump on tap.
     */
    private List<NearbyHeaderButton> defaultHeaderButtons() {
        List<NearbyHeaderButton> headerButtons = new ArrayList<>();
        NearbyHeaderButton jumpMap = new NearbyHeaderButton(1, "附近站点",
                null, 5, "file:///android_asset/zhandianditu.png", "file:///android_asset/zhandianditu.png");
        ActionEntity jumpMapAction = new ActionEntity();
        jumpMapAction.setEventType("click");
        jumpMapAction.setSchemeType("inapp");
        jumpMapAction.setInappConfig(new ToActivityEntity("fujinzhandian", null));
        jumpMap.setAction(jumpMapAction);

        NearbyHeaderButton jumpChange = new NearbyHeaderButton(2, "换乘",
                null, 4, "file:///android_asset/huancheng.png", "file:///android_asset/huancheng.png");
        ActionEntity jumpChangeAction = new ActionEntity();
        jumpChangeAction.setEventType("click");
        jumpChangeAction.setSchemeType("inapp");
        jumpChangeAction.setInappConfig(new ToActivityEntity("huancheng", null));
        jumpChange.setAction(jumpChangeAction);

        NearbyHeaderButton jumpLost = new NearbyHeaderButton(3, "失物招领",
                null, 3, "file:///android_asset/shiwurenling.png", "file:///android_asset/shiwurenling.png");
        ActionEntity jumpLostAction = new ActionEntity();
        jumpLostAction.setEventType("click");
        jumpLostAction.setSchemeType("webview");
        jumpLostAction.setLinkConfig(new ToBrowser("https://www.citybus.example:8091/mobile/bulletin", 0));
        jumpLost.setAction(jumpLostAction);

        NearbyHeaderButton jumpFeedback = new NearbyHeaderButton(4, "意见反馈",
                null, 2, "file:///android_asset/yijianfankui.png", "file:///android_asset/yijianfankui.png");
        ActionEntity jumpFeedbackAction = new ActionEntity();
        jumpFeedbackAction.setEventType("click");
        jumpFeedbackAction.setSchemeType("inapp");
        jumpFeedbackAction.setInappConfig(new ToActivityEntity("yijianfankui", null));
        jumpFeedback.setAction(jumpFeedbackAction);

        NearbyHeaderButton jumpCoupon = new NearbyHeaderButton(5, "惠民优惠",
                "http://promo.citybus.example/", 1, "file:///android_asset/huiminyouhui.png", "file:///android_asset/huiminyouhui.png");
        ActionEntity jumpCouponAction = new ActionEntity();
        jumpCouponAction.setEventType("click");
        jumpCouponAction.setSchemeType("webview");
        jumpCouponAction.setLinkConfig(new ToBrowser("http://promo.citybus.example/", 0));
        jumpCoupon.setAction(jumpCouponAction);

        // The order of these adds is the order of the cells in the five-column grid.
        headerButtons.add(jumpMap);
        headerButtons.add(jumpChange);
        headerButtons.add(jumpLost);
        headerButtons.add(jumpFeedback);
        headerButtons.add(jumpCoupon);
        return headerButtons;
    }

    /**
     * One grid cell per NearbyHeaderButton. The icon comes from getLocalPath when that file exists
     * and from getFileUrl otherwise, and a tap routes the button's action through JumpUtils under
     * the navigation category.
     */
    class HeaderButtonsAdapter extends BaseQuickAdapter<NearbyHeaderButton, BaseViewHolder> {

        public HeaderButtonsAdapter(@Nullable List<NearbyHeaderButton> data) {
            super(R.layout.item_headerbutton, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final NearbyHeaderButton item) {
            if (FileUtils.isFileExists(item.getLocalPath())) {
                Glide.with(mContext).load(item.getLocalPath()).into((ImageView) helper.getView(R.id.header_button_icon));
            } else {
                Glide.with(mContext).load(item.getFileUrl()).into((ImageView) helper.getView(R.id.header_button_icon));
            }
            helper.setText(R.id.header_button_title, item.getTitle());

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpUtils.dealJump("首页栏目导航", item.getTitle(), item.getAction());
                }
            });
        }
    }

    /**
     * One row per deduplicated PassLine on the nearby page, with station, direction, distance and
     * saved state.
     */
    class NearByAdapter extends BaseQuickAdapter<PassLine, BaseViewHolder> {

        public NearByAdapter(@Nullable List<PassLine> data) {
            super(R.layout.nearby_bus_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final PassLine item) {
            helper.setText(R.id.nearby_line_name, item.getLineName());
            helper.setText(R.id.nearby_line_summary, item.getLineDetail());

            // The direction text picks an arrow icon by the first matching character, checked
            // east, west, south, north in that order, so a direction naming both east and north
            // gets the east icon. With no match, or no direction, the text follows the station
            // name as is.
            int resId = 0;
            if (item.getDirection() != null) {
                if (item.getDirection().contains("东")) {
                    resId = R.drawable.east;
                } else if (item.getDirection().contains("西")) {
                    resId = R.drawable.west;
                } else if (item.getDirection().contains("南")) {
                    resId = R.drawable.south;
                } else if (item.getDirection().contains("北")) {
                    resId = R.drawable.north;
                }
            }
            if (resId > 0) {
                SpanUtils.with((TextView) helper.getView(R.id.nearby_line_station))
                        .append(StationNameFilter.getStationName(item.getStationName())).append(" ")
                        .appendImage(resId, SpanUtils.ALIGN_CENTER).create();
            } else {
                helper.setText(R.id.nearby_line_station, StationNameFilter.getStationName(item.getStationName()) + (item.getDirection() == null ? "" : item.getDirection()));
            }

            helper.setText(R.id.nearby_line_distance, "约" + item.getDistance() + "米");
            helper.setVisible(R.id.nearby_line_ac, false);
            // The saved icon follows the collected flag. The swap button appears only when
            // checkContainLine attached a back line.
            helper.setVisible(R.id.nearby_line_shoucangicon, item.getCollected());
            helper.setVisible(R.id.nearby_line_change, item.getBackLine() != null);
            helper.getView(R.id.nearby_line_change).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swapping makes the back line point back at this item and puts it at the same
                    // adapter position, so tapping the swap button on the new row swaps back
                    // again.
                    item.getBackLine().setBackLine(item);
                    nearByAdapter.setData(helper.getAdapterPosition(), item.getBackLine());
                }
            });
            // Shrinks long line names and station texts to the smaller size.
            setFitTextSize((TextView) helper.getView(R.id.nearby_line_name), 65);
            setFitTextSize((TextView) helper.getView(R.id.nearby_line_station), 160);
        }

    }

    /**
     * One row per nearby station, showing its distance and a label for each line passing it.
     */
    class StationsAdapter extends BaseQuickAdapter<Station, BaseViewHolder> {

        public StationsAdapter(@Nullable List<Station> data) {
            super(R.layout.item_nearby_station, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Station item) {

            int resId = 0;
            // Unlike NearByAdapter, this reads the direction without a null check, so every
            // station must carry one. The same first-match order picks the icon.
            if (item.getDirection().contains("东")) {
                resId = R.drawable.east;
            } else if (item.getDirection().contains("西")) {
                resId = R.drawable.west;
            } else if (item.getDirection().contains("南")) {
                resId = R.drawable.south;
            } else if (item.getDirection().contains("北")) {
                resId = R.drawable.north;
            }
            if (resId > 0) {
                SpanUtils.with((TextView) helper.getView(R.id.near_station_name))
                        .append(StationNameFilter.getStationName(item.getStationName())).append("  ")
                        .appendImage(resId, SpanUtils.ALIGN_CENTER).create();
            } else {
                helper.setText(R.id.near_station_name, StationNameFilter.getStationName(item.getStationName()) + " " + item.getDirection());
            }

            // Distance in meters as set by getNearByData.
            helper.setText(R.id.near_station_distance, item.getDistance() + "米");

            // Labels are built in getPassLines order, so a tapped label's position indexes the
            // same PassLine.
            final List<String> labels = new ArrayList<>();
            for (PassLine pl : item.getPassLines()) {
                labels.add(pl.getLineName());
            }
            LabelsView labelsView = helper.getView(R.id.near_station_labels);
            labelsView.setLabels(labels);
            labelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
                @Override
                public void onLabelClick(TextView label, Object data, int position) {
                    Intent intent = new Intent(getActivity(), BusLineDetailActivity.class);
                    PassLine line = item.getPassLines().get(position);
                    intent.putExtra("buslineid", line.getLineID());
                    intent.putExtra("stationid", line.getStationId());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Reuses the nearby row layout for saved lines. Distance, station, swap and the nearby_line_ac
     * view are hidden and the saved icon is always shown, so each row shows only the line number
     * and name.
     */
    class CollectionAdapter extends BaseQuickAdapter<BusLineDetail, BaseViewHolder> {

        public CollectionAdapter(@Nullable List<BusLineDetail> data) {
            super(R.layout.nearby_bus_item, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final BusLineDetail item) {
            helper.setText(R.id.nearby_line_name, item.getBuslineNum());
            helper.setText(R.id.nearby_line_summary, item.getBusLineName());
            helper.setVisible(R.id.nearby_line_distance, false);
            helper.setVisible(R.id.nearby_line_shoucangicon, true);
            helper.setVisible(R.id.nearby_line_station, false);
            helper.setVisible(R.id.nearby_line_ac, false);
            helper.setVisible(R.id.nearby_line_change, false);
        }
    }

    class TextBannerAdapter extends BaseBannerAdapter<NearbyBottomAdvEntity> {

        public TextBannerAdapter(List<NearbyBottomAdvEntity> list) {
            super(list);
        }

        @Override
        public View getView(TextBannerView parent) {
            return getLayoutInflater().inflate(R.layout.item_verticalbanner, null);
        }

        @Override
        public View getView(VerticalBannerView parent) {
            return getLayoutInflater().inflate(R.layout.item_verticalbanner, null);
        }

        @Override
        public void setItem(View view, final NearbyBottomAdvEntity item) {
            ((TextView) view.findViewById(R.id.item_bannertitle)).setText(item.getTitle());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), NewWebActivity.class);
                    intent.putExtra("title", "周边");
                    intent.putExtra("url", item.getLinkUrl());
                    startActivity(intent);
                }
            });
        }
    }
}
