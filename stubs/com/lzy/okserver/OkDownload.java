// Stand-in for OkServer's download manager (com.lzy.okserver): keeps the download tasks by tag.
package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public static DownloadTask request(String tag, GetRequest<File> request) {
        return new DownloadTask(tag, request);
    }

    /** Keeps the task so that removeAll reaches it. */
    public synchronized void addTask(String tag, DownloadTask task) {
        tasks.put(tag, task);
    }

    /** Stops every task, forgets it and, if asked, deletes what it wrote. */
    public void removeAll(boolean isDeleteFile) {
        ArrayList<DownloadTask> all;
        synchronized (this) {
            all = new ArrayList<>(tasks.values());
            tasks.clear();
        }
        for (DownloadTask task : all) {
            task.remove(isDeleteFile);
        }
    }
}
