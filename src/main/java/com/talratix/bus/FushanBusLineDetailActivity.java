/*
 * Shows one bus line's stops in a list, marks the stops where vehicles currently are, and
 * refreshes those marks on a timer while the screen is in front. onCreate reads the line from the
 * intent, loads its stops from the local station database and sets up the views and animations.
 * onResume first asks a server for an ad; each ad outcome (shown then closed, failed, timed out or
 * skipped) starts a RefreshHandler, and that handler polls for vehicle positions and reposts
 * itself. The shared fields busline, stations and positions are replaced by changeDir and by each
 * poll, and BusStationAdapter reads them on every redraw.
 */
package com.talratix.bus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.hubcloud.adhubsdk.AdListener;
import com.hubcloud.adhubsdk.AdRequest;
import com.hubcloud.adhubsdk.InterstitialAd;
import com.talratix.ImageService.ImageService;
import com.talratix.bus.db.CollectionBusLineDataManager;
import com.talratix.bus.db.FushanLineDBUtil;
import com.talratix.bus.db.FushanStationDBUtil;
import com.talratix.bus.entity.FushanBusPosition;
import com.talratix.bus.entity.FushanBusline;
import com.talratix.bus.entity.FushanStation;
import com.talratix.bus.entity.Station;
import com.talratix.bus.utils.DensityUtil;
import com.talratix.bus.utils.FileUtil;
import com.talratix.bus.widget.AdvDialog;
import com.talratix.bus.widget.FushanBusInfoPopupWindow;
import com.talratix.bus.widget.MyProgressDialog;
import com.talratix.http.HttpService;
import com.talratix.http.HttpServiceHandler;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Owns the poll loop, the ad flow and the stop list for one line and one direction at a time; the
 * direction can be switched in place without leaving the screen.
 */
public class FushanBusLineDetailActivity extends JDActivity {

    Context mContext;
    TextView title_tv;
    ImageButton collect_tv;
    CollectionBusLineDataManager db;
    ListView listView;
    BusStationAdapter adapter;
    /**
     * Ordered stops of the current direction, shared with the adapter; changeDir replaces this
     * list and hands the new one to the adapter.
     */
    ArrayList<FushanStation> stations;
    /**
     * Latest vehicle list from the position poll. Each successful poll replaces it as a whole, and
     * changeDir empties it so that markers from the other direction disappear.
     */
    ArrayList<FushanBusPosition> positions;
    /**
     * The line row for the current direction. Its SXX value ("0" or the other direction) drives
     * the station query, the header colour and how vehicles are matched to rows.
     */
    FushanBusline busline;
    /**
     * Stop whose id is passed to the map screen; when no id arrives in the intent it is an empty
     * station object, so reading its id does not fail on null.
     */
    FushanStation station_selected;
    ImageView back_btn;
    ImageView map_btn;

    boolean isFirst = true;

    LinearLayout topBusInfo;
    TextView run_station_tv, time1_tv, time2_tv, changedir, price_tv;

    FushanBusInfoPopupWindow busInfoWindow;
    MyProgressDialog progressDialog;

    /**
     * Subscription of the position poll in flight, kept apart from the composite so it can be
     * cancelled on its own.
     */
    Disposable disposable;
    /**
     * Collects every network subscription so onDestroy can cancel them all together.
     */
    private CompositeDisposable compositeDisposable;

    ImageButton refreshButton;
    ImageButton errorButton;
    ImageButton shareButton;
    Animation operatingAnim;
    /**
     * The first animation slides the refreshing banner in from 160dp to the right; the second
     * slides it back out, and its end listener hides the banner.
     */
    Animation refreshingAnimation1, refreshingAnimation2;
    ImageView dividerView;
    ImageButton activeButton;

    ImageView refreshingView;

    /**
     * The one handler whose pending message drives the next poll; every place that reschedules
     * puts a new instance here.
     */
    RefreshHandler refreshHandler;
    /**
     * Row positions drawn with the red circle style; the order of the entries decides which red
     * drawable a middle row gets in getView.
     */
    List<Integer> yongduIndex;

    SharedPreferences zhuxianPreferences;
    boolean zhuxian = false;
    /**
     * True from the moment an ad is requested until it is shown or fails; the timeout runnable
     * acts only while this is still true.
     */
    boolean advLoading = false;
    /**
     * True while an ad is on screen; it keeps onResume from starting the poll and makes
     * dispatchKeyEvent swallow the back key.
     */
    boolean advIsShowing = false;
    long lastUpdateTime;
    /**
     * Platform of the ad being loaded, passed to onAdvFail when the timeout fires. It is null
     * until an ad response sets it, and onAdvFail then skips its analytics event.
     */
    String mAdvPlatform;
    /**
     * Holds the per-line keys "lastUpdateTime" plus the line id and "advindex" plus the line id,
     * and the shared "advInterval" setting in seconds.
     */
    SharedPreferences mAdvPreferences;
    Handler advLoadingHandler = new Handler();
    String advType;
    /**
     * Timeout for ad loading, posted by onAdvLoading with a 5-second delay. If no ad has been
     * shown or has failed by then, it reports a failure, and that is what starts the poll.
     */
    Runnable advLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (advLoading) {
                onAdvFail(mAdvPlatform);
            }
        }
    };
    AdvDialog advDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.busline_detail_fushan);
        positions = new ArrayList<FushanBusPosition>();
        yongduIndex = new ArrayList<Integer>();
        mAdvPreferences = getSharedPreferences("Line_Adv", MODE_PRIVATE);
        zhuxianPreferences = getSharedPreferences("zhuxian", Context.MODE_PRIVATE);
        zhuxian = false;
        mContext = this;
        isFirst = true;

        topBusInfo = findViewById(R.id.busline_detail_lineinfo_bg);

        // The caller must supply this extra; the title on the next lines reads it without a null
        // check.
        busline = (FushanBusline) getIntent().getSerializableExtra("fushanline");

        String stationId = getIntent().getStringExtra("stationid");

        if (!TextUtils.isEmpty(stationId)) {
            station_selected = FushanStationDBUtil.getInstance().queryStationByID(stationId);
        } else {
            station_selected = new FushanStation();
        }

        db = new CollectionBusLineDataManager(this);

        title_tv = findViewById(R.id.busline_detail_title_tv);
        // The title is the line name followed by the route suffix character.
        title_tv.setText(busline.getXLMC() + "路");
        run_station_tv = findViewById(R.id.busline_detail_runstation_tv);
        price_tv = findViewById(R.id.busline_detail_price_tv);
        time1_tv = findViewById(R.id.busline_detail_time1_tv);
        time2_tv = findViewById(R.id.busline_detail_time2_tv);
        changedir = findViewById(R.id.busline_detail_changedir);
        changedir.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other direction is found as |SXX - 1|, so "0" maps to "1" and "1" maps to
                // "0". When no row exists for it the line is treated as a loop line and only a
                // toast appears. parseInt throws if SXX is not numeric.
                FushanBusline oppositeLine = FushanLineDBUtil.getInstance().queryLineByXLID(busline.getXL(), String.valueOf(Math.abs(Integer.parseInt(busline.getSXX()) - 1)));
                if (oppositeLine != null) {
                    changeDir();
                } else {
                    ToastUtils.showLong("环行线路，无需换向");
                }
            }
        });
        collect_tv = findViewById(R.id.collect_btn);
        collect_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        back_btn = findViewById(R.id.busline_detail_back_btn);
        back_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        map_btn = findViewById(R.id.busline_detail_map_btn);
        map_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FushanBusLineDetailActivity.this, BusLineDetailMapActivity.class);
                // The map reads Station: each stop goes over in list order.
                ArrayList<Station> mapStations = new ArrayList<Station>();
                for (FushanStation s : stations) {
                    Station m = new Station();
                    m.setID(s.getStationId());
                    m.setStationName(s.getZDNAME());
                    m.setGpsX(s.getLon());
                    m.setGpsY(s.getLat());
                    // Stop numbers start at 1: the first stop in the list gets 1 and the tenth
                    // gets 10.
                    m.setInorder(mapStations.size() + 1);
                    mapStations.add(m);
                }
                intent.putExtra("stations", mapStations);
                intent.putExtra("title", busline.getXLMC() + "路");
                intent.putExtra("stationid", station_selected.getStationId());
                intent.putExtra("busid", busline.getLineid());
                intent.putExtra("attach", "3");
                intent.putExtra("direction", busline.getSXX());
                startActivity(intent);
            }
        });

        // Empty 35dp spacer with the item background so the last stop is not drawn flush against
        // the bottom corner image.
        View footView = new View(this);
        footView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(35)));
        footView.setBackgroundResource(R.drawable.bus_detail_item_bg_n);

        listView = findViewById(R.id.busline_detail_listview);
        // Footers appear in the order they are added: this spacer first, then the bottom corner
        // image added further down.
        listView.addFooterView(footView);

        stations = (ArrayList<FushanStation>) FushanStationDBUtil.getInstance().queryStationsByLineID(busline.getXL(), busline.getSXX());
        // The header background colour tells the two directions apart: one colour for "0" and
        // another for every other value.
        if (busline.getSXX().equals("0")) {
            topBusInfo.setBackgroundColor(Color.parseColor("#d2ebed"));
        } else {
            topBusInfo.setBackgroundColor(Color.parseColor("#d2eddb"));
        }

        // Both ends are looked up by id and must exist, because their names are read without a
        // null check.
        FushanStation stationStart = FushanStationDBUtil.getInstance().queryStationByID(busline.getStartStationId());
        FushanStation stationEnd = FushanStationDBUtil.getInstance().queryStationByID(busline.getEndStationId());
        run_station_tv.setText(stationStart.getZDNAME() + "-" + stationEnd.getZDNAME());

        // Starts an asynchronous request; the two time fields fill in later on the main thread.
        getBusRunTime();

        // 添加圆角
        ImageView corner_top = new ImageView(this);
        corner_top.setImageResource(R.drawable.bus_detail_corner_top);
        corner_top.setScaleType(ScaleType.FIT_XY);
        // Headers and footers are added before setAdapter, which older platform versions require
        // for header views.
        listView.addHeaderView(corner_top);
        //设置底角
        ImageView corner_bottom = new ImageView(this);
        corner_bottom.setImageResource(R.drawable.bus_detail_corner_bottom);
        corner_bottom.setScaleType(ScaleType.FIT_XY);
        listView.addFooterView(corner_bottom);
        // The adapter keeps a reference to the same list object; later swaps go through
        // updateListView.
        adapter = new BusStationAdapter(this, stations);

        listView.setAdapter(adapter);

        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        errorButton = findViewById(R.id.error_btn);
        errorButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        refreshingView = findViewById(R.id.refreshing);
        refreshButton = findViewById(R.id.refresh_btn);
        // Spin animation for the refresh button, run at constant speed. It is stopped in the end
        // listener of the slide-out animation below.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        refreshingAnimation1 = new TranslateAnimation(DensityUtil.dip2px(160), 0, 0, 0);
        refreshingAnimation1.setDuration(800);
        refreshingAnimation1.setFillAfter(true);
        refreshingAnimation2 = new TranslateAnimation(0, DensityUtil.dip2px(160), 0, 0);
        refreshingAnimation2.setDuration(800);
        refreshingAnimation2.setFillAfter(true);
        // When the banner has slid out, both animations are cleared and the banner is hidden, so
        // the spinner and the banner stop together.
        refreshingAnimation2.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                refreshButton.clearAnimation();
                refreshingView.clearAnimation();
                refreshingView.setVisibility(View.GONE);
            }
        });
        // A tap drops any pending poll message before scheduling a new one 100 ms out, so repeated
        // taps do not start parallel poll loops.
        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (refreshHandler != null) {
                    refreshHandler.removeMessages(0);
                    refreshHandler = null;
                }
                refreshHandler = new RefreshHandler();
                refreshHandler.sendEmptyMessageDelayed(0, 100);
            }
        });
        // Shown by the ad and direction-change paths and dismissed by the next poll's completion
        // or error.
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");
    }

    /**
     * Fetches the first and last run times for the current line and direction. The body is split
     * on "---": "A---B" puts A in the first field and B in the second, and a body without the
     * separator shows "--:--" in both.
     */
    private void getBusRunTime() {
        String url = "http://203.0.113.57:50003/GetRunBusTime";
        PostRequest<String> request = OkGo.<String>post(url)
                .params("xl", busline.getXL())
                .params("sxx", busline.getSXX())
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new StringConvert());
        Observable<Response<String>> observable = request.adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered in the composite so onDestroy cancels it if the response has not
                // arrived.
                addDisposable(d);
            }

            @Override
            public void onNext(Response<String> stringResponse) {
                String busRunTime = stringResponse.body();
                String[] times = busRunTime.split("---");
                if (times.length > 1) {
                    time1_tv.setText(times[0]);
                    time2_tv.setText(times[1]);
                } else {
                    time1_tv.setText("--:--");
                    time2_tv.setText("--:--");
                }
            }

            @Override
            public void onError(Throwable t) {
                // On failure the time fields keep whatever they showed before.
                t.printStackTrace();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * A disposed CompositeDisposable disposes anything added to it at once, so a fresh one is
     * created whenever the old one has been disposed.
     */
    public void addDisposable(Disposable disposable) {
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);  //将所有 Disposable 放入集中处理
    }

    /**
     * Called from onDestroy; it cancels every request registered through addDisposable.
     */
    public void dispose() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();  //取消所有正在执行的操作
        }
    }

    /**
     * Posts line code, direction and a device id, and parses the body as a JSON list of vehicle
     * positions. The device id is sent as an empty string when the phone-state permission is not
     * granted.
     */
    private void getBusPosition() {
        String url ="http://203.0.113.57:50003/";
        String imei = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            imei = PhoneUtils.getIMEI();
        }
        PostRequest<String> request = OkGo.<String>post(url)
                .params("lineCode", busline.getXL())
                .params("sxx", busline.getSXX())
                .params("IMEI", imei)
                .cacheMode(CacheMode.NO_CACHE)
                .converter(new StringConvert());
        Observable<Response<String>> observable = request.adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Disposable disposable) throws Exception {
                // The refresh spinner and the sliding banner start as soon as the request is
                // subscribed and stop in onComplete or onError.
                refreshButton.startAnimation(operatingAnim);
                refreshingView.startAnimation(refreshingAnimation1);
                refreshingView.setVisibility(View.VISIBLE);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so that changeDir and onPause can cancel the poll in flight.
                disposable = d;
                addDisposable(d);
            }

            @Override
            public void onNext(Response<String> stringResponse) {
                String busPositionData = stringResponse.body();
                Type type = new TypeToken<List<FushanBusPosition>>() {
                }.getType();
                Gson gson = new Gson();
                // Gson returns null for an empty body; the check below turns that into an empty
                // list so the adapter can still loop over it.
                positions = gson.fromJson(busPositionData, type);
                if (positions == null) {
                    positions = new ArrayList<FushanBusPosition>();
                }
                // Forces every visible row through getView again, which re-matches the new
                // positions to stops.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                // On failure the old positions stay on screen; only the dialog and the banner are
                // cleared, and a toast is shown.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                refreshingView.startAnimation(refreshingAnimation2);
                Toast.makeText(FushanBusLineDetailActivity.this, "服务器连接异常，请稍后重试", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Slides the banner out; its end listener also stops the button spin.
                refreshingView.startAnimation(refreshingAnimation2);
            }
        });
    }

    /**
     * Switches to the opposite direction in place. busline is replaced before the station query
     * because that query reads the new SXX. The old poll is cancelled before the new loop starts,
     * so a late response for the old direction cannot refill positions.
     */
    private void changeDir() {
        // Emptied first so the adapter draws no vehicles from the old direction while the new
        // stops load.
        positions = new ArrayList<FushanBusPosition>();
        busline = FushanLineDBUtil.getInstance().queryLineByXLID(busline.getXL(), String.valueOf(Math.abs(Integer.parseInt(busline.getSXX()) - 1)));
        stations = (ArrayList<FushanStation>) FushanStationDBUtil.getInstance().queryStationsByLineID(busline.getXL(), busline.getSXX());
        getBusRunTime();
        FushanStation stationStart = FushanStationDBUtil.getInstance().queryStationByID(busline.getStartStationId());
        FushanStation stationEnd = FushanStationDBUtil.getInstance().queryStationByID(busline.getEndStationId());
        run_station_tv.setText(stationStart.getZDNAME() + "-" + stationEnd.getZDNAME());
        if (busline.getSXX().equals("0")) {
            topBusInfo.setBackgroundColor(Color.parseColor("#d2ebed"));
        } else {
            topBusInfo.setBackgroundColor(Color.parseColor("#d2eddb"));
        }
        adapter.updateListView(stations);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (disposable != null) {
            // CompositeDisposable.remove also disposes the subscription, which drops the callbacks
            // of the request in flight.
            compositeDisposable.remove(disposable);
            disposable = null;
        }
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
            refreshHandler = null;
        }
        // Restarts the loop 100 ms later, so the new direction is polled almost at once.
        refreshHandler = new RefreshHandler();
        refreshHandler.sendEmptyMessageDelayed(0, 100);
    }

    // 更新车位置
    class RefreshHandler extends Handler {
        /**
         * Each tick polls once and then replaces itself with a fresh handler that posts the next
         * tick. The delay is the "value" setting of "update_setting" in seconds, 10 by default: 10
         * gives 10000 ms. A tick does not wait for the previous request to finish.
         */
        @Override
        public void handleMessage(Message msg) {
            // A message left from an earlier handler, or one an ad callback sends late, must not
            // poll once the screen is left.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                return;
            }
            // The red index list is reset before each poll, so rows fall back to the grey style
            // unless it is filled again.
            yongduIndex = new ArrayList<Integer>();
            getBusPosition();
            // Dropping the old handler's pending messages keeps a single message chain alive.
            if (refreshHandler != null) {
                refreshHandler.removeMessages(0);
                refreshHandler = null;
            }
            refreshHandler = new RefreshHandler();
            SharedPreferences updateTime = getSharedPreferences("update_setting", MODE_PRIVATE);
            int sleepTime = updateTime.getInt("value", 10);
            refreshHandler.sendEmptyMessageDelayed(0, sleepTime * 1000);
        }
    }

    @Override
    protected void onPause() {
        // Removing the pending message stops the poll loop while the activity is not visible.
        // onResume or an ad callback starts it again. The ad timeout is removed too; onResume
        // posts it again with the next ad request.
        advLoadingHandler.removeCallbacks(advLoadingRunnable);
        // Disposing the poll in flight keeps its callbacks from touching views or positions while
        // the screen is paused.
        if (disposable != null) {
            compositeDisposable.remove(disposable);
            disposable = null;
        }
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
            refreshHandler = null;
        }
        super.onPause();
    }

    /**
     * Each resume asks for an ad first. The poll starts here only when the per-line ad interval
     * has not yet elapsed and no ad is on screen; otherwise an ad callback starts it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAdvPicUrl(checkAdvIndex());
        if (!checkAdvShouldShow() && !advIsShowing) {
            refreshHandler = new RefreshHandler();
            refreshHandler.sendEmptyMessageDelayed(0, 100);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        // Sends an analytics event naming the viewed line on every resume.
        Map<String, String> params = new HashMap<String, String>();
        params.put("busline", busline.getXLMC());
        params.put("attach", "3");
        MobclickAgent.onEvent(this, "realtime", params);
    }

    /**
     * Pops up a list of the vehicles at one stop under the tapped icon, offset by 5px. The list
     * height is 40dp per vehicle: three vehicles give 120dp.
     */
    public void showBusInfoWindow(ArrayList<FushanBusPosition> busPositions, View parent, FushanStation station) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.bus_position_pop, null);
        ListView listView = layout.findViewById(R.id.bus_position_list);
        // This local list view and adapter shadow the activity's fields; they belong only to the
        // popup.
        BusInfoListAdapter adapter = new BusInfoListAdapter(busPositions);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setItemsCanFocus(false);

        busInfoWindow = new FushanBusInfoPopupWindow(mContext);
        busInfoWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        busInfoWindow.setBusPositions(busPositions);
        busInfoWindow.setStation(station);
        busInfoWindow.setContentView(layout);
        busInfoWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        busInfoWindow.setOutsideTouchable(true);
        busInfoWindow.showAsDropDown(parent, 0, 5);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(busPositions.size() * 40));
        listView.setLayoutParams(rlp);
        busInfoWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Draws one row per stop with its 1-based number, its name, a vehicle icon when vehicles are
     * matched to it, and a count badge when there are two or more.
     */
    class BusStationAdapter extends BaseAdapter {
        ArrayList<FushanStation> stations;
        LayoutInflater inflater;

        public BusStationAdapter(Context context, ArrayList<FushanStation> stations) {
            this.stations = stations;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Swaps in a new stop list and redraws; changeDir uses it after loading the other
         * direction.
         */
        public void updateListView(ArrayList<FushanStation> stations) {
            this.stations = stations;
            this.notifyDataSetChanged();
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            FushanStation station = stations.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.busline_detail_item, null);
                holder = new ViewHolder();
                holder.station_nama_tv = (TextView) convertView
                        .findViewById(R.id.busline_detail_item_stationname);
                holder.quan_index_tv = (TextView) convertView
                        .findViewById(R.id.busline_detail_item_quan);
                holder.busicon_imgv = (ImageView) convertView
                        .findViewById(R.id.busline_detail_item_busicon);
                holder.bus_count_tv = (TextView) convertView
                        .findViewById(R.id.busline_detail_item_count);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the icon click listener below can capture this row's own list.
            final ArrayList<FushanBusPosition> busPositions = new ArrayList<FushanBusPosition>();
            // For direction "0" a vehicle belongs to the row whose index equals its passStation
            // value.
            if (busline.getSXX().equals("0")) {
                for (FushanBusPosition busPosition : positions) {
                    if (busPosition.getPassStation() == position) {
                        busPositions.add(busPosition);
                    }
                }
            } else {
                for (FushanBusPosition busPosition : positions) {
                    // For the direction other than "0", the row index is mirrored against the
                    // station count. With 10 stations, row 0 matches passStation 9 and row 9
                    // matches passStation 0.
                    if (busPosition.getPassStation() == stations.size() - 1 - position) {
                        busPositions.add(busPosition);
                    }
                }
            }
            // The badge shows only for two or more vehicles; one vehicle shows just the icon.
            if (busPositions.size() > 0) {
                if (busPositions.size() > 1) {
                    holder.bus_count_tv.setVisibility(View.VISIBLE);
                    holder.bus_count_tv.setText(busPositions.size() + "");
                } else {
                    holder.bus_count_tv.setVisibility(View.GONE);
                }
                holder.busicon_imgv.setVisibility(View.VISIBLE);
                final ViewHolder clickHolder = holder;
                holder.busicon_imgv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showBusInfoWindow(busPositions, clickHolder.busicon_imgv, station);
                    }
                });
            } else {
                // INVISIBLE keeps the icon's space so the row layout does not shift when vehicles
                // come and go.
                holder.busicon_imgv.setVisibility(View.INVISIBLE);
                holder.bus_count_tv.setVisibility(View.GONE);
            }
            // The first and last rows use top and bottom circle drawables; the checks run first,
            // so a one-stop line uses the top style.
            if (position == 0) {
                if (yongduIndex.contains(position)) {
                    holder.quan_index_tv
                            .setBackgroundResource(R.drawable.quanred_top);
                    holder.quan_index_tv
                            .setTextColor(Color.parseColor("#f06000"));
                } else {
                    holder.quan_index_tv
                            .setBackgroundResource(R.drawable.quangray_top);
                    holder.quan_index_tv
                            .setTextColor(Color.parseColor("#6e6e6e"));
                }
            } else if (position == stations.size() - 1) {
                if (yongduIndex.contains(position)) {
                    holder.quan_index_tv
                            .setBackgroundResource(R.drawable.quanred_bottom);
                    holder.quan_index_tv
                            .setTextColor(Color.parseColor("#f06000"));
                } else {
                    holder.quan_index_tv
                            .setBackgroundResource(R.drawable.quangray_bottom);
                    holder.quan_index_tv
                            .setTextColor(Color.parseColor("#6e6e6e"));
                }
            } else {
                if (yongduIndex.contains(position)) {
                    // The red middle style depends on where the row sits in yongduIndex. With
                    // [3,4,5], row 3 gets middle1, row 4 middle and row 5 middle2; with [3,4], row
                    // 4 gets middle2 because the list has no more than two entries.
                    if (yongduIndex.indexOf(position) == 0) {
                        holder.quan_index_tv
                                .setBackgroundResource(R.drawable.quanred_middle1);
                        holder.quan_index_tv.setTextColor(Color
                                .parseColor("#f06000"));
                    } else if (yongduIndex.indexOf(position) == 1
                            && yongduIndex.size() > 2) {

                        holder.quan_index_tv

                                .setBackgroundResource(R.drawable.quanred_middle);
                        holder.quan_index_tv.setTextColor(Color
                                .parseColor("#f06000"));
                    } else {
                        holder.quan_index_tv
                                .setBackgroundResource(R.drawable.quanred_middle2);
                        holder.quan_index_tv.setTextColor(Color
                                .parseColor("#f06000"));
                    }
                } else {
                    holder.quan_index_tv
                            .setBackgroundResource(R.drawable.quangray_middle);
                    holder.quan_index_tv.setTextColor(Color.parseColor("#6e6e6e"));
                }
            }
            // The background is set again on every call because rows are recycled.
            convertView
                    .setBackgroundResource(R.drawable.bus_detail_item_bg_n);
            // Stop numbers shown to the user start at 1, while position starts at 0.
            holder.quan_index_tv.setText((position + 1) + "");
            holder.station_nama_tv.setText(station.getZDNAME());
            return convertView;
        }

        class ViewHolder {
            TextView bus_count_tv;
            TextView station_nama_tv;
            TextView quan_index_tv;
            ImageView busicon_imgv;
        }
    }

    /**
     * Closes the collection database and cancels every registered request before the activity goes
     * away.
     */
    @Override
    protected void onDestroy() {
        db.closeDB();
        dispose();
        super.onDestroy();
    }

    /**
     * Backs the popup list: one row per vehicle, showing its plate number, a hidden distance field
     * and a fixed green departed label.
     */
    class BusInfoListAdapter extends BaseAdapter {

        ArrayList<FushanBusPosition> busPositions;

        public BusInfoListAdapter(ArrayList<FushanBusPosition> busPositions) {
            this.busPositions = busPositions;
        }

        @Override
        public int getCount() {
            return busPositions.size();
        }

        @Override
        public Object getItem(int position) {
            return busPositions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new holder is made on every call, but it is replaced by the tagged one below, so
            // recycled rows reuse their first holder.
            BusInfoViewHolder holder = new BusInfoViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.businfo_item, null);
                holder.busNum_tv = (TextView) convertView
                        .findViewById(R.id.businfo_num);
                holder.busDistance_tv = (TextView) convertView
                        .findViewById(R.id.businfo_distance);
                holder.busState_tv = (TextView) convertView
                        .findViewById(R.id.businfo_state);
                convertView.setTag(holder);
            }

            holder = (BusInfoViewHolder) convertView.getTag();
            holder.busNum_tv.setText("车牌:"
                    + busPositions.get(position).getCph());
            holder.busDistance_tv.setVisibility(View.INVISIBLE);
            holder.busState_tv.setTextColor(Color.parseColor("#37aa32"));
            holder.busState_tv.setText("出站");
            return convertView;
        }

    }

    class BusInfoViewHolder {
        TextView busNum_tv;
        TextView busDistance_tv;
        TextView busState_tv;
        ImageView clockView;
    }

    /************************************** 广告 ***************************************************/

    private boolean CheckAdvRandam() {
        // nextInt(100) yields 0 to 99, so the chance of an ad is advPercent percent: the default
        // 100 always picks an ad, 30 picks one about 30 times in 100, and 0 never does.
        SharedPreferences advPreferences = getSharedPreferences("bus_adverse", MODE_PRIVATE);
        int advPercent = advPreferences.getInt("advPercent", 100);

        Random random = new Random();
        int number = random.nextInt(100);
        if (number < advPercent) {
            //true为广告
            return true;
        } else {
            return false;
        }
    }

    public boolean checkAdvShouldShow() {
        //页面间隔时间 默认是1个小时
        int lineIndexInterval = mAdvPreferences.getInt("advInterval", 60 * 60);
        //广告间隔时间
        long advInterval = lineIndexInterval * 1000;

        // A line with no stored time reads 0, so its first visit always counts as due for an ad.
        lastUpdateTime = mAdvPreferences.getLong("lastUpdateTime" + busline.getLineid(), 0);
        boolean shouldShow = false;
        if (lastUpdateTime + advInterval < System.currentTimeMillis()) {
            shouldShow = true;
        }
        return shouldShow;
    }

    private int checkAdvIndex() {
        // The stored index cycles through 0, 1 and 2: a stored 3 (written after showing index 2)
        // comes back as 0.
        int index = mAdvPreferences.getInt("advindex" + busline.getLineid(), 0);
        if (index > 2) {// 大于2时将index置为0
            index = 0;
        }
        return index;
    }

    /**
     * Marks loading, arms the 5-second timeout and shows the progress dialog, but only while this
     * activity is still in the activity stack.
     */
    private void onAdvLoading() {
        advLoading = true;
        advLoadingHandler.postDelayed(advLoadingRunnable, 5000);// 5秒后如果未取到广告，则开始接着轮询数据
        if (progressDialog != null && !progressDialog.isShowing() && ActivityUtils.isActivityExistsInStack(this)) {
            progressDialog.show();
        }
    }

    private void onAdvShowed() {
        // Clearing advLoading here makes the pending timeout do nothing once the ad is visible.
        advIsShowing = true;
        advLoading = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs when an ad is closed. clickDismiss is true for an ad reopened from the bottom button;
     * closing that one neither resets the per-line timer nor advances the index. Otherwise the
     * time is stored and the index moves on, 2 becoming 3, which checkAdvIndex maps back to 0.
     */
    private void onAdvDismiss(int advIndex, String advPlatform, boolean clickDismiss) {
        // Closes for this platform name send no analytics or callback.
        if (!advPlatform.equals("youmivideo")) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", advPlatform);
            params.put("result", "success");
            params.put("busline", busline.getXL());
            params.put("attach", "3");
            MobclickAgent.onEvent(this, "buslineAD", params);

            sendAdvCallBack(advPlatform, "success");
        }

        advIsShowing = false;

        if (!clickDismiss) {
            SharedPreferences.Editor editor = mAdvPreferences.edit();
            lastUpdateTime = System.currentTimeMillis();
            editor.putLong("lastUpdateTime" + busline.getLineid(), lastUpdateTime);
            // A negative index means the ad has no place in the rotation, and the stored index is
            // left as it is.
            if (advIndex >= 0) {
                editor.putInt("advindex" + busline.getLineid(), advIndex + 1);
            }
            // commit writes synchronously, so the next checkAdvShouldShow already sees the new
            // time.
            editor.commit();
        }
        // Closing an ad is one of the events that starts the poll loop.
        refreshHandler = new RefreshHandler();
        refreshHandler.sendEmptyMessageDelayed(0, 100);
        if (progressDialog != null && !progressDialog.isShowing() && ActivityUtils.isActivityExistsInStack(this)) {
            progressDialog.show();
        }
    }

    private void sendAdvCallBack(String advPlatform, String result) {
    }

    private void onAdvFail(String advPlatform) {
        // A null platform means no ad was attempted, so no failure event is recorded; polling
        // starts either way.
        advLoading = false;
        if (advPlatform != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("platform", advPlatform);
            params.put("result", "fail");
            params.put("busline", busline.getXL());
            params.put("attach", "3");
            MobclickAgent.onEvent(this, "buslineAD", params);

            sendAdvCallBack(advPlatform, "fail");
        }
        advIsShowing = false;
        refreshHandler = new RefreshHandler();
        refreshHandler.sendEmptyMessageDelayed(0, 100);
        if (progressDialog != null && !progressDialog.isShowing() && ActivityUtils.isActivityExistsInStack(this)) {
            progressDialog.show();
        }
    }

    /**
     * Records an ad click for analytics; it does not change the poll or the ad state.
     */
    private void onAdvClicked(String advPlatform) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", advPlatform);
        params.put("result", "click");
        params.put("busline", busline.getXL());
        params.put("attach", "3");
        MobclickAgent.onEvent(this, "buslineAD", params);

        sendAdvCallBack(advPlatform, "click");
    }

    /******************* 各种广告 *******************/

    //AdHub
    private void addAdHubAdv() {

        // Loads a third-party interstitial and shows it as soon as it loads. Shown maps to
        // onAdvShowed, closed to onAdvDismiss with index -1, and a load failure to onAdvFail.
        final InterstitialAd mInterstitialAd = new InterstitialAd(this, false);
        // 设置单元ID
        mInterstitialAd.setAdUnitId("YOUR_ADHUB_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                onAdvClicked("adhub");
            }

            @Override
            public void onAdClosed() {
                onAdvDismiss(-1, "adhub", false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                onAdvFail("adhub");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }

            @Override
            public void onAdShown() {
                super.onAdShown();
                onAdvShowed();
            }

        });
        // 加载插屏广告
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /******************* 自有广告 *******************/

    //自有广告
    private void getAdvPicUrl(final int index) {
        // Arms the timeout before the request, so a slow or silent response still ends in
        // onAdvFail after 5 seconds.
        onAdvLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("busid", "" + busline.getLineid());
        params.put("index", "" + index);
        params.put("attach", "3");
        String userid = "";
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            userid = PhoneUtils.getIMEI();
        }
        params.put("userid", userid);
        String getAdvPicUrl = "http://p.transit.example/ytbus/V12/Index/getXlAdv";
        HttpService.getInstance().callService(getAdvPicUrl, params, new HttpServiceHandler() {
            @Override
            protected void init() {
                setContext(FushanBusLineDetailActivity.this);
            }

            @Override
            protected boolean handlerResponse(String responseStr) {
                try {
                    JsonReader reader = new JsonReader(new StringReader(responseStr));

                    //加了这一句后就可以接受换行了  （接受\n）
                    reader.setLenient(true);
                    JsonParser parser = new JsonParser();
                    JsonObject obj = parser.parse(reader).getAsJsonObject();
                    // "success" means the server has its own ad: the bottom button appears when
                    // the ad has a link, and the dialog opens only when picture and id are present
                    // and the interval has elapsed; every other case falls through to
                    // onAdvFail(null), which starts polling.
                    if (obj.get("status").getAsString().equals("success")) {
                        // 请求到了自有广告
                        mAdvPlatform = "own";

                        JsonObject data = obj.get("data").getAsJsonObject();
                        String picUrl = data.get("picUrl").getAsString();
                        String id = data.get("id").getAsString();
                        String adv_url = data.get("url").getAsString();
                        if (adv_url != null && adv_url.length() > 0) {
                            showBottomActiveButton(picUrl, id, adv_url, index);
                        }
                        if (picUrl != null && picUrl.length() > 0 && id != null && id.length() > 0) {
                            if (checkAdvShouldShow()) {
                                showAdvDialog(picUrl, id, adv_url, index, false);
                            } else {
                                onAdvFail(null);
                            }
                        } else {
                            onAdvFail(null);
                        }
                    } else if (obj.get("status").getAsString().equals("platform")) {
                        // 暂无自有广告，请求第三方广告
                        if (CheckAdvRandam()) {
                            SharedPreferences bus_adverse = getSharedPreferences("bus_adverse", MODE_PRIVATE);
                            advType = bus_adverse.getString("androidInterstitialType", "adhub");
                            Log.d("AdvResult", "platform:" + advType);

                            if (advType.equals("adhub") && checkAdvShouldShow()) {
                                mAdvPlatform = "adhub";
                                addAdHubAdv();
                            }
                        } else {
                            // No ad this time: loading ends at once and the poll starts directly
                            // rather than through onAdvFail.
                            advLoading = false;
                            //不展示广告  准备展示实时路况页面
                            refreshHandler = new RefreshHandler();
                            refreshHandler.sendEmptyMessageDelayed(0, 100);
                            if (progressDialog != null && !progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }
                    } else if (obj.get("status").getAsString().equals("forbbiden")) {
                        onAdvFail(null);
                    } else {
                        onAdvFail(null);
                    }
                } catch (Exception e) {
                    // A malformed or incomplete response is only logged; advLoading stays true, so
                    // the timeout still starts the poll.
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onHttpServiceError(Exception e) {
                // 请求失败，不请求第三方广告
                onAdvFail("own");
            }
        }, 2);
    }

    /**
     * Returns early while an ad dialog is open so a second tap cannot stack dialogs. The picture
     * is cached under a name derived from its URL plus id; a cached copy loads from a local file
     * URI, otherwise the picture is downloaded and saved before showing.
     */
    public void showAdvDialog(final String picUrl, final String id, final String url, final int index, final boolean clickDismiss) {
        if (advDialog != null && advDialog.isShowing()) {
            return;
        }
        if (FileUtil.isFileExists(ImageService.getInstance().changeUrlToName(picUrl + id))) {
            String filename = FileUtil.getStorageDirectory() + File.separator + ImageService.getInstance().changeUrlToName(picUrl + id);
            String uri = "file://" + filename;
            ImageLoader.getInstance().loadImage(uri, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    onAdvFail("own");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    // The picture is clickable and opens the link in a viewer only when the ad has
                    // a non-empty link.
                    OnClickListener txtvClickListener = null;
                    if (url != null && url.length() > 0) {
                        txtvClickListener = new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                startActivity(intent);
                            }
                        };
                    }
                    advDialog = new AdvDialog(FushanBusLineDetailActivity.this, R.style.AdvDialog, loadedImage, txtvClickListener, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            advDialog.dismiss();
                            onAdvDismiss(index, "own", clickDismiss);
                        }
                    });
                    // Marked as shown before show() so the loading timeout cannot fire a failure
                    // over a visible dialog.
                    onAdvShowed();
                    advDialog.show();

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    onAdvFail("own");
                }
            });
        } else {
            ImageLoader.getInstance().loadImage(picUrl, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed or cancelled image load counts as an ad failure, which starts
                    // polling.
                    onAdvFail("own");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {

                    try {
                        // A save error is only logged; the dialog still shows the downloaded
                        // picture and the next attempt downloads it again.
                        FileUtil.savaBitmap(ImageService.getInstance().changeUrlToName(picUrl + id), loadedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    OnClickListener txtvClickListener = null;
                    if (url != null && url.length() > 0) {
                        txtvClickListener = new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                startActivity(intent);
                            }
                        };
                    }
                    advDialog = new AdvDialog(FushanBusLineDetailActivity.this, R.style.AdvDialog, loadedImage, txtvClickListener, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            advDialog.dismiss();
                            onAdvDismiss(index, "own", clickDismiss);
                        }
                    });
                    onAdvShowed();
                    advDialog.show();

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    onAdvFail("own");
                }
            });
        }
    }

    /**
     * Reveals the divider and the ad button; a tap reopens the same ad with clickDismiss true, so
     * closing it leaves the per-line timer and the rotation index alone.
     */
    private void showBottomActiveButton(final String picUrl, final String id, final String url, final int index) {
        dividerView = findViewById(R.id.adv_divider);
        activeButton = findViewById(R.id.adv_btn);
        dividerView.setVisibility(View.VISIBLE);
        activeButton.setVisibility(View.VISIBLE);
        activeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdvDialog(picUrl, id, url, index, true);
            }
        });
    }

    /**
     * While an ad is on screen the back key is consumed, both press and release, so the ad has to
     * be closed through its own button.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (advIsShowing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
