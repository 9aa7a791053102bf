/*
 * Cached addresses here never expire, unlike the real service, which resolves a host again once
 * its TTL runs out.
 */
package com.alibaba.sdk.android.httpdns;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the HTTPDNS service: lookups are made through the system resolver on a
 * background thread and cached; getIpByHostAsync answers from the cache at once.
 */
public class HttpDnsService {
    private static final String TAG = "HttpDnsService";
    private final Map<String, String> cache = new ConcurrentHashMap<>();
    private final Map<String, Boolean> pending = new ConcurrentHashMap<>();
    private final ExecutorService resolver = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "HttpDnsResolver");
        thread.setDaemon(true);
        return thread;
    });

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            resolve(host);
        }
    }

    /**
     * The cached address, or null while the host is unknown; an unknown host is looked up.
     */
    public String getIpByHostAsync(String host) {
        String ip = cache.get(host);
        if (ip == null) {
            resolve(host);
        }
        return ip;
    }

    private void resolve(final String host) {
        if (cache.containsKey(host) || pending.putIfAbsent(host, Boolean.TRUE) != null) {
            return;
        }
        resolver.execute(() -> {
            try {
                cache.put(host, InetAddress.getByName(host).getHostAddress());
            } catch (UnknownHostException e) {
                Log.w(TAG, "can not resolve " + host);
            } finally {
                pending.remove(host);
            }
        });
    }
}
