/*
 * Runs QR decoding on a dedicated HandlerThread and hands every outcome back to the main thread
 * through mainHandler. The camera opens when the preview surface is created and asks for one frame
 * at a time; when a frame yields nothing, the next one is requested after RETRY_DELAY. A gallery
 * pick follows the same path through decodeImage. Whichever source finds text first calls
 * getResult, and the finished flag makes every later call return early.
 */
package com.example.myzxingtest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.event.EventResult;
import com.calsalia.ecloud.utils.EventBusUtils;
import com.example.zxing.QrCodeResultInterface;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

/**
 * 扫一扫：从相机预览帧或相册图片中识别二维码。识别出的文字连同启动时的channel和channelData
 * 以EventResult发到EventBus，由对应渠道的界面处理，随后关闭本界面。
 */
public class QrMainActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		QrCodeResultInterface {
	private static final String TAG = "QrMainActivity";
	private static final int PICK_IMAGE = 1;
	/** 预览帧未识别出时，隔多久再取下一帧 */
	private static final long RETRY_DELAY = 300;
	/** 相册图片解码时的最大边长 */
	private static final int MAX_IMAGE_SIZE = 1024;

	/**
	 * One reader is shared by all decodes. They run only on decodeThread, one at a time, and
	 * decode resets the reader after each.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private String channel;
	private String channelData;
	private Camera camera;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private Handler mainHandler;
	/**
	 * The first getResult sets this, so a second decoded code cannot post another event or call
	 * finish again.
	 */
	private boolean finished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_main);
		initHeader();
		setTopTitle("扫一扫");
		hiddenFunctionButton();
		setFunctionText("相册");
		channel = getIntent().getStringExtra("channel");
		channelData = getIntent().getStringExtra("channelData");
		mainHandler = new Handler();
		// Decoding runs on this looper thread to keep the main thread free; onDestroy quits it.
		decodeThread = new HandlerThread("qr-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		((SurfaceView) findViewById(R.id.qr_preview_view)).getHolder().addCallback(this);
	}

	/** 相册 */
	@Override
	protected void call() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that has a content URI is decoded. The result or the "not found"
		// toast is posted back to the main thread.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			final Uri uri = data.getData();
			decodeHandler.post(new Runnable() {
				@Override
				public void run() {
					final String text = decodeImage(uri);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (text != null) {
								getResult(text);
							} else {
								Toast.makeText(QrMainActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure while opening or starting the camera, such as a missing camera
			// permission, releases what was opened and shows the camera permission hint.
			camera = Camera.open();
			// This only rotates the on-screen preview; the frame bytes given to onPreviewFrame
			// keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// A one-shot callback delivers a single frame. The next frame is asked for only after
			// this one fails to decode, so frames never pile up behind a slow decode.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "QrMainActivity camera: " + e.toString());
			releaseCamera();
			Toast.makeText(this, R.string.permission_camera_hint, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The frame size is read here on the callback's thread, before the bytes are handed to
		// decodeThread.
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				// Preview frames default to NV21, whose first width*height bytes are the luminance
				// plane that this source reads; the crop is the whole frame.
				final String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							getResult(text);
						} else if (camera != null) {
							mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Checked again because the camera may have been released
									// during the delay.
									if (camera != null) {
										camera.setOneShotPreviewCallback(QrMainActivity.this);
									}
								}
							}, RETRY_DELAY);
						}
					}
				});
			}
		});
	}

	/** 识别出二维码：交给启动本界面的渠道 */
	@Override
	public void getResult(String qrCode) {
		if (finished) {
			return;
		}
		finished = true;
		EventResult result = new EventResult();
		result.qrResult = qrCode;
		// Null launch extras are sent as empty strings.
		result.channel = channel == null ? "" : channel;
		result.channelData = channelData == null ? "" : channelData;
		EventBusUtils.post(result);
		finish();
	}

	private String decodeImage(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size. The stream is opened again for the second
			// pass because the first one used it up.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// For example, a 4000x3000 picture gives 4000/2 = 2000, still too big, then 4000/4 =
			// 1000, so sample is 4 and the bitmap comes out near 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return null;
			}
			// RGBLuminanceSource takes one packed ARGB int per pixel, row by row.
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			return decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
		} catch (Exception e) {
			Log.e(ECloudApp.LOG_TAG, "QrMainActivity image: " + e.toString());
			return null;
		}
	}

	private String decode(LuminanceSource source) {
		try {
			// decodeWithState keeps the hints already set on the reader, while decode would clear
			// them. reset in finally clears per-decode state whether or not a code was found.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (NotFoundException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			// The callback is cleared before stopping so no further frame is delivered for a
			// released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onDestroy() {
		releaseCamera();
		if (decodeThread != null) {
			// Quitting the looper drops any decode still waiting in its queue.
			decodeThread.quit();
		}
		super.onDestroy();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
