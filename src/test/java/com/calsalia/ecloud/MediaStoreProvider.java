package com.calsalia.ecloud;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for Android's media store (the provider behind MediaStore, authority "media"), which
 * Robolectric lacks; AppHost registers it. Its images and video tables hold the pictures and videos
 * on the shadow external storage, read afresh for each query; an insert (as
 * MediaStore.Images.Media.insertImage makes) adds a picture under Pictures/, written through openFile;
 * a scan (MediaStore.scanFile) adds the file and answers its content Uri.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final String IMAGES = " jpg jpeg png gif bmp webp ";
	private static final String VIDEOS = " mp4 3gp mkv webm avi mov ";
	/** Every file seen; a row's _id is its place here plus one. */
	private final List<File> files = new ArrayList<File>();
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : new String[] { "images", "video" }) {
			db.execSQL("create table " + table + " (_id integer primary key, _data text, _display_name text, title text,"
					+ " mime_type text, _size integer, date_added integer, date_modified integer, datetaken integer,"
					+ " bucket_id text, bucket_display_name text, width integer, height integer, duration integer)");
		}
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().contains("video") ? "video" : "images";
	}

	/** The file's extension if the table holds files of that kind, else null. */
	private static String kind(String table, File f) {
		String ext = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase(Locale.US);
		return (table.equals("video") ? VIDEOS : IMAGES).contains(" " + ext + " ") ? ext : null;
	}

	/** Adds the table's files under this folder, as the media scanner finds them. */
	private void scan(String table, File dir) {
		File[] list = dir.listFiles();
		for (int i = 0; list != null && i < list.length; i++) {
			File f = list[i];
			String ext = kind(table, f);
			if (f.isDirectory()) {
				scan(table, f);
			} else if (ext != null) {
				if (!files.contains(f)) {
					files.add(f);
				}
				ContentValues row = new ContentValues();
				row.put("_id", files.indexOf(f) + 1);
				row.put("_data", f.getPath());
				row.put("_display_name", f.getName());
				row.put("title", f.getName().substring(0, f.getName().length() - ext.length() - 1));
				row.put("mime_type", (table.equals("video") ? "video/" : "image/") + (ext.equals("jpg") ? "jpeg" : ext));
				row.put("_size", f.length());
				row.put("date_added", f.lastModified() / 1000);
				row.put("date_modified", f.lastModified() / 1000);
				row.put("datetaken", f.lastModified());
				row.put("bucket_id", String.valueOf(f.getParentFile().getPath().toLowerCase(Locale.US).hashCode()));
				row.put("bucket_display_name", f.getParentFile().getName());
				row.put("duration", 0);
				db.insert(table, null, row);
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String table = table(uri);
		db.delete(table, null, null);
		scan(table, Environment.getExternalStorageDirectory());
		SQLiteQueryBuilder query = new SQLiteQueryBuilder();
		query.setTables(table);
		// the media store puts its own condition first, so that a selection may close it and add a
		// GROUP BY, as the app's pickers do
		List<String> values = new ArrayList<String>();
		if (uri.getLastPathSegment().matches("\\d+")) {
			query.appendWhere("_id = ?");
			values.add(uri.getLastPathSegment());
		} else {
			query.appendWhere("1");
		}
		if (args != null) {
			values.addAll(Arrays.asList(args));
		}
		return query.query(db, projection, selection, values.toArray(new String[0]), null, null, order);
	}

	@Override
	public String getType(Uri uri) {
		Cursor c = query(uri, new String[] { "mime_type" }, null, null, null);
		String type = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File f = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".jpg");
		try {
			f.createNewFile();
		} catch (IOException e) {
			return null;
		}
		files.add(f);
		return ContentUris.withAppendedId(uri, files.size());
	}

	/** The media scanner's call, MediaStore.scanFile (Intent makes a file:// output a content Uri through it): the file's Uri. */
	@Override
	public Bundle call(String method, String path, Bundle extras) {
		File f = new File(path);
		if (!files.contains(f)) {
			files.add(f);
		}
		Uri table = kind("video", f) != null ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
				: kind("images", f) != null ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
		Bundle answer = new Bundle();
		answer.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(table, files.indexOf(f) + 1));
		return answer;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
	}

	/**
	 * A read (ContentResolver.openInputStream comes here on SDK 35): the item's file. Thumbnails
	 * (MediaStore.Images.Thumbnails.getThumbnail, which asks with a size): none, as Robolectric's
	 * ImageDecoder decodes none.
	 */
	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		if (opts != null && opts.containsKey(ContentResolver.EXTRA_SIZE)) {
			throw new FileNotFoundException("no thumbnail of " + uri);
		}
		return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return files.get((int) ContentUris.parseId(uri) - 1).delete() ? 1 : 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// insertImage's end of its pending state: the file is already in place
		return 1;
	}
}
