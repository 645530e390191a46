/*
 * Sends one route request for a slot after waiting for the OAID and user agent to become ready.
 * run() first polls the OAID gate for up to min(2000, timeoutMs) ms, then waits on the UA latch
 * with what is left of the budget, capped at 1500 ms. It then builds the JSON body with app,
 * impression, device, network, env, geo and user sections plus flags. It logs where the OAID came
 * from and, in debug mode, a summary. Finally it submits an HttpPostTask to NetExecutor.pool with
 * a ResponseHandler holding the callback. It resets and writes the static OaidHelper wait flags
 * and caches the app name in AdSdkState.
 */
package cj.mobile.lysdk.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import cj.mobile.lysdk.LYSDKConfig;
import cj.mobile.lysdk.LYSDKController;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单次路由请求任务：等待 OAID / UA 就绪后组装请求体，并提交 POST 请求。
 */
public final class RouteRequest implements Runnable {

    public final String requestId;
    public final String slotId;
    public final int timeoutMs;
    public final boolean preload;
    /**
     * Passed through untouched to ResponseHandler; run() never calls it itself.
     */
    public final ResultCallback callback;

    public RouteRequest(String requestId, String slotId, int timeoutMs, boolean preload, ResultCallback callback) {
        this.requestId = requestId;
        this.slotId = slotId;
        this.timeoutMs = timeoutMs;
        this.preload = preload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String requestId = this.requestId;
        String slotId = this.slotId;
        int timeoutMs = this.timeoutMs;
        boolean preload = this.preload;
        ResultCallback callback = this.callback;

        // OAID 就绪门：本地没有现成 OAID、允许使用、且自采在进行或已完成时，轮询等待就绪（最多 2 秒）
        long routeStartMs = SystemClock.elapsedRealtime();
        // For example, timeoutMs 1200 caps the OAID wait at 1200 ms instead of 2000.
        long oaidWaitMs = Math.min(2000, timeoutMs);
        // Static flags are reset each run so they describe only this request's gate.
        OaidHelper.oaidNotReady = false;
        OaidHelper.oaidWaitedMs = 0L;
        LYSDKController controller = OaidHelper.getController();
        String peek;
        if (controller != null) {
            try {
                // A valid OAID from the controller skips the gate; a throwing controller counts as
                // having none.
                peek = controller.getDevOaid();
            } catch (Throwable ignore) {
                peek = null;
            }
        } else {
            peek = null;
        }
        gate:
        {
            if (!OaidHelper.isValid(peek)) {
                boolean canUse = false;
                try {
                    // With no controller, collection counts as allowed; if the controller throws,
                    // it does not.
                    canUse = controller == null ? true : controller.isCanUseOaid();
                } catch (Throwable ignore) {
                }
                // Waits only if neither primaryOaid nor backupOaid is valid yet and collection is
                // running or has finished; otherwise there is nothing to wait for.
                if (canUse
                        && (OaidHelper.isValid(OaidHelper.primaryOaid) ? OaidHelper.primaryOaid
                        : OaidHelper.isValid(OaidHelper.backupOaid) ? OaidHelper.backupOaid : null) == null
                        && (OaidHelper.fetching || OaidHelper.fetched)) {
                    long pollBegin = SystemClock.elapsedRealtime();
                    // Math.max keeps the deadline at pollBegin or later, so a negative timeoutMs
                    // times out on the first check.
                    long deadline = Math.max(0L, oaidWaitMs) + pollBegin;
                    // Polls every 40 ms, preferring primary over backup as above; a 2000 ms wait
                    // allows about 50 polls.
                    do {
                        if (SystemClock.elapsedRealtime() >= deadline) {
                            // 超时仍未就绪：本次按无 OAID 放行
                            OaidHelper.oaidNotReady = true;
                            OaidHelper.oaidWaitedMs = SystemClock.elapsedRealtime() - pollBegin;
                            SdkLog.info("OAID 就绪门：超时 " + oaidWaitMs + "ms 仍未就绪，按无 OAID 继续（后续就绪即命中）");
                            break gate;
                        }
                        try {
                            Thread.sleep(40L);
                        } catch (InterruptedException ie) {
                            // Interruption leaves the gate at once, leaving oaidNotReady false and
                            // oaidWaitedMs 0.
                            break gate;
                        }
                    } while ((OaidHelper.isValid(OaidHelper.primaryOaid) ? OaidHelper.primaryOaid
                            : OaidHelper.isValid(OaidHelper.backupOaid) ? OaidHelper.backupOaid : null) == null);
                    OaidHelper.oaidWaitedMs = SystemClock.elapsedRealtime() - pollBegin;
                    SdkLog.info("OAID 就绪门：自采就绪，等待 " + OaidHelper.oaidWaitedMs + "ms");
                }
            }
        }

        // UA 就绪门：真实 UA 还没拿到且正在预热时，在剩余预算内（最多 1.5 秒）等待
        long remainMs = Math.min(1500L, timeoutMs - (SystemClock.elapsedRealtime() - routeStartMs));
        if (AdSdkState.userAgent == null && AdSdkState.uaWarmingUp && remainMs > 0L) {
            long uaWaitStart = SystemClock.elapsedRealtime();
            try {
                // Returns early once the latch is counted down, or silently at the timeout; an
                // interrupt is re-set on the thread.
                AdSdkState.uaReadyLatch.await(remainMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            long waitCost = SystemClock.elapsedRealtime() - uaWaitStart;
            SdkLog.info(AdSdkState.userAgent != null
                    ? "UA 就绪门：等到真实 UA，等待 " + waitCost + "ms（预热未算完，请求让路，未重复初始化 WebView）"
                    : "UA 就绪门：等待 " + waitCost + "ms 仍未就绪（预算 " + remainMs + "ms）→ 转同步取");
        }

        long t0 = SystemClock.elapsedRealtime();
        // The same wall time goes into timeStamp and into the apiToken hash, so the two always
        // agree.
        long t0Wall = System.currentTimeMillis();
        // OAID 来源由设备信息采集时写入
        final String[] oaidSrc = {"NONE"};
        JSONObject req = new JSONObject();
        SdkContext sdk = SdkContext.instance;
        Context context = sdk.context;
        // The whole body is built in one try, so an exception stops adding fields and the partly
        // filled object is still sent.
        try {
            req.put("requestId", requestId);
            req.put("timeoutMs", 3000);
            req.put("httpsRequired", 1);
            req.put("sdkVersion", "1.0.6");
            req.put("protocolVersion", "1");
            String publicKey = ApiKeys.publicKey;
            req.put("publicKey", publicKey);
            req.put("timeStamp", String.valueOf(t0Wall));
            req.put("apiToken", HashUtil.hash(publicKey + ApiKeys.secretKey + t0Wall));
            LYSDKConfig config = sdk.config;
            JSONObject app = new JSONObject();
            app.put("appId", config != null ? config.appId : "");
            // Resolved once and cached in AdSdkState.appName: the app label if non-empty, else the
            // package name, else empty without a context.
            String appName = AdSdkState.appName;
            if (appName == null) {
                if (context == null) {
                    appName = "";
                } else {
                    appName = context.getPackageName();
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        CharSequence label = packageManager.getApplicationLabel(
                                packageManager.getApplicationInfo(appName, 0));
                        if (label != null && label.length() > 0) {
                            appName = label.toString();
                        }
                    } catch (Throwable ignore) {
                    }
                }
                AdSdkState.appName = appName;
            }
            app.put("name", appName);
            app.put("packageName", context != null ? context.getPackageName() : "");
            app.put("savePackageName", JSONObject.NULL);
            String versionName;
            try {
                // A null context throws here and is caught, giving an empty version name and
                // version code 0.
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                versionName = "";
            }
            app.put("version", versionName);
            int versionCode = 0;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception ignore) {
            }
            app.put("versionCode", String.valueOf(versionCode));
            app.put("appstoreAppId", JSONObject.NULL);
            req.put("appInfo", app);

            JSONObject imp = new JSONObject();
            int posId = 0;
            try {
                // Trimmed so " 1024 " parses as 1024; a non-numeric or null slot id gives posId 0.
                posId = Integer.parseInt(slotId.trim());
            } catch (Exception ignore) {
            }
            imp.put("posId", posId);
            imp.put("adNum", 1);
            imp.put("bidPrice", String.valueOf(SdkContext.instance.getBidPrice(slotId)));
            int[] screen;
            try {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                screen = new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
            } catch (Exception e) {
                screen = new int[]{0, 0};
            }
            imp.put("width", screen[0]);
            imp.put("height", screen[1]);
            imp.put("supportWx", false);
            req.put("impInfo", new JSONArray().put(imp));

            // Device, network and env sections are added only with a context; a cached envInfo is
            // preferred, and otherwise it is collected now.
            if (context != null) {
                req.put("deviceInfo", AdSdkState.buildDeviceInfo(context, oaidSrc, requestId));
                req.put("networkInfo", AdSdkState.buildNetworkInfo(context));
                JSONObject env = AdSdkState.envInfo;
                if (env == null) {
                    env = EnvInfoCollector.collect(context);
                }
                req.put("envInfo", env);
            }

            JSONObject geo = new JSONObject();
            geo.put("coordinateType", 1);
            geo.put("latitude", JSONObject.NULL);
            geo.put("longitude", JSONObject.NULL);
            geo.put("address", "");
            req.put("geoInfo", geo);

            JSONObject user = new JSONObject();
            user.put("userId", JSONObject.NULL);
            user.put("mobile", "");
            user.put("age", 0);
            user.put("gender", JSONObject.NULL);
            user.put("interest", JSONObject.NULL);
            req.put("userInfo", user);

            SdkContext state = SdkContext.instance;
            req.put("personalizedAd", !state.isPersonalizedAdOff() ? 1 : 0);
            req.put("shakeEnabled", state.isShakeEnabled() ? 1 : 0);
        } catch (Exception ignore) {
        }

        String body = req.toString();
        SdkLog.debug(requestId, "PERF", "buildRequest(设备信息采集,预计算命中应<5ms) 耗时 "
                + (SystemClock.elapsedRealtime() - t0)
                + "ms；就绪门(OAID+UA)等待 " + (t0 - routeStartMs) + "ms");

        String src = oaidSrc[0];
        String oaidPart;
        String srcLabel = null;
        // Maps the source code written by buildDeviceInfo to a label; NONE or any other value
        // gives the warning text instead.
        if ("VENDOR".equals(src)) {
            srcLabel = "SDK自采·厂商直连";
        } else if ("MSA".equals(src)) {
            srcLabel = "SDK自采·免证书本地服务";
        } else if ("HOST".equals(src)) {
            srcLabel = "媒体传入";
        }
        if (srcLabel == null) {
            oaidPart = "OAID=无 ⚠ 该次会被 ADX 以「广告身份不能为空」拒绝（是否关了自采又没传值？见 LYSDKController.isCanUseOaid/getDevOaid）";
        } else {
            // 日志中的 OAID 只保留首 8 位与末 4 位
            String oaid = OaidHelper.getOaidInfo().value;
            oaidPart = "OAID=" + src + "(" + srcLabel + ") "
                    + (oaid != null && oaid.length() >= 12
                    ? oaid.substring(0, 8) + "…" + oaid.substring(oaid.length() - 4) : "");
        }
        SdkLog.notice(requestId, "REQ", "请求已发出  slot=" + slotId + "  " + oaidPart);

        String url = ApiConfig.baseUrl + "/ads/cloud/route";
        SdkLog.debug(requestId, "REQ", "POST " + SdkLog.maskUrl(url)
                + "  bodyLen=" + body.length()
                + "  oaid来源=" + oaidSrc[0]
                + "  timeout=" + timeoutMs + "ms");

        SdkContext sdkContext = SdkContext.instance;
        // Tracking event 1 carries the slot, OAID source, bid price, timeout, preload and
        // personalization flags for this request.
        SdkLog.track(requestId, 1, SdkLog.params(
                "slotId", slotId,
                "oaidSource", src,
                "bidPrice", Integer.valueOf(sdkContext.getBidPrice(slotId)),
                "timeoutMs", Integer.valueOf(timeoutMs),
                "preload", Integer.valueOf(preload ? 1 : 0),
                "pa", Integer.valueOf(!sdkContext.isPersonalizedAdOff() ? 1 : 0)));

        // debug 模式下输出请求摘要
        LYSDKConfig config = sdkContext.config;
        if (config != null && config.debug) {
            String summary = null;
            Exception digestErr = null;
            try {
                // Re-parses the serialized body, so the summary reflects what is actually sent; a
                // parse failure becomes part of the log text instead of stopping the request.
                JSONObject root = new JSONObject(body);
                JSONObject app = root.optJSONObject("appInfo");
                JSONArray imp = root.optJSONArray("impInfo");
                JSONObject impFirst = imp != null ? imp.optJSONObject(0) : null;
                summary = "摘要 | 应用=" + JsonUtil.optText(app, "name", "(空)")
                        + " | 包名=" + JsonUtil.optText(app, "packageName", "(空)")
                        + " | appId=" + JsonUtil.optText(app, "appId", "(空)")
                        + " | posId=" + (impFirst != null ? impFirst.optInt("posId", 0) : 0);
            } catch (Exception e) {
                digestErr = e;
            }
            String bodyDisplay = digestErr == null ? summary : "摘要 | 生成失败（不影响请求）: " + digestErr;
            if (SdkLog.logcatEnabled) {
                SdkLog.record("LYSDK-REQ ".concat(bodyDisplay == null ? "null" : bodyDisplay));
                if (bodyDisplay == null) {
                    Log.d("LYSDK-REQ", "null");
                } else if (bodyDisplay.length() <= 3000) {
                    Log.d("LYSDK-REQ", bodyDisplay);
                } else {
                    // 超过 3000 字符时分段输出
                    int chunkSize = 3000;
                    // Ceiling division: 7000 characters gives total 3, printed as parts of 3000,
                    // 3000 and 1000.
                    int total = (bodyDisplay.length() + chunkSize - 1) / chunkSize;
                    for (int i = 0, part = 1; i < bodyDisplay.length(); i = i + chunkSize, part++) {
                        Log.d("LYSDK-REQ", "[" + part + "/" + total + "] "
                                + bodyDisplay.substring(i, Math.min(bodyDisplay.length(), i + chunkSize)));
                    }
                }
            }
        }

        // run() returns right after submitting, so the response is handled later by
        // ResponseHandler, which gets both the post time and the route start time.
        long tPost = SystemClock.elapsedRealtime();
        ResponseHandler handler = new ResponseHandler(requestId, tPost, callback, routeStartMs);
        NetExecutor.pool.submit(new HttpPostTask(url, timeoutMs, body, handler));
    }
}
