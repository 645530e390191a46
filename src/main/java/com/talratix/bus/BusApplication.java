/*
 * Application subclass holding app-wide state: current map position, nearby stations, selected
 * district id and splash platform name, plus static helpers for storage paths. onCreate stores the
 * instance, restores the district from preferences, gives OkGo a client with
 * ServerRedirectInterceptor, routes java.net.URL http and https connections through a redirecting
 * OkHttp factory and starts ImageLoader. setDistrict persists the new id and posts
 * DistrictChangedEvent so that open screens can reload.
 */
package com.talratix.bus;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talratix.bus.entity.Station;
import com.talratix.bus.event.DistrictChangedEvent;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.utils.SystemConfigUtil;
import com.talratix.http.ServerRedirectInterceptor;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * 应用对象：保存当前位置、所选区县、缓存目录和网络状态。
 */
public class BusApplication extends Application {

    /** 默认区县（市区）；龙口为 1741。 */
    public static final String DEFAULT_DISTRICT = "1740";

    /**
     * Set in onCreate; the static path helpers dereference it, so they must not run before the
     * Application has been created.
     */
    private static BusApplication instance;

    private MapCoordinate currentLatLng;
    private String district;
    private ArrayList<Station> nearbyStations;
    private String platformType;

    public static BusApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        // Falls back to DEFAULT_DISTRICT when nothing was saved; setDistrict writes the same
        // district file and id key.
        district = SPUtils.getInstance("district").getString("id", DEFAULT_DISTRICT);
        // OkGo requests, including those of the weather module's HttpClient, go through this
        // client and its interceptor.
        OkGo.getInstance().init(this).setOkHttpClient(new OkHttpClient.Builder()
                .addInterceptor(new ServerRedirectInterceptor()).build());
        installUrlFactory();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** HttpURLConnection 的请求同样按 bus.server 设置改发（OkHttp 的连接不经过拦截器，所以在这里改地址）。 */
    private static void installUrlFactory() {
        // A separate client without the interceptor; the redirect is applied to the URL before the
        // connection is opened instead.
        final OkUrlFactory factory = new OkUrlFactory(new OkHttpClient());
        try {
            // Returning null for any other protocol leaves it to the default handlers, so only
            // http and https are rerouted.
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) && !"https".equals(protocol)
                    ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    // When redirect returns null the original URL is opened unchanged.
                    HttpUrl target = ServerRedirectInterceptor.redirect(HttpUrl.get(url));
                    return factory.open(target == null ? url : target.url());
                }
            });
        } catch (Error alreadySet) {
            // 同一进程中已由先前的应用对象装好。
        }
    }

    public static String getStrogePath() {
        // Prefers the app's external files directory and falls back to internal storage when the
        // external directory is unavailable.
        File dir = instance.getExternalFilesDir(null);
        if (dir == null) {
            dir = instance.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getTmpImagePath() {
        // Gives the storage path plus /image and creates the directory if it is missing.
        return makeDir(getStrogePath() + File.separator + "image");
    }

    public String getTmpNewsPath() {
        return makeDir(getStrogePath() + File.separator + "news");
    }

    private static String makeDir(String path) {
        // The result of mkdirs is ignored, so the path is returned whether the directory was just
        // made, already existed or could not be created.
        new File(path).mkdirs();
        return path;
    }

    public MapCoordinate getCurrentLatLng() {
        return currentLatLng;
    }

    public void setCurrentLatlng(MapCoordinate latLng) {
        currentLatLng = latLng;
    }

    /** 开屏 SDK 的平台名（LogoActivity.randomSplash 据此选 SDK）：取系统参数所指定的，refresh 为 true 时重新读取。 */
    public String getCurrentPlatformType(boolean refresh) {
        // A null value from SystemConfigUtil counts as not cached, so it is read again on the next
        // call.
        if (platformType == null || refresh) {
            platformType = SystemConfigUtil.getSplashPlatform();
        }
        return platformType;
    }

    public ArrayList<Station> getNearbyStations() {
        return nearbyStations;
    }

    public void setNearbyStations(ArrayList<Station> nearbyStations) {
        this.nearbyStations = nearbyStations;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String districtId) {
        // The field is set before the event is posted, so subscribers that call getDistrict see
        // the new id.
        district = districtId;
        SPUtils.getInstance("district").put("id", districtId);
        EventBus.getDefault().post(new DistrictChangedEvent());
    }

    public boolean networkIsAvailable() {
        NetworkInfo info = activeNetwork();
        // Only a connected active network counts; no network, or one that is still connecting,
        // gives false.
        return info != null && info.isConnected();
    }

    /** 当前网络类型（ConnectivityManager.TYPE_*），无网络时为 -1。 */
    public int getNetType() {
        NetworkInfo info = activeNetwork();
        return info == null ? -1 : info.getType();
    }

    /** 设置项：移动网络下不自动加载图片。 */
    public boolean disable3GLoadImage() {
        return SPUtils.getInstance("settings").getBoolean("disable_3g_image", false);
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
