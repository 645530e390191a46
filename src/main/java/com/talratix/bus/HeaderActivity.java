/*
 * Base screen that inflates a shared header layout the first time it is needed and places subclass
 * content in its header_content frame. Subclasses use _setContentView instead of setContentView,
 * and _findViewById searches only that frame. addHeader sets the title and whether the back button
 * shows. When setNeedBack has marked the screen as opened from outside, onBackPressed first
 * launches the app's start screen.
 */
package com.talratix.bus;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 带标题栏的页面基类：返回键、标题、右侧“更多”按钮，内容放在标题栏下。
 */
public class HeaderActivity extends JDActivity {

    private FrameLayout content;
    private boolean needBack;
    private int newsId;

    /**
     * Does its work only while content is null, so repeated calls neither inflate the layout again
     * nor drop views already added.
     */
    private void ensureHeader() {
        if (content == null) {
            setContentView(R.layout.activity_header);
            content = (FrameLayout) findViewById(R.id.header_content);
            findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void _setContentView(int layoutResID) {
        ensureHeader();
        // attachToRoot is true, so each call adds more views to the frame.
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    public void _setContentView(View view) {
        ensureHeader();
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View _findViewById(int id) {
        // content is null until _setContentView or addHeader has run ensureHeader, so one of them
        // must be called first.
        return content.findViewById(id);
    }

    public void addHeader(String title) {
        addHeader(title, true);
    }

    /** showBack：是否显示返回键 */
    public void addHeader(String title, boolean showBack) {
        ensureHeader();
        ((TextView) findViewById(R.id.header_title)).setText(title);
        findViewById(R.id.header_back).setVisibility(showBack ? View.VISIBLE : View.GONE);
    }

    /** 右侧按钮，取用时显示出来 */
    public View getMoreButton() {
        // Calling this makes the button visible as a side effect; hideMore hides it again.
        View more = findViewById(R.id.header_more);
        more.setVisibility(View.VISIBLE);
        return more;
    }

    public void hideMore() {
        findViewById(R.id.header_more).setVisibility(View.GONE);
    }

    /**
     * needBack：从应用外（如通知）直接打开时为 true，返回时先打开应用的启动页；needBackId 只用到 0
     * （主界面）。
     */
    public void setNeedBack(boolean needBack, int needBackId) {
        this.needBack = needBack;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public int getNewsId() {
        return newsId;
    }

    @Override
    public void onBackPressed() {
        if (needBack) {
            // Starts the launch activity first, then lets the normal back handling close this
            // screen.
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
        super.onBackPressed();
    }
}
