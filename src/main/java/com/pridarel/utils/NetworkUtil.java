/*
 * Reports whether the device has a connected active network, and seeds the runtime's host-name
 * cache so that a chosen IP answers later lookups of a host. writeSystemDnsCache builds the
 * address, then asks findCacheField for the static cache field in the first class that declares
 * it. It then calls the cache's put method by reflection. Every failure along the way is logged
 * and swallowed, so callers never see an exception and get no sign of success.
 */
package com.pridarel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;

/**
 * 网络状态与系统DNS缓存
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    /** libcore's netId for lookups on the default network. */
    private static final int NETID_UNSET = 0;

    /** True when there is an active network that is connected. */
    public static boolean isNetworkAvailable(Context context) {
        // getSystemService can return null; that case counts as no network rather than throwing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Puts ip into the process's DNS cache as host's address, so later lookups of host on the
     * default network get it. libcore keeps the cache (an AddressCache, put(host, netId,
     * InetAddress[])) in InetAddress.addressCache up to Android 6 and in
     * Inet6AddressImpl.addressCache since Android 7. Where neither field can be reached (another
     * runtime, hidden-API limits), this logs and returns.
     */
    public static void writeSystemDnsCache(String host, String ip) {
        try {
            // getByName turns ip into raw bytes, and getByAddress pairs those bytes with host, so
            // the cached entry carries the host's name. A malformed ip throws, and the catch below
            // logs it.
            InetAddress address = InetAddress.getByAddress(host, InetAddress.getByName(ip).getAddress());
            Field field = findCacheField();
            if (field == null) {
                Log.w(TAG, "no system dns cache to write " + host);
                return;
            }
            field.setAccessible(true);
            // The cache field is static, so it is read with a null receiver.
            Object cache = field.get(null);
            // put is looked up on the cache object's runtime class with the (String, int,
            // InetAddress[]) shape. A cache with any other shape throws NoSuchMethodException,
            // which the catch logs.
            Method put = cache.getClass().getDeclaredMethod("put", String.class, int.class, InetAddress[].class);
            put.setAccessible(true);
            put.invoke(cache, host, NETID_UNSET, new InetAddress[]{address});
        } catch (Exception e) {
            Log.w(TAG, "can not write dns cache " + host + ": " + e);
        }
    }

    private static Field findCacheField() {
        // Order matters: the owners are tried in turn and the first class that has the field wins.
        // A missing class or field just moves on to the next owner.
        String[] owners = {"java.net.InetAddress", "java.net.Inet6AddressImpl"};
        for (String owner : owners) {
            try {
                return Class.forName(owner).getDeclaredField("addressCache");
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                // 换下一个
            }
        }
        return null;
    }
}
