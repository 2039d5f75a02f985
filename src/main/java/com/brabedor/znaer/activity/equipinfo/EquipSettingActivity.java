/*
 * Shows and edits the settings of one device passed in the intent as an EquipInfo: its icon, name,
 * daily start and end times, location frequency, and removal. User actions go out through three
 * presenters, and their answers come back through the view callbacks at the bottom. Those
 * callbacks either accept the new value into the old* fields, sHour, sMin, eHour, eMin and
 * oldModel, or put the last accepted value back on screen. Icon and name changes set the
 * "ringInfoIsUpdate" preference, which onBackPressed reads to send refresh broadcasts. The photo
 * flow runs camera (request 2) or album (3), then crop (4), then upload, all through the single
 * tempFile.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.roomorama.timeselector.TimePopupWindow;
import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.HomeActivity;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.constant.ConstantHelper;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.MyNewFriend;
import com.brabedor.znaer.presenter.EquipManagerPresenter;
import com.brabedor.znaer.presenter.EquipManagerView;
import com.brabedor.znaer.presenter.RingSetPresenter;
import com.brabedor.znaer.presenter.RingSetView;
import com.brabedor.znaer.presenter.UpdateManagerPresenter;
import com.brabedor.znaer.presenter.UpdateManagerView;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.utils.NetWorkUtil;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements the three presenter view interfaces so each presenter can report back here; callbacks
 * this screen has no use for are left empty.
 */
public class EquipSettingActivity extends MySwipeBackActivity implements RingSetView,EquipManagerView,UpdateManagerView{
	@ViewInject(R.id.backBtn)
	private TextView back;
	@ViewInject(R.id.rightBtn)
	private TextView rightBtn;
	@ViewInject(R.id.equipIcon)
	private RoundedImageView equipIcon;
	@ViewInject(R.id.equipName)
	private TextView equipName;
	@ViewInject(R.id.activity_title_name)
	private TextView title;
	@ViewInject(R.id.startTime)
	private TextView startTime;
	@ViewInject(R.id.binp)
	private TextView binp;
	@ViewInject(R.id.endTime)
	private TextView endTime;


	private ImageLoaderOperate imageLoaderOperate;
	private View popupView;
	private PopupWindow popupWindow;

	/**
	 * Shared by the whole photo flow: the camera writes into it, the crop writes into it, the
	 * upload sends it, and updateIconResult deletes it.
	 */
	private File tempFile = null;
	/**
	 * Built lazily and set back to null after each upload result, so every upload shows a freshly
	 * built dialog.
	 */
	private ProgressDialog uploadFileProgress = null;


	/**
	 * Parallel resource arrays, both indexed by selectWhich: the key gives the label in binp and
	 * the value goes to setLocationFrequency.
	 */
	private String[] distanceModelKey;
	private int[] distanceModelValue;
	/**
	 * Set only when the icon or name actually changed; onBackPressed adds each non-null one as an
	 * extra on the list refresh broadcast.
	 */
	private String updateEquipIcon;
	private String updateEquipName;

	private EquipInfo equipInfo;
	private RingSetPresenter ringSetPresenter;
	private UpdateManagerPresenter presenter;
	private EquipManagerPresenter equipManagerPresenter;
	private TimePopupWindow pwTime;
	/**
	 * selectWhich is the choice on screen; oldModel is the last choice the server accepted, used
	 * to roll back on failure.
	 */
	private int selectWhich;
	private int oldModel;
	/**
	 * Last times the server accepted; they are restored when there is no network or the server
	 * rejects a change.
	 */
	private String oldStartTime = "07:00";
	private String oldEndTime = "23:00";

	/**
	 * Hour and minute that preset the time picker; they are kept in step with oldStartTime and
	 * oldEndTime.
	 */
	private int sHour = 7;
	private int eHour = 23;
	private int sMin = 0;
	private int eMin = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equip_setting);
		// Injection has to follow setContentView, because the @ViewInject fields and @Event
		// handlers are resolved against the inflated layout that init then uses.
		x.view().inject(this);

		init();
	}

	private void init() {
		back.setText("设备信息");
		title.setText(getString(R.string.equip_setting));
		equipIcon.setCornerRadiusDimen(R.dimen.RoundImageView_HomeActivityUserIconDimen);

		distanceModelKey = getResources().getStringArray(R.array.distance_model_key);
		distanceModelValue = getResources().getIntArray(R.array.distance_model_value);
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.HOURS_MINS);

		// May be null; each later presenter call checks it before using getEquipId.
		equipInfo = (EquipInfo) getIntent().getSerializableExtra("equipInfo");
		ringSetPresenter = new RingSetPresenter(this,this);
		presenter = new UpdateManagerPresenter(this,this);
		equipManagerPresenter = new EquipManagerPresenter(this,this);


		imageLoaderOperate = ImageLoaderOperate.getInstance(this);

		if(equipInfo != null) {
			String imgurl = "http://media.example/icon" + File.separator + equipInfo.getEquipIcon();
			imageLoaderOperate.loadImage(imgurl, equipIcon);
			equipName.setText(equipInfo.getEquipName());

			// The first argument is the stored "equipId" preference, or "" if it is absent, and
			// the second is this device's id. The answer arrives in getEquipWorkSituation and
			// fills the times and frequency.
			ringSetPresenter.getEquipWorkSituation(App.mSharedPreferences.getString("equipId", ""),equipInfo.getEquipId());
		}


		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(View v, Date date) {
				Log.e("日期格式：",date.toString());
				// With no source view it cannot tell whether the start or end time was picked, so
				// nothing changes.
				if (v == null) {
					showShortToast("显示时间有误");
				} else {
					if (v.getId() == R.id.startTime)
					{
						// The text is written first because setTime validates and sends whatever
						// both labels currently show.
						startTime.setText(timeFormat.format(date));
						setTime();
					}else if (v.getId() ==R.id.endTime){
						endTime.setText(timeFormat.format(date));
						setTime();
					}


				}
			}
		});



	}

	/**
	 * Pattern letter "HH" gives hours 0 to 23, so midnight formats as "00:00";
	 * setTime parses with this same pattern.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Rejects equal times. Both strings are parsed on the same base day, so only time of day is
	 * compared: start "22:00" with end "07:00" gives start after end and is refused. A parse
	 * failure is logged and nothing is sent. With no network, both labels revert to the last
	 * accepted times. Otherwise the saving dialog is shown and the result goes to
	 * setEquipWorkTimeResult.
	 */
	private void setTime(){
		String startT = startTime.getText().toString();
		String endT = endTime.getText().toString();

		if(startT == null && endT == null){
			showShortToast("请设置设备的监护时间");
		}else if(startT.equals(endT)){
			showShortToast("启用时间和结束时间不能相同");
		}else{
			//check if select right time
			try {
				Date startDate = timeFormat.parse(startT);
				Date endDate = timeFormat.parse(endT);

				if(startDate!=null && endDate!=null && startDate.after(endDate)){
					showShortToast("结束时间不能比启用时间小");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("时间解析异常", e.getMessage());
				return;
			}

			if(NetWorkUtil.isAvailableNetWork(this)){
				showProgressDialog(R.string.saving);
				if(equipInfo != null)
				ringSetPresenter.setEquipWorkTime(App.mSharedPreferences.getString("equipId",""),equipInfo.getEquipId(),startTime.getText().toString(),endTime.getText().toString());
			}else{
				showShortToast(getString(R.string.network_disconnection));
				startTime.setText(oldStartTime);
				endTime.setText(oldEndTime);
			}
		}
	}

	/**
	 * xUtils binds these ids, including the three pop_* buttons, which only exist once
	 * showPhotoPopupWindow has injected the popup view.
	 */
	@Event({R.id.rightBtn,R.id.backBtn,R.id.name,R.id.icon,R.id.start_time,R.id.end_time,R.id.binp_layout,R.id.cancel_concern,R.id.pop_top_btn,R.id.pop_mid_btn,R.id.pop_bottom_btn})
	private void onClick(View v){
		switch(v.getId()){
			case R.id.rightBtn:
				break;
			case R.id.icon:
				showPhotoPopupWindow(v);
				break;
			case R.id.name:
				if(equipInfo!=null) {
					// Result comes back in onActivityResult with request code 1.
					startActivityForResult(new Intent(this, ModifyEquipNameActivity.class)
							.putExtra("equipName", equipName.getText())
							.putExtra("equipId", equipInfo.getEquipId()), 1);
					overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
				}
				break;

			case R.id.start_time:
				// Opens the picker anchored to the start label, preset to the accepted start hour
				// and minute.
				pwTime.showAtLocation(v, startTime, Gravity.BOTTOM, 0, 0, new Date(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), sHour, sMin));
				break;
			case R.id.end_time:
				pwTime.showAtLocation(v, endTime, Gravity.BOTTOM, 0, 0, new Date(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), eHour, eMin));
				break;

			case R.id.binp_layout:
				showTypeDialog();
				break;
			case R.id.cancel_concern:
				if(equipInfo != null)
				equipManagerPresenter.deleteEquip(App.mSharedPreferences.getString("equipId", ""),equipInfo.getEquipId(),0);
				break;
			case R.id.backBtn:
				onBackPressed();
				break;
			case R.id.pop_top_btn:
				// Deletes the previous temp file before making a new timestamped one under
				// PHOTO_PATH, so leftovers from an earlier attempt don't pile up.
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
				tempFile = new File(ConstantHelper.PHOTO_PATH + File.separator + System.currentTimeMillis() + ".jpg");
				takePhoto(tempFile);
				popupWindow.dismiss();
				break;
			case R.id.pop_mid_btn:
				if (tempFile != null && tempFile.exists()) {
					tempFile.delete();
				}
				tempFile = new File(ConstantHelper.PHOTO_PATH + File.separator + System.currentTimeMillis() + ".jpg");
				// Only the crop step writes into the new file; the album pick itself returns a
				// content Uri.
				getFromAlbum(tempFile);
				popupWindow.dismiss();
				break;

			case R.id.pop_bottom_btn:
				popupWindow.dismiss();
				break;
			default:
				onBackPressed();
				break;
		}
	}

	/**
	 * Calls super first, then, only if a name or icon change was flagged, sends one broadcast to
	 * refresh the device info and one to refresh the list with whatever changed values are known.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(App.mSharedPreferences.getBoolean("ringInfoIsUpdate",false)) {
			Intent intent = new Intent();
			intent.setAction("RingInfoUpdateBroadcastReceiver.refresh");
			sendBroadcast(intent);

			Intent listIntent = new Intent();
			listIntent.setAction("RequestRefreshMyFriendListsBro.refresh");
			if (updateEquipIcon != null) {
				listIntent.putExtra("updateEquipIcon", updateEquipIcon);
			}
			if (updateEquipName != null) {
				listIntent.putExtra("updateEquipName", updateEquipName);
			}
			sendBroadcast(listIntent);
		}
	}

	/**
	 * Preselects the current index. A choice updates the label and sends the request at once;
	 * setEquipWorkModeResult later keeps it or restores oldModel.
	 */
	private void showTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设备定位频率");
		builder.setSingleChoiceItems(distanceModelKey, selectWhich, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectWhich = which;
				binp.setText(distanceModelKey[which]);
				dialog.dismiss();
				//设置服务器的
				setLocationFrequency();
			}
		});
		builder.create().show();

	}

	private void setLocationFrequency(){
		// The resource value is multiplied by 60, so an entry of 15 is sent as 900.
		int offTime = distanceModelValue[selectWhich]*60;
		if(equipInfo != null)
		ringSetPresenter.setEquipWorkMode(App.mSharedPreferences.getString("equipId",""),equipInfo.getEquipId(),"2",offTime);
	}

	/**
	 * EXTRA_OUTPUT makes the camera write the full image into the file, so the result intent
	 * carries no image and case 2 reads tempFile instead.
	 */
	private void takePhoto(File photo) {
		if (photo.exists()) {
			photo.delete();
		}
		// 下面这句指定调用相机拍照后的照片存储的路径
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(i, 2);
	}

	private void getFromAlbum(File photo) {
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i, 3);
	}

	/**
	 * Asks for a square (1:1) crop written to output; the result returns with request code 4.
	 */
	private void cropPhoto(Uri uri, File output) {
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(uri, "image/*");
		i.putExtra("crop", "true");
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);
		i.putExtra("output", Uri.fromFile(output));
		startActivityForResult(i, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, which leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if (data.hasExtra("equipName")) {
						// The change flag is set only when the trimmed names differ, but the
						// returned name is shown in every case.
						if(!equipName.getText().toString().trim().equals(data.getStringExtra("equipName").trim())) {
							updateEquipName = data.getStringExtra("equipName");
							App.mSharedPreferences.edit().putBoolean("ringInfoIsUpdate",true).commit();
						}
						equipName.setText(data.getStringExtra("equipName"));
					}
					break;
				case 2:
					// The camera result has no data, so the file it wrote is both the crop source
					// and the crop target.
					cropPhoto(Uri.fromFile(tempFile), tempFile);
					break;
				case 3:
					if (data != null) {
						Uri uri = data.getData();
						cropPhoto(uri, tempFile);
					}
					break;
				case 4:
					updateEquipIcon(tempFile);
					break;
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so it stays up until updateIconResult dismisses it.
	 */
	private void updateEquipIcon(File file) {
		if (uploadFileProgress == null) {
			uploadFileProgress = new ProgressDialog(this);
			uploadFileProgress.setCancelable(false);
			uploadFileProgress.setCanceledOnTouchOutside(false);
			uploadFileProgress.setMessage("正在上传头像...");
		}
		uploadFileProgress.show();
		if(equipInfo != null)
		presenter.updateEquipIcon(equipInfo.getEquipId(), file);
	}

	private void showPhotoPopupWindow(View view)
	{
		// 一个自定义的布局，作为显示的内容
		if(popupWindow == null) {

			popupView = LayoutInflater.from(this).inflate(R.layout.child_popup_window, null);
			// 引入布局后必须加这句代码
			x.view().inject(this, popupView);
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 点xPopWindow以外的区域，PopWindow消失
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			// 可以调用下面的方法动态更换View
			popupWindow.setContentView(popupView);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.bttom_popuStyle);
			popupWindow.update();
		}
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void addEquipResult(String result) {

	}

	@Override
	public void showToast(String txt) {
		showShortToast(txt);
	}

	@Override
	public void netWorkError() {
		showShortToast(getString(R.string.network_disconnection));
	}

	@Override
	public void showProgress() {
		showProgressDialog();
	}

	@Override
	public void dismissProgress() {
		dismissProgressDialog();
	}

	@Override
	public void loadEquipLists(List<EquipInfo> lists) {

	}

	@Override
	public void loadMyNewFriend(List<MyNewFriend> lists) {

	}

	/**
	 * A null iconPath leaves the old image in place. Otherwise the icon is reloaded from the fixed
	 * icon base URL plus the returned path, that full URL is kept for the back broadcast, and the
	 * change flag is set. The temp file is deleted either way.
	 */
	@Override
	public void updateIconResult(String iconPath) {
		if (uploadFileProgress != null) {
			uploadFileProgress.dismiss();
			uploadFileProgress = null;
		}
		if (iconPath != null) {
			String imgurl = "http://media.example/icon" + File.separator + iconPath;
				imageLoaderOperate.loadImage(imgurl, equipIcon);
			updateEquipIcon = imgurl;
			App.mSharedPreferences.edit().putBoolean("ringInfoIsUpdate",true).commit();

		}
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
		}
	}

	@Override
	public void updateUserInfoResult(String result) {

	}

	@Override
	public void updateEquipNameResult(String result) {

	}

	@Override
	public void loadEquipDetail(EquipInfo equip) {
	}

	@Override
	public void searchEquipResult(EquipInfo equip) {

	}

	/**
	 * After removal, the list refresh is broadcast, HomeActivity is opened and this screen
	 * finishes.
	 */
	@Override
	public void deleteEquipResult(String result,int position) {
		showToast(result);
		sendBroadcast(new Intent("RequestRefreshMyFriendListsBro.refresh"));
		startActivity(new Intent(this,HomeActivity.class));
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_leftx);
		finish();
	}

	@Override
	public void permitEquipResult(String result, int position) {

	}

	/**
	 * On success the current index becomes oldModel. On failure the server description is shown
	 * and both label and index fall back to oldModel. A missing "state" key throws JSONException,
	 * which is only printed.
	 */
	@Override
	public void setEquipWorkModeResult(JSONObject result) {
		try {
			if (result != null) {
				if (result.getString("state").equals("success")) {
					binp.setText(distanceModelKey[selectWhich]);
					oldModel = selectWhich;
					showShortToast("已成功修改");
				} else {
					showShortToast(result.getString("description"));
					binp.setText(distanceModelKey[oldModel]);
					selectWhich = oldModel;
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success the displayed times become the accepted ones, and the picker preset is split from
	 * them: "21:30" gives eHour 21 and eMin 30. On failure the labels and preset go back to the
	 * last accepted times.
	 */
	@Override
	public void setEquipWorkTimeResult(JSONObject result) {
		try {
			if (result != null) {
				if (result.getString("state").equals("success")) {
					oldStartTime = startTime.getText().toString();
					//将时间保存为上一次的数据
					oldEndTime = endTime.getText().toString();

					eHour = Integer.parseInt(oldEndTime.split(":")[0]);
					eMin = Integer.parseInt(oldEndTime.split(":")[1]);

					sHour = Integer.parseInt(oldStartTime.split(":")[0]);
					sMin = Integer.parseInt(oldStartTime.split(":")[1]);
					showShortToast("已成功修改");
				} else {
					showShortToast(result.getString("description"));

					startTime.setText(oldStartTime);
					endTime.setText(oldEndTime);

					eHour = Integer.parseInt(oldEndTime.split(":")[0]);
					eMin = Integer.parseInt(oldEndTime.split(":")[1]);

					sHour = Integer.parseInt(oldStartTime.split(":")[0]);
					sMin = Integer.parseInt(oldStartTime.split(":")[1]);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getEquipWorkSituation(JSONObject result) {
		try {
			if (result != null) {
				// Both keys must be present, or the times keep their defaults.
				if(result.has("dailyStart") && result.has("dailyEnd")) {
					String stime = result.getString("dailyStart");

					String etime = result.getString("dailyEnd");
					// Only the end time is cut to five characters, so "23:00:00" becomes "23:00".
					if(etime != null && !etime.equals("") && !etime.equals("null") && etime.length()>5){
						etime = etime.substring(0,5);
					}

					// A JSON null read through getString arrives as the text "null", so it counts
					// as missing here. The defaults 07:00 and 23:00 match the initial sHour,
					// eHour, oldStartTime and oldEndTime.
					if (stime == null || stime.equals("") || stime.equals("null")) {
						startTime.setText("07:00");
					} else {
						startTime.setText(stime);
						oldStartTime = stime;
						sHour = Integer.parseInt(oldStartTime.split(":")[0]);
						sMin = Integer.parseInt(oldStartTime.split(":")[1]);
					}

					if (etime == null || etime.equals("") || etime.equals("null")) {
						endTime.setText("23:00");
					} else {
						endTime.setText(etime);
						oldEndTime = etime;
						eHour = Integer.parseInt(oldEndTime.split(":")[0]);
						eMin = Integer.parseInt(oldEndTime.split(":")[1]);
					}
				}

				// Maps workModelTime 3, 5, 15 and 30 to indexes 0 to 3; any other value falls back
				// to index 0. Both selectWhich and oldModel take the result, so the server's value
				// counts as already accepted.
				if(result.has("workModelTime")) {
					int timeLength = result.getInt("workModelTime");
					int i = 0;
					if (timeLength == 3) {
						i = 0;
					} else if (timeLength == 5) {
						i = 1;
					} else if (timeLength == 15) {
						i = 2;
					} else if (timeLength == 30) {
						i = 3;
					}

					selectWhich = i;
					oldModel = selectWhich;
					binp.setText(distanceModelKey[selectWhich]);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
