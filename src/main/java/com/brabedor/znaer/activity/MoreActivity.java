/*
 * Settings menu. It shows the saved nickname and avatar and opens the profile, password, feedback,
 * notice and about screens with a slide animation. The profile and password screens return
 * results. A new name or avatar flag refreshes this header. A changed password drops the stored
 * token, finishes every listed activity and opens login.
 */
package com.brabedor.znaer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.more.AboutUsActivity;
import com.brabedor.znaer.activity.more.PersonInfoActivity;
import com.brabedor.znaer.activity.more.SuggestionActivity;
import com.brabedor.znaer.activity.more.SystemMsgActivity;
import com.brabedor.znaer.activity.more.UpdatePasswordActivity;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 更多：个人资料、修改密码、意见反馈、系统通知、关于我们
 */
public class MoreActivity extends MySwipeBackActivity {

    /**
     * These request codes tell the two result-returning screens apart in onActivityResult.
     */
    private static final int REQUEST_PERSON_INFO = 1;
    private static final int REQUEST_UPDATE_PWD = 2;

    @ViewInject(R.id.tv_more_nickname)
    private TextView nickNameTxt;
    @ViewInject(R.id.iv_more_icon)
    private RoundedImageView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        x.view().inject(this);
        iconView.setCornerRadiusDimen(R.dimen.RoundImageView_HomeActivityUserIconDimen);
        nickNameTxt.setText(App.mSharedPreferences.getString("nickName", ""));
        showIcon();
    }

    private void showIcon() {
        // The avatar address is a fixed base plus the stored equipIcon name; an empty name leaves
        // the address ending in the separator.
        ImageLoaderOperate.getInstance(this).loadImage("http://sp2.server.example/icon" + File.separator
                + App.mSharedPreferences.getString("equipIcon", ""), iconView);
    }

    @Event({R.id.backBtn, R.id.more_person_info, R.id.more_update_pwd, R.id.more_suggestion, R.id.more_sys_msg, R.id.more_about})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_person_info:
                Intent person = new Intent(this, PersonInfoActivity.class);
                person.putExtra("equipName", App.mSharedPreferences.getString("nickName", ""));
                startActivityForResult(person, REQUEST_PERSON_INFO);
                break;
            case R.id.more_update_pwd:
                startActivityForResult(new Intent(this, UpdatePasswordActivity.class), REQUEST_UPDATE_PWD);
                break;
            case R.id.more_suggestion:
                startActivity(new Intent(this, SuggestionActivity.class));
                break;
            case R.id.more_sys_msg:
                startActivity(new Intent(this, SystemMsgActivity.class));
                break;
            case R.id.more_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            // The back button lands here and returns early, so it gets no slide transition.
            default:
                onBackPressed();
                return;
        }
        // Shared by every case that opened a screen.
        overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a result without data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PERSON_INFO) {
            // The name is updated only when the extra is present, and the avatar reloads only when
            // updateHeadIcon is true.
            if (data.hasExtra("person_equipname")) {
                nickNameTxt.setText(data.getStringExtra("person_equipname"));
            }
            if (data.getBooleanExtra("updateHeadIcon", false)) {
                showIcon();
            }
        } else if (requestCode == REQUEST_UPDATE_PWD && data.getIntExtra("pwdisupdate", 0) == 1) {
            // 密码已修改：本地保存的密码已清空，重新登录
            App.mSharedPreferences.edit().remove("token").commit();
            // Iterates a copy of App's activity list, because finishing activities may change that
            // list.
            for (Activity activity : new ArrayList<Activity>(App.getAppActivity())) {
                activity.finish();
            }
            // Login is started last, after the listed screens have been told to finish.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
