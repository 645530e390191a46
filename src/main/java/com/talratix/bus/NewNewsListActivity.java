package com.talratix.bus;

/**
 * 推送通知打开的最新资讯列表，与 NewsListActivity 同一列表。
 */
public class NewNewsListActivity extends NewsListActivity {
}
