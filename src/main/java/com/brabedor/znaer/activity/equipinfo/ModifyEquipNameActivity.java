/*
 * Lets the user rename a device. The device id comes from the intent, and a non-empty trimmed name
 * is sent through UpdateManagerPresenter. When updateEquipNameResult is called, the new name is
 * returned to the caller as "equipName" with RESULT_OK, and the screen closes.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.presenter.UpdateManagerPresenter;
import com.brabedor.znaer.presenter.UpdateManagerView;
import com.brabedor.znaerpub.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *         修改设备名称界面
 * 
 */
public class ModifyEquipNameActivity extends MySwipeBackActivity implements UpdateManagerView
{
	@ViewInject(R.id.activity_title_name)
	private TextView title;
	@ViewInject(R.id.backBtn)
	private TextView back;	
	@ViewInject(R.id.et_info)
	private EditText et_info;
	@ViewInject(R.id.rightBtn)
	private TextView rightBtn;
	private UpdateManagerPresenter presenter;
	private String equipId;
	private String ed_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_equipname);
		x.view().inject(this);
		init();
	}
	
	private void init()
	{
		title.setText(getString(R.string.modify_equip_name));
		rightBtn.setText(getString(R.string.commit));
		rightBtn.setVisibility(View.VISIBLE);
		// Device id to rename, from the launching intent; null when the extra is absent.
		this.equipId = getIntent().getStringExtra("equipId");
		this.presenter = new UpdateManagerPresenter(this, this);
	}

	@Event({R.id.backBtn,R.id.rightBtn})
	private void onBtnClick(View v)
	{
		switch(v.getId())
		{
		case R.id.backBtn:
			onBackPressed();
			break;
		case R.id.rightBtn:
			// Input is trimmed, so whitespace-only text like "  " counts as empty and sends no
			// request.
			ed_txt = et_info.getText().toString().trim();
			if (TextUtils.isEmpty(ed_txt))
			{
				showShortToast("参数名称不能为空");
				break;
			}
				// Passes the stored "equipId" preference (empty string when unset), then the
				// intent's device id, then the new name.
				presenter.updateEquipName(App.mSharedPreferences.getString("equipId", ""), equipId, ed_txt);
			break;
		default:
			onBackPressed();
			break;
		}
	}

	@Override
	public void updateIconResult(String iconPath)
	{	
	}

	@Override
	public void updateUserInfoResult(String result)
	{		
	}

	/**
	 * 节点.updateEquipName  修改设备在用户端显示的名字
	 */
	@Override
	public void updateEquipNameResult(String result)
	{
		showToast(result);
		Intent data = new Intent();
		// Re-reads and trims the field, so the caller gets the text as it stands now.
		data.putExtra("equipName", et_info.getText().toString().trim());
		this.setResult(RESULT_OK, data);
		onBackPressed();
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
	}
	
}
