package com.talratix.bus;

import android.os.Looper;

import com.talratix.http.ServerRedirectInterceptor;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

import backend.BusServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the back-end replacement on a free loopback port and points bus.server at it. */
public class ServerRule extends ExternalResource {

    private BusServer server;

    @Override
    protected void before() throws Throwable {
        // A login screen a test left open must not carry its follow-up into this test.
        LoginNewActivity.afterLogin = null;
        server = BusServer.start(0);
        System.setProperty(ServerRedirectInterceptor.SERVER_PROPERTY, server.baseUrl());
    }

    @Override
    protected void after() {
        // Runs what the test left on the main looper, e.g. ButterKnife's re-enabling of clicks.
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty(ServerRedirectInterceptor.SERVER_PROPERTY);
        server.stop();
    }

    public BusServer server() {
        return server;
    }

    /** Runs the main looper until done holds (callbacks arrive there), for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("no answer within 10 s");
        }
    }
}
