/*
 * Collects flight number, date, departure airport, boarding number, staff code and a set of
 * pictures, checks them, and hands them to MmtfController for upload. When started with a
 * "flymodel" extra it fills the form and pictures from that record and carries the record's id
 * forward. imagesList backs the picture grid and mixes picked paths (type 0) with an add cell (1),
 * a delete cell (2) and filler cells (3); the click handler, onActivityResult, removeImage and
 * resetImageView rebuild it to switch between normal and delete mode. The controller receives this
 * activity as its screen and reports progress and the result through the MmtfScreen callbacks,
 * which update or close a progress dialog.
 */
package com.calsalia.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalia.ecloud.BaseActivity;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.component.AllCapTransformationMethod;
import com.calsalia.ecloud.component.MemberGridView;
import com.calsalia.ecloud.controller.MmtfController;
import com.calsalia.ecloud.im.activity.adapter.FlyImageAdapter;
import com.calsalia.ecloud.model.FlyModel;
import com.calsalia.ecloud.model.ImageModel;
import com.calsalia.ecloud.ui.MmtfScreen;
import com.calsalia.ecloud.utils.FileHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 每摩天峰上传页面
 */
public class FlyUploadActivity extends BaseActivity implements View.OnClickListener,MmtfScreen {

	public static final String TAG = "FlyUploadActivity";
	
	private final static int SELECT_IMAGE = 1;

	private Button backButton;

	private Button cancelButton;

	private TextView tvTitle;

	private EditText flyNumView;

	private TextView flyDateView;

	private EditText airportView;

	private EditText boardNumView;

	private EditText workIdView;

	private MemberGridView imageItemView;

	/**
	 * Picked images always come first and the special cells always follow them at the end; the
	 * trimming loops below rely on that order.
	 */
	private List<ImageModel> imagesList = new ArrayList<ImageModel>();

	private FlyImageAdapter imageAdapter;

	/**
	 * Null when creating a new record, the record being edited otherwise; it must be set before
	 * initImageList and initView, which both read it.
	 */
	private FlyModel model;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private MmtfController controller;

	private Dialog dialog;

	private TextView progressItem;

	private ImageView imageItem;

	private View uploadView;
	
	/**
	 * True while the grid shows filler cells instead of the add and delete cells; in that state
	 * tapping a picture removes it.
	 */
	private boolean isDeleteStatus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fly_upload_view);
		// 判断当前页面状态，如果是上传新的，model为空；如果是重新编辑上传的，model不为空
		model = (FlyModel) getIntent().getSerializableExtra("flymodel");

		// 初始化图片
		initImageList();

		// 初始化页面
		initHeaderView();
		// Runs after initImageList has filled imagesList and before initImageItemView builds the
		// adapter on that list.
		initView();

		// 初始化图片adapter
		initImageItemView();
		
		//初始化MVC模式对应的Controller
		controller = new MmtfController(this,this);
		//初始化Controller，传入用户id和用户编号
		controller.initialize(userid,usercode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//图片选择界面
		if (resultCode == RESULT_OK) {
			// The picker returns every chosen path as a JSON array string, so the list is rebuilt
			// from scratch rather than appended to; requestCode is not checked.
			String paths = data.getStringExtra("paths");
			try {
				imagesList.clear();
				JSONArray array = new JSONArray(paths);
				for (int i = 0; i < array.length(); i++) {
					ImageModel model = new ImageModel();
					model.setPath(array.getString(i));
					model.setItemtype(0);
					imagesList.add(model);
				}
				
				// After any pick the grid ends with an add cell and a delete cell, even when the
				// array is empty.
				ImageModel model = new ImageModel();
				model.setItemtype(1);
				imagesList.add(model);
				
				ImageModel model1 = new ImageModel();
				model1.setItemtype(2);
				imagesList.add(model1);
				
				imageAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageAdapter.destory();
	}
	

	//先把图片数据整理到adapter的数据集中
	private void initImageList() {
		if (model != null) {
			for (int i = 0; i < model.getImages().size(); i++) {
				// The ImageModel named model declared on the next line shadows the field only from
				// its declaration on, so the loop still reads the field.
				FlyModel.FlyImage flyImage = (FlyModel.FlyImage) model.getImages().get(i);
				ImageModel model = new ImageModel();
				model.setPath(flyImage.getDestPath());
				model.setItemtype(0);
				imagesList.add(model);
			}
			
			ImageModel model = new ImageModel();
			model.setItemtype(1);
			imagesList.add(model);
			
			ImageModel model1 = new ImageModel();
			model1.setItemtype(2);
			imagesList.add(model1);
		}
		else {
			// A new record starts with only the add cell, so the grid has size 1 and the upload
			// check treats it as having no pictures.
			ImageModel model = new ImageModel();
			model.setItemtype(1);
			imagesList.add(model);
		}
	}

	private void initHeaderView() {
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.top_title_tv);
		tvTitle.setText(getResources().getString(R.string.upload_album));

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setText(getResources().getString(R.string.upload));
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//满足条件后，上传该条数据
				String flyNum = flyNumView.getText().toString().toUpperCase();
				String ariport = airportView.getText().toString().toUpperCase();
				String loginNum = boardNumView.getText().toString().toUpperCase();
				// The staff code is the only field not upper-cased.
				String ucode = workIdView.getText().toString();
				
				//判断航班号
				if (flyNum.startsWith("CZ")) {
					// Example: "cz123a" becomes "CZ123A", then "123A" here; the trailing "A" is
					// split off below, leaving "123", which is formatted as "CZ0123A".
					flyNum = flyNum.substring(2);
				}
				if (flyNum.length() == 0) {
					Toast.makeText(FlyUploadActivity.this, "请输入航班号", Toast.LENGTH_SHORT).show();
				}
				//判断是否有后缀
				else {
					// A single trailing letter is kept as a suffix; a trailing digit leaves the
					// suffix empty.
					String lastLetter = flyNum.substring(flyNum.length() - 1);
					if (isString(lastLetter)) {
						flyNum = flyNum.substring(0,flyNum.length()-1);
					}
					else {
						lastLetter = "";
					}
					
					//判断是否为空
					if (!TextUtils.isEmpty(flyNum) && isNumber(flyNum)) {
						//判断是否超过四位
						if (flyNum.length() > 4) {
							displayToastShort("航班号数字不能超过4位");
						}
						else {
							// Digits are zero-padded to four places, and the normalized value is
							// written back to the field so the user sees what will be sent.
							flyNum = String.format("CZ%04d%s", Integer.valueOf(flyNum),lastLetter);
							flyNumView.setText(flyNum);
							flyNumView.setSelection(flyNumView.length());
							
							//判断是否为空
							if (TextUtils.isEmpty(ariport)) {
								Toast.makeText(FlyUploadActivity.this, "请输入起飞机场", Toast.LENGTH_SHORT).show();
							}
							else {
								//判断是否有数字
								Pattern pattern = Pattern.compile("[A-Za-z]*");
								Matcher match = pattern.matcher(ariport);
								if (!match.matches()) {
									Toast.makeText(FlyUploadActivity.this, "起飞机场只能输入字母", Toast.LENGTH_SHORT).show();
								}
								//判断长度是否为3位
								else if (ariport.length() != 3) {
									Toast.makeText(FlyUploadActivity.this, "起飞机场长度不足3位", Toast.LENGTH_SHORT).show();
								}
								else {
									//判断登机牌序号是否为空
									if (TextUtils.isEmpty(loginNum)) {
										Toast.makeText(FlyUploadActivity.this, "请输入登机牌序号", Toast.LENGTH_SHORT).show();
									}
									else {
										if (loginNum.startsWith("BN")) {
											loginNum = loginNum.substring(2);
										}
									
										//判断登机牌序号是否为数字
										if (TextUtils.isEmpty(loginNum) || !isNumber(loginNum)) {
											Toast.makeText(FlyUploadActivity.this, "输入的登机牌序号错误", Toast.LENGTH_SHORT).show();
										}
										else if (loginNum.length() > 3) {
											displayToastShort("登机牌序号数字不能超过3位");
										}
										else{
											// Example: "bn7" becomes "BN7", then "7", then
											// "BN007"; up to three digits are accepted.
											loginNum = String.format("BN%03d", Integer.valueOf(loginNum));
											boardNumView.setText(loginNum);
											boardNumView.setSelection(boardNumView.length());
											
											//判断员工号是否为空
											if (TextUtils.isEmpty(ucode)) {
												Toast.makeText(FlyUploadActivity.this, "请输入员工号", Toast.LENGTH_SHORT).show();
											} else {
												//判断是否选择图片
												if (imagesList.size() <= 1) {
													Toast.makeText(FlyUploadActivity.this, "请选择上传图片", Toast.LENGTH_SHORT).show();
												}
												else {
													String flyDate = flyDateView.getText().toString();
													
													FlyModel flyModel = new FlyModel();
													
													//如果model不为空，说明是重新编辑后上传的，要把model中的id设置好，方便后面更新状态；同时把图片信息设置到新的上传model中。
													if (model != null) {
														flyModel.set_id(model.get_id());
														
														//如果图片信息没有发生改变，将之前的model中的图片信息设置到新model中
														if (!model.getDate().equals(flyDate) || !model.getFlyNum().equals(flyNum)
																|| !model.getLoginNum().equals(loginNum) || !model.getUsercode().equals(ucode)) {
															model.getImages().clear();
														}
														flyModel.getImages().addAll(model.getImages());
													}
													
													flyModel.setDate(flyDate);
													flyModel.setAirport(ariport.toUpperCase());
													flyModel.setFlyNum(flyNum.toUpperCase());
													flyModel.setLoginNum(loginNum.toUpperCase());
													flyModel.setUsercode(ucode);
													// Every submission starts at status 0 whether it is
													// new or edited.
													flyModel.setStatus(0);
													flyModel.setUploadtime(System.currentTimeMillis());
													flyModel.setUserid(userid);
													
													//显示进度Dialog
													showUploadingDialog();
													//执行上传
													controller.upload(flyModel, imagesList);
												}
											}
										}
									}
								}
							}
						}
					}
					else {
						displayToastShort("航班号输入错误");
					}
				}
			}
		});
	}
	
	private boolean isString(String s){
		// String.matches needs the whole string to match, so a single letter passes and a digit
		// fails.
		return s.matches("^[a-zA-Z]*");
	}
	
	private boolean isNumber(String str) {
	    // The star also matches an empty string, so callers must check for empty input themselves.
	    Pattern pattern = Pattern.compile("[0-9]*"); 
	    Matcher match = pattern.matcher(str); 
	    if(match.matches() == false) { 
	        return false; 
	    } else { 
	        return true; 
	    } 
	}
	
	private void initView() {
		String time = sdf.format(new Date(System.currentTimeMillis()));
		flyDateView = (TextView) findViewById(R.id.fly_date_view);
		flyDateView.setText(time);

		flyNumView = (EditText) findViewById(R.id.fly_num_view);
		airportView = (EditText) findViewById(R.id.airport_view);
		boardNumView = (EditText) findViewById(R.id.board_num_view);
		workIdView = (EditText) findViewById(R.id.work_id_view);
		// Defaults to the logged-in user's code; in edit mode it is overwritten below by the
		// record's code.
		workIdView.setText(usercode);
		
		flyNumView.setTransformationMethod(new AllCapTransformationMethod());
		airportView.setTransformationMethod(new AllCapTransformationMethod());
		boardNumView.setTransformationMethod(new AllCapTransformationMethod());

		//设置上次保存的起飞机场
		SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
		// Reads the airport saved by onSuccess after the last successful upload; an edited
		// record's airport replaces it below.
		airportView.setText(sp.getString("mmtf_airport", ""));
		
		//如果model不为空，初始化显示其他信息
		if (model != null) {
			flyDateView.setText(model.getDate());
			flyNumView.setText(model.getFlyNum());
			airportView.setText(model.getAirport());
			boardNumView.setText(model.getLoginNum());
			workIdView.setText(model.getUsercode());
		}
		
		flyDateView.setOnClickListener(this);
	}

	private void initImageItemView() {
		imageItemView = (MemberGridView) findViewById(R.id.image_item_gv);
		imageAdapter = new FlyImageAdapter(FlyUploadActivity.this, imagesList);
		imageItemView.setAdapter(imageAdapter);
		imageItemView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageModel model = imagesList.get(position);
				//添加按钮
				if (model.getItemtype() == 1) {
					// The paths already picked go to the picker so it can show them as selected,
					// and its result comes back through onActivityResult.
					Intent intent = new Intent(FlyUploadActivity.this,PictureFolderActivity.class);
					JSONArray array = new JSONArray();
					for (ImageModel imageModel : imagesList) {
						if (imageModel.getItemtype() == 0) {
							array.put(imageModel.getPath());
						}
					}
					intent.putExtra("paths", array.toString());
					startActivityForResult(intent,SELECT_IMAGE);
				} 
				//删除按钮
				else if (model.getItemtype() == 2){
					//先删除其他条目
					for (int i = imagesList.size() - 1; i > 0; i--) {
						//如果是添加/删除按钮，就删除
						if (imagesList.get(i).getItemtype() == 1 || imagesList.get(i).getItemtype() == 2) {
							imagesList.remove(i);
						}
						else {
							break;
						}
					}
					
					// Pads the grid with filler cells to the next multiple of four: with 5
					// pictures mod is 1 and 3 fillers are added; with 4 pictures mod is 0 and a
					// full 4 are added. One ImageModel instance fills every padding slot.
					int mod = imagesList.size() % 4;
					int addCount = 4 - mod;
					
					ImageModel imageModel = new ImageModel();
					imageModel.setItemtype(3);
					for (int i = 0; i < addCount; i++) {
						imagesList.add(imageModel);
					}
					isDeleteStatus = true;
					imageAdapter.setDeleteStatus(isDeleteStatus);
					imageAdapter.notifyDataSetChanged();
				}
				//透明条目
				else if (model.getItemtype() == 3){
					// Tapping a filler cell leaves delete mode.
					resetImageView();
				}
				else if(isDeleteStatus){
					removeImage(position);
				}
			}
		});
	}
	
	private void removeImage(int positiong){
		imagesList.remove(positiong);
		boolean isExistImage = false;
		for(ImageModel model:imagesList){
			if(model.getItemtype() == 0){
				isExistImage = true;
				break;
			}
		}
		
		// Once the last picture is gone the list returns to the single add cell used for a new
		// record and delete mode ends.
		if(!isExistImage){
			imagesList.clear();
			ImageModel imageModel = new ImageModel();
			imageModel.setItemtype(1);
			imagesList.add(imageModel);
			isDeleteStatus = false;
			imageAdapter.setDeleteStatus(isDeleteStatus);
		}
		
		imageAdapter.notifyDataSetChanged();
	}
	
	private void resetImageView(){
		//恢复之前的条目
		for (int i = imagesList.size() - 1; i > 0; i--) {
			if (imagesList.get(i).getItemtype() == 3) {
				imagesList.remove(i);
			} else {
				break;
			}
		}

		// 添加上传条目
		ImageModel imageModel = new ImageModel();
		imageModel.setItemtype(1);
		imagesList.add(imageModel);
		
		//添加删除条目
		ImageModel imageModel1 = new ImageModel();
		imageModel1.setItemtype(2);
		imagesList.add(imageModel1);
		
		isDeleteStatus = false;
		imageAdapter.setDeleteStatus(isDeleteStatus);
		imageAdapter.notifyDataSetChanged();
	}

	private void showDateDialog() {
		final Calendar calendar = Calendar.getInstance();
		View dateView = View.inflate(FlyUploadActivity.this, R.layout.fly_date_dialog, null);
		DatePicker picker = (DatePicker) dateView.findViewById(R.id.date_view);
		picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Each change in the picker is written to the date field at once, so the OK button
				// only has to close the dialog.
				calendar.set(year, monthOfYear, dayOfMonth);
				String time = sdf.format(new Date(calendar.getTimeInMillis()));
				flyDateView.setText(time);
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(FlyUploadActivity.this);
		builder.setView(dateView);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancel sets the date to today rather than restoring the value shown before the
				// dialog opened.
				String time = sdf.format(new Date(System.currentTimeMillis()));
				flyDateView.setText(time);
			}
		});
		builder.show();
	}

	@Override
	protected String getTAG() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fly_date_view) {
			showDateDialog();
		}
	}
	
	private void showUploadingDialog(){
		uploadView = View.inflate(this, R.layout.fly_upload_dialog, null);
		progressItem = (TextView) uploadView.findViewById(R.id.progress_text_item);
		imageItem = (ImageView) uploadView.findViewById(R.id.upload_image_item);
		progressItem.setText(getResources().getString(R.string.waiting_for_upload));
		dialog = new Dialog(this, R.style.share_dialog);
		// Not cancelable, so the dialog stays up until onSuccess or onFail dismisses it.
		dialog.setCancelable(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.addContentView(uploadView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

	@Override
	public Object getUiScreen() {
		return this;
	}

	@Override
	public void startUpload(String path) {
		// Loads a 120 by 120 thumbnail of the file being sent and resets the progress text to 0%.
		Bitmap bitmap = FileHelper.readImageFile(path,120,120);
		imageItem.setImageBitmap(bitmap);
		progressItem.setText("0%");
	}

	@Override
	public void onTransferred(final long total, final long offset) {
		// Integer percent of bytes sent: offset 512 of total 2048 gives 25; anything above 100 is
		// capped.
		long precent = (offset * 100 / total);
		if (precent > 100) {
			precent = 100;
		}

		final String pre = precent + "%";
		// The text update is posted with runOnUiThread so this callback may be invoked from a
		// non-UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressItem.setText(pre);
			}
		});
	}

	@Override
	public void onUploadSuccess() {

	}

	@Override
	public void onUploadFail() {

	}

	@Override
	public void onSuccess() {
		if (dialog != null) {
			dialog.dismiss();
		}
		
		//存储机场信息
		SharedPreferences sp = getSharedPreferences(getResources().getString(R.string.packagename), MODE_PRIVATE);
		// Saves the airport so initView can prefill it on the next new upload.
		sp.edit().putString("mmtf_airport", airportView.getText().toString().trim()).commit();
		
		Toast.makeText(FlyUploadActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onFail() {
		if (dialog != null) {
			dialog.dismiss();
		}
		Toast.makeText(FlyUploadActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
		// The screen closes on failure too, so the entered data is not kept here.
		finish();
	}
}
