/*
 * Builds the home-page pop-up ad from an ad entity. The image is decoded from the cached file
 * named after the entity's id and handed to AdvDialog. A tap on the image closes the dialog and
 * passes the entity's title and action to JumpUtils, and onCreate stores the current time under
 * main_popadv_lasttime.
 */
package com.talratix.bus.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.talratix.bus.BusApplication;
import com.talratix.bus.R;
import com.talratix.bus.newentity.AdvEntity;
import com.talratix.bus.utils.JumpUtils;

/**
 * 首页弹窗广告：显示启动页缓存的 main_pop_adv_<id>.png，点图片按广告动作跳转，关闭按钮关闭。
 * 显示时记下 main_popadv_lasttime，弹出间隔从此算起。
 */
public class PopAdvDialog extends AdvDialog {

    private AdvEntity advEntity;

    public PopAdvDialog(Context context, AdvEntity advEntity) {
        // The file is decoded before super returns, so a missing or unreadable file gives a null
        // bitmap to AdvDialog. advEntity must not be null, since its id is read before the field
        // is set.
        super(context, R.style.AdvDialog, BitmapFactory.decodeFile(BusApplication.getTmpImagePath()
                + "/main_pop_adv_" + advEntity.getId() + ".png"), null, null);
        this.advEntity = advEntity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.adv_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                JumpUtils.dealJump("首页弹窗", advEntity.getTitle(), advEntity.getActionEntity());
            }
        });
        // Written in onCreate, that is when the dialog is first shown, not when it is constructed
        // or dismissed; the value is milliseconds since the epoch.
        SPUtils.getInstance().put("main_popadv_lasttime", System.currentTimeMillis());
    }
}
