/*
 * Paged list of one device's orders with order state 1, loaded through PayManagerPresenter into a
 * pull-to-refresh XListView. onAttach reads the "ringInfo" device and registers this fragment as
 * the host MainTabOrderActivity's pay-success listener. onResume, pull refresh and refresh()
 * request page 1, onLoadMore requests the next page, and queryOrderResult clears the list for page
 * 1 and appends otherwise. Tapping a row opens its detail marked as paid; a long press offers
 * deletion, and the delete result removes that row locally.
 */
package com.brabedor.znaer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brabedor.znaer.activity.equipinfo.MainTabOrderActivity;
import com.brabedor.znaer.activity.equipinfo.OrderInfoActivity;
import com.brabedor.znaer.adapter.PaidOrderListAdapter;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.PackageEntity;
import com.brabedor.znaer.presenter.PayManagerPresenter;
import com.brabedor.znaer.presenter.PayManagerView;
import com.brabedor.znaer.utils.DateTimeUtil;
import com.brabedor.znaer.widget.xlistview.XListView;
import com.brabedor.znaerpub.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 支付完成订单
 */
public class PaidOrderFragment extends BaseFragment implements
		MainTabOrderActivity.PaySuccessListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener, AdapterView.OnItemLongClickListener,
		PayManagerView {
	@ViewInject(R.id.order_listview)
	private XListView listView;
	private PaidOrderListAdapter adapter;
	private List<PackageEntity> list;

	private EquipInfo ringInfo = null;// 手环信息
	/**
	 * page starts at 1 and rows is the page size of 15; both go to queryOrderInfo unchanged.
	 */
	private int page = 1;
	private int rows = 15;
	/**
	 * The state sent with every query; this fragment only ever asks for state 1.
	 */
	private int orderState = 1;

	private PayManagerPresenter presenter = null;

	private MainTabOrderActivity mainTabOrderActivity = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if any other activity hosts this fragment.
		mainTabOrderActivity = (MainTabOrderActivity) activity;
		mainTabOrderActivity.setPaySuccessListener(this);
		ringInfo = (EquipInfo) getArguments().getSerializable("ringInfo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wait_pay_order_list, container,
				false);
		x.view().inject(this, view);
		presenter = new PayManagerPresenter(getActivity(), this);
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page 1, so a page already shown is not appended again.
		page = 1;
		requestDataFromNetWork();
	}

	private void init() {
		list = new ArrayList<PackageEntity>();
		adapter = new PaidOrderListAdapter(list, getActivity());
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemLongClickListener(this);
	}

	private void requestDataFromNetWork() {
		if (ringInfo != null) {
			presenter.queryOrderInfo(ringInfo.getEquipId(), orderState, page,
					rows);
		} else {
			showShortToast("未获取数据");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 支付订单详情
		Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
		// The adapter position is one more than the list index, so the first order at position 1
		// maps to list.get(0).
		PackageEntity order = list.get(position - 1);
		// The device code and name are written onto the order object held in the list before it
		// goes into the intent.
		order.setEquipCode(ringInfo.getEquipCode());
		order.setEquipName(ringInfo.getEquipName());
		intent.putExtra("order", order);
		// The extra "paid" marks this launch; OrderFragment opens the same screen with only
		// "order".
		intent.putExtra("paid", "paid");
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_to_right,
				R.anim.out_to_left);
	}

	private void delOrderByOrderID(int position) {
		// The position travels through the presenter and returns in deleteOrderResult, which
		// removes that index from list.
		presenter.deleteOrderByOrderId(list.get(position).getPayId(), position);
	}

	private void showDelOrderDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.del_order));
		String[] items = new String[] { getString(R.string.del_this_order),
				};
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Index 0 is the dialog's only item, so picking it always deletes.
					delOrderByOrderID(position);
					break;
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void onRefresh() {
		listView.setRefreshTime(DateTimeUtil.getCurDateTime());
		// Refresh restarts at page 1, and queryOrderResult then replaces the list instead of
		// appending.
		page = 1;
		requestDataFromNetWork();
	}

	@Override
	public void onLoadMore() {
		// page advances before the request, so queryOrderResult appends; after page 2 has loaded,
		// the next pull-up asks for page 3.
		page++;
		requestDataFromNetWork();
	}

	private void stopProgress() {
		listView.stopRefresh();
		// Both stops run because the presenter's dismissProgress does not say which gesture
		// started the request.
		listView.stopLoadMore();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same offset as onItemClick: a long press at position 3 targets list index 2. Returning
		// true consumes the press, so no item click follows.
		showDelOrderDialog(position - 1);
		return true;
	}

	@Override
	public void showToast(String txt) {
		showShortToast(txt);
		Log.e("PaidOrderFragment:", txt);
	}

	@Override
	public void netWorkError() {
		showShortToast(this.getString(R.string.network_disconnection));
	}

	@Override
	public void showProgress() {
		
	}

	@Override
	public void dismissProgress() {
		stopProgress();
	}

	@Override
	public void loadOrderLists(List<PackageEntity> lists) {
		
	}

	@Override
	public void deleteOrderResult(String result, int position) {
		showShortToast(result);
		// Removes the index captured when the dialog opened, whatever result text the presenter
		// sends.
		list.remove(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void queryOrderResult(List<PackageEntity> lists) {
		if (page == 1) {
			list.clear();
		}
		// An empty later page leaves the list unchanged, as when loading more past the last order.
		if (lists != null && lists.size() > 0) {
			list.addAll(lists);
			adapter.notifyDataSetChanged();
		}

		// The list view is hidden entirely when no orders remain.
		if (list.size() == 0) {
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void commitOrderResult(String payId) {
		
	}

	@Override
	public void paySuccessCallback(String result) {
		
	}

	@Override
	public void refresh() {
		// Called by the host after a successful payment. It reloads from page 1.
		page = 1;
		requestDataFromNetWork();
	}
}
