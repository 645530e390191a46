/*
 * Runs the launch screen: it draws a start background and an optional cached center image, copies
 * the bundled databases into place, and after the license dialog (or at once, once it has been
 * accepted) fires a batch of independent asynchronous requests. These requests cache ads,
 * navigation buttons, system parameters and station names in preferences or the local database.
 * One second later it picks a splash ad source, and every way out of the screen ends in enterMain,
 * whose guard lets only the first call start the main screen. A five-second Runnable on
 * advStatusHandler is the fallback when no ad callback cancels it. The counting, countDown and
 * canJumpImmediately fields carry the skip countdown and the return from an ad click across pause
 * and resume.
 */
package com.talratix.bus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import cj.mobile.CJSplash;
import cj.mobile.listener.CJSplashListener;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.flyco.roundview.RoundTextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.jaeger.library.StatusBarUtil;
import com.talratix.bus.db.AssetsDatabaseManager;
import com.talratix.bus.db.FileUtils;
import com.talratix.bus.db.GreenDBUtil;
import com.talratix.bus.event.HeaderButtonEvent;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.location.TencentLocationController;
import com.talratix.bus.newentity.ActionEntity;
import com.talratix.bus.newentity.AdvEntity;
import com.talratix.bus.newentity.DBConfigEntity;
import com.talratix.bus.newentity.LaunchCenterEntity;
import com.talratix.bus.newentity.NearbyHeaderButton;
import com.talratix.bus.newentity.PushActionEntity;
import com.talratix.bus.newentity.SplashConfig;
import com.talratix.bus.newentity.StationAliasResponse;
import com.talratix.bus.newentity.SystemParam;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.utils.JumpUtils;
import com.talratix.bus.utils.SystemConfigUtil;
import com.talratix.bus.widget.EULAUpdateDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.tencent.map.geolocation.TencentLocation;
import com.talratix.http.ServerRedirectInterceptor;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends the lifecycle-aware activity, so each bindToLifecycle() stream below is disposed at the
 * matching lifecycle event and its callbacks stop reaching views of a screen that is going away.
 */
public class LogoActivity extends RxAppCompatActivity {
    /**
     * Root view built in code; it holds the background, the optional center image and, on top of
     * them, the ad container.
     */
    RelativeLayout layout;
    /**
     * Wall-clock millis at which the cached center image was added in onCreate; it stays 0 when no
     * image was shown.
     */
    long centerImageShow = 0;
    /**
     * Skip label of the current splash; countDown treats null as "no ad shown" and goes straight
     * to the main screen.
     */
    RoundTextView jumpView;
    /**
     * Overlay added last so that ads draw above the background; the network ad loaders shrink its
     * height to 85% of the usable screen before filling it.
     */
    FrameLayout topImageView;
    /**
     * Last parsed database-config reply; getDbVersion writes it, and downloadDB and its download
     * listener read it.
     */
    DBConfigEntity dbConfigEntity;
    /**
     * Created lazily by startLocationClient and stopped in onDestroy.
     */
    TencentLocationController locationController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags and the no-title feature are set before setContentView, because window
        // features must be requested before any content is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemNavigationBar();

        StatusBarUtil.setTransparent(this);

        layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The current launch-center record decides the art: if its file exists on disk, the plain
        // empty_start drawables are used with an image on top; otherwise, or with no record, the
        // full start drawables are used.
        LaunchCenterEntity entity = GreenDBUtil.getInstance().queryCurrentLaunchCenter();
        if (entity != null) {
            File file = new File(entity.getLocalFilePath());
            if (file.exists()) {
                // The aspect ratio picks the drawable set. For example, 2340x1080 gives 2.17 and
                // takes the *2 art, while 1920x1080 gives 1.78 and takes the *1 art.
                if (((double) ScreenUtils.getScreenHeight() / (double) ScreenUtils.getScreenWidth() > 1.9)) {
                    layout.setBackgroundResource(R.drawable.empty_start2);
                } else {
                    layout.setBackgroundResource(R.drawable.empty_start1);
                }
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                RelativeLayout.LayoutParams params;
                if (((double) ScreenUtils.getScreenHeight() / (double) ScreenUtils.getScreenWidth() > 1.9)) {
                    // The image spans from a fraction of the usable height down to 85% of it,
                    // multiplying before dividing so integer math keeps precision. With 2340 px
                    // and no nav bar, top is 900, bottom 1989 and height 1089.
                    int top = (ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight()) * 900 / 2340;
                    int bottom = (ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight()) * 85 / 100;
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottom - top);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.setMargins(SizeUtils.dp2px(20), top, SizeUtils.dp2px(20), 0);
                } else {
                    // Shorter screens start the image higher. With 1920 px and no nav bar, top is
                    // 1920*700/2340 = 574, bottom is 1632 and height is 1058.
                    int top = (ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight()) * 700 / 2340;
                    int bottom = (ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight()) * 85 / 100;
                    params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottom - top);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.setMargins(SizeUtils.dp2px(20), top, SizeUtils.dp2px(20), 0);
                }
                imageView.setLayoutParams(params);
                // The bitmap is decoded synchronously on the main thread from the local file.
                imageView.setImageBitmap(ImageUtils.getBitmap(file));
                layout.addView(imageView);
                centerImageShow = System.currentTimeMillis();
            } else {
                if (((double) ScreenUtils.getScreenHeight() / (double) ScreenUtils.getScreenWidth() > 1.9)) {
                    layout.setBackgroundResource(R.drawable.start2);
                } else {
                    layout.setBackgroundResource(R.drawable.start1);
                }
            }
        } else {
            if (((double) ScreenUtils.getScreenHeight() / (double) ScreenUtils.getScreenWidth() > 1.9)) {
                layout.setBackgroundResource(R.drawable.start2);
            } else {
                layout.setBackgroundResource(R.drawable.start1);
            }
        }
        // Added after the center image so it draws above it; it starts full size and empty.
        topImageView = new FrameLayout(this);
        RelativeLayout.LayoutParams topImageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topImageView.setLayoutParams(topImageViewParams);
        layout.addView(topImageView);
        setContentView(layout);
        // Prepares the image directories before later callbacks write cached pictures into them.
        FileUtils fileUtils = new FileUtils(this);
        fileUtils.initImagePath();
        // Each bundled database is copied from assets only when its existence check reports it
        // missing, so a copy already on the device is kept.
        if (!AssetsDatabaseManager.getInstance(this).existDB()) {
            //不存在就复制库到系统目录下面
            AssetsDatabaseManager.getInstance(this).copyAssetsToFilesystem("ytcx.db");
        }
        if (!AssetsDatabaseManager.getInstance(this).existAcCarsDB()) {
            //不存在就复制库到系统目录下面
            AssetsDatabaseManager.getInstance(this).copyAcCarsAssetsToFilesystem("ytcx_ac_cars.db");
        }
        // The eula preference's first flag defaults to true, so a fresh install shows the dialog
        // and holds back every request and the splash until its button is clicked; after that,
        // startup continues directly.
        if (SPUtils.getInstance("eula").getBoolean("first",true)){
            new EULAUpdateDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    afterCheckPrivacy();
                }
            }).show();
        } else {
            afterCheckPrivacy();
        }
    }

    /**
     * None of the requests below waits for another; each one runs on the io scheduler, and its
     * results land in preferences, the database or static state that later screens read.
     */
    private void afterCheckPrivacy() {
        // Location starts only if both permissions are already granted; nothing here asks the user
        // for them.
        checkPermissions();
        getDbVersion();
        getStationNames();
        getSystemParams();
        getNearByBanner();
        getHeaderButtons();
        getFloatBallAd();
        getPopAdv();
        TokenUtils.refreshUserToken();
        // The splash lookup is posted one second after the requests start, on a Handler created on
        // the main thread, so getAdvFromNetwork and its own Handler run on the main looper.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                //开屏广告
                getAdvFromNetwork();

            }

        },1000);
    }

    /**
     * Both fine and coarse location must be granted; if either is missing, location is not started
     * and no permission request is made.
     */
    public void checkPermissions() {
        //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startLocationClient();
        }
    }

    private void getPopAdv() {
        // The stored pop-up ad is cleared first, so the key exists only after a fresh reply and
        // its image file are both in place; a failed request leaves no pop-up at all.
        SPUtils.getInstance().remove("main_pop_adv",true);
        // Column 11 of the ad endpoint. The same endpoint with other column ids feeds the float
        // ball (8) and the nearby banner (5).
        Observable<Response<String>> observable = OkGo.<String>get("http://api1.busline.example:81/ytbus/public/api.php/v10/ad/getAdDataByColumnId").params("column_id", 11).converter(new StringConvert()).adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindToLifecycle()).subscribe(new Observer<Response<String>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<String> stringResponse) {
                if (stringResponse.code() == 200) {
                    try {
                        JsonReader reader = new JsonReader(new StringReader(stringResponse.body()));
                        // Lenient parsing accepts loosely formed JSON bodies; any parse or type
                        // error falls to the catch and is only printed.
                        reader.setLenient(true);
                        JsonObject jsonObject = new JsonParser().parse(reader).getAsJsonObject();
                        if (jsonObject.get("status") != null && jsonObject.get("status").getAsInt() == 1
                                && jsonObject.get("data") != null) {
                            Type type = new TypeToken<List<AdvEntity>>() {
                            }.getType();
                            List<AdvEntity> list = new Gson().fromJson(jsonObject.get("data"), type);
                            if (list != null && list.size() > 0) {
                                // Only the first ad of the list is used; later entries are
                                // ignored.
                                AdvEntity entity = list.get(0);
                                if (TextUtils.isEmpty(entity.getFileUrl()) == false) {
                                    // The image is cached as main_pop_adv_<id>.png in the temp
                                    // image folder. If it is already there, the entry is saved at
                                    // once; otherwise loadImageCache saves it after the download.
                                    // The trailing true asks SPUtils to commit synchronously.
                                    if (!com.blankj.utilcode.util.FileUtils.isFileExists(BusApplication.getTmpImagePath()+"/main_pop_adv_"+entity.getId()+".png")) {
                                        loadImageCache(entity);
                                    } else {
                                        SPUtils.getInstance().put("main_pop_adv",new Gson().toJson(entity),true);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void loadImageCache(AdvEntity advEntity) {
        // Uses the application context, so the load is not tied to this activity finishing. The
        // entry is stored only when the PNG save reports success, which keeps the preference key
        // and the file in step.
        Glide.with(BusApplication.getInstance())
                .asBitmap()
                .load(advEntity.getFileUrl())
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        boolean result = ImageUtils.save(resource, new File(BusApplication.getTmpImagePath()+"/main_pop_adv_"+advEntity.getId()+".png"), Bitmap.CompressFormat.PNG);
                        if (result == true) {
                            SPUtils.getInstance().put("main_pop_adv",new Gson().toJson(advEntity),true);
                        }
                    }
                });
    }

    /**
     * 开始定位
     */
    private void startLocationClient() {
        // The controller is built once and reused; later calls only call start again.
        if (locationController == null) {
            locationController = new TencentLocationController(this, new TencentLocationController.Listener() {
                @Override
                public void onLocation(MapCoordinate recentMapCoordinate, MapCoordinate historyMapCoordinate, TencentLocation location) {
                    // Stores the most recent coordinate on the application object for other
                    // screens to read.
                    BusApplication.getInstance().setCurrentLatlng(recentMapCoordinate);
                }

                @Override
                public void onError(int error, String resMsg) {
                    // Location errors are only reported as an analytics event carrying the
                    // message.
                    MobclickAgent.onEvent(LogoActivity.this,"tencent_loc",resMsg);
                }
            });
        }
        locationController.start();
    }

    private void getFloatBallAd() {
        // Float ball ads come from column 8, fetched with the default OkGo client.
        Observable<Response<String>> observable = OkGo.<String>get("http://api1.busline.example:81/ytbus/public/api.php/v10/ad/getAdDataByColumnId").params("column_id", 8).converter(new StringConvert()).adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindToLifecycle()).subscribe(new Observer<Response<String>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<String> stringResponse) {
                if (stringResponse.code() == 200) {
                    try {
                        JsonReader reader = new JsonReader(new StringReader(stringResponse.body()));
                        reader.setLenient(true);
                        JsonObject jsonObject = new JsonParser().parse(reader).getAsJsonObject();
                        if (jsonObject.get("status") != null && jsonObject.get("status").getAsInt() == 1
                                && jsonObject.get("data") != null) {
                            Type type = new TypeToken<List<AdvEntity>>() {
                            }.getType();
                            List<AdvEntity> list = new Gson().fromJson(jsonObject.get("data"), type);
                            // A JSON null data field deserializes to null and clears the cached
                            // float ball list, while an empty array is stored as an empty list.
                            if (list != null) {
                                SPUtils.getInstance("adv_utils").put("floatball", new Gson().toJson(list));
                            } else {
                                SPUtils.getInstance("adv_utils").remove("floatball");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getNearByBanner() {
        // The nearby banner uses column 5. Unlike the float ball, a null list keeps the banners
        // stored earlier.
        Observable<Response<String>> observable = OkGo.<String>get("http://api1.busline.example:81/ytbus/public/api.php/v10/ad/getAdDataByColumnId").params("column_id", 5).converter(new StringConvert()).adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindToLifecycle()).subscribe(new Observer<Response<String>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<String> stringResponse) {
                if (stringResponse.code() == 200) {
                    try {
                        JsonReader reader = new JsonReader(new StringReader(stringResponse.body()));
                        reader.setLenient(true);
                        JsonObject jsonObject = new JsonParser().parse(reader).getAsJsonObject();
                        if (jsonObject.get("status") != null && jsonObject.get("status").getAsInt() == 1
                                && jsonObject.get("data") != null) {
                            Type type = new TypeToken<List<AdvEntity>>() {
                            }.getType();
                            List<AdvEntity> list = new Gson().fromJson(jsonObject.get("data"), type);
                            if (list != null) {
                                SPUtils.getInstance("adv_utils").put("banner_images", new Gson().toJson(list));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getStationNames() {
        // Uses the custom client with 4.5-second timeouts instead of the default OkGo client.
        Observable<Response<String>> observable = OkGo.<String>get("http://api1.busline.example:81/ytbus/public/api.php/v10/station/getNamingData").client(generateOkHttpClient()).converter(new StringConvert()).adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindToLifecycle()).subscribe(new Observer<Response<String>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<String> stringResponse) {
                if (stringResponse.code() == 200) {
                    try {
                        JsonReader reader = new JsonReader(new StringReader(stringResponse.body()));
                        reader.setLenient(true);
                        JsonObject jsonObject = new JsonParser().parse(reader).getAsJsonObject();
                        if (jsonObject.get("status") != null && jsonObject.get("status").getAsInt() == 1) {
                            // The data object becomes a StationAliasResponse that GreenDBUtil
                            // writes to the local database; any exception is printed and skipped.
                            StationAliasResponse response = new Gson().fromJson(jsonObject.get("data"), StationAliasResponse.class);
                            GreenDBUtil.getInstance().saveStationAlias(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void getSystemParams() {
        Observable<Response<String>> observable = OkGo.<String>get("http://api1.busline.example:81/ytbus/public/api.php/v10/system/getSysConfig").converter(new StringConvert()).adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindToLifecycle()).subscribe(new Observer<Response<String>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<String> stringResponse) {
                // Unlike the ad requests, the HTTP code is not checked here; the body is parsed
                // whatever the code is, and parse failures are printed.
                try {
                    JsonReader reader = new JsonReader(new StringReader(stringResponse.body()));
                    reader.setLenient(true);
                    JsonObject jsonObject = new JsonParser().parse(reader).getAsJsonObject();
                    if (jsonObject != null && jsonObject.get("status") != null && jsonObject.get("status").getAsInt() == 1) {
                        if (jsonObject.get("data") != null) {
                            Type type = new TypeToken<List<SystemParam>>() {
                            }.getType();
                            List<SystemParam> list = new Gson().fromJson(jsonObject.get("data"), type);
                            SystemConfigUtil.saveSystemParams(list);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network errors are dropped without a trace, so whatever parameters were saved before
            // stay in place.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void getDbVersion() {
        // The stored lastRefreshDate, or 20201201 when unset, goes into the version query
        // parameter; downloadDB compares the same preference and default again.
        GetRequest<String> request = OkGo.<String>get("http://api1.busline.example:81/ytbus/public/api.php/v10/system/getDbConfig?version="
                + SPUtils.getInstance("dbVersion").getLong("lastRefreshDate", 20201201))
                .client(generateOkHttpClient())
                .converter(new StringConvert());
        Observable<Response<String>> observable = request.adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindToLifecycle()).subscribe(new Observer<Response<String>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<String> stringResponse) {
                try {
                    // The body is parsed directly, without the lenient reader. The result replaces
                    // the shared field before downloadDB reads it.
                    dbConfigEntity = new Gson().fromJson(stringResponse.body(), DBConfigEntity.class);
                    downloadDB();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void downloadDB() {
        // Downloads only when the reply has status 1 and its version is strictly greater than the
        // stored one. For example, stored 100 against remote 100 does nothing, and remote 101
        // starts a download.
        if (dbConfigEntity != null
                && dbConfigEntity.getStatus() == 1
                && SPUtils.getInstance("dbVersion").getLong("lastRefreshDate", 20201201) < dbConfigEntity.getData().getVersion()) {
            // Fixed target db.zip in the storage path: an old copy is deleted first, or missing
            // parent folders are created, so the download writes a fresh file.
            String filePath = BusApplication.getStrogePath() + File.separator + "db.zip";
            File file = new File(filePath);
            if (file.exists()) {
                // 如果目标文件已经存在，则删除
                file.delete();
            } else {
                // 如果目标文件所在的目录不存在，则创建父目录
                if (!file.getParentFile().exists()) {
                    // 判断有没有父路径，就是判断文件整个路径是否存在
                    file.getParentFile().mkdirs();
                }
            }
            // The download URL serves as both the OkDownload task tag and the listener tag; save()
            // registers the task before start() runs it.
            OkDownload.request(dbConfigEntity.getData().getDbPath(), OkGo.<File>get(dbConfigEntity.getData().getDbPath()))
                    .fileName(file.getName())
                    .folder(file.getParentFile().getAbsolutePath())
                    .save()
                    .register(new DownloadListener(dbConfigEntity.getData().getDbPath()) {

                        @Override
                        public void onStart(Progress progress) {

                        }

                        @Override
                        public void onProgress(Progress progress) {

                        }

                        @Override
                        public void onError(Progress progress) {
                            // A failed download passes null, which onDBDownload treats as nothing
                            // to install; the stored version stays, so the next launch asks again.
                            onDBDownload(null);
                        }

                        // Installs only while a LogoActivity is still in the activity stack;
                        // otherwise the zip is left alone and the version is not advanced.
                        @Override
                        public void onFinish(File file, Progress progress) {
                            //下载完成
                            if (ActivityUtils.isActivityExistsInStack(LogoActivity.class)) {
                                //保证LogoActivity在栈中
                                onDBDownload(dbConfigEntity);
                            }
                        }

                        @Override
                        public void onRemove(Progress progress) {

                        }
                    }).start();
        }
    }

    private void onDBDownload(DBConfigEntity dbConfigEntity) {
        // The parameter shadows the field; null means the download failed, and no file is touched.
        if (dbConfigEntity != null) {
            File file = new File(BusApplication.getStrogePath() + File.separator + "db.zip");
            //删除原来的数据库
            File dbFile = new File(BusApplication.getStrogePath() + File.separator + "ytcx.db");
            // The old unpacked database is removed first so that upZipFile writes a fresh ytcx.db
            // at the same path.
            if (dbFile.exists()) {
                dbFile.delete();
            }
            //使用系统目录
            FileUtils fileUtils = new FileUtils(this);
            try {
                fileUtils.upZipFile(file, BusApplication.getStrogePath() + File.separator + "ytcx.db");
                // The unpacked file is copied into the app's database location. lastRefreshDate
                // moves to the new version only when that copy reports true, so a failed unzip or
                // copy makes the next launch download again.
                boolean result = AssetsDatabaseManager.getInstance(this).copySDCardDBToFilesystem(BusApplication.getStrogePath() + File.separator + "ytcx.db");
                if (result) {
                    //更新完数据库更新时间
                    SPUtils.getInstance("dbVersion").put("lastRefreshDate", dbConfigEntity.getData().getVersion());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Client used for station names, the database version and own splash ads. It logs full bodies,
     * adds the project's redirect interceptor, uses 4500 ms read, write and connect timeouts, and
     * keeps cookies only in memory for this client instance.
     */
    private OkHttpClient generateOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(java.util.logging.Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        builder.addInterceptor(new ServerRedirectInterceptor());
        builder.readTimeout(4500L, TimeUnit.MILLISECONDS);   //读取超时时间
        builder.writeTimeout(4500L, TimeUnit.MILLISECONDS);  //写入超时时间
        builder.connectTimeout(4500L, TimeUnit.MILLISECONDS);//连接超时时间
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        return builder.build();
    }

    /**
     * Returns the installed versionName, or null if the package lookup throws.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Seconds left on the skip countdown, updated on every tick so that onResume can restart from
     * it.
     */
    int countDown = 0;
    /**
     * True from the start of a countdown until it reaches zero or errors; onResume uses it to
     * decide whether to start the timer again.
     */
    boolean counting = false;

    private void countDown(int time) {
        // No skip view means no ad was shown, and zero means no time is left, so both cases go
        // straight to the main screen.
        if (jumpView == null || time == 0) {
            enterMain();
            return;
        }
        jumpView.setText("跳过 " + time);
        counting = true;
        // interval(0, 1s) emits 0, 1, 2 and so on, starting at once, and each value is mapped to
        // time minus that count. With time 5 the values are 5, 4, 3, 2, 1, 0; each positive one
        // updates the label.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long increaseNumber) throws Exception {
                        return time - increaseNumber.intValue();
                    }
                })
                .compose(this.<Integer>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(new Action() {
                    // Any disposal, including the one the lifecycle binding triggers, also calls
                    // enterMain. That method's finishing guard stops a second start of the main
                    // screen.
                    @Override
                    public void run() throws Exception {
                        enterMain(); //或其他操作
                    }
                })
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer number) throws Exception {
                        // Remembers the remaining value so that onResume can continue from it.
                        countDown = number;
                        if (number > 0) {
                            jumpView.setText("跳过 " + number);
                        } else {
                            // At zero the flag clears before leaving, so a later onResume does not
                            // start another countdown.
                            counting = false;
                            enterMain(); //或其他操作
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a timer error the label drops its number and the screen moves on.
                        jumpView.setText("跳过");
                        counting = false;
                        enterMain(); //或其他操作
                    }
                });
    }

    /**
     * Created in getAdvFromNetwork; it holds the five-second fallback until an ad callback removes
     * it.
     */
    Handler advStatusHandler;

    /**
     * One instance is kept for the screen's lifetime, so showAd in onLoad acts on the same object
     * whose loadAd fetched the ad.
     */
    private CJSplash splash = new CJSplash();
    /**
     * Leaves the launch screen if nothing cancels it within five seconds. Most network-ad outcomes
     * and a shown own ad cancel it, but own-ad failures do not, so those reach the main screen
     * through this timeout.
     */
    Runnable maxtimeRunnable = new Runnable() {
        @Override
        public void run() {
            enterMain();
        }
    };

    private void getAdvFromNetwork() {
        // A fresh Handler on each call, bound to the main looper because this runs from the
        // Runnable posted in afterCheckPrivacy.
        advStatusHandler = new Handler();
        advStatusHandler.postDelayed(maxtimeRunnable, 5000);
        // Any non-empty source type other than platform selects the app's own ad endpoint. An
        // empty value or platform goes to the third-party splash pick.
        String type = SystemConfigUtil.getAdSourceType(1);
        if (!TextUtils.isEmpty(type) && !type.equals("platform")) {
            //使用自己平台广告
            getOwnAdv();
            return;
        }
        randomSplash();
    }

    private void randomSplash() {
        // No third-party ad is requested while the eula first flag is still true; in that case
        // only the fallback timeout leads on.
        if (SPUtils.getInstance("eula").getBoolean("first",true)) {
            return;
        }
        SplashConfig config = SystemConfigUtil.getSplashConfig();
        // nextInt(100) + 1 ranges from 1 to 100, so a percent of 30 shows an ad on 30 of the 100
        // outcomes, 0 never shows one and 100 always does. When no ad is picked, the fallback
        // timeout moves on.
        if (config != null && (new Random().nextInt(100) + 1) <= config.getPercent()) {
            // Only kj1 and csj start a load here, but the request event is logged for whichever
            // platform came back.
            String platform = BusApplication.getInstance().getCurrentPlatformType(false);
            if (platform.equals("kj")) {
            } else if (platform.equals("hub")) {
            } else if (platform.equals("kj1")) {
                getLYSplash();
            } else if (platform.equals("csj")) {
                getCSJSplash();
            } else if (platform.equals("fx")) {
            }
            onAdvRequest(platform);
        }
    }

    private void getLYSplash() {
        int width = ScreenUtils.getScreenWidth();
        // The ad area is 85% of the screen height minus the navigation bar; for example, 2400 px
        // with a 0 px bar gives 2040 px, and the container is resized to match.
        int height = (ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight()) * 85 / 100;
        // Start time for the onLoad latency log below.
        long start = System.currentTimeMillis();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topImageView.getLayoutParams();
        params.height = height;
        topImageView.setLayoutParams(params);
        // 开屏代码
        splash.loadAd(LogoActivity.this, "YOUR_LY_SPLASH_ID", width, height, new CJSplashListener() {
            @Override
            public void onShow() {
                Log.i("AD_LY", "onAdShow");
                onAdvSuccess("ly");
            }

            @Override
            public void onError(String code, String message) {
                Log.i("AD_LY", "onError:" + code + ", " + message);
                onAdvFail("ly");
                advStatusHandler.removeCallbacks(maxtimeRunnable);
                enterMain();
            }

            @Override
            public void onLoad() {
                // A loaded ad cancels the fallback and replaces the container contents, then the
                // skip label and a five-second countdown are added on top.
                LogUtils.e("AD_LY", "onLoad");
                LogUtils.e("广告请求日志：", "开屏回调onLoad,time:" + (System.currentTimeMillis() - start));
                advStatusHandler.removeCallbacks(maxtimeRunnable);
                topImageView.removeAllViews();
                splash.showAd(LogoActivity.this, topImageView);
                jumpView = generateJumpView(true);
                topImageView.addView(jumpView);
                countDown(5);
            }

            @Override
            public void onClick() {
                LogUtils.e("AD_LY", "onClick");
                // Clicks wait 300 ms and then go through jumpWhenCanClick. If the click took the
                // activity to the background, onPause has cleared the flag, so this only arms it
                // and onResume makes the jump on return.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        jumpWhenCanClick();
                    }

                }, 300);
            }

            @Override
            public void onClose() {
                Log.i("AD_LY", "onAdTimeOver");
                // Close goes through the same gate; with the activity in front, the flag is
                // already true and the screen leaves at once.
                jumpWhenCanClick();
            }

            // Display failures end the same way as load failures: a fail event, the fallback
            // cancelled, then the main screen.
            @Override
            public void onShowError(String message) {
                Log.i("AD_LY", "onError:" + message);
                onAdvFail("ly");
                advStatusHandler.removeCallbacks(maxtimeRunnable);
                enterMain();
            }
        });
    }

    private void getCSJSplash() {
        // Same 85% sizing of the container as the other network ad, and the same height is offered
        // to the ad slot.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topImageView.getLayoutParams();
        int height = (ScreenUtils.getScreenHeight() - BarUtils.getNavBarHeight()) * 85 / 100;
        params.height = height;
        topImageView.setLayoutParams(params);
        try {
            // Any exception while creating or starting the load is handled like a load failure in
            // the catch below.
            TTAdSdk.getAdManager().createAdNative(this).loadSplashAd(new AdSlot.Builder()
                    .setCodeId("YOUR_CSJ_SPLASH_CODE_ID")
                    .setImageAcceptedSize(ScreenUtils.getScreenWidth(), height)
                    .build(), new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                    // The fallback is cancelled as soon as loading succeeds, so from here this
                    // callback must reach the main screen itself; a null ad does so at once.
                    advStatusHandler.removeCallbacks(maxtimeRunnable);
                    if (csjSplashAd == null) {
                        enterMain();
                        return;
                    }
                    csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                        @Override
                        public void onSplashAdShow(CSJSplashAd ad) {
                            Log.i("AD_CSJ", "onAdShow");
                            // Success is counted only when the ad is actually shown, not when it
                            // loads.
                            onAdvSuccess("csj");
                        }

                        @Override
                        public void onSplashAdClick(CSJSplashAd ad) {
                            Log.i("AD_CSJ", "onAdClicked");
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    jumpWhenCanClick();
                                }

                            }, 300);
                        }

                        @Override
                        public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                            Log.i("AD_CSJ", "onAdTimeOver");
                            jumpWhenCanClick();
                        }

                    });
                    // The view is attached only while the activity is not finishing; otherwise, or
                    // without a view, the screen moves on.
                    View view = csjSplashAd.getSplashView();
                    if (view != null && !LogoActivity.this.isFinishing()) {
                        topImageView.removeAllViews();
                        topImageView.addView(view);
                        jumpView = generateJumpView(true);
                        topImageView.addView(jumpView);
                        countDown(5);
                    } else {
                        enterMain();
                    }
                }

                @Override
                public void onSplashLoadFail(CSJAdError csjAdError) {
                    Log.i("AD_CSJ", "onError:" + csjAdError.getCode() + ", " + csjAdError.getMsg());
                    onAdvFail("csj");
                    advStatusHandler.removeCallbacks(maxtimeRunnable);
                    enterMain();
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                    Log.i("AD_CSJ", "onTimeout");
                    onAdvFail("csj");
                    advStatusHandler.removeCallbacks(maxtimeRunnable);
                    enterMain();
                }

                @Override
                public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {

                }
            }, 5000);
        } catch (Exception e) {
            Log.i("AD_CSJ", "onError: Exception" + e.getMessage());
            onAdvFail("csj");
            advStatusHandler.removeCallbacks(maxtimeRunnable);
            enterMain();
        }
    }

    private void getOwnAdv() {
        OkHttpClient client = generateOkHttpClient();
        // Own splash ads use the custom client, so a slow server fails after 4.5 seconds, within
        // the five-second fallback.
        GetRequest<String> request = OkGo.<String>get("http://api1.busline.example:81/ytbus/public/api.php/v10/ad/getOpenScreenAd").client(client).converter(new StringConvert());
        Observable<Response<String>> observable = request.adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindToLifecycle()).subscribe(new Observer<Response<String>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<String> stringResponse) {
                if (stringResponse.code() == 200) {
                    try {
                        JsonReader reader = new JsonReader(new StringReader(stringResponse.body()));
                        reader.setLenient(true);
                        JsonObject jsonObject = new JsonParser().parse(reader).getAsJsonObject();
                        if (jsonObject.get("status") != null && jsonObject.get("status").getAsInt() == 1) {
                            Type type = new TypeToken<List<AdvEntity>>() {
                            }.getType();
                            List<AdvEntity> list = new Gson().fromJson(jsonObject.get("data"), type);
                            String fileUrl = null;
                            ActionEntity targetAction = null;
                            String title = null;
                            // The first entry is the default pick; title, image URL and action
                            // always come from the same entry.
                            if (list != null && list.size() > 0) {
                                title = list.get(0).getTitle();
                                fileUrl = list.get(0).getFileUrl();
                                targetAction = list.get(0).getActionEntity();
                            }
                            // 多张图时选取宽高比最接近屏幕的一张
                            if (list.size() > 1) {
                                double screenRatio = (double) ScreenUtils.getScreenHeight() / (double) ScreenUtils.getScreenWidth();
                                double closestDiff = Math.abs(screenRatio - (double) list.get(0).getImgHeight() / (double) list.get(0).getImgWidth());
                                for (int i = 1; i < list.size(); i++) {
                                    double diff = Math.abs(screenRatio - (double) list.get(i).getImgHeight() / (double) list.get(i).getImgWidth());
                                    if (diff < closestDiff) {
                                        closestDiff = diff;
                                        title = list.get(i).getTitle();
                                        fileUrl = list.get(i).getFileUrl();
                                        targetAction = list.get(i).getActionEntity();
                                    }
                                }
                            }
                            // A null URL is reported as a failure by showOwnAdv, which leaves the
                            // fallback timeout to move on.
                            showOwnAdv(title, fileUrl, targetAction);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse failures are only reported; the pending fallback timeout still
                        // leads to the main screen.
                        onAdvFail("own");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Network errors likewise leave the move to the main screen to the fallback
                // timeout.
                onAdvFail("own");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds the rounded translucent skip label pinned top-right with 25 dp top and 20 dp right
     * margins. With isOwn true a tap enters the main screen directly, and each caller here passes
     * true.
     */
    private RoundTextView generateJumpView(boolean isOwn) {
        RoundTextView skipView = new RoundTextView(this);
        skipView.setText("跳过");
        skipView.getDelegate().setBackgroundColor(getResources().getColor(R.color.translucent));
        skipView.getDelegate().setIsRadiusHalfHeight(true);
        skipView.setTextColor(getResources().getColor(R.color.white));
        skipView.setTextSize(14);
        skipView.setPadding(SizeUtils.dp2px(6), SizeUtils.dp2px(2), SizeUtils.dp2px(6), SizeUtils.dp2px(2));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, SizeUtils.dp2px(25), SizeUtils.dp2px(20), 0);
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        skipView.setLayoutParams(layoutParams);
        if (isOwn) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterMain();
                }
            });
        }
        return skipView;
    }

    private void showOwnAdv(String title, String fileUrl, ActionEntity targetAction) {
        if (fileUrl == null) {
            onAdvFail("own");
            return;
        } else {
            try {
                if (!fileUrl.startsWith("http://") && !fileUrl.startsWith("https://")) {
                    // Relative URLs are joined to the image_address string resource with one
                    // leading slash removed; for example, /ad/a.png becomes the base plus
                    // ad/a.png.
                    fileUrl = getResources().getString(R.string.image_address) + (fileUrl.startsWith("/") ? fileUrl.substring(1) : fileUrl);
                }
                // Glide is bound to this activity, so a load still running when the activity is
                // destroyed is cleared and its callback does not fire.
                Glide.with(this)
                        .asBitmap()
                        .load(fileUrl)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    ImageView advImage = new ImageView(LogoActivity.this);
                                    advImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    // FIT_XY stretches the picture over the whole container, so an
                                    // image whose ratio differs from the screen is distorted; the
                                    // ratio pick in getOwnAdv keeps that difference small.
                                    advImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                    advImage.setImageBitmap(resource);
                                    advImage.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // A tap logs the click and runs the ad's action, then
                                            // after 300 ms goes through jumpWhenCanClick, like the
                                            // network ad clicks.
                                            onAdvClicked("own");
                                            JumpUtils.dealJump("开机广告", title, targetAction);
                                            new Handler().postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    jumpWhenCanClick();
                                                }

                                            }, 300);
                                        }

                                    });
                                    // The fallback is cancelled only once the bitmap is ready, so
                                    // a download slower than five seconds still ends in the main
                                    // screen.
                                    advStatusHandler.removeCallbacks(maxtimeRunnable);
                                    onAdvSuccess("own");
                                    // Unlike the network ads, the container is not shrunk here, so
                                    // the own ad covers the full screen.
                                    topImageView.addView(advImage);
                                    jumpView = generateJumpView(true);
                                    topImageView.addView(jumpView);
                                    countDown(5);
                                } else {
                                    onAdvFail("own");
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts a paused countdown from the saved value; for example, a countdown paused at 3
        // shows 3 again.
        if (counting) {
            countDown(countDown);
        }
        // True here means jumpWhenCanClick armed the flag while the activity was in the
        // background, so coming back leaves straight away.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        // From here on the activity is in front, so a direct jumpWhenCanClick call leaves
        // immediately.
        canJumpImmediately = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as in the background, so ad close and click callbacks only arm the
        // flag.
        canJumpImmediately = false;
    }

    private void enterMain() {
        // After the first call, finish() makes isFinishing true, so the timeout, countdown, skip
        // and dispose paths start MainActivity at most once.
        if (!isFinishing() && !isDestroyed()) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            // Removes every OkDownload task together with its files, so a database download still
            // running is dropped; its version is not advanced, and the next launch fetches it
            // again.
            OkDownload.getInstance().removeAll(true);
            String msg = "";
            // The launch data URI string is tried first, then the JMessageExtra extra. The text
            // must be a JSON object whose n_extras field becomes a PushActionEntity passed as
            // push_action; anything else is caught, and the main screen opens without it.
            if (getIntent().getData() != null) {
                msg = getIntent().getData().toString();
            }
            if (TextUtils.isEmpty(msg) && getIntent().getExtras() != null) {
                msg = getIntent().getExtras().getString("JMessageExtra");
            }
            if (!TextUtils.isEmpty(msg)) {
                try {
                    JsonReader reader = new JsonReader(new StringReader(msg));
                    reader.setLenient(true);
                    JsonObject jsonObject = new JsonParser().parse(reader).getAsJsonObject();
                    if (jsonObject != null && jsonObject.get("n_extras") != null) {
                        intent.putExtra("push_action",
                                new Gson().fromJson(jsonObject.get("n_extras"), PushActionEntity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates only if startLocationClient ever created the controller.
        if (locationController != null) {
            locationController.stop();
        }
        super.onDestroy();
    }

    /**
     * Analytics: one splashADRequest event per third-party pick, tagged with the platform.
     */
    private void onAdvRequest(String platform) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", platform);
        MobclickAgent.onEvent(this, "splashADRequest", map);
    }

    /**
     * splashAD events carry the platform and a result of success, fail or click; the three helpers
     * below differ only in that result.
     */
    private void onAdvSuccess(String platform) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", platform);
        map.put("result", "success");
        MobclickAgent.onEvent(this, "splashAD", map);
    }

    private void onAdvFail(String platform) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", platform);
        map.put("result", "fail");
        MobclickAgent.onEvent(this, "splashAD", map);
    }

    private void onAdvClicked(String platform) {
        Map<String, String> map = new HashMap<>();
        map.put("platform", platform);
        map.put("result", "click");
        MobclickAgent.onEvent(this, "splashAD", map);
    }

    private void hideSystemNavigationBar() {
        // API levels 12 to 18 only hide the navigation bar. 19 and above also hide the status bar
        // in sticky immersive mode, where the bars show briefly on an edge swipe and hide again.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 当前可跳转标志位
     */
    public boolean canJumpImmediately = false;

    //按返回键时，不做任何处理
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed, so the launch screen cannot be left with the back key; other keys go
        // through as normal.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void jumpWhenCanClick() {
        Log.d("AdHubsDemo", "jumpWhenCanClick canJumpImmediately== " + canJumpImmediately);
        // Two-step gate: when the activity is in front, it leaves now; when paused, it only sets
        // the flag, and the next onResume performs the jump.
        if (canJumpImmediately) {
            enterMain();
        } else {
            canJumpImmediately = true;
        }
    }

    private void getHeaderButtons() {
        // Navigation buttons use the default OkGo client; nothing is stored unless the list has
        // entries.
        Observable<Response<String>> observable = OkGo.<String>get("http://api1.busline.example:81/ytbus/public/api.php/v10/navigation/getNavigationData").converter(new StringConvert()).adapt(new ObservableResponse<String>());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindToLifecycle()).subscribe(new Observer<Response<String>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Response<String> stringResponse) {
                if (stringResponse.code() == 200) {
                    try {
                        JsonReader reader = new JsonReader(new StringReader(stringResponse.body()));
                        reader.setLenient(true);
                        JsonObject jsonObject = new JsonParser().parse(reader).getAsJsonObject();
                        if (jsonObject.get("status") != null && jsonObject.get("status").getAsInt() == 1) {
                            Type type = new TypeToken<List<NearbyHeaderButton>>() {
                            }.getType();
                            List<NearbyHeaderButton> list = new Gson().fromJson(jsonObject.get("data"), type);
                            if (list != null && list.size() > 0) {
                                downloadHeaderButtonIcon(list);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void downloadHeaderButtonIcon(List<NearbyHeaderButton> list) {
        for (NearbyHeaderButton entity : list) {
            if (TextUtils.isEmpty(entity.getFileUrl())) {
                continue;
            }
            String[] strings = entity.getFileUrl().split("/");
            String fileName = strings[strings.length - 1];
            File file = new File(BusApplication.getTmpImagePath() + "/" + fileName);
            // Missing icons are fetched as files by Glide and moved into place. Each completed
            // download, and each icon already on disk, triggers a recheck of the whole list.
            if (!file.exists()) {
                Glide.with(this)
                        .asFile()
                        .load(entity.getFileUrl())
                        .into(new SimpleTarget<File>() {

                            @Override
                            public void onResourceReady(File resource, Transition<? super File> transition) {
                                com.blankj.utilcode.util.FileUtils.move(resource, file);
                                entity.setLocalPath(file.getAbsolutePath());
                                checkIconDownload(list);
                            }
                        });
            } else {
                entity.setLocalPath(file.getAbsolutePath());
                checkIconDownload(list);
            }
        }
    }

    private void checkIconDownload(List<NearbyHeaderButton> list) {
        // Stores the list and notifies listeners only once every entry has a local path. With
        // three icons, the earlier checks fail and whichever icon finishes last saves the list and
        // posts HeaderButtonEvent. An entry skipped for an empty URL gets no path here, so it
        // keeps this check false unless its object already carries one.
        boolean complete = true;
        for (NearbyHeaderButton entity : list) {
            if (TextUtils.isEmpty(entity.getLocalPath())) {
                complete = false;
            }
        }
        if (complete) {
            SPUtils.getInstance("nav_config").put("buttons", new Gson().toJson(list));
            EventBus.getDefault().post(new HeaderButtonEvent());
        }
    }
}
