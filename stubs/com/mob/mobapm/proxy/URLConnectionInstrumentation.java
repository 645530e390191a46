// Stand-in for the MobTech APM connection wrapper: no monitoring here, the connection passes through.
package com.mob.mobapm.proxy;

import java.net.URLConnection;

public final class URLConnectionInstrumentation {
    private URLConnectionInstrumentation() {
    }

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
