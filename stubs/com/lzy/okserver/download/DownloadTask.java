// Stand-in for OkServer's download task (com.lzy.okserver.download): streams a GET answer into a file.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Each start() runs a new thread that names the file after the URL's last path segment unless
 * fileName was set, writes the whole body into folder/fileName from the first byte, and posts
 * onStart, onProgress about every 300 ms, then a final onProgress and onFinish, or onError, to the
 * listeners on the main looper. After remove() those closing callbacks are skipped. Here save()
 * only puts the task in OkDownload's map so that removeAll reaches it.
 */
public class DownloadTask {

    private final GetRequest<File> request;
    private final Progress progress = new Progress();
    private final List<DownloadListener> listeners = new ArrayList<>();
    private volatile okhttp3.Call call;
    private volatile boolean removed;

    public DownloadTask(String tag, GetRequest<File> request) {
        this.request = request;
        progress.tag = tag;
        progress.url = request.getUrl();
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask save() {
        OkDownload.getInstance().addTask(progress.tag, this);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.add(listener);
        return this;
    }

    public void start() {
        new Thread(this::download, "OkDownload").start();
    }

    /** Stops the download and tells the listeners; the file goes too when asked. */
    public void remove(boolean isDeleteFile) {
        removed = true;
        okhttp3.Call c = call;
        if (c != null) {
            c.cancel();
        }
        if (isDeleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        post(l -> l.onRemove(progress));
    }

    private void download() {
        post(l -> l.onStart(progress));
        try {
            if (progress.fileName == null) {
                List<String> segments = HttpUrl.get(progress.url).pathSegments();
                progress.fileName = segments.get(segments.size() - 1);
            }
            File file = new File(progress.folder, progress.fileName);
            file.getParentFile().mkdirs();
            progress.filePath = file.getAbsolutePath();
            call = request.getRawCall();
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                progress.totalSize = response.body().contentLength();
                long lastPost = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        progress.currentSize += n;
                        progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                        if (System.currentTimeMillis() - lastPost > 300) {
                            lastPost = System.currentTimeMillis();
                            post(l -> l.onProgress(progress));
                        }
                    }
                }
            }
            progress.fraction = 1;
            if (!removed) {
                post(l -> l.onProgress(progress));
                post(l -> l.onFinish(file, progress));
            }
        } catch (Exception e) {
            if (!removed) {
                progress.exception = e;
                post(l -> l.onError(progress));
            }
        }
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    private void post(Event event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DownloadListener listener : listeners) {
                event.send(listener);
            }
        });
    }
}
