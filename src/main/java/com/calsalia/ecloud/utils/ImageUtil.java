/*
 * Bitmap helpers for avatars and photos. decodeImage, getSmallBitmap and resizeBitmap all go
 * through decodeSampled, which reads only the image size first and then decodes at a power-of-two
 * sample rate. rotateBitmap chains readPictureDegree into adjustPhotoRotation. compressImage
 * lowers JPEG quality until the bytes fit MAX_COMPRESS_SIZE, and group avatars are composed from
 * member avatars read via FileHelper, with getUserStatusRes as the fallback. readPictureDegree and
 * compressImage log failures and return 0 or null instead of throwing.
 */
package com.calsalia.ecloud.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.ChatMemberModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * 图片处理：头像（默认头像、灰度、圆角、群组合成头像）、采样解码、旋转、压缩保存、文件类型图标
 */
public final class ImageUtil {

	/** 压缩保存时的大小上限 */
	private static final int MAX_COMPRESS_SIZE = 200 * 1024;
	/**
	 * Target size for getSmallBitmap's sampling, in pixels.
	 */
	private static final int SMALL_WIDTH = 480;
	private static final int SMALL_HEIGHT = 800;
	/**
	 * Side of the square group avatar, in pixels.
	 */
	private static final int GROUP_ICON_SIZE = 120;
	/**
	 * Compared with equals against the extension without its dot in getFileIcon.
	 */
	private static final String[] IMAGE_EXTENSIONS = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };

	private ImageUtil() {
	}

	/**
	 * 无本地头像时的默认头像：0为女，其余为男
	 */
	public static int getUserStatusRes(int userid, int sex) {
		return sex == 0 ? R.drawable.lady : R.drawable.man;
	}

	public static Bitmap getGray(Bitmap bitmap) {
		// The output is a new ARGB_8888 bitmap of the same size; saturation 0 reduces each pixel
		// to a grey level.
		Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gray);
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return gray;
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the bitmap only where
		// the mask is opaque, so the corners become transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 解码图片文件，超过屏幕大小时按采样率缩小
	 */
	public static Bitmap decodeImage(String path) {
		DisplayMetrics dm = ECloudApp.i().getResources().getDisplayMetrics();
		return decodeSampled(path, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * 按480x800采样解码
	 */
	public static Bitmap getSmallBitmap(String path) {
		return decodeSampled(path, SMALL_WIDTH, SMALL_HEIGHT);
	}

	public static Bitmap resizeBitmap(File file, int maxwidth, int maxheight) {
		return decodeSampled(file.getAbsolutePath(), maxwidth, maxheight);
	}

	/**
	 * 照片EXIF中的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored or transposed EXIF orientations fall to the default case and give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "readPictureDegree: " + e.getMessage());
			return 0;
		}
	}

	public static Bitmap adjustPhotoRotation(Bitmap bitmap, int degree) {
		// Multiples of 360, including 0, return the same bitmap object; other angles build a new
		// bitmap and leave the input untouched.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter=true smooths the rotated pixels; for 90 or 270 the result's width and height are
		// swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 按path的EXIF角度把图片转正
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, String path) {
		return adjustPhotoRotation(bitmap, readPictureDegree(path));
	}

	/**
	 * 存为dir/picName的JPEG，质量逐步降低直到不超过200KB；返回文件路径，失败为null
	 */
	public static String compressImage(Bitmap bitmap, String dir, String picName) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality steps down 90, 80, ... to 10. At 10 the loop stops even if the data is still
			// over 200 KB, so the saved file can be larger than that.
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			while (bos.size() > MAX_COMPRESS_SIZE && quality > 10) {
				quality -= 10;
				// reset discards the previous attempt so that bos holds only the latest encoding.
				bos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
			}
			File folder = new File(dir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(folder, picName);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(bos.toByteArray());
				fos.close();
			} catch (Exception e) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
				file.delete();
				throw e;
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "compressImage: " + e.getMessage());
			return null;
		}
	}

	public static String compressImages(Bitmap bitmap, String dir, String imgName) {
		return compressImage(bitmap, dir, imgName);
	}

	/**
	 * 文件类型图标：图片为file_img，其余找名为file_扩展名的图片，没有时为file_unknown
	 */
	public static int getFileIcon(String filename, Context context) {
		String ext = FileHelper.getExtension(filename);
		// substring(1) drops the first character of the extension that FileHelper returns, which
		// this code treats as the dot; null means no extension.
		ext = ext == null ? "" : ext.substring(1);
		for (String image : IMAGE_EXTENSIONS) {
			if (image.equals(ext)) {
				return R.drawable.file_img;
			}
		}
		// An empty extension skips the lookup. getIdentifier returns 0 when no drawable is named
		// file_<ext>; for example, "doc" looks up file_doc.
		int id = ext.length() == 0 ? 0
				: context.getResources().getIdentifier("file_" + ext, "drawable", context.getPackageName());
		return id != 0 ? id : R.drawable.file_unknown;
	}

	public static String getRealFilePath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// A URI without a scheme is treated as a plain file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		String data = null;
		// For content URIs the DATA column of the first row is returned; other schemes, a null
		// cursor, no rows or a missing column all give null.
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * 群组头像：前4个成员的头像（无头像时用默认头像）拼成2x2，没有成员时为null
	 */
	public static Bitmap createCGroupIcon(List<ChatMemberModel> memberlist, Context context) {
		if (memberlist == null || memberlist.isEmpty()) {
			return null;
		}
		// Only the first four members are drawn.
		int count = Math.min(4, memberlist.size());
		// A single member fills the whole 120 px; two to four members use 60 px cells.
		int cell = count == 1 ? GROUP_ICON_SIZE : GROUP_ICON_SIZE / 2;
		Bitmap icon = Bitmap.createBitmap(GROUP_ICON_SIZE, GROUP_ICON_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		for (int i = 0; i < count; i++) {
			ChatMemberModel member = memberlist.get(i);
			// With 2 members, top is (120 - 60) / 2 = 30, so the two cells sit side by side and
			// are centred vertically. With 3, the cells are at (0,0), (60,0) and (0,60), leaving
			// the bottom right empty; with 4 the grid is full.
			int left = count == 1 ? 0 : (i % 2) * cell;
			int top = count <= 2 ? (GROUP_ICON_SIZE - cell) / 2 : (i / 2) * cell;
			Rect dst = new Rect(left, top, left + cell, top + cell);
			// A stored avatar is scaled into the cell; otherwise the default drawable for the
			// member's sex is drawn there.
			Bitmap album = FileHelper.readUserAlbum(member.getUserid(), cell, cell, 1);
			if (album != null) {
				canvas.drawBitmap(album, null, dst, paint);
			} else {
				Drawable drawable = context.getResources().getDrawable(getUserStatusRes(member.getUserid(), member.getSex()));
				drawable.setBounds(dst);
				drawable.draw(canvas);
			}
		}
		return icon;
	}

	/**
	 * 以不小于reqWidth x reqHeight的最大采样率解码图片文件，不是图片时返回null
	 */
	public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// With inJustDecodeBounds set, only the size is read; a size that is not positive means
		// the file couldn't be decoded as an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample rate while halving again still covers the request in both dimensions.
		// For example, a 4000x3000 file with a 480x800 request gives sample 2 (2000x1500), because
		// 4000/4 x 3000/4 = 1000x750 would fall below 800 in height.
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		// The second decode reuses the same options, now producing pixels at the chosen sample
		// rate.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
