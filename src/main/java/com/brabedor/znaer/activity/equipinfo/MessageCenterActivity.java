/*
 * Lists the messages of one device in a pull-to-refresh, paged XListView and lets the user delete
 * one message. Requests go through MsgManagerPresenter, and results come back through the
 * MsgManagerView callbacks. ringMsgPage links request and result: page 1 replaces the list and
 * later pages are appended. The device id comes from the intent and can be replaced by
 * onNewIntent. Leaving the screen clears the device from the stored new-message set.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.adapter.RingMsgCenterAdapter;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.MessageEntity;
import com.brabedor.znaer.presenter.MsgManagerPresenter;
import com.brabedor.znaer.presenter.MsgManagerView;
import com.brabedor.znaer.utils.DateTimeUtil;
import com.brabedor.znaer.widget.xlistview.XListView;
import com.brabedor.znaerpub.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *         消息列表
 * 
 */
public class MessageCenterActivity extends MySwipeBackActivity implements View.OnClickListener, MsgManagerView
{

	@ViewInject(R.id.no_ring_info)
	private ImageView no_ring_info;
	@ViewInject(R.id.clean_msg)
	private TextView cleanBtn;
	@ViewInject(R.id.backBtn)
	private TextView leftBtn;
	@ViewInject(R.id.shouhuan_listview)
	private XListView msglistView;
	@ViewInject(R.id.activity_title_name)
	private TextView titleView;
	/**
	 * Pages start at 1; refresh, onResume and onNewIntent reset to 1, and load-more increments, so
	 * loadMsgResult knows whether to replace or append.
	 */
	private int pageSize = 15;
	private int ringMsgPage = 1;
	private Dialog cleanDialog = null;
	private EquipInfo equipInfo = null;
	private List<MessageEntity> mlist = new ArrayList<MessageEntity>();
	private RingMsgCenterAdapter ringMsgCenterAdapter = null;
	private MsgManagerPresenter presenter = null;
	private String equipId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouhuan_msg);
		x.view().inject(this);
		
		titleView.setText(getString(R.string.msg_center));
		leftBtn.setText(getString(R.string.equip_info));
		// Hidden at start, and isHideEmptyViewOrNo only ever hides it again.
		cleanBtn.setVisibility(View.GONE);
		presenter = new MsgManagerPresenter(this, this);
		// equipId comes from the serialized device when present, else from the plain "equipId"
		// extra.
		equipInfo = (EquipInfo) getIntent().getSerializableExtra("equipInfo");
		 if (equipInfo != null)
		 {
		 equipId = equipInfo.getEquipId();
		 } else
		 {
		 equipId = getIntent().getStringExtra("equipId");
		 }
		ringMsgCenterAdapter = new RingMsgCenterAdapter(this, mlist);
		msglistView.setAdapter(ringMsgCenterAdapter);
		msglistView.setPullRefreshEnable(true);
		msglistView.setPullLoadEnable(true);
		msglistView.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				msglistView.setRefreshTime(DateTimeUtil.getCurDateTime());
				ringMsgPage = 1;
				getRingMsgFromServer();
			}

			@Override
			public void onLoadMore()
			{
				// loadMsgResult appends this page; e.g. with pageSize 15, page 2 adds items after
				// the first 15 shown.
				ringMsgPage += 1;
				getRingMsgFromServer();
			}

		});
		
		msglistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, final int position, long id)
			{
				// A new confirm dialog is built for each click, bound to that click position.
				createDelSingleMessDialog(position).show();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// getIntent afterwards returns this newest intent.
		setIntent(intent);
		if (intent != null)
		{
			// Only the string extra is read here; if it is absent, equipId becomes null and
			// getRingMsgFromServer sends nothing.
			equipId = intent.getStringExtra("equipId");
			ringMsgPage = 1;
			getRingMsgFromServer();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void getRingMsgFromServer()
	{
		if (equipId != null)
		{
			presenter.queryMsgLists(equipId, "2", ringMsgPage, pageSize);
		}
	}

	@Override
	public void onClick(View v)
	{
		
	}
	
	@Event({R.id.backBtn,R.id.clean_msg})
	private void onbtnClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.clean_msg:
			// The dialog appears only when there is something to clear; it is built once and
			// reused.
			if (mlist.size() > 0)
			{
				if (cleanDialog == null)
				{
					cleanDialog = createCleanDialog();
				}
				cleanDialog.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Marks this device's messages as read: this equipId is removed from the stored set of
		// devices with new messages, and the red-dot flag stays only while others remain.
		App.mSharedPreferences.edit().putBoolean("hasRedPoint", false).commit();
		// 复制一份再修改，否则修改后的集合不会被保存
		HashSet<String> set = new HashSet<String>(App.mSharedPreferences.getStringSet("hasNewMessages", new HashSet<String>()));
		if (set.contains(equipId))
		{
			set.remove(equipId);
		}
		App.mSharedPreferences.edit().putStringSet("hasNewMessages", set).putBoolean("hasRedPoint", !set.isEmpty()).commit();
	}

	private Dialog createCleanDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要清空所有信息吗？");
		builder.setTitle("删除信息");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				clearAllMessage();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		return builder.create();
	}

	private Dialog createDelSingleMessDialog(final int position)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要删除这条信息吗？");
		builder.setTitle("删除信息");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			// The click position is shifted down by one before indexing; position 1 selects
			// mlist.get(0), and that index comes back to removeMsgResult.
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 服务端删除此信息实现
				presenter.removeMsg(mlist.get(position - 1).getLogId(), null, position - 1);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		return builder.create();
	}

	private void clearAllMessage()
	{
		// The shown device's id, whether it came with equipInfo, alone, or by a new intent.
		if (equipId != null)
		{
			// Position -1 tells removeMsgResult to clear the whole list rather than remove one
			// entry.
			presenter.removeMsg(null, equipId, -1);
		}
	}

	private void stopRingMsgWait()
	{
		msglistView.stopRefresh();
		msglistView.stopLoadMore();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads from page 1, as a refresh does, so pages already shown are not appended again.
		ringMsgPage = 1;
		getRingMsgFromServer();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void showToast(String txt)
	{
		showShortToast(txt);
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
		// Each request's end also stops the pull-refresh and load-more indicators.
		stopRingMsgWait();
	}

	@Override
	public void loadMsgResult(List<MessageEntity> list)
	{
		// A page-1 result, including an empty one, discards what was shown before.
		if (ringMsgPage == 1)
		{
			mlist.clear();
		}
		if (list != null && list.size() > 0)
		{
			mlist.addAll(list);
			ringMsgCenterAdapter.notifyDataSetChanged();
		}
		isHideEmptyViewOrNo();
	}

	@Override
	public void removeMsgResult(String result, int position)
	{
		// -1 is the clear-all marker from clearAllMessage; any other value is an mlist index.
		if (position == -1)
		{
			mlist.clear();
			ringMsgCenterAdapter.notifyDataSetChanged();
		} else
		{
			mlist.remove(position);
			ringMsgCenterAdapter.notifyDataSetChanged();
		}
		isHideEmptyViewOrNo();
	}
	
	/**
	 * Shows the list when it has entries, else shows the empty image and hides the list and clean
	 * button.
	 */
	public void isHideEmptyViewOrNo()
	{
		if (mlist.size() > 0)
		{
			msglistView.setVisibility(View.VISIBLE);
			no_ring_info.setVisibility(View.GONE);
		} else
		{
			msglistView.setVisibility(View.GONE);
			cleanBtn.setVisibility(View.GONE);
			no_ring_info.setVisibility(View.VISIBLE);
		}
	}
}
