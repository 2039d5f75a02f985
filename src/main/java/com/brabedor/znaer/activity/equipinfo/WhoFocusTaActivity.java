/*
 * Shows who follows one piece of equipment and the pending requests to follow it. The equipment id
 * comes from the intent and the viewer's id from preferences. RingAdminPresenter loads the
 * followers and EquipManagerPresenter loads the requests; each answers through the view callbacks
 * below, which refill the backing lists and refresh the adapters. Both lists use one row layout
 * with up to two buttons, and a button click passes its row position to the presenter so the
 * callback can later remove that index. A refresh broadcast reloads the requests and clears this
 * equipment's new-request mark.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.MyNewFriend;
import com.brabedor.znaer.presenter.EquipManagerPresenter;
import com.brabedor.znaer.presenter.EquipManagerView;
import com.brabedor.znaer.presenter.RingAdminPresenter;
import com.brabedor.znaer.presenter.RingAdminView;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 谁关注了TA：设备的关注者（管理员可移除）与待审核的关注申请（同意或拒绝）
 */
public class WhoFocusTaActivity extends MySwipeBackActivity implements RingAdminView, EquipManagerView {

    /**
     * Sending this action while the screen is open reloads the request list.
     */
    public static final String REFRESH_APPLIES_ACTION = "RequestRefreshMyNewEquipListBro.refresh";

    @ViewInject(R.id.lv_focusers)
    private ListView focusersList;
    @ViewInject(R.id.lv_applies)
    private ListView appliesList;

    private String equipId;
    /**
     * The signed-in account's id, stored under "equipId" by LoginActivity.
     */
    private String userId;
    /**
     * A value of 1 allows removing followers. The intent gives 1 when isSuperAdmin is 1 and 3
     * otherwise, and loadWhoFocusTa later replaces it with the server's value.
     */
    private int roleType;
    /**
     * These backing lists are shared with the adapters by reference: change a list, then call
     * notifyDataSetChanged.
     */
    private final List<EquipInfo> focusers = new ArrayList<EquipInfo>();
    private final List<MyNewFriend> applies = new ArrayList<MyNewFriend>();
    private RingAdminPresenter ringAdminPresenter;
    private EquipManagerPresenter equipManagerPresenter;
    private RowAdapter<EquipInfo> focusersAdapter;
    private RowAdapter<MyNewFriend> appliesAdapter;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the mark before reloading, just as opening the screen does.
            clearApplicationMark();
            equipManagerPresenter.getApplyList(userId, equipId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_focus);
        x.view().inject(this);
        equipId = getIntent().getStringExtra("equipId");
        userId = App.mSharedPreferences.getString("equipId", "");
        roleType = getIntent().getIntExtra("isSuperAdmin", 0) == 1 ? 1 : 3;
        ringAdminPresenter = new RingAdminPresenter(this, this);
        equipManagerPresenter = new EquipManagerPresenter(this, this);
        focusersAdapter = new RowAdapter<EquipInfo>(focusers) {
            @Override
            void bind(View row, final EquipInfo info, final int position) {
                show(row, info.getEquipIcon(), info.getEquipName(), info.getIsSuperAdmin() == 1 ? "超级管理员" : "关注者");
                // The remove button appears only for a viewer with role 1 on a row that is not the
                // super admin; with role 3, no button shows.
                boolean removable = roleType == 1 && info.getIsSuperAdmin() != 1;
                // btn_1 is hidden for followers, and rebinding a recycled row must still reset it.
                button(row, R.id.btn_1, null, null);
                button(row, R.id.btn_2, removable ? "移除" : null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress();
                        // The position captured at bind time is passed back to deleteFocusTa,
                        // which removes that index.
                        ringAdminPresenter.deleteFocusTa(userId, equipId, info.getEquipId(), position);
                    }
                });
            }
        };
        appliesAdapter = new RowAdapter<MyNewFriend>(applies) {
            @Override
            void bind(View row, final MyNewFriend apply, final int position) {
                show(row, apply.getEquipIcon(), apply.getEquipName(), "申请关注");
                button(row, R.id.btn_1, "同意", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress();
                        // The agree button sends 1 and the reject button sends 2; either way,
                        // permitEquipResult drops the row.
                        equipManagerPresenter.permitEquip(apply.getApplyId(), 1, position);
                    }
                });
                button(row, R.id.btn_2, "拒绝", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgress();
                        equipManagerPresenter.permitEquip(apply.getApplyId(), 2, position);
                    }
                });
            }
        };
        focusersList.setAdapter(focusersAdapter);
        appliesList.setAdapter(appliesAdapter);
        // Registered before loading so that a refresh sent during the first load is not missed.
        registerReceiver(refreshReceiver, new IntentFilter(REFRESH_APPLIES_ACTION));
        clearApplicationMark();
        // One progress dialog is shown for both of the requests that follow.
        showProgress();
        ringAdminPresenter.loadWhoFocusTaEquipList(userId, equipId);
        equipManagerPresenter.getApplyList(userId, equipId);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /** 打开本页即视为已看过该设备的新申请 */
    private void clearApplicationMark() {
        // The set is copied because the one returned by getStringSet must not be modified, and it
        // is written back only when equipId was in it.
        Set<String> marks = new HashSet<String>(App.mSharedPreferences.getStringSet("hasNewApplications", new HashSet<String>()));
        if (marks.remove(equipId)) {
            App.mSharedPreferences.edit().putStringSet("hasNewApplications", marks).commit();
        }
    }

    @Event(R.id.backBtn)
    private void onBack(View v) {
        onBackPressed();
    }

    @Override
    public void loadWhoFocusTa(int roleType, List<EquipInfo> equipInfoList) {
        this.roleType = roleType;
        // The server's role replaces the intent's value, and the refresh rebinds every row, so the
        // remove buttons follow the new role.
        focusers.clear();
        focusers.addAll(equipInfoList);
        focusersAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteFocusTa(int position) {
        // Removes by the index captured when the row was bound.
        focusers.remove(position);
        focusersAdapter.notifyDataSetChanged();
        showShortToast("已移除");
    }

    @Override
    public void loadMyNewFriend(List<MyNewFriend> myNewFriends) {
        applies.clear();
        // A null request list just empties the list.
        if (myNewFriends != null) {
            applies.addAll(myNewFriends);
        }
        appliesAdapter.notifyDataSetChanged();
    }

    @Override
    public void permitEquipResult(String result, int position) {
        applies.remove(position);
        appliesAdapter.notifyDataSetChanged();
        showShortToast(result);
        // Followers reload because an approved request can add a follower.
        ringAdminPresenter.loadWhoFocusTaEquipList(userId, equipId);
    }

    /**
     * These EquipManagerView results are not used on this screen.
     */
    @Override
    public void loadEquipDetail(EquipInfo equipInfo) {
    }

    @Override
    public void searchEquipResult(EquipInfo equip) {
    }

    @Override
    public void addEquipResult(String result) {
    }

    @Override
    public void deleteEquipResult(String result, int status) {
    }

    @Override
    public void loadEquipLists(List<EquipInfo> equipInfos) {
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
    public void showToast(String msg) {
        showShortToast(msg);
    }

    @Override
    public void netWorkError() {
        showShortToast(getString(R.string.network_disconnection));
    }

    /** 一行：头像、名称、身份与至多两个按钮 */
    private abstract class RowAdapter<T> extends BaseAdapter {
        private final List<T> items;

        RowAdapter(List<T> items) {
            this.items = items;
        }

        abstract void bind(View row, T item, int position);

        void show(View row, String icon, String name, String role) {
            RoundedImageView head = (RoundedImageView) row.findViewById(R.id.iv_head);
            head.setCornerRadiusDimen(R.dimen.RoundImageView_CornerRadiusDimen);
            // The avatar address is a fixed base plus the row's icon name.
            ImageLoaderOperate.getInstance(WhoFocusTaActivity.this)
                    .loadImage("http://server.example/icon" + File.separator + icon, head);
            ((TextView) row.findViewById(R.id.tv_name)).setText(name);
            ((TextView) row.findViewById(R.id.tv_role)).setText(role);
        }

        void button(View row, int id, String text, View.OnClickListener listener) {
            TextView button = (TextView) row.findViewById(id);
            // A null text hides the button. Text and listener are set on every bind because rows
            // are recycled, and stale values would otherwise remain.
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(listener);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so the adapter has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; child views are looked up again on each
            // bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(WhoFocusTaActivity.this).inflate(R.layout.focus_item, parent, false);
            }
            bind(convertView, items.get(position), position);
            return convertView;
        }
    }
}
