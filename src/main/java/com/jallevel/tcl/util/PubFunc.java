/*
 * Collects static helpers used across the app: converting density-independent pixels, checking
 * storage and the status bar, MD5 hashing with hex output, decoding escapes, formatting
 * timestamps, handling file names, deletion and copying, making random six-digit codes, and
 * checking container and phone number formats. The class has no fields, so the methods share no
 * state. The only internal call is toMd5 handing its digest to toHexString. getLevel and getState
 * read lookup arrays from ConfigUtil.
 */
package com.jallevel.tcl.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class PubFunc {
	
	/**
	 * Multiplies by the display density and rounds up, so any fractional pixel becomes a whole
	 * one: 5 dip at density 2.625 gives 13.125, returned as 14, where dipToPixels would give 13.
	 */
	@SuppressLint("FloatMath")
	public static int formatDipToPx(Activity mact, int dip) {
		DisplayMetrics dm = new DisplayMetrics();
		mact.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int) Math.ceil(dip * dm.density);
	}
	
    /**
     * Only the fully mounted state counts; a read-only mount or any other storage state returns
     * false.
     */
    public static boolean isSdcardMounted() {
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    		return true;
    	}
    	return false;
    }
	
	/**
	 * Fires an explicit broadcast at the settings app's widget provider through a one-off
	 * PendingIntent, with the fixed category and data URI shown; a cancelled PendingIntent is only
	 * printed, so the caller gets no failure signal.
	 */
	public static final void openGPS(Context context) {
		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any index outside 0 to length minus one, negatives included, returns a fixed fallback label
	 * instead of throwing.
	 */
	public static String getLevel(int level) {
		if(level>=0 && level<ConfigUtil.level.length) {
			return ConfigUtil.level[level];
		}
		return "游客";
	}

	/**
	 * Same bounds rule as getLevel, against ConfigUtil.order_state, with its own fixed fallback
	 * label.
	 */
	public static String getState(int state) {
		if(state>=0 && state<ConfigUtil.order_state.length) {
			return ConfigUtil.order_state[state];
		}
		return "取消";
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dip at density 1.5 gives 4.5
	 * + 0.5 = 5.0, returned as 5.
	 */
	public static int dipToPixels(Context context, int size) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (size * scale + 0.5f);
	}

	/**
	 * 对指定的字符串进行MD5加密
	 * 
	 * @param str
	 * @return
	 */
	public static String toMd5(String str) {
		// Null or empty input returns an empty string, the same value returned when encoding or
		// hashing fails.
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		byte[] data = null;
		try {
			// Encoding as UTF-8 fixes the byte sequence, so the same text hashes the same on every
			// device.
			data = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(data);
			byte[] messageDigest = md5.digest();
			// The 16-byte digest becomes 32 lowercase hex characters with no separator.
			return PubFunc.toHexString(messageDigest, "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 
	 * @param b
	 *            byte[] 需要转化的byte
	 * @param hex_split
	 *            String 用什么字符分割，为空则不分割
	 * @return String 转化后的结果
	 */
	private static String toHexString(byte[] b, String hex_split) {
		StringBuilder buf = new StringBuilder();
		for (int offset = 0; offset < b.length; ++offset) {
			// Widening a byte to int sign-extends it, so negative bytes get 256 added to land in 0
			// to 255: byte -1 becomes 255 and prints as ff.
			int i = b[offset];
			if (i < 0)
				i += 256;
			String temp = Integer.toHexString(i);
			if (temp.length() == 1)
				temp = "0" + temp;
			// Zero-padding makes every byte exactly two characters (10 prints as 0a), and
			// hex_split is appended after every byte, the last included.
			buf.append(temp).append(hex_split);
		}
		String ret = buf.toString();
		return ret;
	}

	public static String decodeUnicodeHex(String source) {
		int length = source.length(); // 原始字符串的长度
		char[] buf = new char[length]; // 存储最终的结果
		int i = 0; // source的索引
		int j = 0; // buf的索引
		char b = 0;
		while (i < length - 4) {
			b = source.charAt(i++);
			if (b == '\\') {
				b = source.charAt(i++);

				if (b == 'u') {
					// parseInt throws on anything that is not hex; the catch writes back the
					// backslash and u, and the four characters are then copied as ordinary text on
					// later passes.
					String temp = source.substring(i, i + 4);
					try {
						// 将16进制的字符串转换为字符
						b = (char) Integer.parseInt(temp, 16);
						buf[j++] = b;
						i += 4;
					} catch (Exception e) {
						// 不是合法的转义，原样保留
						buf[j++] = '\\';
						buf[j++] = 'u';
					}
				} else {
					// Any other escaped character is kept together with its backslash.
					buf[j++] = '\\';
					buf[j++] = b;
				}
			} else {
				buf[j++] = b;
			}
		}
		while (i < length) {
			buf[j++] = source.charAt(i++);
		}
		return String.valueOf(buf, 0, j);
	}
	
	public static String formatCurrentTime(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date(System.currentTimeMillis()));
	}
	
	public static String formatDate(String s){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // s holds whole seconds since the epoch, scaled by 1000 to the milliseconds Date expects;
        // a non-numeric s throws NumberFormatException from Long.valueOf.
        return formatter.format(new Date(Long.valueOf(s) * 1000));
	}
	
	public static String formatDateGsl(String s, String fm){
		// Same as formatDate but with a caller-supplied pattern; an invalid pattern makes
		// SimpleDateFormat throw IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(fm);
        return formatter.format(new Date(Long.valueOf(s) * 1000));
	}

	public static String formatOffsetTime(int offset){
		// The 00:00:00 in the pattern is literal text, since digits are not pattern letters, so
		// the result is midnight of the day offset days before today. The 24L keeps the product
		// long: in int arithmetic 25 days is 2,160,000,000 ms, past the int limit.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		return formatter.format(new Date(System.currentTimeMillis()-offset*24L*3600*1000));
	}

	/**
	 * 获取文件的后缀名
	 * 
	 * @param filename
	 *            文件名
	 * @return 文件后缀
	 */
	public static String getExtName(String filename) {
		if (filename == null) {
			return null;
		}
		// lastIndexOf takes only the final suffix, so archive.tar.gz gives .gz.
		int dot = filename.lastIndexOf(".");
		// The dot must be neither first nor last: a.TXT gives .txt with the dot kept, while
		// .profile and name. both return null.
		if ((dot > 0) && (dot < filename.length() - 1)) {
			return filename.substring(dot).toLowerCase();
		}
		return null;
	}

	/**
	 * 移除字符串首尾的指定字符（各至多一个）
	 * 
	 * @param str
	 * @return
	 */
	public static String removeHeadTailChar(String str, char c) {
		// Needs a non-empty str, since charAt(0) throws on an empty one. Math.max keeps the range
		// valid when the only character is c: for "/" with c '/', st is 1 and end is 0, so
		// substring(1, 1) returns an empty string; "/a/" returns a.
		int len = str.length();
		int st = str.charAt(0) == c ? 1 : 0;
		int end = str.charAt(len - 1) == c ? len - 1 : len;
		return str.substring(st, Math.max(st, end));
	}

	/**
	 * Deletes depth first, children before their parent, because File.delete only removes empty
	 * directories; a path that is neither file nor directory, such as a missing one, is left
	 * alone, and failed deletes are ignored.
	 */
	public static void deleteDirs(File root) {
		if (root.isFile()) {
			root.delete();
			return;
		} else if (root.isDirectory()) {
			File[] files = root.listFiles();
			// listFiles returns null when the directory cannot be listed; that case, like an empty
			// directory, goes straight to deleting the directory itself.
			if (files == null || files.length == 0) {
				root.delete();
				return;
			}

			for (int i = 0; i < files.length; i++) {
				deleteDirs(files[i]);
			}
			root.delete();
			return;
		}
	}

	/**
	 * 获取手机状态高度
	 * 
	 * @param act
	 * @return
	 */
	public static int getStatusHeight(Activity act) {
		// The top of the window's visible display frame is taken as the height; if it is 0, the
		// height is read by reflection from the internal status_bar_height dimension, and any
		// reflection failure is printed and leaves 0.
		int statusHeight = 0;
		Rect rect = new Rect();
		act.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		statusHeight = rect.top;
		if (0 == statusHeight) {
			Class<?> dimenClass;
			try {
				dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				int statusBarId = Integer.parseInt(dimenClass
						.getField("status_bar_height").get(dimen)
						.toString());
				statusHeight = act.getResources().getDimensionPixelSize(statusBarId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/**
	 * Shuffles the ten digits Fisher-Yates style, swapping the last unshuffled slot with a random
	 * one at or before it, then takes the first six, so the code has six distinct digits.
	 */
	public static String makeRandomPasswd() {
		int[] id = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
		int len = id.length;
		SecureRandom r = new SecureRandom();
		int tmp;
		int index = 0;

		while (len > 1) {
			index = r.nextInt(len);
			tmp = id[index];
			id[index] = id[len - 1];
			id[len - 1] = tmp;
			len--;
		}

		int passwd = 0;
		for (int i = 0; i < 6; i++) {
			// A leading 0 shortens the int, and %06d restores it: digits 0,4,7,1,9,2 build 47192,
			// formatted as 047192.
			passwd = passwd * 10 + id[i];
		}

		return String.format("%06d", passwd);
	}

	public static boolean isCabiNetNO(String cabinetNo) {
		// Exactly four uppercase ASCII letters then seven digits, such as ABCD1234567; matches
		// covers the whole string, so extra characters fail.
		Pattern p = Pattern.compile("^[A-Z]{4}[0-9]{7}$");
		Matcher m = p.matcher(cabinetNo);
		return m.matches();
	}

	/**
	 * Accepts either 11 digits starting with 1, or 00 followed by 6 to 13 digits, which is 8 to 15
	 * characters in all.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^1\\d{10}$");
		Pattern p2 = Pattern.compile("^00\\d{6,13}$");
		Matcher m = p.matcher(mobiles);
		Matcher m2 = p2.matcher(mobiles);
		return m.matches() || m2.matches();
	}

	public static boolean existsTaobaoClient() {
		return false;
	}

	/**
	 * Returns false without copying unless the source exists, is a regular file and is readable;
	 * then it creates missing target parents and streams the bytes in 1 KB chunks.
	 */
	public static boolean copyFile(File oldfile, File newFile,
			Boolean deleteOldFile) {//copy file，support copy file to external storage
		// 0.源文件存在么
		if (!oldfile.exists()) {
			return false;
		}
		// 1.输入的源文件是文件，而不是文件夹这种情况
		if (!oldfile.isFile()) {
			return false;
		}
		// 2.源文件是否可读
		if (!oldfile.canRead()) {
			return false;
		}
		// 3.目标文件的父文件夹是不是存在，如果不存在则创建一个
		if (!newFile.getParentFile().exists()) {
			newFile.getParentFile().mkdirs();
		}
		// 4.目标文件是否存在 且 deleteOldFile=true, 存在则删除目标文件。即覆盖文件
		if (newFile.exists()&&deleteOldFile) {
			newFile.delete();
		}
		// Opening the FileOutputStream truncates an existing target, so it is overwritten even
		// when deleteOldFile is false; try-with-resources closes both streams on every path, and
		// any exception is logged and returns false.
		try (FileInputStream fi = new FileInputStream(oldfile);
				FileOutputStream fo = new FileOutputStream(newFile)) {
			byte[] buf = new byte[1024];
			int i;
			while ((i = fi.read(buf)) > 0) {
				fo.write(buf, 0, i);
			}
		} catch (Exception e) {
			Log.e("readfile", e.getMessage());
			return false;
		}
		return true;
	}
}
