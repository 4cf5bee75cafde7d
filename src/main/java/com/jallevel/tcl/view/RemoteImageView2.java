/*
 * An ImageView that loads a picture by URL through the Universal Image Loader singleton, showing a
 * placeholder drawable while loading, for an empty URI and on failure. Because the configuration
 * is static, only the first view constructed sets up the loader, with an unlimited disk cache, MD5
 * file names and lowered thread priority. Every setImageUrl call first runs cache housekeeping
 * driven by the "cache_option" preference, then hands the URL to the loader. setDefaultImage swaps
 * in per-view options with a custom placeholder and can add rounded corners.
 */
package com.jallevel.tcl.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jallevel.tcl.R;
import com.jallevel.tcl.util.ConfigUtil;
import com.jallevel.tcl.util.ImageCache;
import com.jallevel.tcl.util.PubFunc;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

@SuppressLint("NewApi")
public class RemoteImageView2 extends ImageView {
	/*
	 * 后台下载图片，且更新ImageView
	 */
	private static ImageCache 							sImageCache 		= new ImageCache();
	/**
	 * Once this is non-null, later constructors skip setup, so ImageLoader.init receives a
	 * configuration only once per process.
	 */
	private static ImageLoaderConfiguration 			mConfig 			= null;
	private DisplayImageOptions 						mDisplayImageOptions;
	/**
	 * sCacheSize holds the last parsed "cache_option" value and sPrevCacheSize the one before it;
	 * updateCacheSize compares them to spot a change to zero.
	 */
	private static int 									sCacheSize 			= 150;
	private static int 									sPrevCacheSize 		= 1;
	private Context 									mContext;
	private int 										mDefaultImageId 	= 0;
	private static String 								sMd5CachePath 		= ConfigUtil.CACHE_DIR+"/images/Md5FileName";
	private static String 								sMd5CacheDir 		= "/Android/data/com.jallevel//images/Md5FileName";
	private static String 								sCacheDir 			= ConfigUtil.CACHE_DIR+"/images";
	private static final int 							MB 					= 1024 * 1024;
	private static final int 							DAYS_OF_CACHE 		= 30; // 缓存文件的保留天数
	/**
	 * 30*24*60*60 is 2,592,000 as an int, and multiplying by the long 1000l gives 2,592,000,000
	 * ms, a value too large for an int.
	 */
	private static final long 							OVERDUE_TIME_DIFF 	= (DAYS_OF_CACHE * 24 * 60 * 60 * 1000l);

	public RemoteImageView2(Context context) {
		super(context);
		mContext = context;
		initImageLoaderConfiguration(context);
		mDisplayImageOptions = onCreateImageOptions();
	}

	public RemoteImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initImageLoaderConfiguration(context);
		mDisplayImageOptions = onCreateImageOptions();
	}

	public RemoteImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initImageLoaderConfiguration(context);
		mDisplayImageOptions = onCreateImageOptions();
	}
	// 构建缓存
	private void initImageLoaderConfiguration(Context context) {
		if (mConfig == null) {
			 // This uses mContext, which every constructor assigns before calling this method.
			 File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, "/Android/imageloader/Cache");
			mConfig = new ImageLoaderConfiguration.Builder(context)
					.diskCache(new UnlimitedDiscCache(cacheDir))
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.writeDebugLogs().build();
			ImageLoader.getInstance().init(mConfig);
		}
	}
//设置显示图片的参数
	public DisplayImageOptions onCreateImageOptions() {
		// These defaults use ic_empty for every placeholder state and cache results in both memory
		// and disk.
		DisplayImageOptions imageOptions = new  DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		return imageOptions;

	}
//设置默认图片及是否圆角
	public void setDefaultImage(int defaultImageId,
			boolean isSymbolLayoutCorner) {
		// The resource must be a BitmapDrawable, or the cast throws ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) mContext.getResources().getDrawable(defaultImageId);
        this.setImageBitmap(bd.getBitmap()); 
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true);
		builder.showImageOnLoading(defaultImageId)
				.showImageForEmptyUri(defaultImageId)
				.showImageOnFail(defaultImageId);
		if (isSymbolLayoutCorner) {
			// This rounds the corners with a radius of 100.
			builder.displayer(new RoundedBitmapDisplayer(100));
		}
		mDisplayImageOptions = builder.build();
	}
//加载默认图片
	private void loadDefaultImage() {
		if (mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		}
	}
/**
 * 
 * @param url
 * displayImage会自动判断内存中和本地是不是有缓存，若有则直接展示，若没有则会下载后展示。
 */
	public void setImageUrl(final String url) {
	
		// Housekeeping runs synchronously on the caller's thread before every load and may walk
		// the whole cache directory.
		updateCacheSize(mContext);
		
		try {
			ImageLoader.getInstance().displayImage(url, this,mDisplayImageOptions);//显示图片的核心代码
		} catch (IllegalStateException ise) {
	        ise.printStackTrace();
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	}
 /**
  * 获取图片在磁盘缓存中的文件路径
  * @param url
  * @return path
  */
	public static String getImageLocalPath(String url) {
		// The loader must already be initialized, which means at least one view has been
		// constructed; the disk cache's File for the URL is returned as a path string.
		String path = ImageLoader.getInstance().getDiskCache().get(url).toString();//获取存在了磁盘里面文件的路径
		return path;
	}
	
	
	private static int freeSpaceInSd() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		// For example, 51200 free blocks of 4096 bytes is 209,715,200 bytes, and dividing by MB
		// gives 200.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;

		return (int) sdFreeMB;
	}
	// 更新cache的容量
	private static void updateCacheSize(Context context) {
		sPrevCacheSize = sCacheSize;

		// A missing preference gives 100; a stored value that is not a decimal integer makes
		// parseInt throw NumberFormatException.
		sCacheSize = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"cache_option", "100"));// 默认设置为100M
		// The cache is wiped only when the value changes to zero, for example from 150 at startup
		// to 0. When both values are already 0, old files are pruned instead.
		if (sPrevCacheSize != 0 && sCacheSize == 0) {
			// This clears sCacheDir under ConfigUtil.CACHE_DIR, which is a different directory
			// from the one given to the loader's disk cache.
			clearCache(getCacheDir());
		} else {
			clearOverdueCache(new File(getCacheDir()));
		}
	}

	private static void clearCache(String filetName) {
		File file = new File(filetName);
		PubFunc.deleteDirs(file);
	}
// 清理缓存30天后文件
	private static void clearOverdueCache(File file) {
		if (file.isFile()) {
			// A lastModified of 0 means the time is unknown, so such files are kept.
			if (file.lastModified() != 0
					&& System.currentTimeMillis() - file.lastModified() > OVERDUE_TIME_DIFF) {
				file.delete();
			}
		} else if (file.isDirectory()) {
			// listFiles can return null on an I/O error, and that case is skipped.
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					clearOverdueCache(files[i]);
				}
			}
		}

	}

	public static String getCacheDir() {
		return sCacheDir;
	}

	public static String getMd5CacheDir() {
		return sMd5CacheDir;
	}

	public static String getMd5CacheDirPath() {
		return sMd5CachePath;
	}

	private static ImageCache getImageCache() {
		return sImageCache;
	}

}
