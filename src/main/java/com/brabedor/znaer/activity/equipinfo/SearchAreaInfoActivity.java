/*
 * Shows and edits one stored area's details: init reads the area passed in the launching intent
 * and asks the presenter for its full record, which arrives in queryDetailInfo and fills the name,
 * member list, daily time window, alert type, switch and distance. Edits are kept in the shared
 * infoEntity and in the sHour/sMin/eHour/eMin fields. The switch sends its new state to the
 * presenter at once, while the other edits are sent only when save passes its checks. Member lists
 * come back from a picker screen through onActivityResult with request code 20. A successful
 * update returns RESULT_OK to the caller and closes the screen.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.roomorama.timeselector.TimePopupWindow;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.adapter.MyUserListAdapter;
import com.brabedor.znaer.model.AreaInfoEntity;
import com.brabedor.znaer.model.WamingInfo;
import com.brabedor.znaer.presenter.AreaNotifyPresenter;
import com.brabedor.znaer.presenter.AreaNotifyView;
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

/**
 * 详细信息
 * 
 */
public class SearchAreaInfoActivity extends MySwipeBackActivity implements AreaNotifyView{
	/**
	 * HH gives hours 0-23, so midnight formats as "00:00".
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	@ViewInject(R.id.backBtn)
	private ImageView leftBtn;
	@ViewInject(R.id.rightBtn)
	private TextView rightBtn;
	@ViewInject(R.id.activity_title_name)
	private TextView tvTitle;
	@ViewInject(R.id.tv_area_name)
	private TextView tvName;
	@ViewInject(R.id.addpeople)
	private ImageView addpeople;
	@ViewInject(R.id.tv_count)
	private TextView tvCount;
	@ViewInject(R.id.btn_start_time)
	private Button btnStartTime;
	@ViewInject(R.id.btn_end_time)
	private Button btnEndTime;
	@ViewInject(R.id.layout_type)
	private LinearLayout layoutType;
	@ViewInject(R.id.myswitch)
	private CheckBox mySwitch;
	@ViewInject(R.id.layout_name)
	private LinearLayout layoutName;
	
	@ViewInject(R.id.showinbaidmap)
	private TextView showinbaidmap;
	
	@ViewInject(R.id.weilan_data)
	private ScrollView dataView;
	
	
	@ViewInject(R.id.horiListView)
	private MyHorizontalListView horListView;
	
	@ViewInject(R.id.tv_area_style)
	private TextView tvType;
	private MyUserListAdapter adapter;
	/**
	 * Backing list of the adapter. It is cleared and refilled in place so the adapter keeps the
	 * same list object, and after a picker result it is also set as infoEntity's member list.
	 */
	private List<WamingInfo> mlists = new ArrayList<WamingInfo>();
	private TimePopupWindow pwTime;
	private String[] typeArray;
	private AreaNotifyPresenter presenter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newadd_weilaninfo);
		// The annotated view fields are looked up in the inflated layout, so injection must follow
		// setContentView, and init, which uses those fields, must come after it.
		x.view().inject(this);
		presenter = new AreaNotifyPresenter(this, this);
		init();
	}
	
	@ViewInject(R.id.distance_layout)
	private LinearLayout distanceLayout;
	@ViewInject(R.id.input_area_distance)
	private TextView distanceTxt;
	private String[] distanceArray = null;
	/**
	 * Row preselected in the distance dialog. It changes when the user picks a row or when the
	 * loaded area string exactly matches a row.
	 */
	private int distanceIndex = 0;
	private String timeSet = "";
	/**
	 * The defaults 06:00 and 18:00 preset the time picker until a loaded record or a user pick
	 * replaces them.
	 */
	private int sHour = 6;
	private int eHour = 18;
	private int sMin = 0;
	private int eMin = 0;
	
	
	
	private void init() {
		// May be null, and then no detail query is sent and infoEntity stays null.
		areaEntity = (AreaInfoEntity)getIntent().getSerializableExtra("AreaEntity");
		typeArray = getResources().getStringArray(R.array.area_type);
		rightBtn.setText(getString(R.string.modify));
		rightBtn.setVisibility(View.VISIBLE);
		distanceArray = getResources().getStringArray(R.array.distanceType);
		tvTitle.setText(getString(R.string.area_info));
		adapter = new MyUserListAdapter(this, mlists);
		horListView.setAdapter(adapter);
		pwTime = new TimePopupWindow(this, TimePopupWindow.Type.HOURS_MINS);
		if(areaEntity != null) {
			presenter.queryEnclosureDetailInfo(areaEntity.getFenceId());
		}
		mySwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The checkbox has already toggled when onClick runs, so this reads the new state,
				// stores it as 1 or 0 and sends it straight away, apart from save.
				boolean isChecked = ((CheckBox)arg0).isChecked();
				infoEntity.setState(isChecked ? 1 : 0);
			    presenter.updateEnclosureStatus(infoEntity.getFenceId(), infoEntity.getState());
			}
		});
		
		horListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent aIntent = new Intent(SearchAreaInfoActivity.this, EquipListActivity.class);
				aIntent.putExtra("list", (ArrayList<WamingInfo>)infoEntity.getBandEquip());
				// Request code 20 sends the picker's returned list to onActivityResult.
				startActivityForResult(aIntent, 20);
				overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);				
			}
		});
		
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(View v, Date date) {
				Log.e("日期格式：", date.toString());
				// With no source view there is no way to tell which button asked, so only a toast
				// is shown and nothing changes.
				if (v == null) {
					showShortToast("显示时间有误");
				}else {
					if (v.getId() == R.id.btn_start_time) {
						btnStartTime.setText(timeFormat.format(date));
						// Hour and minute are read back from the formatted text; for example 07:45
						// gives sHour 7 and sMin 45, which preset the picker the next time it
						// opens.
						sHour = Integer.parseInt(timeFormat.format(date).split(":")[0]);
						sMin = Integer.parseInt(timeFormat.format(date).split(":")[1]);
					} else if (v.getId() == R.id.btn_end_time) {
						btnEndTime.setText(timeFormat.format(date));
						
						eHour = Integer.parseInt(timeFormat.format(date).split(":")[0]);
						eMin = Integer.parseInt(timeFormat.format(date).split(":")[1]);
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private AreaInfoEntity areaEntity;
	/**
	 * Set only by queryDetailInfo. The switch, member list, type and distance handlers all
	 * dereference it, so they depend on the detail query having returned a non-null entity; save
	 * asks to try again until it has.
	 */
	private AreaInfoEntity infoEntity;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Event({R.id.backBtn,R.id.rightBtn,R.id.addpeople,R.id.layout_type,R.id.input_area_distance,
				R.id.btn_start_time,R.id.btn_end_time,R.id.showinbaidmap})
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			saveSetData();
			break;
		case R.id.addpeople:
			Intent aIntent = new Intent(this, EquipListActivity.class);
			aIntent.putExtra("list", (ArrayList<WamingInfo>)infoEntity.getBandEquip());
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
			// Opens the picker preset to sHour:sMin. The pick returns through onTimeSelect with
			// this button as the view, which is how start and end are told apart.
			pwTime.showAtLocation(v, btnStartTime, Gravity.BOTTOM, 0, 0, new Date(Calendar.getInstance().get(Calendar.YEAR), 
					Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 
					sHour, sMin));
			break;
		case R.id.btn_end_time:
			pwTime.showAtLocation(v, btnEndTime, Gravity.BOTTOM, 0, 0, new Date(Calendar.getInstance().get(Calendar.YEAR), 
					Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 
					eHour, eMin));
			break;
		case R.id.showinbaidmap:
			// The map screen opens only when an area string exists. The type extra is added only
			// for fence type 0, so other types open it without that extra.
			if(infoEntity.getArea() != null) {
				Intent cIntent = new Intent(this, AddNotifyAreaActivity.class);
				cIntent.putExtra("pointString", infoEntity.getArea());
				cIntent.putExtra("equipId", getIntent().getSerializableExtra("equipId"));
				if(areaEntity != null && areaEntity.getFenceType() == 0) {
					cIntent.putExtra("type", areaEntity.getFenceType());
				}
				startActivity(cIntent);
				overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in this order, and each failure shows a toast and returns: record loaded, name
	 * not blank, at least one member, both times set, times not equal, start not after end. Only
	 * then are the name and times written into infoEntity and sent.
	 */
	private void saveSetData() {
		if(infoEntity == null) {
			showShortToast("数据好像有点问题,请重试");
			return;
		}
		String areaName = tvName.getText().toString().trim();
		if(TextUtils.isEmpty(areaName)) {
			showShortToast("请输入区域名称");
			return;
		}
		if(infoEntity.getBandEquip().size() == 0) {
			showShortToast("请添加区域成员");
			return;
		}
		String startTime = btnStartTime.getText().toString().trim();
		String endTime = btnEndTime.getText().toString();
		if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
			showShortToast("请设置监护时间");
			return;
		}
		// Equal texts are rejected before parsing. For example, 22:00 and 06:00 both parse onto
		// the same base day, so start is after end and the window is rejected, which keeps a
		// window from crossing midnight. If parsing fails, the error is only logged and saving
		// goes on.
		if (startTime.equals(endTime)) {
			showShortToast("监护的开始时间和结束时间不能相同");
			return;
		}else {
			Date start = null;
			Date end = null;
			try {
				start = timeFormat.parse(startTime);
				end = timeFormat.parse(endTime);
				if (start != null && end != null) {
					if (start.after(end)) {
						showShortToast("监护的结束时间不能比开始时间小,也不能跨天设置");
						return;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e("时间解析异常", e.getMessage());
			}
		}
			
		infoEntity.setFenceName(areaName);
		infoEntity.setDailyStart(startTime);
		infoEntity.setDailyEnd(endTime);
	  	presenter.addOrUpdateAreaNotify(infoEntity);
	}
	private void showDistanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择范围多少米");
		builder.setSingleChoiceItems(distanceArray, distanceIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// For this screen the chosen distance text is stored as the entity's area value,
				// and distanceIndex keeps the row for the next time the dialog opens.
				infoEntity.setArea(distanceArray[which]);
				distanceTxt.setText(distanceArray[which]);
				distanceIndex = which;
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void showTypeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒类型");
		// warningType is used directly as the row index into typeArray, both to preselect a row
		// and when storing the pick.
		builder.setSingleChoiceItems(typeArray, infoEntity.getWarningType(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tvType.setText(typeArray[which]);
				infoEntity.setWarningType(which);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled: code 20 returns the member list and code 10 returns
		// a new name.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 20:
				mlists.clear();
				// After the refill, infoEntity and the adapter hold the same list, so later
				// changes to mlists also change the entity's members.
				mlists.addAll((ArrayList<WamingInfo>)data.getSerializableExtra("data"));
				adapter.notifyDataSetChanged();
				tvCount.setText(mlists.size() + "人");
				infoEntity.setBandEquip(mlists);
				break;
				
			case 10:
				tvName.setText(data.getStringExtra("info"));
				infoEntity.setFenceName(data.getStringExtra("info"));
				break;
			default:
				break;
			}
		}
	}


	@Override
	public void showProgress() {
		showProgressDialog();
	}
	@Override
	public void showToast(String txt) {
		showShortToast(txt);
	}


	@Override
	public void queryDetailInfo(AreaInfoEntity entityInfo) {
		// A null record leaves the screen as it was, and the data views stay hidden.
		if(entityInfo == null) {
			showShortToast("数据好像有点问题,请重试");
			return;
		}
		this.infoEntity = entityInfo;
	    List<WamingInfo> members = entityInfo.getBandEquip();
	    // With a null member list, mlists keeps its previous contents and the count below shows
	    // that old size.
	    if(members != null) {
    	    mlists.clear();
    	    mlists.addAll(members);
    	    adapter.notifyDataSetChanged();
	    }
	    tvName.setText(entityInfo.getFenceName());
	    tvCount.setText(mlists.size() + "人");
	    btnStartTime.setText(entityInfo.getDailyStart());
	    btnEndTime.setText(entityInfo.getDailyEnd());
	    
	    // The stored warning type must be a valid index into typeArray.
	    tvType.setText(typeArray[entityInfo.getWarningType()]);
	    mySwitch.setChecked(entityInfo.getState() != 0);
		// The daily times are expected as "H:mm" text; for example "08:30" gives sHour 8 and sMin
		// 30. These seed the picker so it opens on the saved times.
		sHour = Integer.parseInt(entityInfo.getDailyStart().split(":")[0]);
		sMin = Integer.parseInt(entityInfo.getDailyStart().split(":")[1]);
	    eHour = Integer.parseInt(entityInfo.getDailyEnd().split(":")[0]);
	    eMin = Integer.parseInt(entityInfo.getDailyEnd().split(":")[1]);
	    // Only fence type 0 shows the distance row. A null area shows the first option, while
	    // distanceIndex changes only on an exact text match and otherwise keeps its previous
	    // value, 0 at first.
	    if(entityInfo.getFenceType() == 0) {
	    	distanceTxt.setText(entityInfo.getArea() != null ? entityInfo.getArea() : distanceArray[0]);
	    	distanceLayout.setVisibility(View.VISIBLE);
	    	for(int i = 0;i < distanceArray.length;i++) {
	    		if(distanceArray[i].equals(entityInfo.getArea())) {
	    			distanceIndex = i;
	    			break;
	    		}
	    	}
	    }
	    
	    // The data area and the map link stay hidden until a record has loaded.
	    dataView.setVisibility(View.VISIBLE);
	    showinbaidmap.setVisibility(View.VISIBLE);
	}


	@Override
	public void netWorkError() {
		showShortToast(getString(R.string.network_disconnection));
	}


	@Override
	public void updateAreaResult(String result) {
		showShortToast(result);
		// The result carries isupdate true so the calling list can tell that the area changed, and
		// onBackPressed finishes this screen so the caller receives it.
		Intent aIntent = new Intent(this, FenceListActivity.class);
		aIntent.putExtra("isupdate", true);
		setResult(RESULT_OK,aIntent);
		onBackPressed();
	}


	@Override
	public void addAreaResult(String result) {
		
	}
	
	@Override
	public void dismissProgress() {
		dismissProgressDialog();
	}


	@Override
	public void loadAreaListByEquipId(List<AreaInfoEntity> areas) {
		
	}


	@Override
	public void deleteAreaResult(String result) {
		
	}
}
