/*
 * Runs once per process start, before any activity exists. Fresco is initialized first so that
 * image views can be inflated, then Flurry and the database singleton are set up, and the two
 * background services are started last. The static readerEmpty and imageLoadFailed flags are
 * mutable state for the whole process, open to any code that can see App.
 */
package com.cyvilix.comics.now;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;

import com.cyvilix.comics.now.service.MangaService;
import com.cyvilix.comics.now.service.UploadService;
import com.cyvilix.comics.now.utils.FlurryHelper;
import com.cyvilix.comics.now.utils.ImageCacheParamsSupplier;
import com.cyvilix.comics.now.utils.database.DatabaseManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * 应用入口：初始化图片加载（Fresco）、统计（Flurry）和数据库，启动推送注册和日志上传服务。
 */
public class App extends Application {

    /** 阅读页当前没有内容 */
    public static boolean readerEmpty = true;
    /** 阅读页有图片加载失败 */
    public static boolean imageLoadFailed = false;

    @Override
    public void onCreate() {
        super.onCreate();

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // The bitmap memory cache limits come from ImageCacheParamsSupplier, which is given the
        // ActivityManager fetched just above.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(new ImageCacheParamsSupplier(activityManager))
                // 不用 native 代码：图片内存放在 Java 的 ByteBuffer 里
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .build();
        // The final false tells Fresco not to load its native code, which matches BUFFER_MEMORY
        // above. Passing null keeps the default Drawee settings.
        Fresco.initialize(this, config, null, false);

        FlurryHelper.init(this);
        // Called only to create the database singleton; the returned instance is not kept.
        DatabaseManager.getInstance(this);

        // These start on every process creation, so each service's start handling runs again after
        // the app is restarted.
        startService(new Intent(this, MangaService.class));
        startService(new Intent(this, UploadService.class));
    }
}
