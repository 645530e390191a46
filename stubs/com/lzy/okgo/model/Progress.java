// Stand-in for OkGo's transfer progress (com.lzy.okgo.model): where a download goes and how far it is.
package com.lzy.okgo.model;

public class Progress {

    public String tag;
    public String url;
    public String folder;
    public String fileName;
    public String filePath;
    public long totalSize = -1;
    public long currentSize;
    public float fraction;
    public Throwable exception;
}
