/*
 * Lists a device's footprints day by day in a pull-to-refresh list, starting with today and
 * stepping back one day on each load-more. LocationPresenter fetches a single day at a time and
 * calls loadOneDayLocationInfo, which stamps each footprint with its day, appends it to footMarks
 * and records the day in indexMap. tempDay is the shared day cursor: onRefresh resets it to today,
 * onLoadMore moves it one day back, and picking a date in the calendar sets it directly. Tapping a
 * row or the map button hands the whole list to ShowOverLayerActivity.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.adapter.FootMarkAdapter;
import com.brabedor.znaer.model.EquipLocationInfo;
import com.brabedor.znaer.model.FootMark;
import com.brabedor.znaer.presenter.LocationPresenter;
import com.brabedor.znaer.presenter.LocationView;
import com.brabedor.znaer.utils.DateTimeUtil;
import com.brabedor.znaer.utils.Util;
import com.brabedor.znaer.widget.xlistview.XListView;
import com.brabedor.znaerpub.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 足迹列表
 */
public class FootMarkActivity extends MySwipeBackActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, LocationView {

	@ViewInject(R.id.activity_title_name)
	private TextView titleView;

	@ViewInject(R.id.backBtn)
	private TextView backBtn;

	@ViewInject(R.id.footlists)
	private XListView footList;

	@ViewInject(R.id.show_inmap)
	private TextView mapBtn;

	@ViewInject(R.id.date)
	private TextView dayText;
	
	@ViewInject(R.id.dateBtn)
	private RelativeLayout dateBtn;

	private FootMarkAdapter adapter = null;

	private ArrayList<FootMark> footMarks = new ArrayList<FootMark>();

	private String equipId = null;

	/**
	 * Day currently queried; onLoadMore parses it with the pattern yyyy-MM-dd, and its last two
	 * characters are shown as the day of the month.
	 */
	private String tempDay = null;

	/**
	 * Keeps one entry per loaded day; a day already present keeps its first value.
	 */
	private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

	private CaldroidFragment caldroidFragment = null;

	private SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Read once when the activity object is constructed, so later changes to the stored value are
	 * not picked up.
	 */
	private String ownerId = App.mSharedPreferences.getString("equipId","");// 拥有者ID

	private LocationPresenter presenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfootmark_layout);
		x.view().inject(this);
		titleView.setText(getString(R.string.footwork));
		backBtn.setText(getString(R.string.equip_info));
		presenter = new LocationPresenter(this, this);
		
		indexMap.clear();
		// Pulling down calls onRefresh and pulling up calls onLoadMore, both through the listener
		// set next.
		footList.setPullRefreshEnable(true);
		footList.setPullLoadEnable(true);
		footList.setXListViewListener(this);
		footList.setOnItemClickListener(this);

		adapter = new FootMarkAdapter(this, footMarks);
		footList.setAdapter(adapter);
		
		equipId = getIntent().getStringExtra("equipId");

		if (equipId != null) {
			tempDay = Util.getCurrYMD();
			// Shows only the last two characters of the date, the day of the month, in the date
			// button.
			dayText.setText(tempDay.substring(tempDay.length() - 2,
					tempDay.length()));
			onRefresh();
		}
	}

	private void stopProgress() {
		footList.stopRefresh();
		footList.stopLoadMore();
	}

	@Override
	public void onBackPressed() {
		stopProgress();
		super.onBackPressed();
	}

	/**
	 * 展开日历列表
	 */
	private void showCalendarFragment() {
		// The fragment is created once and reused, so later taps toggle its visibility instead of
		// adding it a second time.
		if (caldroidFragment == null) {
			caldroidFragment = new CaldroidFragment();
		}

		if (caldroidFragment.isAdded()) {// 已经添加的情况
			if (caldroidFragment.isVisible()) {// 可见则隐藏
				getSupportFragmentManager().beginTransaction()
						.hide(caldroidFragment).commit();
			} else {// 不可见则显示
				getSupportFragmentManager().beginTransaction()
						.show(caldroidFragment).commit();
			}

		} else {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.date_fragment_contener, caldroidFragment)
					.commit();
		}

		// Set on every toggle, replacing the previous listener on the same fragment.
		caldroidFragment.setCaldroidListener(new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {

				// 选择的日子不能在今天之后
				if (!date.after(Util.getCurrDate())) {
					getSupportFragmentManager().beginTransaction()
							.hide(caldroidFragment).commit();
					tempDay = dateformatter.format(date);
					dayText.setText(tempDay.substring(tempDay.length() - 2,
							tempDay.length()));// 取出日
					// Rows are cleared before the fetch so only the chosen day shows, and later
					// load-more calls step back from that day.
					footMarks.clear();
					adapter.notifyDataSetChanged();
					presenter.getFootMark(equipId, tempDay, ownerId);
				} else {
					showShortToast(getString(R.string.searche_footmark_tips));
				}
			}

		});

	}

	@Event(value = { R.id.backBtn, R.id.show_inmap, R.id.dateBtn})
	private void btnClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:// 返回
			onBackPressed();
			break;

		case R.id.show_inmap:// 跳转到地图
			// Does nothing while the list is empty.
			if (footMarks.size() > 0) {
				Intent intent = new Intent(FootMarkActivity.this,
						ShowOverLayerActivity.class);
				intent.putExtra("footMarks", footMarks);
				startActivity(intent);
				overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
			}
			break;

		case R.id.dateBtn:// 显示日历列表
			this.showCalendarFragment();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		footList.setRefreshTime(DateTimeUtil.getCurDateTime());
		// Resets the cursor to today, so later load-more calls step back from today again. The rows
		// shown go too, even when today has no footprints to replace them.
		tempDay = Util.getCurrYMD();
		footMarks.clear();
		indexMap.clear();
		adapter.notifyDataSetChanged();
		presenter.getFootMark(equipId, tempDay, ownerId);
	}

	/**
	 * 加载更多：查询前一天的足迹
	 */
	@Override
	public void onLoadMore() {
		Date date = new Date();
		try {
			// A parse failure is logged and leaves tempDay unchanged, with no request sent.
			date.setTime(DateTimeUtil.dateToLong(tempDay, "yyyy-MM-dd"));
			// Offset -1 from the current cursor day; the new day is kept in tempDay so the next
			// load-more steps back from it.
			tempDay = Util.getSearchDate(-1, date);
			presenter.getFootMark(equipId, tempDay, ownerId);
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e("足迹页解析日期异常:", e.getMessage());
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		if (footMarks.size() > 0) {
			Intent intent = new Intent(FootMarkActivity.this,
					ShowOverLayerActivity.class);
			intent.putExtra("footMarks", footMarks);
			// The list position is reduced by one before it is sent, so position 3 goes out as
			// foot_position 2.
			intent.putExtra("foot_position", position - 1);
			startActivity(intent);
			// 跳转动画
			overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
		}
	}

	@Override
	public void showToast(String txt) {
		showShortToast(txt);
	}

	@Override
	public void loadLastLocationInfo(EquipLocationInfo info) {

	}

	@Override
	public void loadAllMemberLocation(List<EquipLocationInfo> infos) {

	}

	@Override
	public void loadOneDayLocationInfo(List<FootMark> infos, String day) {
		// A null or empty reply changes nothing, so a day without footprints leaves the rows
		// already shown.
		if(infos!=null && infos.size()>0){
			//当选择的日期是今天，清除之前的缓存，否则默认不清
			if(day!=null && day.equals(Util.getCurrYMD())){
				footMarks.clear();
				indexMap.clear();
			}
			//将数据加载到 足迹集合并刷新适配器
			if(infos!=null && infos.size()>0){
				this.initData(infos,day);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void netWorkError() {
		this.showShortToast(getString(R.string.network_disconnection));
	}

	/**
	 * 数据 根据日期初始化
	 */
	private void initData(List<FootMark> marks,String day) {
		int size = marks.size();
		for (int i = 0; i < size; i++) {
			FootMark mark = marks.get(i);
			// Each footprint gets the day as its section and the day, a space and its start time
			// as its date-time text.
			mark.setSection(day);
			mark.setDateTime(day+" "+mark.getStartTime());
		}

		footMarks.addAll(marks);
		
		//构建索引
		int all =footMarks.size(); 
		// The key is always the same day, so at most one entry is added per call and an existing
		// entry is never overwritten.
		for(int i=0;i<all;i++){
			if(!indexMap.containsKey(day)){
				indexMap.put(day, i);
			}
		}
		
	}

	@Override
	public void showProgress() {
	}

	@Override
	public void dismissProgress() {
		// Ends both the refresh and the load-more indicators, whichever request finished.
		this.stopProgress();
	}
}
