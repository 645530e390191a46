/*
 * Builds the settings screen from activity_settings and wires each row straight to its storage, so
 * every change is written at once and nothing waits for exit. The two switches start from their
 * stored values and write on each toggle. The two number rows go through bindChoice, which keeps
 * each value in its own preference file under the key "value". One click listener serves back,
 * update check, cache clearing, privacy and logout, and the logout row is shown only while
 * TokenUtils reports a login.
 */
package com.talratix.bus;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.talratix.bus.entity.LoginEvent;
import com.talratix.bus.entity.UserInfoEvent;
import com.talratix.bus.shop.http.TokenUtils;
import com.talratix.bus.utils.UpdateUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置：推送开关（"push"/"push_on_off"，推送服务读取）、移动网络下不加载图片（BusApplication
 * .disable3GLoadImage 读取）、附近站点范围（"nearby_setting"）、实时公交刷新间隔（"update_setting"）、
 * 检查更新、清除缓存、隐私政策、退出登录。
 */
public class SettingsActivity extends JDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Defaults to true, so push counts as on until the user turns it off.
        final SharedPreferences push = getSharedPreferences("push", MODE_PRIVATE);
        Switch pushSwitch = findViewById(R.id.settings_push);
        pushSwitch.setChecked(push.getBoolean("push_on_off", true));
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply writes to disk asynchronously, but the new value is visible at once to
                // readers of the same preferences.
                push.edit().putBoolean("push_on_off", isChecked).apply();
            }
        });
        Switch imageSwitch = findViewById(R.id.settings_3g_image);
        // The switch shows what BusApplication returns, and toggling it writes disable_3g_image in
        // the settings preference file.
        imageSwitch.setChecked(BusApplication.getInstance().disable3GLoadImage());
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.getInstance("settings").put("disable_3g_image", isChecked);
            }
        });
        // Range in metres with default 1000; the row reads e.g. 附近站点范围：1000米 until another of the
        // four values is picked.
        bindChoice(R.id.settings_nearby, "nearby_setting", 1000, "附近站点范围", "米", new int[]{500, 1000, 1500, 2000});
        // Refresh interval in seconds, stored in update_setting with a default of 10.
        bindChoice(R.id.settings_refresh, "update_setting", 10, "实时公交刷新间隔", "秒", new int[]{5, 10, 20, 30});
        ((TextView) findViewById(R.id.settings_check_update)).setText("检查更新（当前版本 " + AppUtils.getAppVersionName() + "）");
        final View logout = findViewById(R.id.settings_logout);
        // Checked once at creation, so a login made while this screen is open does not show the
        // row until the screen is recreated.
        logout.setVisibility(TokenUtils.isLogin() ? View.VISIBLE : View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back_btn:
                        finish();
                        break;
                    case R.id.settings_check_update:
                        UpdateUtils.checkUpdateMIUI(false);
                        break;
                    case R.id.settings_clear_cache:
                        // Empties the internal and external cache directories and the temporary
                        // news path; deleteAllInDir keeps the directories themselves.
                        FileUtils.deleteAllInDir(getCacheDir());
                        FileUtils.deleteAllInDir(getExternalCacheDir());
                        FileUtils.deleteAllInDir(BusApplication.getInstance().getTmpNewsPath());
                        ToastUtils.showLong("缓存已清除");
                        break;
                    case R.id.settings_privacy:
                        ActivityUtils.startActivity(YinsiActivity.class);
                        break;
                    case R.id.settings_logout:
                        // The token is cleared first, then LoginEvent(true) and UserInfoEvent are
                        // posted so other screens refresh against the logged-out state, and the
                        // row hides itself.
                        TokenUtils.logout();
                        EventBus.getDefault().post(new LoginEvent(true));
                        EventBus.getDefault().post(new UserInfoEvent());
                        logout.setVisibility(View.GONE);
                        ToastUtils.showLong("已退出登录");
                        break;
                }
            }
        };
        // The same listener serves all five rows; its switch picks the action by view id.
        for (int id : new int[]{R.id.back_btn, R.id.settings_check_update, R.id.settings_clear_cache,
                R.id.settings_privacy, R.id.settings_logout}) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    /** 一行整数设置：显示当前值，点击从 values 中选一个存入 SP 文件 name 的 "value"。 */
    private void bindChoice(int viewId, String name, int def, final String label, final String unit, final int[] values) {
        // Each choice lives in its own preference file named name, under the key "value"; def
        // applies only while nothing has been stored.
        final SharedPreferences sp = getSharedPreferences(name, MODE_PRIVATE);
        final TextView view = findViewById(viewId);
        view.setText(label + "：" + sp.getInt("value", def) + unit);
        // Labels are built in the same order as values, so the dialog's which index selects
        // matching entries in both arrays; e.g. which 2 on the refresh row stores 20 and shows
        // 20秒.
        final String[] items = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            items[i] = values[i] + unit;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(SettingsActivity.this).setTitle(label)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sp.edit().putInt("value", values[which]).apply();
                                // The label is refreshed from items directly instead of re-reading
                                // the preference.
                                view.setText(label + "：" + items[which]);
                            }
                        }).show();
            }
        });
    }
}
