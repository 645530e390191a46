/*
 * Notice detail screen. The notice comes either whole from the intent or, given only an id, from a
 * server request. The JSON response must have status 1 before its data is parsed into a Notice.
 * Both paths end in showNotice, which renders an HTML page in the WebView. The request is bound to
 * the activity lifecycle, so its result is dropped once the screen is destroyed.
 */
package com.talratix.bus;

import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.talratix.bus.newentity.Notice;
import com.tencent.smtt.sdk.WebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 公告详情：网页中显示标题、时间和正文。extra "notice" 为公告本身；只给 "id" 时（JumpUtils 的 notice 动作）向服务器取。
 */
public class NoticeDetailActivity extends JDActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        // A passed notice takes priority; the id extra is read only when there is no notice
        // object.
        Notice notice = (Notice) getIntent().getSerializableExtra("notice");
        if (notice != null) {
            showNotice(notice);
        } else {
            getNotice(getIntent().getStringExtra("id"));
        }
    }

    void onClick() {
        finish();
    }

    private void showNotice(Notice notice) {
        // Only the title is HTML-escaped. The create time is inserted as is, and the content is
        // inserted as HTML, so markup in the content renders.
        String html = "<h3>" + TextUtils.htmlEncode(notice.getTitle()) + "</h3><p style=\"color:#999999\">"
                + notice.getCreateTime() + "</p>" + notice.getContent();
        // With a null base URL the string is loaded as a standalone page.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void getNotice(String id) {
        OkGo.<String>get("http://api1.busapp.example:81/citybus/public/api.php/v10/annc/getAnncDetail")
                .params("id", id)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Response<String>>bindToLifecycle())
                .subscribe(new Consumer<Response<String>>() {
                    @Override
                    public void accept(Response<String> response) throws Exception {
                        JsonObject json = new JsonParser().parse(response.body()).getAsJsonObject();
                        // Any status other than 1 toasts the server's info text instead of showing
                        // the notice. A parse or field error thrown here goes to the error
                        // consumer, which shows the generic failure toast.
                        if (json.get("status").getAsInt() == 1) {
                            showNotice(new Gson().fromJson(json.get("data"), Notice.class));
                        } else {
                            ToastUtils.showShort(json.get("info").getAsString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShort("加载失败");
                    }
                });
    }
}
