/*
 * Collects the settings for a new monitoring area from a form and submits them. init reads the
 * "EnclosureType" and "EquipInfo" extras and prepares the shared AreaInfoEntity weilan with state
 * 1 and warning type -1. It also wires up the member list, the on/off switch and the time picker.
 * The dialogs and onActivityResult then change weilan and mlists directly. saveSetData checks the
 * name, members, warning type and times, takes the area from weilan or the "pointString" extra,
 * and hands weilan to AreaNotifyPresenter. addAreaResult sends a refresh broadcast and closes the
 * screen.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.roomorama.timeselector.TimePopupWindow;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.adapter.MyUserListAdapter;
import com.brabedor.znaer.model.AreaInfoEntity;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.WamingInfo;
import com.brabedor.znaer.presenter.AreaNotifyPresenter;
import com.brabedor.znaer.presenter.AreaNotifyView;
import com.brabedor.znaer.utils.DateTimeUtil;
import com.brabedor.znaer.widget.MyHorizontalListView;
import com.brabedor.znaerpub.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("SimpleDateFormat")
public class AddNewAreaInfoActivtiy extends MySwipeBackActivity implements AreaNotifyView {

	@ViewInject(R.id.backBtn)
	private TextView leftBtn;
	@ViewInject(R.id.activity_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.rightBtn)
	private TextView rightBtn;
	@ViewInject(R.id.rightBtn)
	private TextView sure_add;
	@ViewInject(R.id.horiListView)
	private MyHorizontalListView horListView;
	@ViewInject(R.id.tv_count)
	private TextView tvCount;
	@ViewInject(R.id.myswitch)
	private CheckBox mySwitch;
	@ViewInject(R.id.tv_area_style)
	private TextView tvType;
	@ViewInject(R.id.tv_area_name)
	private EditText etName;
	@ViewInject(R.id.layout_type)
	private LinearLayout layoutType;
	@ViewInject(R.id.btn_start_time)
	private Button btnStartTime;
	@ViewInject(R.id.btn_end_time)
	private Button btnEndTime;

	private TimePopupWindow pwTime;
	private MyUserListAdapter adapter;
	private String[] typeArray;
	/**
	 * The same list object is given to the adapter and to weilan.setBandEquip. onActivityResult
	 * therefore refills it in place, which updates both without assigning a new list.
	 */
	private List<WamingInfo> mlists = new ArrayList<WamingInfo>();
	private AreaInfoEntity weilan;
	/**
	 * The 0–23 hour field, as in format below. It is used only to parse
	 * button text for comparison.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/** 监护区域开始时间 */
	private String tempHHmmStart = null;
	/** 监护区域结束时间 */
	private String tempHHmmEnd = null;

	private AreaNotifyPresenter presenter = null;
	@ViewInject(R.id.input_area_distance)
	private TextView distanceTxt;
	@ViewInject(R.id.distance_layout)
	private LinearLayout distanceLayout;
	private String[] distanceArray = null;
	@ViewInject(R.id.weilan_data)
	private ScrollView dataView;

	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	/**
	 * Hours and minutes of the last picked start and end times, 06:00 and 18:00 at first, used to
	 * preset the picker when it opens.
	 */
	private int sHour = 6;
	private int eHour = 18;
	private int sMin = 0;
	private int eMin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newadd_weilaninfo);
		x.view().inject(this);
		init();
		etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		presenter = new AreaNotifyPresenter(this, this);
	}

	/***
	 * 初始时间选择器控件
	 */
	private void init() {
		rightBtn.setVisibility(View.VISIBLE);
		// 区域类型
		int type = getIntent().getIntExtra("EnclosureType", 0);
		// Only type 0, the default when the extra is missing, makes the distance row visible here.
		if (type == 0) {
			distanceLayout.setVisibility(View.VISIBLE);
			tvTitle.setText(getString(R.string.running_area_setting));
		} else {
			tvTitle.setText(getString(R.string.guding_area_setting));
		}
		dataView.setVisibility(View.VISIBLE);
		typeArray = getResources().getStringArray(R.array.area_type);
		distanceArray = getResources().getStringArray(R.array.distanceType);
		pwTime = new TimePopupWindow(AddNewAreaInfoActivtiy.this, TimePopupWindow.Type.HOURS_MINS);
		// 通过intent传递过来的拥有人数据
		EquipInfo equip = (EquipInfo) getIntent().getSerializableExtra("EquipInfo");

		weilan = new AreaInfoEntity();
		weilan.setState(1);
		// A warning type of -1 means none chosen yet. saveSetData refuses to save while it is -1,
		// and showTypeDialog passes it as the checked item, which leaves no choice checked.
		weilan.setWarningType(-1);
		mySwitch.setChecked(true);
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				weilan.setState(isChecked ? 1 : 0);
			}
		});
		// Without the "EquipInfo" extra, mlists starts empty and tvCount is not set until members
		// are picked.
		if (equip != null) {
			mlists.clear();
			WamingInfo info = new WamingInfo();
			info.setEquipId(equip.getEquipId());
			info.setEquipName(equip.getEquipName());
			// The memo is copied only when it is non-null and non-empty.
			if (equip.getMemo() != null && !equip.getMemo().equals("")) {
				info.setMemo(equip.getMemo());
			}
			info.setEquipIcon(equip.getEquipIcon());
			info.setGender(equip.getGender());
			mlists.add(info);
			tvCount.setText(mlists.size() + "人");
			weilan.setBandEquip(mlists);
		}

		adapter = new MyUserListAdapter(this, mlists);
		horListView.setAdapter(adapter);
		horListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent aIntent = new Intent(AddNewAreaInfoActivtiy.this, EquipListActivity.class);
				// The current members are sent to EquipListActivity; request code 20 is matched in
				// onActivityResult.
				aIntent.putExtra("list", (ArrayList) weilan.getBandEquip());
				startActivityForResult(aIntent, 20);
				overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
			}
		});

		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(View v, Date date) {
				Log.e("日期格式：", date.toString());
				// The picker reports the view it was opened for; a null view only produces a
				// toast.
				if (v == null) {
					showShortToast("显示时间有误");
				} else {
					if (v.getId() == R.id.btn_start_time) {
						btnStartTime.setText(format.format(date));
						// "HH:mm" always yields five characters, so the first two are the hour and
						// the last two the minutes; for example, 07:45 gives sHour 7 and sMin 45.
						sHour = Integer.parseInt(format.format(date).substring(0, 2));
						sMin = Integer.parseInt(format.format(date).substring(format.format(date).length() - 2,
								format.format(date).length()));

					} else if (v.getId() == R.id.btn_end_time) {
						btnEndTime.setText(format.format(date));
						eHour = Integer.parseInt(format.format(date).substring(0, 2));
						eMin = Integer.parseInt(format.format(date).substring(format.format(date).length() - 2,
								format.format(date).length()));
					}
				}

			}
		});

	}

	@Event({ R.id.backBtn, // 返回
			R.id.rightBtn, R.id.addpeople, R.id.layout_type, R.id.input_area_distance, R.id.btn_start_time,
			R.id.btn_end_time })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.rightBtn: // 立即添加，新建监护区域信息入库
			saveSetData();
			break;
		case R.id.addpeople:
			// 添加成员
			Intent aIntent = new Intent(this, EquipListActivity.class);
			aIntent.putExtra("list", (ArrayList) weilan.getBandEquip());
			startActivityForResult(aIntent, 20);
			overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
			break;
		case R.id.layout_type:
			showTypeDialog();
			break;
		case R.id.input_area_distance:
			showDistanceDialog();
			break;

		case R.id.btn_start_time:
			// The picker opens on the current date at the last chosen start time, or 06:00 if none
			// has been picked.
			pwTime.showAtLocation(v, btnStartTime, Gravity.BOTTOM, 0, 0,
					new Date(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
							Calendar.getInstance().get(Calendar.DATE), sHour, sMin));
			break;
		case R.id.btn_end_time:
			pwTime.showAtLocation(v, btnEndTime, Gravity.BOTTOM, 0, 0,
					new Date(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
							Calendar.getInstance().get(Calendar.DATE), eHour, eMin));
			break;

		// Each of the seven registered ids has its own case, so none of them reaches this branch.
		default:
			onBackPressed();
			break;
		}
	}

	/**
	 * Listener for a TimePickerDialog. It writes a zero-padded time into the button it was built
	 * for and records that text as the start or end. Once both exist, it warns if they are equal
	 * or the end is earlier; it only shows a toast and changes no other state.
	 */
	class TimeSetListenerCallBack implements TimePickerDialog.OnTimeSetListener {

		public View parentView;

		public TimeSetListenerCallBack(View parentView) {
			this.parentView = parentView;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			((Button) parentView).setText(DateTimeUtil.padNum(hourOfDay) + ":" + DateTimeUtil.padNum(minute));
			if (parentView.getId() == R.id.btn_start_time) {
				tempHHmmStart = ((Button) parentView).getText().toString();
			} else {
				tempHHmmEnd = ((Button) parentView).getText().toString();
			}
			// 如果已经获得 监护时间段的起始时间和截止时间，则比较两者时间段的合法性；时间段不能为相同以及截至时间不能比开始时间小
			if (tempHHmmStart != null && tempHHmmEnd != null) {
				try {
					Date start = timeFormat.parse(tempHHmmStart);
					Date end = timeFormat.parse(tempHHmmEnd);
					// Parsing bare "HH:mm" puts both times on the same day, so equals and after
					// compare only the time of day; for example, start 18:00 and end 06:00 makes
					// start.after(end) true.
					if (start == null || end == null) {
						return;
					}
					Log.e("监护区域-开始时间---", start.toString());
					Log.e("监护区域-结束时间---", end.toString());
					if (start.equals(end)) {
						showShortToast("监护的开始时间和结束时间不能相同");
					} else {
						if (start.after(end)) {
							showShortToast("监护的结束时间不能比开始时间小");
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
					Log.e("时间解析异常", e.getMessage());
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/***
	 * 保存提醒设置
	 */
	private void saveSetData() {
		// The checks run in order and stop at the first failure with a toast: empty name, a name
		// longer than 8 characters, no members, no warning type, then missing times.
		String weilanName = etName.getText().toString().trim();
		if (TextUtils.isEmpty(weilanName)) {
			showShortToast("请设置监护区域名称");
			return;
		}
		if (weilanName.length() > 8) {
			showShortToast("监护区域名字不能超过8个字");
			return;
		}
		if (mlists.size() == 0) {
			showShortToast("请添加监护区域人员");
			return;
		}

		if (weilan.getWarningType() == -1) {
			showShortToast("请选择提醒类型");
			return;
		}
		String startTime = btnStartTime.getText().toString().trim();
		String endTime = btnEndTime.getText().toString().trim();
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
			showShortToast("请设置监护时间");
			return;
		}
		// Equal time strings stop the save, because the rest of the steps sit in the else branch.
		if (startTime.equals(endTime)) {
			showShortToast("监护的开始时间和结束时间不能相同");
		} else {
			try {
				Date start = timeFormat.parse(startTime);
				Date end = timeFormat.parse(endTime);
				if (start != null && end != null) {
					// Both times fall on the same day, so a span across midnight, such as 22:00 to
					// 06:00, is refused. If parsing throws, the daily times are left unset and
					// saving still continues.
					if (start.after(end)) {
						showShortToast("监护的结束时间不能比开始时间小,也不能跨天设置");
						return;
					}
					weilan.setDailyStart(startTime);
					weilan.setDailyEnd(endTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("时间解析异常", e.getMessage());
			}
			// An area set by the distance dialog is kept; otherwise the "pointString" extra is
			// used, and without either the save stops.
			if (weilan.getArea() == null || weilan.getArea().equals("")) {
				String geoStr = getIntent().getStringExtra("pointString");
				if (geoStr == null) {
					showShortToast("监护区域范围未设置");
					return;
				} else {
					Log.e("新建监护区域-坐标串", geoStr);
					weilan.setArea(geoStr);
				}
			}
			if (weilan.getArea() == null) {
				showShortToast("监护区域范围未设置");
				return;
			}

			weilan.setBandEquip(mlists);
			weilan.setFenceName(weilanName);
			// The state is read again from the switch, and the fence type comes from the same
			// "EnclosureType" extra that init read. fenceId is set to null before the presenter
			// call.
			weilan.setState(mySwitch.isChecked() ? 1 : 0);
			weilan.setFenceType(getIntent().getIntExtra("EnclosureType", 0));
			weilan.setFenceId(null);
			presenter.addOrUpdateAreaNotify(weilan);
		}
	}

	/***
	 * 设置保护距离
	 */
	private void showDistanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddNewAreaInfoActivtiy.this);
		builder.setTitle("请选择范围多少米");
		// Item 0 appears checked, but weilan and distanceTxt change only when the user taps an
		// item.
		builder.setSingleChoiceItems(distanceArray, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which 下标从0开始
				weilan.setArea(distanceArray[which]);
				distanceTxt.setText(distanceArray[which]);
				dialog.dismiss();
			}

		});
		builder.create().show();
	}

	/***
	 * 设置提醒类型
	 */
	private void showTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddNewAreaInfoActivtiy.this);
		builder.setTitle("提醒类型");
		builder.setSingleChoiceItems(typeArray, weilan.getWarningType(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stored warning type is the tapped item's index, so its value follows
						// the order of R.array.area_type.
						weilan.setWarningType(which);
						tvType.setText(typeArray[which]);
						dialog.dismiss();
					}

				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled member picker leaves the current members
		// unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 20:
				if (mlists.size() > 0) {
					mlists.clear();
				}
				// The members are replaced by the "data" list rather than merged with it.
				mlists.addAll((ArrayList) data.getSerializableExtra("data"));
				weilan.setBandEquip(mlists);
				adapter.notifyDataSetChanged();
				tvCount.setText(mlists.size() + "人");
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void deleteAreaResult(String result) {

	}

	@Override
	public void loadAreaListByEquipId(List<AreaInfoEntity> areas) {

	}

	@Override
	public void showToast(String txt) {
		showShortToast(txt);
	}

	@Override
	public void addAreaResult(String result) {
		Intent intent = new Intent();
		// Screens listening for this action can reload their area lists; the result text itself is
		// not used.
		intent.setAction("RefreshAreaListBroadcastReceiver.load");
		sendBroadcast(intent, null);
		finish();
		overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
	}

	@Override
	public void updateAreaResult(String result) {

	}

	@Override
	public void netWorkError() {
		showShortToast(getString(R.string.network_disconnection));
	}

	@Override
	public void showProgress() {
		showProgressDialog("正在添加...");
	}

	@Override
	public void dismissProgress() {
		dismissProgressDialog();
	}

	@Override
	public void queryDetailInfo(AreaInfoEntity entityInfo) {

	}
}
