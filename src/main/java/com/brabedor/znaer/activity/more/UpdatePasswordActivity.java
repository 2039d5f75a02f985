/*
 * Lets a signed-in user change the password. The save button runs checkETAndUpdatePassWord, and
 * only when every check passes are the old and new passwords SHA-1 hashed and posted by
 * doUpdatePassword. The request's task id is kept in serialUpdatePassword so updateSuccess can
 * tell this response apart from others reaching the shared base-class callback. A response whose
 * code is "200" clears the locally stored password, returns RESULT_OK with a pwdisupdate extra and
 * closes the screen; any other code shows a failure toast.
 */
package com.brabedor.znaer.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brabedor.imobile.client.Config;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.imobile.framework.util.StringUtil;
import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.utils.SHA1;
import com.brabedor.znaer.utils.Util;
import com.brabedor.znaerpub.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 密码修改
 * 
 */
public class UpdatePasswordActivity extends MySwipeBackActivity{

	/**修改密码请求的任务号*/
	private String serialUpdatePassword;
	@ViewInject(R.id.activity_title_name)
	private TextView titleView;
	@ViewInject(R.id.backBtn)
    private TextView backBtn;
	@ViewInject(R.id.et_old_pwd)
	private EditText etOldPwd;
	@ViewInject(R.id.et_new_pwd1)
	private EditText etNewPwd;
	@ViewInject(R.id.et_new_pwd2)
	private EditText etReNewPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_pwd);
		// Injection has to follow setContentView, because the @ViewInject fields are looked up in
		// the layout just set; before it they are null.
		x.view().inject(this);
		titleView.setText(getString(R.string.update_pwd));
		backBtn.setText(getString(R.string.more));
		
	}

	@Event({R.id.backBtn,R.id.save_newpwd})
    private void onClick(View v){
        switch (v.getId())
        {
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.save_newpwd:{
            	if (checkETAndUpdatePassWord()){
            		// Both passwords are trimmed, hashed to hex SHA-1 and uppercased with a fixed
            		// locale, so the result does not depend on the device's language setting.
            		String oldPwdSha = SHA1.hex_sha1(etOldPwd.getText().toString().trim()).toUpperCase(Locale.CHINA);
            		String newPwdSha = SHA1.hex_sha1(etNewPwd.getText().toString().trim()).toUpperCase(Locale.CHINA);
            		// The stored "equipId" preference is sent as the userId; when it is missing,
            		// the empty default makes doUpdatePassword stop with a toast.
            		doUpdatePassword(App.mSharedPreferences.getString("equipId",""),oldPwdSha,newPwdSha);
				}
            }
            default:
                break;
        }
    }
	/**
	 * 
	 * 修改密码操作，向服务器发起请求
	 * @param userId	用户id
	 * @param prePassword  原始密码
	 * @param password	新密码
	 */
	public void doUpdatePassword(String userId, String prePassword,String password) {
		// An empty userId stops here with a toast, and no request or progress dialog is started.
		if (StringUtil.isEmpty(userId)) {
			showShortToast("请求异常(∩_∩),请重试");
		} else {
			showProgressDialog();
			RequestParams params = new RequestParams("http://server.example/app/user/updatePassword.do?");
			
			params.addBodyParameter("userId", userId);
			params.addBodyParameter("prePassword", prePassword);
			params.addBodyParameter("password", password);
			SGRequestParams reqParams = new SGRequestParams(Config.POST, params);
			// launchRequest returns the task id that updateSuccess matches against; the progress
			// dialog shown above is dismissed there.
			serialUpdatePassword = launchRequest(reqParams, null);
		}
	}
	@Override
	public void updateSuccess(String taskid, Object response) {
		super.updateSuccess(taskid, response);
		dismissProgressDialog();
		// The dialog is dismissed for any finished task, but only this request's response is
		// parsed.
		if (taskid.equals(serialUpdatePassword)) {
			JSONObject jobj;
			try {
				jobj = new JSONObject(response.toString());
				// A missing "code" key throws JSONException and lands in the parse-error toast,
				// the same as a body that is not JSON.
				boolean isUpdatePsdSuccess = jobj.getString("code").equals("200");
				dealUpdatePasswordSuccess(isUpdatePsdSuccess);
			} catch (JSONException e) {
				showShortToast("解析异常(∩_∩),请重试");
			}
		}
	}
	
	private void dealUpdatePasswordSuccess(boolean isUpdatePsdSuccess) {
		if (isUpdatePsdSuccess) {
			// 修改成功后清空本地保存的密码
			App.mSharedPreferences.edit().putString("password", "").commit();
			// The caller gets RESULT_OK plus pwdisupdate = 1 before onBackPressed closes the
			// screen.
			Intent intent = new Intent();
			intent.putExtra("pwdisupdate", 1);
			setResult(RESULT_OK, intent);
			onBackPressed();
		} else {
			showShortToast("密码修改失败,请重试");
		}
	}

	/**
	 * 检查填写密码合法性
	 * */
	private boolean checkETAndUpdatePassWord() {
		// Checks run in this order and the first failure shows its toast and returns false; a
		// userId equal to this fixed value is refused before any field is looked at.
		if(App.mSharedPreferences.getString("userId", "").equalsIgnoreCase("e7f20dc5-1ef7-468d-acae-979065afb625")){
			showShortToast(getString(R.string.sorry_error));
			return false;
		}else if (TextUtils.isEmpty(etOldPwd.getText().toString().trim())) {
			showShortToast(getString(R.string.input_old_pwd));
			return false;
		}else if (!etOldPwd.getText().toString().trim().equals(App.mSharedPreferences.getString("password", ""))){
			showShortToast("原密码不对");
			return false;
		}else if (TextUtils.isEmpty(etNewPwd.getText().toString().trim())) {
			showShortToast(getString(R.string.input_new_pwd));
			return false;
		}else if(etNewPwd.getText().toString().trim().equals(etOldPwd.getText().toString().trim())){
			showShortToast("新密码不能和旧密码相同");
			return false;
		}
		else if (TextUtils.isEmpty(etReNewPwd.getText().toString().trim())) {
			showShortToast(getString(R.string.input_again_pwd));
			return false;
		} else if (!etNewPwd.getText().toString().trim().equals(etReNewPwd.getText().toString().trim())) {
			showShortToast(getString(R.string.pwd_is_different));
			return false;
		} else {
			// Util.valiPwd has the final say on the new password's form; its toast asks for 6 to
			// 16 characters.
			if(!Util.valiPwd(etNewPwd.getText().toString().trim())){
				showShortToast("请输入6-16位密码");
				return false;
			}
			return true;
		}
	}
}
