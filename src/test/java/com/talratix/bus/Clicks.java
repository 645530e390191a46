package com.talratix.bus;

import java.lang.reflect.Field;

/**
 * ButterKnife ignores clicks until a runnable it posted runs; a test that ends before it runs
 * leaves that static flag off for the next test, so tests turn it on again here.
 */
public final class Clicks {
    private Clicks() {
    }

    public static void enable() throws Exception {
        Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }
}
