// Stand-in for the Alibaba feedback SDK: there is no feedback service here, so opening it does nothing.
package com.alibaba.sdk.android.feedback.impl;

public final class FeedbackAPI {
    private FeedbackAPI() {
    }

    public static void openFeedbackActivity() {
    }
}
