/*
 * Recharge screen that lists the tariff packages for one wristband device and submits an order for
 * the chosen package. The device comes from the "ringInfo" argument in onAttach. onCreateView
 * shows the device's name and code and asks the PayManagerPresenter for packages, which arrive
 * through loadOrderLists. Tapping a row highlights it as selectedPackage. The generate button
 * commits an order with its pay id, and commitOrderResult opens the order detail screen and resets
 * the selection to the first package. The presenter's progress and error callbacks map to the base
 * class dialog and toasts.
 */
package com.brabedor.znaer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabedor.znaer.activity.equipinfo.OrderInfoActivity;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.PackageEntity;
import com.brabedor.znaer.presenter.PayManagerPresenter;
import com.brabedor.znaer.presenter.PayManagerView;
import com.brabedor.znaer.utils.DateTimeUtil;
import com.brabedor.znaerpub.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderFragment extends BaseFragment implements PayManagerView {

	@ViewInject(R.id.tv_name)
	private TextView tvName;// 手环名字
	@ViewInject(R.id.tv_sh_id)
	private TextView tvSHId;// 手环ID
	@ViewInject(R.id.layout_option_sh)
	private LinearLayout layoutOptionSH;// 选择手环

	@ViewInject(R.id.layout_package_list)
	private LinearLayout layoutList;
	private List<PackageEntity> mPackList = new ArrayList<>();

	@ViewInject(R.id.btn_generate_order)
	private TextView btn;// 生成订单
	/**
	 * Null when the argument is absent; then no packages are requested and the list stays empty.
	 */
	private EquipInfo ring;
	// 选择的资费套餐
	private PackageEntity selectedPackage;
	/**
	 * Child index of the highlighted row in layoutList; resetPayInfo uses it to clear that row's
	 * frame.
	 */
	private int index = 0;
	@ViewInject(R.id.layout_package_list)
	private LinearLayout layoutPackage;

	private View mView;

	private PayManagerPresenter presenter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.recharge_layout, container, false);
		x.view().inject(this, mView);
		presenter = new PayManagerPresenter(getActivity(), this);
		if (ring != null) {
			tvName.setText(ring.getEquipName());
			tvSHId.setHint(ring.getEquipCode());
			presenter.getOrderLists(ring.getEquipId());
		}
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ring = (EquipInfo) getArguments().getSerializable("ringInfo");
	}

	private void showPackageList(final List<PackageEntity> plist) {
		if (plist != null && plist.size() > 0) {
			for (PackageEntity packageEntity : plist) {
				// Each package's pay id is set to its package id, so the generate button submits
				// the package id as the pay id.
				packageEntity.setPayId(packageEntity.getPackageId());
			}
			mPackList.clear();
			mPackList.addAll(plist);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// The margin is in pixels, not dp.
			lp.bottomMargin = 15;
			for (PackageEntity packageEntity : plist) {
				// Rows are appended to whatever layoutList already holds, and the click handler
				// maps child index i to plist.get(i).
				View itemView = LayoutInflater.from(getActivity()).inflate(
						R.layout.package_list_item, null);
				((TextView) itemView.findViewById(R.id.tv_name))
						.setText(packageEntity.getPackageName());
				((TextView) itemView.findViewById(R.id.tv_money)).setText("¥"
						+ packageEntity.getCharge());
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Walks every row: the tapped one gets the yellow frame and becomes
						// selectedPackage, and every other row gets the plain frame, so one row
						// stays highlighted; tapping the third row sets index to 2.
						for (int i = 0; i < layoutList.getChildCount(); i++) {
							View mView = layoutList.getChildAt(i);
							if (v == mView) {
								v.findViewById(R.id.layout)
										.setBackgroundResource(
												R.drawable.shape_yellow_frame);
								selectedPackage = plist.get(i);
								index = i;
							} else {
								mView.findViewById(R.id.layout)
										.setBackgroundResource(
												R.drawable.shape_frame);
							}
						}
					}
				});
				itemView.setLayoutParams(lp);
				layoutList.addView(itemView);
			}
			// 默认选中第一个
			if (layoutList.getChildAt(0) != null) {
				layoutList.getChildAt(0).findViewById(R.id.layout)
						.setBackgroundResource(R.drawable.shape_yellow_frame);
				selectedPackage = plist.get(0);
			}
		} else {
			// A null or empty list only shows a toast; selectedPackage keeps its previous value.
			showShortToast("没有相关的资费套餐");
		}
	}

	@Event({ R.id.btn_generate_order })
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_generate_order:
				// While no package has loaded, selectedPackage is null and the user is asked to
				// choose one instead of submitting.
				if (selectedPackage == null) {
					showShortToast(this.getString(R.string.choose_package));
					return;
				}
				presenter.commitOrderInfo(ring.getEquipId(), selectedPackage.getPayId());
				break;
			default:
				break;
		}
	}

	private void resetPayInfo() {
		selectedPackage = null;
		// Clears the frame of the last tapped row, then highlights row 0 and selects mPackList's
		// first entry; needs at least one row and one package.
		layoutList.getChildAt(index).findViewById(R.id.layout)
				.setBackgroundResource(R.drawable.shape_frame);
		index = 0;
		layoutList.getChildAt(index).findViewById(R.id.layout)
				.setBackgroundResource(R.drawable.shape_yellow_frame);
		selectedPackage = mPackList.get(index);
	}

	@Override
	public void showToast(String txt) {
		showShortToast(txt);
		Log.e("OrderFragment:", txt);
	}

	@Override
	public void netWorkError() {
		showShortToast(this.getString(R.string.network_disconnection));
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
	public void loadOrderLists(List<PackageEntity> lists) {
		showPackageList(lists);
	}

	@Override
	public void deleteOrderResult(String result, int position) {

	}

	@Override
	public void queryOrderResult(List<PackageEntity> lists) {

	}

	@Override
	public void commitOrderResult(String payId) {
		// A null pay id means the commit failed; in both branches resetPayInfo then returns the
		// selection to the first package.
		if (payId != null) {
			Intent mIntent = new Intent(getActivity(), OrderInfoActivity.class);
			// The detail screen gets a new PackageEntity built from the returned pay id, the
			// device, the current time and the selected package's name and charge.
			PackageEntity order = new PackageEntity();
			order.setPayId(payId);
			order.setEquipCode(ring.getEquipCode());
			order.setEquipName(ring.getEquipName());
			order.setCreateTime(DateTimeUtil.getCurDateTime());
			order.setPackageName(selectedPackage.getPackageName());
			order.setCharge(selectedPackage.getCharge());
			mIntent.putExtra("order", order);
			startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.in_to_right,
					R.anim.out_to_left);
		} else {
			showShortToast("订单提交失败,请重试");
		}
		resetPayInfo();
	}

	@Override
	public void paySuccessCallback(String result) {

	}
}
