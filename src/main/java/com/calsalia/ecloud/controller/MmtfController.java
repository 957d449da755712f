/*
 * Uploads a flight record's images on a background thread, then asks the server to verify them,
 * reporting progress and outcome to the MmtfScreen. upload starts an UploadThread, which pairs
 * each image entry with an existing FlyImage by path or compresses a new copy, then rebuilds the
 * model's image list from that set. Each image not yet at status 2 goes through sendUploadRequest,
 * which resumes from a server offset when possible and otherwise requests a new token using the
 * file's MD5. Screen updates are posted through uploadHanlder, and the record is saved through
 * MmtfDAO at the end of every run. initialize must be called before upload because it creates
 * httpUtil.
 */
package com.calsalia.ecloud.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.calsalia.ecloud.model.FlyModel;
import com.calsalia.ecloud.model.FlyModel.FlyImage;
import com.calsalia.ecloud.model.ImageModel;
import com.calsalia.ecloud.store.MmtfDAO;
import com.calsalia.ecloud.ui.MmtfScreen;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.ecloud.utils.ImageUtil;
import com.calsalia.ecloud.utils.MmtfHttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MmtfController implements MmtfHttpUtil.MmtfUploadListener {

	private int userid;
	private String usercode;

	private Context context;
	private MmtfScreen screen;
	private MmtfHttpUtil httpUtil;

	public MmtfController(Context context, MmtfScreen screen) {
		this.context = context;
		this.screen = screen;
	}

	/**
	 * Must run before upload: sendUploadRequest and verifyimages both call httpUtil, which only
	 * exists after this call.
	 */
	public void initialize(int userId, String userCode) {
		this.userid = userId;
		this.usercode = userCode;
		httpUtil = new MmtfHttpUtil(this);
	}

	/**
	 * Returns at once. The outcome reaches the screen only through uploadHanlder messages.
	 */
	public void upload(FlyModel flyModel, List<ImageModel> imagesList) {
		UploadThread uploadThread = new UploadThread(flyModel, imagesList);
		uploadThread.start();
	}

	private class UploadThread extends Thread {

		private FlyModel flyModel;
		private List<ImageModel> imagesList;
		/**
		 * Holds the image names in list order. It is rebuilt on each run and sent as the "images"
		 * field in verifyimages.
		 */
		private JSONArray imageNameArr;

		public UploadThread(FlyModel flyModel, List<ImageModel> imagesList) {
			super();
			this.flyModel = flyModel;
			this.imagesList = imagesList;
		}

		@Override
		public void run() {
			List<FlyImage> uploadImages = new ArrayList<FlyImage>();
			FlyImage flyImage = null;
			imageNameArr = new JSONArray();
			ImageModel imageModel = null;
			for (int i = 0; i < imagesList.size(); i++) {
				imageModel = imagesList.get(i);
				// Only entries with itemtype 0 are processed. Other entries are skipped and are
				// left out of the rebuilt image list.
				if (imageModel.getItemtype() == 0) {
					boolean isExist = false;
					String srcPath = imageModel.getPath();
					for (FlyImage fi : flyModel.getImages()) {
						// A path may match either the original or the compressed copy. Running
						// upload again on the same record therefore reuses the existing FlyImage,
						// with its token and status, instead of compressing the image again.
						if (fi.getSrcPath().equals(srcPath)
								|| fi.getDestPath().equals(srcPath)) {
							flyImage = fi;
							uploadImages.add(flyImage);
							isExist = true;
							break;
						}
					}
					if (!isExist) {
						flyImage = flyModel.new FlyImage();
						flyImage.setSrcPath(srcPath);
						// For example, usercode "u1" at millis 12345 gives the name
						// "u1_12345.jpg".
						String imgName = flyModel.getUsercode() + "_"
								+ System.currentTimeMillis() + ".jpg";
						Bitmap scaledBitmap = BitmapFactory.decodeFile(srcPath);
						String destPath = ImageUtil.compressImages(
								scaledBitmap, FileHelper.mmtf_image, imgName);
						flyImage.setDestPath(destPath);
						flyImage.setImgName(imgName);
						uploadImages.add(flyImage);
					}
					imageNameArr.put(flyImage.getImgName());
				}
			}
			// Replacing the list drops any FlyImage whose path no longer appears among the type-0
			// entries.
			flyModel.getImages().clear();
			flyModel.getImages().addAll(uploadImages);
			boolean uploadSuccess = false;
			try {
				uploadSuccess = true;
				for (FlyImage image : uploadImages) {
					// Images that already have a token and status 2 are skipped. A retry therefore
					// sends only the images that are still unfinished.
					if (TextUtils.isEmpty(image.getToken())
							|| image.getStatus() != 2) {
						Message m = uploadHanlder.obtainMessage(0,
								image.getDestPath());
						uploadHanlder.sendMessage(m);

						String result = sendUploadRequest(image);
						// The first result other than "10000" stops the loop. Later images keep
						// their earlier status, and the current image stays at status 1 with its
						// token, so the next attempt can resume it.
						if (!result.equals("10000")) {
							uploadSuccess = false;
							break;
						}
						// Status 2 is set only after the result is accepted, and this is what lets
						// later runs skip the image.
						image.setStatus(2);
					}
				}
				if (uploadSuccess) {
					verifyimages();
				}
			} catch (Exception e) {
				uploadSuccess = false;
				e.printStackTrace();
			}

			if (!uploadSuccess) {
				Message m = uploadHanlder.obtainMessage(3);
				uploadHanlder.sendMessage(m);
				flyModel.setStatus(3);
			}

			// The record is saved on every outcome, so the tokens and statuses are kept for a
			// later resume.
			MmtfDAO.getInstance().saveMmtf(flyModel);
		}

		/**
		 * An offset of -1 means nothing can be resumed, and getoffset returning -1 takes the same
		 * new-token path. For example, with a 1000-byte file and an offset of 400, 600 bytes are
		 * sent starting at byte 400.
		 */
		private String sendUploadRequest(FlyImage flyImage) throws Exception {
			String token = "";
			int offset = -1;
			String imagePath = flyImage.getDestPath();
			File imageFile = new File(imagePath);

			if (!TextUtils.isEmpty(flyImage.getToken())
					&& flyImage.getStatus() == 1) {
				token = flyImage.getToken();
				offset = httpUtil.getoffset(context, token);
			}

			if (offset == -1) {
				offset = 0;
				String MD5Value = fileMD5(imagePath);
				JSONObject obj = new JSONObject();
				obj.put("flightdate", flyModel.getDate());
				obj.put("flightno", flyModel.getFlyNum());
				obj.put("boardingno", flyModel.getLoginNum());
				obj.put("filelength", imageFile.length());
				obj.put("filemd5", MD5Value);
				obj.put("filename", imageFile.getName());
				token = httpUtil.getToken(obj.toString(), context);
			}
			// Status 1 is set before the transfer. If the transfer is interrupted, the image keeps
			// its token with status 1, and the next call asks the server for the offset instead of
			// a new token.
			flyImage.setToken(token);
			flyImage.setStatus(1);
			String result = httpUtil.upload(context, imageFile.length()
					- offset, token, imagePath, offset);
			return result;
		}

		/**
		 * An empty result changes no status and sends no message. A non-empty result other than
		 * "000" is stored as the record's error code.
		 */
		private void verifyimages() throws Exception {
			JSONObject obj = new JSONObject();
			obj.put("flightdate", flyModel.getDate());
			obj.put("flightno", flyModel.getFlyNum());
			obj.put("boardingno", flyModel.getLoginNum());
			obj.put("depairport", flyModel.getAirport());
			obj.put("opid", flyModel.getUsercode());
			obj.put("images", imageNameArr);
			String result = httpUtil.verifyimages(obj.toString(), context);
			if (!TextUtils.isEmpty(result)) {
				if (result.equals("000")) {
					flyModel.setStatus(2);
					Message msg = uploadHanlder.obtainMessage(2);
					uploadHanlder.sendMessage(msg);
				} else {
					flyModel.setErrcode(result);
					flyModel.setStatus(3);
					Message msg = uploadHanlder.obtainMessage(3);
					uploadHanlder.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Message codes: 0 carries the file path being started, 1 carries the total in arg1 and the
	 * transferred amount in arg2, 2 means success and 3 means failure.
	 */
	private Handler uploadHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String path = (String) msg.obj;
				screen.startUpload(path);
				break;
			case 1:
				int total = msg.arg1;
				int trans = msg.arg2;
				screen.onTransferred(total, trans);
				break;
			case 2:
				screen.onSuccess();
				break;
			case 3:
				screen.onFail();
				break;
			}
		}
	};

	/**
	 * Reads the file through a DigestInputStream in 256 KiB chunks and returns the MD5 as 32
	 * uppercase hex characters. It returns null if MD5 is unavailable, and an IOException
	 * propagates after the streams are closed.
	 */
	public static String fileMD5(String inputFile) throws IOException {
		int bufferSize = 256 * 1024;
		FileInputStream fileInputStream = null;
		DigestInputStream digestInputStream = null;
		String resultString = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			fileInputStream = new FileInputStream(inputFile);
			digestInputStream = new DigestInputStream(fileInputStream,
					messageDigest);
			byte[] buffer = new byte[bufferSize];
			// The loop body is empty because reading through the stream is what updates the
			// digest. read returns -1 at end of file, which ends the loop.
			while (digestInputStream.read(buffer) > 0)
				;
			messageDigest = digestInputStream.getMessageDigest();
			byte[] resultByteArray = messageDigest.digest();
			resultString = byteArrayToHex(resultByteArray);
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			// Each close is attempted on its own and errors are ignored, including the
			// NullPointerException raised when opening the file failed.
			try {
				digestInputStream.close();
			} catch (Exception e) {
			}
			try {
				fileInputStream.close();
			} catch (Exception e) {
			}
		}
		return resultString;
	}

	/**
	 * The mask is needed because bytes are sign-extended. For 0xA7 (-89), b >>> 4 gives
	 * 0x0FFFFFFA, and & 0xf turns that into 10, or 'A'. b & 0xf gives 7, so the result is "A7".
	 */
	private static String byteArrayToHex(byte[] byteArray) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char[] resultCharArray = new char[byteArray.length * 2];
		int index = 0;
		for (byte b : byteArray) {
			resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
			resultCharArray[index++] = hexDigits[b & 0xf];
		}
		return new String(resultCharArray);
	}

	/**
	 * Calls the screen directly instead of posting through uploadHanlder.
	 */
	@Override
	public void onTransferred(long fileSize, long transFileSize) {
		screen.onTransferred(fileSize, transFileSize);
	}

	/**
	 * Left empty because the outcome is taken from the string that httpUtil.upload returns.
	 */
	@Override
	public void onUploadSuccess() {
	}

	@Override
	public void onUploadFail() {
	}
}
