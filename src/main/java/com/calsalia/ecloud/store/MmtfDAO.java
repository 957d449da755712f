/*
 * Stores flight upload records (FlyModel) in the im_mmtf SQLite table and reads them back for one
 * user. saveMmtf flattens each model's images into a JSON array string in the images column, and
 * queryMmtf parses that string back into FlyImage objects on each rebuilt model. The two methods
 * must therefore agree on the keys srcPath, destPath, imgName, token and status. One instance is
 * created through a holder class and keeps a single DatabaseHelper, and every database call passes
 * the same password constant to it.
 */
package com.calsalia.ecloud.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.model.FlyModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 登机牌上传记录 (im_mmtf). The images of a record are kept as a JSON array in its images column.
 */
public final class MmtfDAO {

	private static final String DB_PASSWORD = "DB_PASSWORD";

	/**
	 * Obtained once in the constructor from the application context and used by every read and
	 * write below.
	 */
	private DatabaseHelper helper;

	private MmtfDAO() {
		helper = DatabaseHelper.getInstance(ECloudApp.i());
	}

	/**
	 * Holder idiom: INSTANCE is built the first time getInstance touches this class, and class
	 * initialization makes that construction happen once even across threads.
	 */
	private static class MmtfDAOHolder {
		private static final MmtfDAO INSTANCE = new MmtfDAO();
	}

	public static MmtfDAO getInstance() {
		return MmtfDAOHolder.INSTANCE;
	}

	/**
	 * Inserts a new record (its id is set on the model) or updates the stored one.
	 */
	public void saveMmtf(FlyModel model) {
		JSONArray images = new JSONArray();
		// A JSONException stops the loop, so images after the failing one are left out of the
		// array while the record itself is still saved.
		try {
			for (FlyModel.FlyImage image : model.getImages()) {
				JSONObject json = new JSONObject();
				json.put("srcPath", image.getSrcPath());
				json.put("destPath", image.getDestPath());
				json.put("imgName", image.getImgName());
				json.put("token", image.getToken());
				json.put("status", image.getStatus());
				images.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ContentValues values = new ContentValues();
		values.put("date", model.getDate());
		// uploadtime is written as text; queryMmtf casts it back to an integer to sort and reads
		// it with getLong.
		values.put("uploadtime", String.valueOf(model.getUploadtime()));
		values.put("airport", model.getAirport());
		values.put("fly_num", model.getFlyNum());
		values.put("login_num", model.getLoginNum());
		values.put("status", model.getStatus());
		values.put("images", images.toString());
		values.put("userid", model.getUserid());
		values.put("errcode", model.getErrcode());
		values.put("usercode", model.getUsercode());
		SQLiteDatabase db = helper.getWritableDatabase(DB_PASSWORD);
		// An id of 0 means the model was never stored. Otherwise update is tried first, and when
		// it matches no row (for example, the row was deleted) it falls through to insert, whose
		// new row id replaces the model's id. SQLiteDatabase.insert returns -1 on failure, and
		// that value is then set as the id.
		if (model.get_id() == 0
				|| db.update("im_mmtf", values, "_id=?", new String[] { String.valueOf(model.get_id()) }) == 0) {
			model.set_id((int) db.insert("im_mmtf", null, values));
		}
	}

	public void deleteMmtf(FlyModel model) {
		// Removes the row whose _id equals the model's id; the model object, including its id, is
		// left unchanged.
		helper.getWritableDatabase(DB_PASSWORD).delete("im_mmtf", "_id=?", new String[] { String.valueOf(model.get_id()) });
	}

	/**
	 * The user's records, newest upload first.
	 */
	public List<FlyModel> queryMmtf(int userid) {
		List<FlyModel> list = new ArrayList<FlyModel>();
		// The numeric cast sorts by time value rather than by text: as text "999" would sort above
		// "1000" in descending order, but as integers 1000 comes first.
		Cursor c = helper.getReadableDatabase(DB_PASSWORD).rawQuery(
				"select * from im_mmtf where userid=? order by cast(uploadtime as integer) desc", new String[] { String.valueOf(userid) });
		while (c.moveToNext()) {
			FlyModel model = new FlyModel();
			model.set_id(c.getInt(c.getColumnIndex("_id")));
			model.setDate(c.getString(c.getColumnIndex("date")));
			model.setUploadtime(c.getLong(c.getColumnIndex("uploadtime")));
			model.setAirport(c.getString(c.getColumnIndex("airport")));
			model.setFlyNum(c.getString(c.getColumnIndex("fly_num")));
			model.setLoginNum(c.getString(c.getColumnIndex("login_num")));
			model.setStatus(c.getInt(c.getColumnIndex("status")));
			model.setUserid(c.getInt(c.getColumnIndex("userid")));
			model.setErrcode(c.getString(c.getColumnIndex("errcode")));
			model.setUsercode(c.getString(c.getColumnIndex("usercode")));
			// The fields set above stay on the model even if the images JSON fails to parse, and
			// the record is still added with whatever images were read before the error.
			try {
				JSONArray images = new JSONArray(c.getString(c.getColumnIndex("images")));
				for (int i = 0; i < images.length(); i++) {
					JSONObject json = images.getJSONObject(i);
					FlyModel.FlyImage image = model.new FlyImage();
					// optString and optInt give an empty string or 0 for a missing key instead of
					// throwing, so older or partial entries still load.
					image.setSrcPath(json.optString("srcPath"));
					image.setDestPath(json.optString("destPath"));
					image.setImgName(json.optString("imgName"));
					image.setToken(json.optString("token"));
					image.setStatus(json.optInt("status"));
					model.getImages().add(image);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.add(model);
		}
		c.close();
		return list;
	}
}
