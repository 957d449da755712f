/*
 * Static helpers for the multi-image picker. They build a size label for the "original image"
 * option, read a file's byte size, and count and collect the paths of selected items. The
 * compressor writes a downscaled JPEG for large images. MAX_SELECT is the limit shown beside the
 * selected count on the send button.
 */
package com.calsalia.ecloud.im.multimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.calsalia.ecloud.utils.ScalingUtilities;
import com.calsalia.ecloud.model.PictureFolderItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MuiltImageUtil {

	public static final int MAX_SELECT = 9;
	
	private static final String TAG = "MuiltImageUtil";
	
	/**
	 * 格式化图片大小
	 * @param size
	 * @return
	 */
	public static String formatImageSize(long size){
		// Zero gives the bare label. Up to 1024 KB prints whole KB, and above that MB with two
		// decimals. For example, 512000 bytes becomes 500K and 1572864 bytes becomes 1.50M.
		String printSize = "原图";
		if(size == 0) return printSize;
		double kb = size * 1.0 / 1024;
		if(kb <= 1024){
			printSize = String.format("原图(%.0fK)", kb);
		}else{
			double m = kb / 1024;
			printSize = String.format("原图(%.2fM)", m);
		}
		return printSize;
	}
	
	/**
	 * 计算图片大小
	 * @param path
	 * @return
	 */
	public static long calculateImageSize(String path){
		// The size is what available() reports on a freshly opened stream; a missing file or any
		// exception yields 0.
		long size = 0;
		File file = new File(path);
		try {
			if(!file.exists()){
				Log.e(TAG, "图片不存在:" + path);
			}else{
				InputStream is = new FileInputStream(file);
				size = is.available();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * 获取选中图片的个数
	 * @param listData
	 * @return
	 */
	public static int getSelectedCount(List<PictureFolderItem> listData){
		int count = 0;
		for(PictureFolderItem m : listData){
			if(m.isSelected()){
				count += 1;
			}
		}
		return count;
	}
	
	public static ArrayList<String> getSelectedPath(List<PictureFolderItem> listData){
		// Paths come out in list order, with unselected items skipped.
		ArrayList<String> list = new ArrayList<String>();
		for(PictureFolderItem m : listData){
			if(m.isSelected()){
				list.add(m.getFilePath());
			}
		}
		return list;
	}
	
	/**
	 * 压缩图片文件
	 * @param path 原图片文件路径
	 * @param desPath 目标文件路径
	 * @param scale 缩小倍数
	 * @return 压缩后的图片
	 */
	public static String compressImageFile(String path, String desPath, int scale) {
		// Returns null, not the input path, when external storage isn't mounted.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return null;
		}
		FileOutputStream fos = null;
		File file = new File(path);
		// Files of 102400 bytes (100 KB) or less are returned as they are.
		if (file.length() <= 100 * 1024) {
			return path;
		} else {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// A bounds-only decode reads the dimensions without allocating pixels.
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, newOpts);
			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			// Targets are the original size divided by scale using integer division; for example,
			// 4000x3000 with scale 2 gives 2000x1500. A scale of 0 throws here, before the try
			// below.
			int DESIREDWIDTH = w / scale;
			int DESIREDHEIGHT = h / scale;
			String strMyImagePath = null;
			try {
				// Part 1: Decode image
				Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
				// A decoded bitmap within 800x800 on both sides is recycled and the original path
				// returned, so only larger images produce a new file.
				if (!(unscaledBitmap.getWidth() <= 800 && unscaledBitmap.getHeight() <= 800)) {
					// Part 2: Scale image
					Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
					// Store to tmp file
					File mFolder = new File(desPath);
					if (!mFolder.exists()) {
						mFolder.mkdirs();
					}
					// The output name is the current time in milliseconds, so each call writes a
					// new file under desPath.
					String s = System.currentTimeMillis() + ".jpg";

					File f = new File(mFolder.getAbsolutePath(), s);
					strMyImagePath = f.getAbsolutePath();

					try {
						fos = new FileOutputStream(f);
						// A false return from compress, like any write exception, clears the
						// result so that the original path is returned.
						if (!scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos)) {
							strMyImagePath = null;
						}
						fos.flush();
						fos.close();
					} catch (FileNotFoundException e) {
						strMyImagePath = null;
						e.printStackTrace();
					} catch (Exception e) {
						strMyImagePath = null;
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					scaledBitmap.recycle();
				} else {
					unscaledBitmap.recycle();
					return path;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Any failure to produce the output file falls back to the original path.
			if (strMyImagePath == null) {
				return path;
			}
			return strMyImagePath;
		}
	}
	
}
