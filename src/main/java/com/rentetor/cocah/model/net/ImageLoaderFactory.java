/*
 * Sets up one process-wide Universal Image Loader and hands out display-option presets. init
 * stores the context and, on the first call only, builds the configuration: six threads, a weak
 * memory cache, an unlimited disk cache under Config.PATH_CACHE_IMAGES, hashed file names and
 * 10-second network timeouts. It then passes that configuration to the singleton loader. All state
 * is static and shared, so getImageLoader, getImageLoaderConfiguration and getDiscCacheImageFile
 * return or use null until init has run. The generate methods need no init and build fresh options
 * on each call.
 */
package com.rentetor.cocah.model.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.rentetor.cocah.fragments.Config;

import java.io.File;

/**
 * 图片加载工具类
 */
public class ImageLoaderFactory {

    /**
     * Returns null until init has built the configuration.
     */
    public static ImageLoaderConfiguration getImageLoaderConfiguration() {
        return mImageLoaderConfiguration;
    }

    private static ImageLoaderConfiguration mImageLoaderConfiguration;
    private static ImageLoader mImageLoader;
    private static Context mContext;
    private static DiskCache mDiskCache;
    /**
     * Milliseconds, so 10 * 1000 = 10 seconds, passed as both the connect and the read timeout of
     * the downloader.
     */
    private static final int TIME_OUT = 10 * 1000;

    /**
     * A later call replaces mContext but builds nothing new, because initImageLoader returns early
     * once mImageLoader is set.
     */
    public static void init(Context context) {
        mContext = context;
        initImageLoader();
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    private static void initImageLoader() {
        // Guards the one-time setup, so the singleton is initialised with this configuration only
        // once per process.
        if (mImageLoader == null) {
            mImageLoader = ImageLoader.getInstance();
            initImageLoaderConfiguration();
            mImageLoader.init(mImageLoaderConfiguration);
        }
    }


    /**
     * The disk cache must exist before the builder runs, because the configuration takes
     * mDiskCache as it is at build time.
     */
    private static void initImageLoaderConfiguration() {
        if (mImageLoaderConfiguration == null) {
            // These options become the defaults for any display call that passes no options of its
            // own.
            DisplayImageOptions defaultDisplayImageOptions = generateDefaultDisplayImageOptions();

            initDiskCache();
            mImageLoaderConfiguration = new ImageLoaderConfiguration
                    .Builder(mContext)
                    // 线程池个数
                    .threadPoolSize(6)
                            // 内存缓存中图片的最大尺寸
                    .memoryCacheExtraOptions(1480, 1800)
                            // 硬盘缓存中图片的最大尺寸
                    .diskCacheExtraOptions(1480, 1800, null)
                    .memoryCache(new WeakMemoryCache())
                    .diskCache(mDiskCache)
                    .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .imageDownloader(new BaseImageDownloader(mContext,TIME_OUT,TIME_OUT))
                    .defaultDisplayImageOptions(defaultDisplayImageOptions)
                    .build();
        }
    }

    private static void initDiskCache() {
        if (mDiskCache == null) {
            // UnlimitedDiskCache sets no size limit, so cached files stay in this directory until
            // removed elsewhere.
            mDiskCache = new UnlimitedDiskCache(new File(Config.PATH_CACHE_IMAGES));
        }
    }

    /**
     * Throws a NullPointerException if called before init, since mDiskCache is still null
     * then.
     */
    public static File getDiscCacheImageFile(String url) {
        return mDiskCache.get(url);
    }


    /**
     * IN_SAMPLE_INT shrinks by whole-number factors, and RGB_565 stores 2 bytes per pixel instead
     * of ARGB_8888's 4, which halves bitmap memory at the cost of alpha.
     */
    public static DisplayImageOptions generateDefaultDisplayImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//加载图片时会按比例缩小到符合ImageView的大小
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    /**
     * Same as the defaults, but res is drawn both when the URI is empty and when loading fails.
     */
    public static DisplayImageOptions generateDefaultDisplayImageOptionsWithStubImage(int res) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//加载图片时会按比例缩小到符合ImageView的大小
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    /**
     * Fixed corner radius of 10; unlike the two-argument form, it sets no image for a failed load,
     * only for an empty URI.
     */
    public static DisplayImageOptions generateRoundImage(int res) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//加载图片时会按比例缩小到符合ImageView的大小
                .showImageForEmptyUri(res)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        return options;
    }

    /**
     * round is passed to RoundedBitmapDisplayer as the corner radius; res covers both empty URIs
     * and failed loads.
     */
    public static DisplayImageOptions generateRoundImage(int res,int round) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//加载图片时会按比例缩小到符合ImageView的大小
                .showImageForEmptyUri(res)
                .showImageOnFail(res)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(round))
                .build();
        return options;
    }
}
