/*
 * Supplies Fresco's bitmap memory-cache limits and recomputes them from the device's per-app
 * memory class on every get().
 */
package com.cyvilix.comics.now.utils;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class ImageCacheParamsSupplier implements Supplier {

    private ActivityManager activityManager;

    @Override
    public Object get() {
        return getMemoryCacheParams();
    }

    public ImageCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    public MemoryCacheParams getMemoryCacheParams() {
        // Both branches use the same byte limit. From Lollipop on, entries are capped at 56 and
        // both eviction-queue limits at 5; earlier versions only cap entries, at 128.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                new MemoryCacheParams(getMaxCacheSize(),
                        56,
                        5,
                        5,
                        Integer.MAX_VALUE) :
                new MemoryCacheParams(getMaxCacheSize(),
                        128,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE);
    }

    private int getMaxCacheSize() {
        // The memory class is in megabytes, so 64 becomes 67,108,864 bytes. Below 32 MB the cache
        // gets 4 MB and below 64 MB it gets 6 MB. Otherwise it gets a quarter of the heap, so 256
        // gives 64 MB, except on Gingerbread and earlier, where it gets 8 MB.
        final int MAX_HEAP_SIZE = Math.min(activityManager.getMemoryClass() * 1024 * 1024, Integer.MAX_VALUE);
        final int maxSize;
        if (MAX_HEAP_SIZE < 32 * 1024 * 1024) {
            maxSize = 4 * 1024 * 1024;
        } else if (MAX_HEAP_SIZE < 64 * 1024 * 1024) {
            maxSize = 6 * 1024 * 1024;
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                maxSize = 8 * 1024 * 1024;
            } else {
                maxSize = MAX_HEAP_SIZE / 4;
            }
        }
        return maxSize;
    }
}
