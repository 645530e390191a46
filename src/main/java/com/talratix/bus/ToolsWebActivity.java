package com.talratix.bus;

/**
 * 网页页，extras "url"、"title"，同 NewWebActivity。
 */
public class ToolsWebActivity extends NewWebActivity {
}
