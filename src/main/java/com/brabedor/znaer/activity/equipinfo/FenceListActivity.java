/*
 * Shows one device's fence notification entries in a swipe-to-delete list, loading and changing
 * them through AreaNotifyPresenter and receiving the replies through the AreaNotifyView callbacks
 * this activity implements. onCreate wires the views, the swipe menu and the click handlers, then
 * starts the first load when an "equipId" extra is present, and registers a broadcast receiver
 * that reloads the list. onDestroy unregisters that receiver. Deleting stores the swiped row in
 * mPosition, and deleteAreaResult later removes that row. Toggling a row's checkbox writes the new
 * state into its entity and sends it to the presenter.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.model.AreaInfoEntity;
import com.brabedor.znaer.presenter.AreaNotifyPresenter;
import com.brabedor.znaer.presenter.AreaNotifyView;
import com.brabedor.znaer.utils.DensityUtil;
import com.brabedor.znaer.widget.swipemenulistview.SwipeMenu;
import com.brabedor.znaer.widget.swipemenulistview.SwipeMenuCreator;
import com.brabedor.znaer.widget.swipemenulistview.SwipeMenuItem;
import com.brabedor.znaer.widget.swipemenulistview.SwipeMenuListView;
import com.brabedor.znaerpub.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 围栏通知列表
 */
public class FenceListActivity extends MySwipeBackActivity implements
		AreaNotifyView {

	@ViewInject(R.id.activity_title_name)
	private TextView activityTitle;

	@ViewInject(R.id.rightBtn)
	private ImageView addBtn;

	@ViewInject(R.id.backBtn)
	private TextView backBtn;

	@ViewInject(R.id.area_lists)
	private SwipeMenuListView listView;

	private AreaListAdapter adapter = null;
	
	/**
	 * Shared by reference with the adapter, so every change made here must be followed by
	 * notifyDataSetChanged to reach the screen.
	 */
	private List<AreaInfoEntity> mlists = new ArrayList<AreaInfoEntity>();

	/**
	 * Index of the row whose delete was last requested, read back by deleteAreaResult; a second
	 * delete sent before the first reply overwrites it.
	 */
	private int mPosition;

	private Context con = null;

	private String deleteBtn = null;

	private AreaNotifyPresenter presenter = null;

	private String equipId = null;

	/**
	 * The same instance is registered in onCreate and unregistered in onDestroy, which is what
	 * lets the unregister call match.
	 */
	private RefreshAreaListBroadcastReceiver refreshData = new RefreshAreaListBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_notify_layout);
		// Must run before any @ViewInject field is touched, since those fields stay null until
		// injection.
		x.view().inject(this);
		presenter = new AreaNotifyPresenter(this, this);
		activityTitle.setText(getString(R.string.quyu_inring));
		backBtn.setText(getString(R.string.equip_info));
		addBtn.setVisibility(View.VISIBLE);
		con = this;
		deleteBtn = getString(R.string.delete_btn);
		// When the extra is absent, equipId stays null and the initial load further down is
		// skipped.
		equipId = getIntent().getStringExtra("equipId");
		adapter = new AreaListAdapter(this, mlists);
		listView.setAdapter(adapter);
		// Each row gets exactly one menu item, so a tap on delete arrives at the click listener as
		// index 0.
		listView.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(con);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				// set item width
				deleteItem
						.setWidth(DensityUtil.dip2px(con, 80));
				// dip2px converts dp to pixels, so the button keeps an 80 by 60 dp size across
				// screen densities.
				deleteItem.setHeight(DensityUtil.dip2px(con, 60));
				deleteItem.setTitle(deleteBtn);
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				// add menu item
				menu.addMenuItem(deleteItem);
			}
		});
		
		//滑动删除和修改菜单 item点击
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				AreaInfoEntity entity = mlists.get(position);
				mPosition =position;
				switch(index){
				
					case 0://删除
						deleteArea(entity);
						break;
				}
			}
		
		});
		
		if(equipId!=null){
			// The first id is read from shared preferences under "equipId" and falls back to an
			// empty string when unset; the second comes from the intent.
			presenter.loadAreaNotifyLists(App.mSharedPreferences.getString("equipId", ""), equipId);
		}
		
		IntentFilter filter = new IntentFilter(
				RefreshAreaListBroadcastReceiver.TAG);
		// Any broadcast whose action equals RefreshAreaListBroadcastReceiver.TAG now triggers a
		// reload while this activity lives.
		this.registerReceiver(refreshData, filter);
		
		//item点击跳转修改界面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AreaInfoEntity entity = mlists.get(position);
				Intent intent = new Intent(FenceListActivity.this, SearchAreaInfoActivity.class);
				intent.putExtra("AreaEntity", entity);
				intent.putExtra("equipId", equipId);
				// Request code 200 is matched in onActivityResult, which reloads the list only
				// when the result carries isupdate set to true.
				startActivityForResult(intent, 200);
				//跳转动画
				overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
			}
		});
	}
	
	@Event(value = { R.id.rightBtn, R.id.backBtn })
	private void btnClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn:// 新增固定区域

			Intent intent = new Intent(FenceListActivity.this, AddNotifyAreaActivity.class);
			intent.putExtra("equipId", equipId);
			intent.putExtra("EquipInfo", this.getIntent().getSerializableExtra("EquipInfo"));
			// The add screen is started without a result, so this list is not reloaded from here
			// when it returns.
			intent.putExtra("EnclosureType", 1);//1表示固定区域，0表示动态
			startActivity(intent);
			//跳转动画
			overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
			break;

		// Reached by backBtn, the only other id bound to this handler.
		default:
			this.onBackPressed();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(refreshData);
	}

	/**
	 * Binds AreaInfoEntity rows to area_notify_item views, reusing recycled views through a tagged
	 * ViewHolder.
	 */
	private class AreaListAdapter extends BaseAdapter {

		private Context context;

		private List<AreaInfoEntity> mlists = null;

		public AreaListAdapter(Context context, List<AreaInfoEntity> lists) {
			this.context = context;
			mlists = lists;
		}

		@Override
		public int getCount() {
			return mlists.size();
		}

		@Override
		public Object getItem(int index) {
			return mlists.get(index);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {
			
			ViewHolder holder = null;
			// A new view is inflated and injected once; recycled views get their holder back from
			// the tag instead.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.area_notify_item, null);
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final AreaInfoEntity areaEntity  = mlists.get(index);
			holder.areaCheckBox.setTag(areaEntity);
			// A state of 1 shows as checked; any other value shows as unchecked.
			holder.areaCheckBox.setChecked(areaEntity.getState() == 1);
			// The listener is set on every bind so its closure refers to the entity now at this
			// position, not the one a recycled view showed before.
			holder.areaCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The entity's state is changed locally before the request is sent, so the row
					// keeps the new value whatever the server answers.
					areaEntity.setState(((CheckBox)v).isChecked() ? 1 : 0);
					
					presenter.updateEnclosureStatus(areaEntity.getFenceId(), areaEntity.getState());
				}
			});
			
			// Type 0 gets the dynamic-area icon and every other value the fixed-area icon,
			// matching the EnclosureType values used when adding.
			if(areaEntity.getFenceType()==0){
				holder.areaTypeIcon.setImageResource(R.drawable.dongtaiquyu);
			}else{
				holder.areaTypeIcon.setImageResource(R.drawable.gudingquyu);
			}
			
			holder.areaName.setText(areaEntity.getFenceName());
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.area_typeIcon)
			ImageView areaTypeIcon;// 类型

			@ViewInject(R.id.area_name)
			TextView areaName;// 名称

			@ViewInject(R.id.area_tton)
			CheckBox areaCheckBox;// 按钮
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void showToast(String txt) {
		showShortToast(txt);
	}

	@Override
	public void addAreaResult(String result) {
		
	}

	@Override
	public void deleteAreaResult(String result) {
		// Removes whichever row sits at mPosition now; if the list was reloaded after the delete
		// was sent, a different row may be at that index.
		mlists.remove(mPosition);
		adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void loadAreaListByEquipId(List<AreaInfoEntity> areas) {
		// An empty result leaves the rows already shown in place; otherwise the list is replaced
		// wholesale.
		if(areas.size()>0){
			mlists.clear();
			mlists.addAll(areas);
			adapter.notifyDataSetChanged();
		}
	}

	private void deleteArea(AreaInfoEntity entity) {
		// The dialog opened here is closed when the presenter calls dismissProgress.
		showProgressDialog("正在删除");
		presenter.deleteAreaNotify(entity.getFenceId());
	}
	
	/**
	 * 广播 加载数据
	 */
	public class RefreshAreaListBroadcastReceiver extends BroadcastReceiver {
		public static final String TAG = "RefreshAreaListBroadcastReceiver.load";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the action against the same TAG string used to build the filter.
			if (intent != null
					&& intent.getAction().equals(
							RefreshAreaListBroadcastReceiver.TAG)) {
				presenter.loadAreaNotifyLists(
						App.mSharedPreferences.getString("equipId", ""),
						equipId);
			}
		}
	}

	@Override
	public void updateAreaResult(String result) {
		Log.e("updateAreaResult:", result);
		// Only this exact reply shows a toast; every other reply is only logged.
		if(result.equals("已修改围栏状态")){
			this.showToast(result);
		}
	}

	@Override
	public void dismissProgress() {
		this.dismissProgressDialog();
	}
	
	@Override
	public void queryDetailInfo(AreaInfoEntity entityInfo) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK, and request codes other than 200, are ignored.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode){
			case 200:
				if(data!=null && data.getBooleanExtra("isupdate", false)){
					presenter.loadAreaNotifyLists(
							App.mSharedPreferences.getString("equipId", ""),
							equipId);
				}
				break;
			}
		}
	}

	@Override
	public void netWorkError() {
		this.showShortToast(getString(R.string.network_disconnection));
	}
	
	@Override
	public void showProgress() {
		showProgressDialog();
	}
	
}
