/*
 * Home screen with five tabs, and the source of the user's location. Each tab's fragment is
 * created the first time the tab is selected and is then hidden or shown in place. onResume
 * decides when to locate. locate checks both location permissions: if either is missing it posts a
 * no-permission UserLocationEvent and offers the permission sheet; otherwise it starts one shared
 * location controller, whose callbacks store the point and post it. The sheet's grant path either
 * calls locate again or sends the user to system settings, and backFromSettings makes onResume
 * locate again on return.
 */
package com.talratix.bus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.talratix.bus.event.UserLocationEvent;
import com.talratix.bus.map.MapCoordinate;
import com.talratix.bus.map.location.TencentLocationController;
import com.talratix.bus.newentity.PushActionEntity;
import com.talratix.bus.utils.JumpUtils;
import com.tencent.map.geolocation.TencentLocation;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.List;

/**
 * 主页：底部标签栏切换 附近/线路/地图/换乘/我的（hide/show，各页收到 onHiddenChanged）；
 * 定位并以 UserLocationEvent 通知各页，位置存入 BusApplication。
 */
public class MainActivity extends JDActivity implements TabHost.OnTabChangeListener {

    /**
     * The labels also serve as tab ids and fragment tags. newFragment maps each label to its page,
     * and any unlisted label gives the mine page.
     */
    private static final String[] TABS = {"附近", "线路", "地图", "换乘", "我的"};

    FragmentTabHost tabHost;
    TencentLocationController locationController;
    /**
     * Set before opening system settings so the next onResume locates again; onResume clears it.
     */
    boolean backFromSettings;
    /**
     * Once set, non-forced permission sheets are skipped for the life of this activity.
     */
    boolean hasShowMainPop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, ClearService.class));
        tabHost = findViewById(android.R.id.tabhost);
        // 标签栏只作切换按钮，页面由 onTabChanged 放进 main_content
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabHost.setOnTabChangedListener(this);
        for (String tab : TABS) {
            TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.item_main_tab, tabHost.getTabWidget(), false);
            indicator.setText(tab);
            // setContent needs a factory, so every tab returns an empty View.
            tabHost.addTab(tabHost.newTabSpec(tab).setIndicator(indicator).setContent(tag -> new View(this)));
        }
        PushActionEntity pushAction = (PushActionEntity) getIntent().getSerializableExtra("push_action");
        // The savedInstanceState check keeps a push action from running again when the activity is
        // recreated with the same intent.
        if (pushAction != null && savedInstanceState == null) {
            JumpUtils.dealJump("推送", pushAction.getTitle(), pushAction.getAction());
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Every tab is visited. The selected one is added on first use or shown, and the rest are
        // hidden, so each fragment keeps its state and gets onHiddenChanged instead of being
        // recreated.
        for (String tab : TABS) {
            Fragment fragment = manager.findFragmentByTag(tab);
            if (!tab.equals(tabId)) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            } else if (fragment == null) {
                transaction.add(R.id.main_content, newFragment(tab), tab);
            } else {
                transaction.show(fragment);
            }
        }
        // commitNow applies the change before returning; switchToRoute relies on this when it
        // looks up the line fragment right after switching tabs.
        transaction.commitNow();
    }

    private Fragment newFragment(String tab) {
        switch (tab) {
            case "附近":
                return NearbyFragment.newInstance();
            case "线路":
                return LineSearchFragment.newInstance();
            case "地图":
                return SitesMapFragment.newInstance();
            case "换乘":
                return TransferFragment.newInstance();
            default:
                return MineFragment.newInstance();
        }
    }

    /** 切到线路页并搜索 key。 */
    public void switchToRoute(String key) {
        // Switching first ensures the fragment exists. search then either filters at once or, if
        // the view is not built yet, stores the key for initView.
        tabHost.setCurrentTabByTag("线路");
        ((LineSearchFragment) getSupportFragmentManager().findFragmentByTag("线路")).search(key);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 首次进入、从系统设置回来时（重新）定位
        if (locationController == null || backFromSettings) {
            backFromSettings = false;
            locate();
        }
    }

    private void locate() {
        // Both permissions must be granted; either one missing counts as no permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new UserLocationEvent(null, "无定位权限"));
            // This call is not forced, so the 48-hour limit and the main-pop flag apply.
            showPermissionBottomPop(false);
            return;
        }
        // The controller and its listener are built once; later calls only start it again.
        if (locationController == null) {
            locationController = new TencentLocationController(this, new TencentLocationController.Listener() {
                @Override
                public void onLocation(MapCoordinate bd09Point, MapCoordinate gcj02Point, TencentLocation location) {
                    // The bd09 point is stored on the application and posted; an error posts a
                    // null point with a reason instead.
                    BusApplication.getInstance().setCurrentLatlng(bd09Point);
                    EventBus.getDefault().post(new UserLocationEvent(bd09Point, null));
                }

                @Override
                public void onError(int errorCode, String reason) {
                    EventBus.getDefault().post(new UserLocationEvent(null, "定位失败"));
                }
            });
        }
        locationController.start();
    }

    /**
     * 底部弹窗请求定位权限。isForce 为用户主动点击；否则每 48 小时最多一次（与 NearbyMap2Activity
     * 共用 "permission"/"lasttime"），且主页弹窗广告已显示时不再叠加。
     */
    public void showPermissionBottomPop(boolean isForce) {
        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        // A missing timestamp falls back to a fixed old default, so the time rule does not hold
        // back the first sheet.
        LocalDateTime lastTime = LocalDateTime.parse(SPUtils.getInstance("permission").getString("lasttime", "1970-01-01 00:00:00"), format);
        // Example: with a stored time 47 hours ago, adding 48 hours is still after now, so a
        // non-forced call returns; at 49 hours the sheet shows. isForce skips both the time check
        // and the main-pop check.
        if (!isForce && (hasShowMainPop || lastTime.plusHours(48).isAfter(LocalDateTime.now()))) {
            return;
        }
        // The time is saved when the sheet is shown, not when the user answers, in the same format
        // the parse above reads.
        SPUtils.getInstance("permission").put("lasttime", LocalDateTime.now().toString(format));
        BottomSheetDialog pop = new BottomSheetDialog(this);
        pop.setContentView(R.layout.pop_permission);
        pop.findViewById(R.id.permission_pop_cancel).setOnClickListener(v -> pop.dismiss());
        pop.findViewById(R.id.permission_pop_grant).setOnClickListener(v -> {
            pop.dismiss();
            PermissionUtils.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            locate();
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            if (!permissionsDeniedForever.isEmpty()) {
                                // 系统不再询问：去应用设置页，回来后重新定位
                                setBackFromSettings(true);
                                AppUtils.launchAppDetailsSettings();
                            } else {
                                // Denied without the never-ask flag: the pages are told there is
                                // no permission, and the sheet can return after the time limit or
                                // on a forced call.
                                EventBus.getDefault().post(new UserLocationEvent(null, "无定位权限"));
                            }
                        }
                    }).request();
        });
        pop.show();
    }

    /** 去系统设置前调用，回到本页时重新定位。 */
    public void setBackFromSettings(boolean backFromSettings) {
        this.backFromSettings = backFromSettings;
    }

    /** 主页弹窗广告已显示。 */
    public void setHasShowMainPop() {
        hasShowMainPop = true;
    }

    @Override
    protected void onDestroy() {
        // The controller is null if permission was never granted here; otherwise stopping it ends
        // location updates along with the activity.
        if (locationController != null) {
            locationController.stop();
        }
        super.onDestroy();
    }
}
