/*
 * Shows one device found by search and lets the user send a request to add it. onCreate fills the
 * screen from the "equip" extra; if an "equipId" extra is present, it also asks
 * EquipManagerPresenter either to search for the device or to fetch its details. The replies
 * arrive through searchEquipResult or loadEquipDetail, which update model and redraw through
 * showInfo. The add button's tag carries the target id. addPost checks it against the user's own
 * id, read from App.mSharedPreferences under "equipId", and then calls presenter.addEquip;
 * addEquipResult shows the reply and leaves the screen.
 */
package com.brabedor.znaer.activity.addequip;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.MyNewFriend;
import com.brabedor.znaer.presenter.EquipManagerPresenter;
import com.brabedor.znaer.presenter.EquipManagerView;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FindEquipResultActivity extends MySwipeBackActivity implements EquipManagerView {

	@ViewInject(R.id.backBtn)
	private ImageView backBtn;
	@ViewInject(R.id.activity_title_name)
	private TextView titleView;

	@ViewInject(R.id.user_icon)
	private RoundedImageView userIcon;
	@ViewInject(R.id.user_nikeName)
	private TextView nickNameTxt;
	@ViewInject(R.id.add_btn)
	private TextView addUserBtn;

	private EquipInfo equipInfo;// 设备
	private ImageLoaderOperate imageLoader = null;
	private String equipId;
	private EquipManagerPresenter presenter = null;
	/**
	 * The device addPost acts on: it starts as the intent's device and is replaced or filled in by
	 * a presenter reply.
	 */
	private EquipInfo model;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.find_equip_result_layout);
		x.view().inject(this);
		titleView.setText(getString(R.string.add_equip));
		userIcon.setCornerRadiusDimen(R.dimen.RoundImageView_CornerRadiusDimen);
		imageLoader = ImageLoaderOperate.getInstance(this);
		presenter = new EquipManagerPresenter(this, this);
		// Without the "equip" extra, equipInfo is null, showInfo draws nothing, and model stays
		// null until a reply arrives.
		equipInfo = (EquipInfo) getIntent().getSerializableExtra("equip");
		showInfo(equipInfo);
		model = equipInfo;
		equipId = getIntent().getStringExtra("equipId");
		if (equipId != null) {
			// An id of exactly 15 characters goes to a search, with the user's own id passed
			// first; any other length goes to a detail request. In that case the tag is set at
			// once, so addPost has a target id before the reply.
			if (equipId.length() == 15) {
				// 搜索添加的是设备
				presenter.searchEquip(App.mSharedPreferences.getString("equipId", ""), equipId);
			} else {
				getEquipDetailInfo(equipId);
				addUserBtn.setTag(equipId);
			}
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param model
	 */
	private void showInfo(EquipInfo model) {
		if (model != null) {
			String imgurl = "http://images.example/icon" + File.separator + model.getEquipIcon();
			imageLoader.loadImage(imgurl, userIcon);
			nickNameTxt.setText(model.getEquipName());
			addUserBtn.setTag(model.getEquipId());
			// Matching the user's own stored id hides the add button and shows a toast, but the
			// device is still displayed.
			if (model.getEquipId().equals(App.mSharedPreferences.getString("equipId", ""))) { // 不能添加自己
				addUserBtn.setVisibility(View.INVISIBLE);
				showShortToast("不可添加自己");
			}
		}
	}

	/**
	 * 查询出的设备信息
	 */
	private void getEquipDetailInfo(String equipId) {
		presenter.getEquipDetail(equipId, App.mSharedPreferences.getString("equipId", ""));
	}

	@Event({ R.id.add_btn, R.id.backBtn })
	private void btnClick(View v) {
		// Only add_btn and backBtn are registered, so the default branch handles backBtn.
		switch (v.getId()) {
		case R.id.add_btn:
			addPost(v);
			break;
		default:
			onBackPressed();
			break;
		}
	}

	/**
	 * 发批设备验证通知
	 * 
	 * @param v
	 */
	private void addPost(View v) {
		String equipId = App.mSharedPreferences.getString("equipId", "");
		// The tag holds the target id set by onCreate or showInfo; both are missing until a reply
		// has brought the device.
		String applyFriendId = v.getTag() == null ? null : v.getTag().toString();
		String nickName = App.mSharedPreferences.getString("nickName", "");
		// A null model, meaning no intent device and no reply yet, ends in the error toast even
		// when the tag is set.
		if (equipId != null && applyFriendId != null && model != null) {
			if (equipId.equals(applyFriendId)) {
				showShortToast("你不能添加自己");
			} else {
				// A device of type "P" sends no request and shows no message.
				if (!model.getEquipType().equals("P")) {
					presenter.addEquip(App.mSharedPreferences.getString("equipId", ""), model.getEquipId());
				}
			}
		} else {
			showShortToast("添加设备信息错误");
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
	public void permitEquipResult(String result, int position) {

	}

	@Override
	public void loadMyNewFriend(List<MyNewFriend> lists) {

	}

	@Override
	public void deleteEquipResult(String result, int position) {

	}

	@Override
	public void addEquipResult(String result) {
		// Whatever text the presenter returns is shown, and the screen then closes.
		showShortToast(result);
		onBackPressed();
	}

	@Override
	public void loadEquipDetail(EquipInfo info) {
		// An existing model, for example the intent's device, is kept, and info is adopted only
		// when none is set; the screen is redrawn from info either way.
		if (model == null) {
			if (info != null) {
				model = info;
			}
		}
		showInfo(info);
	}

	@Override
	public void searchEquipResult(EquipInfo info) {
		// The search reply replaces model unconditionally, so a null reply makes addPost reject
		// later taps.
		model = info;
		showInfo(model);
	}

}
