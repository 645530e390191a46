/*
 * Asks the server for the latest app version and offers an update dialog when that version is
 * newer and not ignored. The GET runs on the IO scheduler and the observer on the main thread, so
 * the dialog and toasts are shown from there. Parsing errors in onNext are routed to onError, so a
 * bad reply is handled the same way as a failed request.
 */
package com.talratix.bus.utils;

import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.talratix.bus.BusApplication;
import com.talratix.bus.widget.UpdateDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class UpdateUtils {

    /**
     * 查询服务器上的版本：versionCode 比本应用大、又不是已忽略（UpdateDialog 记在 "ignore"）的版本时，
     * 在当前页面弹出 UpdateDialog。silent 为 false 时，没有新版本或查询失败也给出提示。
     */
    public static void checkUpdateMIUI(final boolean silent) {
        OkGo.<String>get("http://api1.busline.example:81/ytbus/public/api.php/v10/system/getAppVersion")
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<String> response) {
                        try {
                            // A non-JSON body, a missing field or a wrong type throws here and
                            // ends in the catch.
                            JsonObject o = new JsonParser().parse(response.body()).getAsJsonObject();
                            JsonObject data = o.getAsJsonObject("data");
                            // The checks run in order and stop at the first false: status must be
                            // 1, then the server versionCode must exceed the installed one, then
                            // the version string must differ from ignore_version. ignore_version
                            // is null when nothing was ignored, so it never equals the server
                            // version.
                            if (o.get("status").getAsInt() == 1
                                    && data.get("versionCode").getAsInt() > AppUtils.getAppVersionCode()
                                    && !data.get("version").getAsString().equals(BusApplication.getInstance().getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignore_version", null))) {
                                // The whole reply, not just data, is handed to UpdateDialog, which
                                // opens on the activity at the top of the stack.
                                new UpdateDialog(ActivityUtils.getTopActivity(), o).show();
                            } else if (!silent) {
                                ToastUtils.showLong("当前已是最新版本");
                            }
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (!silent) {
                            ToastUtils.showLong("检查更新失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
