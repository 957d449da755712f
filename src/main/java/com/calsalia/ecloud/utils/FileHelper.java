/*
 * Static helpers for the app's files on external storage and in its private databases folder.
 * Loading the class runs a static block that creates the base, root, album, service-logo, news and
 * mmtf folders and a .nomedia marker, so the plain path constants point at existing folders before
 * any method runs. Avatar images are written, looked up, decoded through ImageUtil or
 * ScalingUtilities and deleted inside the album folder by user id. Other methods copy audio, image
 * and plain files, place a bundled or zipped SQLite file in the databases folder and stamp its
 * version, format byte counts, report free space, and keep one base64 text file under the root.
 */
package com.calsalia.ecloud.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nochump.util.extend.ZipFileWithPassword;

public final class FileHelper {
	public static final String old_root = "/csair_ecloud/";
	public static final String new_root = "/CTX/";
	public static final String ecloud_root = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root;
	public static final String ecloud_album = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root + "album/";
	/**
	 * Format template with two %s slots. Nothing in this class creates these folders, so whoever
	 * formats it must create the resulting directory.
	 */
	public static final String ECLOUD_IMAGE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root + "%s/%s/images/";
	public static final String ECLOUD_VOICE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root + "%s/%s/voice/";
	public static final String ECLOUD_VIDEO = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root + "%s/%s/videos/";
	/**
	 * Format template with a single %s slot, unlike the image, voice and video templates, which
	 * take two.
	 */
	public static final String ECLOUD_FILE = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root + "%s/attachmen/";
	public static final String wxservice_logo = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root + "wxservice/";
	public static final String wxservice_news = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root + "wxnews/";
	public static final String mmtf_image = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ new_root + "mmtf/";
	/**
	 * Built with getPath and File.separator rather than getAbsolutePath, and placed under the
	 * Android/data folder for the app package rather than under the root folder.
	 */
	public static final String BASE_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "Android/data/com.calsalia.ecloud/apps/";
	public static final String psw = "ZIP_PASSWORD_PLACEHOLDER";

	static {
		// Runs once, on first use of the class. Each mkdirs is skipped when the folder already
		// exists, so repeated app starts leave existing content in place.
		File basepath = new File(BASE_PATH);
		if (!basepath.exists()) {
			basepath.mkdirs();
		}
		File dir = new File(ecloud_root);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// createNewFile returns false without error when the marker already exists. Media
			// scanners skip folders holding a .nomedia file, so images under the root stay out of
			// gallery apps.
			new File(dir, ".nomedia").createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		File dir1 = new File(ecloud_album);
		if (!dir1.exists()) {
			dir1.mkdirs();
		}
		File dir2 = new File(wxservice_logo);
		if (!dir2.exists()) {
			dir2.mkdirs();
		}
		File dir3 = new File(wxservice_news);
		if (!dir3.exists()) {
			dir3.mkdirs();
		}
		File dir4 = new File(mmtf_image);
		if (!dir4.exists()) {
			dir4.mkdirs();
		}
	}

	/**
	 * Saves the bitmap as a quality-100 JPEG named "temp" plus the user id and returns that bare
	 * name, not the full path. The name is returned even when the file could not be opened. The
	 * readers below look up names without the temp prefix.
	 */
	public static String writeUserAlbum(String userid, Bitmap datas) {
		String fileName = "temp" + userid;
		String savePath = ecloud_album + fileName;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(savePath);
			datas.compress(Bitmap.CompressFormat.JPEG, 100, out);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					// Flushing before close makes sure the JPEG bytes buffered by compress reach
					// the file.
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}

	/**
	 * type 为 0 时只读取大图，否则优先读取小图
	 * 
	 * @param userid
	 * @param maxwidth
	 * @param maxheight
	 * @param type
	 * @return
	 */
	public static Bitmap readUserAlbum(int userid, int maxwidth, int maxheight,
			int type) {
		Bitmap bitmap = null;
		String fileName = "";
		File f = null;
		try {
			// For user 42, type 0 reads only album/42. Any other type tries album/small42 first
			// and falls back to album/42. A missing file yields null.
			if (type == 0) {
				fileName = ecloud_album + userid;
				f = new File(fileName);
				if (!f.exists()) {
					return bitmap;
				}
			} else {
				fileName = ecloud_album + "small" + userid;
				f = new File(fileName);
				if (!f.exists()) {
					fileName = ecloud_album + userid;
					f = new File(fileName);
					if (!f.exists()) {
						return bitmap;
					}
				}
			}
			// Any decode failure is swallowed by the catch below, so callers see null both for a
			// missing file and for a broken one.
			bitmap = ImageUtil.resizeBitmap(f, maxwidth, maxheight);
		} catch (Exception ignore) {
		}
		return bitmap;

	}

	/**
	 * Looks in the opposite order from readUserAlbum: the full-size file first, then the small
	 * one. It returns that full path, or "" when neither exists or storage is not mounted.
	 */
	public static String getAlbum(int userid) {
		String fileName = "";
		File f = null;
		if (FileHelper.isSDCardMounted()) {
			fileName = ecloud_album + userid;
			f = new File(fileName);
			if (!f.exists()) {
				fileName = ecloud_album + "small" + userid;
				f = new File(fileName);
				if (!f.exists()) {
					fileName = "";
				}
			}
		} else {
			fileName = "";
		}

		return fileName;
	}

	/**
	 * Checks only the full-size file and ignores the small variant.
	 */
	public static String getBigAlbum(int userid) {
		String fileName = "";
		File f = null;
		if (FileHelper.isSDCardMounted()) {
			fileName = ecloud_album + userid;
			f = new File(fileName);
			if (!f.exists()) {
				fileName = "";
			}
		} else {
			fileName = "";
		}
		return fileName;
	}

	public static Bitmap readUserAlbum(File f, int maxwidth, int maxheight) {
		Bitmap bitmap = null;
		try {
			// A null f throws inside the try and is caught, so it also yields null.
			if (f.exists()) {
				bitmap = ImageUtil.resizeBitmap(f, maxwidth, maxheight);
			}
		} catch (Exception ignore) {
		}
		return bitmap;
	}

	public static void deleteUserAlbum(String fileName) {
		if (isSDCardMounted()) {
			// fileName is taken relative to the album folder, for example the "temp42" name that
			// writeUserAlbum returns. The boolean result of delete is ignored.
			File f = new File(ecloud_album + fileName);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	public static Bitmap readImageFile(String filePath, int reqWidth,
			int reqHeight) {
		// Decodes at a reduced size first and then scales to fit within reqWidth by reqHeight. The
		// intermediate bitmap is recycled only when scaling produced a result.
		Bitmap decodeResource = ScalingUtilities.decodeResource(filePath,
				reqWidth, reqHeight, ScalingUtilities.ScalingLogic.FIT);
		Bitmap createScaledBitmap = ScalingUtilities.createScaledBitmap(
				decodeResource, reqWidth, reqHeight, ScalingUtilities.ScalingLogic.FIT);
		if (createScaledBitmap != null) {
			decodeResource.recycle();
		}
		return createScaledBitmap;
	}

	public static Bitmap readImageFile(File f, int maxWidth, int maxHeigth) {
		// Returns early so no decode is attempted on a path that does not exist.
		if (!f.exists()) {
			return null;
		}
		return readImageFile(f.getAbsolutePath(), maxWidth, maxHeigth);
	}

	public static void deleteDir(File dir) {
		// Deletes in post-order: File.delete fails on a non-empty directory, so every child is
		// removed before its parent. A plain file skips the loop and is deleted directly.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				deleteDir(new File(dir, children[i]));
			}
		}
		dir.delete();
	}

	public static boolean isSDCardMounted() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts. Storage that is mounted read-only reports false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Used in finally blocks after explicit close calls. Closing a channel or stream a second time
	 * does nothing, and any IOException from close is dropped.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * The copy is named after the current time in milliseconds plus ".amr", whatever the source
	 * extension. On any failure the source's own absolute path is returned instead of a copy.
	 */
	public static String copyAudioFile(File source, String savePath) {
		String dest = "";
		FileChannel fcin = null;
		FileChannel fcout = null;
		try {
			File sdPath = new File(savePath);
			if (!sdPath.exists()) {
				sdPath.mkdirs();
			}
			File dstFile = new File(savePath, System.currentTimeMillis()
					+ ".amr");
			fcin = new FileInputStream(source).getChannel();
			fcout = new FileOutputStream(dstFile).getChannel();
			// Copies from position 0 for the full length of the source in one transferTo call.
			fcin.transferTo(0, fcin.size(), fcout);
			fcin.close();
			fcout.close();
			dest = dstFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			dest = source.getAbsolutePath();
		} finally {
			closeQuietly(fcin);
			closeQuietly(fcout);
		}
		return dest;
	}

	public static String copyImageFile(File source, String savePath) {
		String dest = "";
		FileChannel fcin = null;
		FileChannel fcout = null;
		try {
			// For "photo.jpg" lastname is ".jpg". A name with no dot makes lastIndexOf return -1,
			// and substring(-1) throws. The catch then returns the source path.
			String lastname = source.getName().substring(
					source.getName().lastIndexOf("."));
			File sdPath = new File(savePath);
			if (!sdPath.exists()) {
				sdPath.mkdirs();
			}
			File dstFile = new File(savePath, System.currentTimeMillis()
					+ lastname);
			fcin = new FileInputStream(source).getChannel();
			fcout = new FileOutputStream(dstFile).getChannel();
			fcin.transferTo(0, fcin.size(), fcout);
			fcin.close();
			fcout.close();
			dest = dstFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			dest = source.getAbsolutePath();
		} finally {
			closeQuietly(fcin);
			closeQuietly(fcout);
		}
		return dest;
	}

	public static long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Free space is blocks times block size, in whole megabytes with integer division. For
		// example, 1000 blocks of 4096 bytes is 4,096,000 bytes, which becomes 4000 KB and then 3
		// MB.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 获取空闲数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
	}

	/*
	 * 获取扩展名
	 */
	/**
	 * Gets the extension of a file name, like ".png" or ".jpg".
	 * 
	 * @param uri
	 * @return Extension including the dot("."), lower-cased; null if there is
	 *         no extension.
	 */
	public static String getExtension(String uri) {
		// dot > 0 rejects names that begin with a dot, such as ".nomedia". The upper bound rejects
		// a trailing dot. For "photo.JPG" the result is ".jpg".
		int dot = uri.lastIndexOf(".");
		if (dot > 0 && dot < uri.length() - 1) {
			return uri.substring(dot).toLowerCase();
		} else {
			return null;
		}
	}

	/**
	 * Overwrites the app's database with the asset of the same name. Any existing file is deleted
	 * first, so the asset replaces it wholesale. If the package lookup fails, packageName stays ""
	 * and the path becomes "data/data//databases/".
	 */
	public static void copyDatabase(Context context) {
		String packageName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String mDataBasePath = "data/data/" + packageName + "/databases/";
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String mDataBaseName = "csair_ecloud.db";
			String filePath = mDataBasePath + mDataBaseName;
			File dirFile = new File(mDataBasePath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(filePath);
			if (file != null && file.exists()) {
				file.delete();
			}
			is = context.getResources().getAssets()
					.open(mDataBaseName);
			fos = new FileOutputStream(filePath);
			byte[] buffer = new byte[4096];
			int count = 0;
			// read returns -1 at end of stream, so the > 0 test ends the loop there.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
		}
	}

	// 设置数据库的version版本号
	public static void updateVersion(String myPath, int myVersion) {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
			// The version is written inside a transaction. endTransaction in the finally commits
			// only after setTransactionSuccessful; otherwise the change is rolled back.
			checkDB.beginTransaction();
			checkDB.getVersion();
			checkDB.setVersion(myVersion);
			checkDB.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			// checkDB is non-null only when openDatabase succeeded, so a failed open skips
			// endTransaction and close.
			if (checkDB != null) {
				checkDB.endTransaction();
				checkDB.close();
			}
		}
	}

	/** 使用解压的方式复制文件
	 * @param zipPath 文件地址
	 * @param context
	 */
	public static void copyZipDatabase(String zipPath, Context context) throws IOException {
		// Resolves the databases folder the same way copyDatabase does, but IOExceptions from
		// unzipping propagate to the caller instead of being printed.
		String packageName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			packageName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String mDataBasePath = "data/data/" + packageName + "/databases/";
		String mDataBaseName = "csair_ecloud.db";
		
		//执行解压
		//保存到mDataBasePath
		unzipSingleFileWithFileName(zipPath, mDataBasePath, mDataBaseName);
		
	}
	
	
	/**
	 * 
	 * @param zip
	 * 			zip存放的文件
	 * @param unzipDir
	 * 			目标文件夹路径
	 * @param fileName
	 * 			保存文件名
	 */
	public static void unzipSingleFileWithFileName(String zip,String unzipDir,String fileName) throws IOException {
		
		// Only the first entry in the archive is read. Its stored name is ignored and it is
		// written as unzipDir + fileName, so unzipDir must end with a separator. An archive with
		// no entries makes getNextEntry return null, and the isDirectory call then throws
		// NullPointerException.
		File fff = new File(zip);
		File ff = new File(unzipDir + fileName);
		
		ZipInputStream Zin = null;
		FileOutputStream out = null;
		File file = new File(unzipDir);
		if (!file.exists())
			file.mkdirs();
		try {
			Zin = new ZipInputStream(new FileInputStream(fff));
			ZipEntry entry = Zin.getNextEntry();
			// When the first entry is a directory, nothing is written and the target file is not
			// created.
			if (!entry.isDirectory()) {
				out = new FileOutputStream(ff);
				byte buffer[] = new byte[1024*4];
				int realLength = 0;
				// ZipInputStream.read returns only the current entry's bytes and gives -1 at the
				// end of that entry, not at the end of the archive.
				while ((realLength = Zin.read(buffer)) != -1) {
					out.write(buffer, 0, realLength);
				}
			}
		} finally {
			// An IOException from either close propagates. When out.close throws, Zin is left
			// open.
			if(out!=null)
				out.close();

			if(Zin!=null)
				Zin.close();
		}
	}
	/**
	 * 加密
	 * @param folder
	 * @param zip
	 * @param psw
	 */
	public static void EncryptWithPsw(String folder,String zip,String psw){
		// The psw parameter shadows the class constant of the same name, so the caller's value is
		// what gets passed on.
		ZipFileWithPassword.EncryptZipFile(folder, zip, psw);
	}
	/**
	 * 解密
	 * @param zip
	 * @param unZipDir
	 * @param psw
	 */
	public static void DecrypttWithPsw(String zip,String unZipDir,String psw){
		ZipFileWithPassword.DecryptZipFile(zip,unZipDir,psw);
	}

	/**
	 * 格式化文件大小单位
	 * @param fileSize
	 * @return
	 */
	public static String getFormatSize(long fileSize) {
		// Picks the largest unit whose value is at least 1, going B, K, M, G, T. Bytes print
		// without decimals, for example "1023B". Other units round half-up to one decimal, so 2000
		// bytes is 1.953125 and prints "2.0K".
		String result;
		double kb = 1024;
		// For 1,572,864 bytes, fileSize / kb is 1536, and 1536 / 1024 = 1.5 gives "1.5M".
		double tempValue = fileSize / kb;
		// 不足1K，单位为B
		if (tempValue < 1) {
			result = fileSize + "B";
			return result;
		}
		else {
			tempValue = tempValue / kb;
			// 单位为K
			if (tempValue < 1) {
				// Building the BigDecimal from Double.toString rounds the shortest decimal form of
				// the double, so a value printed as 1.25 rounds to 1.3 rather than following its
				// binary approximation.
				BigDecimal temp = new BigDecimal(Double.toString(fileSize / kb));
				result = temp.setScale(1, BigDecimal.ROUND_HALF_UP)
						.toPlainString() + "K";
				return result;
			} else {
				tempValue = tempValue / kb;
				// 单位为M
				if (tempValue < 1) {
					BigDecimal temp = new BigDecimal(
							Double.toString((double) (fileSize / kb) / kb));
					result = temp.setScale(1, BigDecimal.ROUND_HALF_UP)
							.toPlainString() + "M";
					return result;
				} else {
					// 单位为G或T
					tempValue = tempValue / kb;
					if (tempValue < 1) {
						BigDecimal temp = new BigDecimal(
								Double.toString((double) (fileSize / kb) / kb / kb));
						result = temp.setScale(1, BigDecimal.ROUND_HALF_UP)
								.toPlainString() + "G";
						return result;
					} else {
						// The T branch has no upper limit: very large sizes stay in T with a
						// growing number. It builds the BigDecimal from the double directly.
						BigDecimal temp = new BigDecimal(tempValue);
						result = temp.setScale(1, BigDecimal.ROUND_HALF_UP)
								.toPlainString() + "T";
						return result;
					}
				}
			}

		}
	}
	
	//复制文件
	public static void copyFile(String oldPath, String newPath) {
		  int bytesum = 0;
		  int byteread = 0; 
		  InputStream inStream = null;
		  FileOutputStream fs = null;
		  try {
		   File oldfile = new File(oldPath);
		   // A missing source returns silently and creates no destination. The running byte total
		   // is printed to standard output after each chunk of up to 1444 bytes.
		   if (oldfile.exists()) {
		    inStream = new FileInputStream(oldPath);
		    fs = new FileOutputStream(newPath);
		    byte[] buffer = new byte[1444];
		    while ( (byteread = inStream.read(buffer)) != -1) { 
		     bytesum += byteread; //bytesum 为文件总大小
		     System.out.println(bytesum);
		     fs.write(buffer, 0, byteread); 
		    } 
		    inStream.close();
		    fs.close(); } 
		  } catch (Exception e) {
			  System.out.println("复制单个文件操作出错"); 
			  e.printStackTrace(); 
		  } finally {
			  closeQuietly(inStream);
			  closeQuietly(fs);
		  }
		}
	
	//保存base64字符串到文件
	public static void saveBase64File(String base64Mid)
	{
		Log.i("ln","=="+base64Mid.length());
		File file1 = new File(ecloud_root + "base.txt");
		
		// The previous base.txt under the root is removed even when the new copy ends up in the
		// download cache folder. readBase64File looks only under ecloud_root.
		if(file1.exists() && file1.isFile()){
			file1.delete();
		}
		
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		String filePath;
		if (sdCardExist) {
			filePath = ecloud_root + "base.txt";
		} else {
			filePath = Environment.getDownloadCacheDirectory().toString()
					+ File.separator + "base.txt";
		}

		try {
			File file = new File(filePath);
			if (!file.exists()) {
				File dir = new File(file.getParent());
				dir.mkdirs();
				file.createNewFile();
			}
			// Opens in overwrite mode. getBytes uses the platform charset, which for base64 text
			// yields the same bytes as the UTF-8 reader below.
			FileOutputStream outStream = new FileOutputStream(file);
			try {
				outStream.write(base64Mid.getBytes());
			} finally {
				outStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String readBase64File()
	{
		String result=null;
		File file = new File(ecloud_root+"base.txt");
		
			InputStreamReader isr = null;
			try {
				isr = new InputStreamReader(new FileInputStream(file), "utf-8");

				BufferedReader bReader = new BufferedReader(isr);// 换成BufferedReader
				String mimeTypeLine = null;
				result = "";
				// readLine strips line terminators, so base64 split across several lines is joined
				// back into one string. An empty file gives "", while a missing or unreadable file
				// gives null.
				while ((mimeTypeLine = bReader.readLine()) != null) {
					result += mimeTypeLine;
				}
				Log.i("ln","====="+result.length());
			} catch (Exception e) {
				Log.i("ln","=====0000000000000000000000000000000000000000");
				e.printStackTrace();
				result = null;
			} finally {
				closeQuietly(isr);
			}
			
		return result;
	}
}
