// Stand-in for OkGo's cache modes (com.lzy.okgo.cache).
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Always asks the network and keeps nothing. */
    NO_CACHE,
    /** Uses a cached answer younger than the cache time, else asks the network and keeps the answer. */
    IF_NONE_CACHE_REQUEST
}
