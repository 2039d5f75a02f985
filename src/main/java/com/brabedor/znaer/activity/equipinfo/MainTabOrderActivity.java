/*
 * Shows a device's pay orders on three swipeable pages, each a fragment that receives the device
 * object from the launching intent, kept in step with three tab buttons. A tab click or a swipe
 * selects the page and highlights its tab, so the page index (0, 1, 2) must match the order of the
 * fragments list. A pay-success broadcast hands the pay id to PayManagerPresenter. The receiver is
 * registered in onCreate and unregistered in onDestroy. paySuccessCallback shows the result and
 * calls the optional PaySuccessListener.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.fragment.OrderFragment;
import com.brabedor.znaer.fragment.PaidOrderFragment;
import com.brabedor.znaer.fragment.WaitForPayOrderFragment;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.PackageEntity;
import com.brabedor.znaer.presenter.PayManagerPresenter;
import com.brabedor.znaer.presenter.PayManagerView;
import com.brabedor.znaerpub.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainTabOrderActivity extends MySwipeBackActivity implements PayManagerView
{
	@ViewInject(R.id.activity_title_name)
	private TextView titleView;
	@ViewInject(R.id.backBtn)
	private TextView backBtn;
	@ViewInject(R.id.orderList)
	private TextView orderBtn;
	@ViewInject(R.id.un_pay)
	private TextView unpayBtn;
	@ViewInject(R.id.payed)
	private TextView payedBtn;
	@ViewInject(R.id.pager)
	private ViewPager mViewPager;
	/**
	 * Action the receiver is registered for; a sender must also put the boolean extra "paySuccess"
	 * as true and the string extra "payID" for an order update to happen.
	 */
	public final static String PAYSUCCESS_STATUS = "MainTabOrderActivity.PAYSUCCESS";
	/**
	 * Created with the activity so the same instance can be passed to both registerReceiver and
	 * unregisterReceiver.
	 */
	public PaySuccessfulBroadcast receiver = new PaySuccessfulBroadcast();
	
	private OrderPageAdapter pageAdapter;
	private List<Fragment> fragments;// fragment逐个添加到FragmentTransaction事务中，动态加载
	private EquipInfo ringInfo = null;
	private PayManagerPresenter presenter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_order);
		x.view().inject(this);
		titleView.setText(getString(R.string.pay_orders));
		backBtn.setText(getString(R.string.equip_info));
		orderBtn.setSelected(true);
		presenter = new PayManagerPresenter(this, this);
		
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction(PAYSUCCESS_STATUS);
		registerReceiver(receiver, filter_dynamic);

		init();

	}

	/**
	 * 支付成功监听接口
	 */
	private PaySuccessListener paySuccessListener;

	/**
	 * Holds one listener only; a later call replaces the earlier one, and null leaves
	 * paySuccessCallback with nothing to notify.
	 */
	public void setPaySuccessListener(PaySuccessListener listener)
	{
		this.paySuccessListener = listener;
	}

	/**
	 * Each tab marks itself, clears the other two and moves the pager; onPageSelected then sets
	 * the same states again, so clicks and swipes end alike; backBtn falls to default.
	 */
	@Event({R.id.orderList,R.id.un_pay,R.id.payed,R.id.backBtn})
	private void btnClick(View v)
	{
		switch (v.getId())
		{
		case R.id.orderList:
			v.setSelected(true);
			unpayBtn.setSelected(false);
			payedBtn.setSelected(false);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.un_pay:
			v.setSelected(true);
			orderBtn.setSelected(false);
			payedBtn.setSelected(false);
			mViewPager.setCurrentItem(1);
			break;
		case R.id.payed:
			v.setSelected(true);
			orderBtn.setSelected(false);
			unpayBtn.setSelected(false);
			mViewPager.setCurrentItem(2);
			break;
		default:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	private void init()
	{
		// Null when the intent has no "equipInfo" extra; the fragments then receive null under
		// "ringInfo".
		this.ringInfo = (EquipInfo) getIntent().getSerializableExtra("equipInfo");
		fragments = new ArrayList<Fragment>();
		// Each fragment gets its own Bundle with the same device object; add order fixes the page
		// index: OrderFragment 0, WaitForPayOrderFragment 1, PaidOrderFragment 2.
		OrderFragment of = new OrderFragment();
		Bundle orderBundle = new Bundle();
		orderBundle.putSerializable("ringInfo", ringInfo);
		of.setArguments(orderBundle);
		fragments.add(of);
		WaitForPayOrderFragment waitForPayOrderFragment = new WaitForPayOrderFragment();
		Bundle waitBundle = new Bundle();
		waitBundle.putSerializable("ringInfo", ringInfo);
		waitForPayOrderFragment.setArguments(waitBundle);
		fragments.add(waitForPayOrderFragment);
		PaidOrderFragment paidOrderFragment = new PaidOrderFragment();
		Bundle paidorder = new Bundle();
		paidorder.putSerializable("ringInfo", ringInfo);
		paidOrderFragment.setArguments(paidorder);
		fragments.add(paidOrderFragment);
		pageAdapter = new OrderPageAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(pageAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Swipes reach here too, so the tab highlight follows the page; positions outside
				// 0 to 2 change nothing.
				mViewPager.setCurrentItem(position);
				switch (position)
				{
				case 0:
					orderBtn.setSelected(true);
					unpayBtn.setSelected(false);
					payedBtn.setSelected(false);
					break;
				case 1:
					orderBtn.setSelected(false);
					unpayBtn.setSelected(true);
					payedBtn.setSelected(false);
					break;
				case 2:
					orderBtn.setSelected(false);
					unpayBtn.setSelected(false);
					payedBtn.setSelected(true);
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	public interface PaySuccessListener
	{
		public void refresh();
	}

	/* 适配器 */
	private class OrderPageAdapter extends PagerAdapter
	{
		/* fragment管理器 */
		private FragmentManager fm;
		private List<Fragment> mlists = null;

		/**
		 * Keeps the activity's fragments list itself, so getCount is its size, 3.
		 */
		public OrderPageAdapter(FragmentManager fragmentManager, List<Fragment> lists)
		{
			mlists = lists;
			this.fm = fragmentManager;
		}

		@Override
		public int getCount()
		{
			return mlists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the fragment's view, so a page matches only that same view
			// object.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Only the view is detached; the fragment stays added, so a later instantiateItem
			// skips the transaction and reattaches its view.
			container.removeView(mlists.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// 获取fragment
			Fragment fragment = mlists.get(position);
			// Added without a container id, so the manager places no view;
			// executePendingTransactions runs the add now, so getView below returns the created
			// view.
			if (!fragment.isAdded())
			{
				// 添加fragment
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.addToBackStack(null);
				ft.commit();
				fm.executePendingTransactions();
			}
			container.addView(fragment.getView());
			return fragment.getView();
		}

	}

	/**
	 * 收到付款成功回调的异步通知
	 */
	
	private class PaySuccessfulBroadcast extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				// A missing extra reads as false, so such a broadcast is ignored.
				if (intent.getBooleanExtra("paySuccess", false))
				{
					presenter.updateOrderStatus(intent.getStringExtra("payID"));
				}
			}
		}
	}
	
	@Override
	public void showToast(String txt)
	{
		showShortToast(txt);
		// Besides the toast, every message is logged at error level.
		Log.e("MainTabOrderActivity:", txt);
	}

	@Override
	public void netWorkError()
	{
		showShortToast(getString(R.string.network_disconnection));
	}

	@Override
	public void showProgress()
	{
		showProgressDialog();
	}

	@Override
	public void dismissProgress()
	{
		dismissProgressDialog();
	}

	/**
	 * Order list callbacks of PayManagerView are left empty; the fragments show the orders.
	 */
	@Override
	public void loadOrderLists(List<PackageEntity> lists)
	{
		
	}

	@Override
	public void deleteOrderResult(String result, int position)
	{
		
	}

	@Override
	public void queryOrderResult(List<PackageEntity> lists)
	{
	}

	@Override
	public void commitOrderResult(String payId)
	{
	}

	@Override
	public void paySuccessCallback(String result)
	{
		// The listener, when set, is told to refresh after the toast.
		showShortToast(result);
		if (paySuccessListener != null)
		{
			paySuccessListener.refresh();
		}
	}
}
