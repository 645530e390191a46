/*
 * Shows an update prompt whose text and actions come from the "data" object of the JSON payload
 * passed to the constructor. Confirm hands the download URL and size to DownloadService as the
 * "updateUrl" and "totalSize" extras. Cancel only closes the dialog. Ignore saves the offered
 * version as "ignore_version" in the "ignore" preferences before closing. The payload is read only
 * in onCreate and in the button handlers, not in the constructor.
 */
package com.talratix.bus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.talratix.bus.R;
import com.talratix.http.DownloadService;

public class UpdateDialog extends Dialog {

    Context mContext;
    /**
     * Parsed update response; its "data" object is expected to hold description, filename,
     * filesize and version.
     */
    JsonObject jsonObject;

    public UpdateDialog(Context context, JsonObject jsonObject) {
        super(context, R.style.ProgressDialog);
        mContext = context;
        this.jsonObject = jsonObject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);// 设置图层中的dialog_update为Dialog视图

        TextView content = findViewById(R.id.update_content);//初始化视图部件
        // Unlike the confirm handler, this read is not inside a try, so a payload without
        // data.description throws here during onCreate.
        content.setText(jsonObject.get("data").getAsJsonObject().get("description").getAsString());
        Button update_confirm = findViewById(R.id.update_confirm);//找到确认按钮
        Button update_cancel = findViewById(R.id.update_cancel);//找到取消按钮
        Button update_ignore = findViewById(R.id.update_ignore);

        update_confirm.setOnClickListener(new View.OnClickListener() {//添加确认按钮的监听事件
            @Override
            public void onClick(View view) {
                // If filename cannot be read, url stays null and the else branch shows a toast. If
                // filename is read but filesize is not, url is set and totalSize stays 0, so the
                // service shows progress without a percentage.
                String url = null;
                long totalSize = 0;
                try {
                    url = jsonObject.get("data").getAsJsonObject().get("filename").getAsString();
                    totalSize = jsonObject.get("data").getAsJsonObject().get("filesize").getAsLong();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so the dialog closes whether or not parsing succeeded.
                    dismiss();// 取消显示对话框
                    if (url != null) {
                        Intent updateService = new Intent(mContext, DownloadService.class);
                        updateService.putExtra("updateUrl", url);
                        updateService.putExtra("totalSize", totalSize);
                        mContext.startService(updateService);
                    } else {
                        Toast.makeText(getContext(), "获取下载地址出错", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        update_cancel.setOnClickListener(new View.OnClickListener() {//添加取消按钮的监听事件
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        update_ignore.setOnClickListener(new View.OnClickListener() {//添加忽略按钮的监听事件
            @Override
            public void onClick(View view) {
                // commit writes synchronously, so the version is stored before the dialog is
                // dismissed.
                mContext.getSharedPreferences("ignore", Context.MODE_PRIVATE)
                        .edit()
                        .putString("ignore_version", jsonObject.get("data").getAsJsonObject().get("version").getAsString())
                        .commit();
                dismiss();
            }
        });
    }
}
