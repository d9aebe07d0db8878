/*
 * Sets up the app's shared singletons once at process start: the image loader with its memory and
 * disk caches, FFmpeg, LocationHolder, WXAPI and Util, each bound to this Application context.
 */
package com.rennodex.ui;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rennodex.ui.ffmpeg.FFmpeg;
import com.rennodex.ui.holder.LocationHolder;
import com.rennodex.ui.util.Util;
import com.rennodex.wxapi.WXAPI;

import java.io.File;

public class RennodexApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader is configured first, before the other singletons are initialised.
		initImageLoader();
		initFFmpeg();
		LocationHolder.getInstance().init(this);
		WXAPI.getInstance().init(this);
		Util.init(this);
	}
	
	public void initImageLoader(){
		File cacheDir = StorageUtils.getOwnCacheDirectory(this, "/com.rennodex/image_tmp");
		// Decoded images are capped at 480x800, and only one size per image is kept in memory. The
		// LRU memory cache holds 2 MB (2 * 1024 * 1024 bytes). The disk cache lives in the app's
		// own cache directory, with a 50 MB and 100-file limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.memoryCacheExtraOptions(480, 800)
		.diskCacheExtraOptions(480, 800, null)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024)
		.diskCache(new UnlimitedDiskCache(cacheDir))
		.diskCacheSize(50 * 1024 * 1024)
		.diskCacheFileCount(100)
		.build();
		ImageLoader.getInstance().init(config);
	}
	
	public void initFFmpeg(){
		FFmpeg.install(this);
	}

}
