/*
 * Screen for one device, named by the equipId intent extra. It loads the device's details through
 * EquipManagerPresenter, shows the name, icon and battery level, and opens the device's
 * sub-screens from its buttons. The presenter answers through the EquipManagerView methods. Of
 * these, only loadEquipDetail and the toast, network and progress hooks act here. Unread-message
 * and pending-application badges are first read from App's shared preferences in init. Three
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, keep them current.
 * Tapping the message button clears this device from the unread set.
 */
package com.brabedor.znaer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.equipinfo.EquipSettingActivity;
import com.brabedor.znaer.activity.equipinfo.FenceListActivity;
import com.brabedor.znaer.activity.equipinfo.FootMarkActivity;
import com.brabedor.znaer.activity.equipinfo.MainTabOrderActivity;
import com.brabedor.znaer.activity.equipinfo.MessageCenterActivity;
import com.brabedor.znaer.activity.equipinfo.ScanCodeActivity;
import com.brabedor.znaer.activity.equipinfo.WhoFocusTaActivity;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.MyNewFriend;
import com.brabedor.znaer.presenter.EquipManagerPresenter;
import com.brabedor.znaer.presenter.EquipManagerView;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设备信息页面
 */

public class EquipInfoActivity extends MySwipeBackActivity implements EquipManagerView {
    /**
     * Read from the intent in init. When it is null, no details are requested, so the buttons that
     * wait for equipInfo stay inert.
     */
    private String equipId;
    /**
     * Set only when the presenter delivers a non-null detail. Until then the followers, fence,
     * payment, settings and message buttons do nothing when tapped.
     */
    private EquipInfo equipInfo;
    /**
     * Copied from the loaded detail and passed to the scan-code screen. It is null if details have
     * not arrived yet.
     */
    private String equipCode;
    private ImageLoaderOperate imageLoader;
    private EquipManagerPresenter presenter;
    /**
     * The receivers are inner classes that write to this activity's views and read its fields, so
     * they only work once onCreate has injected the views and run init.
     */
    private UpdateRedPointBroadcastReceiver receiver = new UpdateRedPointBroadcastReceiver();
    private RingInfoUpdateBroadcastReceiver ringInfoUpdateBroadcastReceiver = new RingInfoUpdateBroadcastReceiver();
    private NewEquipApplicationBroadcastReceiver newEquipApplicationBroadcastReceiver = new NewEquipApplicationBroadcastReceiver();

    @ViewInject(R.id.battery)
    private ImageView battery;
    @ViewInject(R.id.equipName)
    private TextView equipName;
    @ViewInject(R.id.iv_icon_equip)
    private RoundedImageView equipIcon;
    @ViewInject(R.id.rightBtn)
    private ImageView rightBtn;
    @ViewInject(R.id.backBtn)
    private TextView back;
    @ViewInject(R.id.activity_title_name)
    private TextView title;
    @ViewInject(R.id.iv_unread)
    private ImageView hasEquipApply;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipinfo);
        // Views must be injected before init, which writes to them.
        x.view().inject(this);
        init();
        //注册广播 收到新消息后显示消息红点
        IntentFilter filter = new IntentFilter(UpdateRedPointBroadcastReceiver.TAG);
        registerReceiver(receiver, filter);

        //注册广播 设备信息更新后重新获取设备详情
        IntentFilter infoUpdatefilter = new IntentFilter(RingInfoUpdateBroadcastReceiver.TAG);
        registerReceiver(ringInfoUpdateBroadcastReceiver, infoUpdatefilter);

        //注册广播 获取当前用户管理的设备是否有新的申请
        IntentFilter newEquipApplicationFilter = new IntentFilter(NewEquipApplicationBroadcastReceiver.TAG);
        registerReceiver(newEquipApplicationBroadcastReceiver, newEquipApplicationFilter);

    }

    private void init() {
        title.setText(getString(R.string.equip_info));
        back.setText("地图");
        equipId = getIntent().getStringExtra("equipId");

        //获取当前用户管理的设备是否有新的申请
        HashSet<String> hasNewApplications = (HashSet<String>) App.mSharedPreferences.getStringSet("hasNewApplications",new HashSet<String>());
        if(hasNewApplications.contains(equipId)){
            hasEquipApply.setVisibility(View.VISIBLE);
        }else{
            hasEquipApply.setVisibility(View.GONE);
        }

        // The message icon gets a red point only when the global flag is on and this device is in
        // the saved set of devices with new messages. For example, with the flag true and the set
        // holding only another id, the plain icon is shown.
        if (App.mSharedPreferences.getBoolean("hasRedPoint", false)) {
            HashSet<String> set = (HashSet<String>) App.mSharedPreferences.getStringSet("hasNewMessages", new HashSet<String>());
            if (set.contains(equipId)) {
                rightBtn.setImageResource(R.drawable.message_with_redpoint);
            } else {
                rightBtn.setImageResource(R.drawable.message_without_redpoint);
            }
        } else {
            rightBtn.setImageResource(R.drawable.message_without_redpoint);
        }
        rightBtn.setVisibility(View.VISIBLE);
        equipIcon.setCornerRadiusDimen(R.dimen.RoundImageView_HomeActivityUserIconDimen);


        presenter = new EquipManagerPresenter(this, this);
        imageLoader = ImageLoaderOperate.getInstance(this);
        if (equipId != null) {
            // The second argument is the device id stored in preferences, or an empty string if
            // none is stored. It is sent alongside the id of the device being shown.
            presenter.getEquipDetail(equipId, App.mSharedPreferences.getString("equipId", ""));
        }
    }

    @Event({ R.id.code, R.id.who_focus_ta, R.id.equip_footMark, R.id.equip_fence,
            R.id.payment, R.id.equip_setting, R.id.rightBtn, R.id.activity_title_back })
    private void onBtnClick(View v) {
        Intent i;
        // Each navigation passes this device's id or its loaded EquipInfo as an extra and uses the
        // same slide animation. The back button and any other listed id fall through to
        // onBackPressed.
        switch (v.getId()) {
            case R.id.code:
                i = new Intent(this, ScanCodeActivity.class);
                i.putExtra("equipId", equipId);
                i.putExtra("equipCode", equipCode);
                startActivity(i);
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                break;
            case R.id.who_focus_ta://谁关注ta
                if(equipInfo != null){
                    i = new Intent(this, WhoFocusTaActivity.class);
                    i.putExtra("equipId", equipId);
                    i.putExtra("isSuperAdmin", equipInfo.getIsSuperAdmin());
                    startActivity(i);
                    overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                }
                break;
            case R.id.equip_footMark://足迹
                i = new Intent(this, FootMarkActivity.class);
                i.putExtra("equipId", equipId);
                startActivity(i);
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                break;
            case R.id.equip_fence://电子围栏
                if(equipInfo != null){
                    i = new Intent(this, FenceListActivity.class);
                    i.putExtra("equipId", equipId);
                    i.putExtra("EquipInfo",equipInfo);
                    startActivity(i);
                    overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                }
                break;
            case R.id.payment:
                if(equipInfo != null){
                    i = new Intent(this, MainTabOrderActivity.class);
                    i.putExtra("equipInfo",equipInfo);
                    startActivity(i);
                    overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                }
                break;
            case R.id.equip_setting:
                if(equipInfo != null){
                i = new Intent(this, EquipSettingActivity.class);
                i.putExtra("equipInfo",equipInfo);
                startActivity(i);
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);}
                break;
            case R.id.rightBtn:
                if(equipInfo != null){
                    rightBtn.setImageResource(R.drawable.message_without_redpoint);
                    App.mSharedPreferences.edit().putBoolean("hasRedPoint", false).commit();
                    // A new HashSet is built, so the stored set is changed only through the
                    // editor's putStringSet.
                    HashSet<String> set = new HashSet<String>(App.mSharedPreferences.getStringSet("hasNewMessages", new HashSet<String>()));
                    if (set.contains(equipId)) {
                        set.remove(equipId);
                    }
                    // The red point stays while other devices still have new messages.
                    App.mSharedPreferences.edit().putStringSet("hasNewMessages", set).putBoolean("hasRedPoint", !set.isEmpty()).commit();
                    i = new Intent(this,MessageCenterActivity.class);
                    i.putExtra("equipInfo", equipInfo);
                    startActivity(i);
                    overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);}
                break;
            default:
                EquipInfoActivity.this.onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the three registrations in onCreate one for one.
        unregisterReceiver(receiver);
        unregisterReceiver(ringInfoUpdateBroadcastReceiver);
        unregisterReceiver(newEquipApplicationBroadcastReceiver);
    }

    /**
     * Left empty: this screen handles only one device's details, so list, add, search, permit and
     * friend results have nothing to update here.
     */
    @Override
    public void deleteEquipResult(String code, int position) {

    }

    @Override
    public void addEquipResult(String code) {

    }

    @Override
    public void loadEquipLists(List<EquipInfo> data) {

    }

    @Override
    public void loadEquipDetail(EquipInfo info) {
        showEquipDetailInfo(info);
    }

    @Override
    public void searchEquipResult(EquipInfo info) {

    }

    @Override
    public void permitEquipResult(String code, int position) {

    }

    @Override
    public void loadMyNewFriend(List<MyNewFriend> listNewFriends) {

    }

    @Override
    public void showToast(String toast) {
        showShortToast(toast);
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

    private void showEquipDetailInfo(EquipInfo info) {
        // A null detail is ignored, leaving any earlier values on screen.
        if (info != null) {
            equipInfo = info;
            equipCode = info.getEquipCode();
            // The icon address joins a fixed base to the device's icon name with File.separator.
            String imgurl = "http://img.example/icon" + File.separator+info.getEquipIcon();
            imageLoader.loadImage(imgurl,equipIcon);
            equipName.setText(info.getEquipName());
            String bt = info.getBattery();
            // A missing battery value leaves the previous image. Otherwise the text is parsed as
            // an integer and mapped in steps of 20: 0 is exhausted, 1 to 19 one fifth, 20 to 39
            // two, 40 to 59 three, 60 to 79 four, and any other value full. For example, "45"
            // shows three fifths, and "85" or "-3" shows full.
            if (bt != null) {
                int num = Integer.parseInt(bt);
                if (num == 0) {
                    battery.setImageResource(R.drawable.battery_exhausted);
                } else if (num > 0 && num < 20) {
                    battery.setImageResource(R.drawable.battery_one_fifth);
                } else if (num > 19 && num < 40) {
                    battery.setImageResource(R.drawable.battery_two_fifth);
                } else if (num > 39 && num < 60) {
                    battery.setImageResource(R.drawable.battery_three_fifth);
                } else if (num > 59 && num < 80) {
                    battery.setImageResource(R.drawable.battery_four_fifth);
                } else {
                    battery.setImageResource(R.drawable.battery_full);
                }
            }
        }
    }

    /**
     * 处理消息的广播
     */
    public class UpdateRedPointBroadcastReceiver extends BroadcastReceiver {
        /**
         * Action string matched by the filter built in onCreate. Any broadcast with it turns on
         * the red point, without checking which device the message concerns.
         */
        public static final String TAG = "isShowRedPoint";
        @Override
        public void onReceive(Context context, Intent intent) {
            rightBtn.setImageResource(R.drawable.message_with_redpoint);
        }
    }


    /**
     * 设备信息更新后 重新获取设备详情
     */
    public class RingInfoUpdateBroadcastReceiver extends BroadcastReceiver {
        public static final String TAG = "RingInfoUpdateBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refetches details from the presenter only for the matching action, then removes the
            // ringInfoIsUpdate entry from preferences. Other intents are only logged.
            if(intent!= null && intent.getAction().equals(TAG)){
                //重新从服务器获取设备详情
                presenter.getEquipDetail(equipId, App.mSharedPreferences.getString("equipId", ""));
                App.mSharedPreferences.edit().remove("ringInfoIsUpdate").commit();
            }else{
                Log.e("获取设备详细信息失败:","====================");
            }
        }
    }

    /**
     * 获取当前用户管理的设备是否有新的申请
     */
    public class NewEquipApplicationBroadcastReceiver extends BroadcastReceiver {

        public static final String TAG = "NewEquipApplication";
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the saved set on each broadcast, so the badge follows the latest stored
            // applications for this device.
            if(intent!= null && intent.getAction().equals(TAG)){
                HashSet<String> hasNewApplications = (HashSet<String>) App.mSharedPreferences.getStringSet("hasNewApplications",new HashSet<String>());
                if(hasNewApplications.contains(equipId)){
                    hasEquipApply.setVisibility(View.VISIBLE);
                }else{
                    hasEquipApply.setVisibility(View.GONE);
                }
            }
        }
    }
}
