/*
 * Lets the user find a device either by typing its 15-character code into the search box or by
 * opening the QR scanner screen. onCreate binds the views with xUtils and then init() wires the
 * title, the presenter and a text watcher, so binding has to come first. When the typed text
 * reaches exactly 15 characters, the watcher passes the stored "equipId" value and the text to
 * EquipManagerPresenter.searchEquip. The presenter answers through the EquipManagerView callbacks:
 * searchEquipResult opens FindEquipResultActivity with the found device as extra "equip", and the
 * toast, network and progress callbacks defer to BaseActivity helpers.
 */
package com.brabedor.znaer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.addequip.FindEquipResultActivity;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.MyNewFriend;
import com.brabedor.znaer.presenter.EquipManagerPresenter;
import com.brabedor.znaer.presenter.EquipManagerView;
import com.brabedor.znaer.zxing.CaptureActivity;
import com.brabedor.znaerpub.R;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加设备
 */
public class AddEquipActivity extends MySwipeBackActivity implements EquipManagerView {
    @ViewInject(R.id.backBtn)
    private TextView back;
    @ViewInject(R.id.activity_title_name)
    private TextView title;
    @ViewInject(R.id.rightBtn)
    private ImageView rightBtn;
    @ViewInject(R.id.search_edit)
    private EditText search_edit;
    private EquipManagerPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_equip);
        // Fills the @ViewInject fields and registers the @Event click handler; init() dereferences
        // title, back and search_edit, so it must run after this.
        x.view().inject(this);
        init();
    }

    private void init() {
        title.setText("添加设备");
        back.setText("地图");
        // The activity is given for both constructor arguments; results of presenter calls come
        // back through the EquipManagerView methods implemented below.
        presenter = new EquipManagerPresenter(this, this);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search fires on any change that leaves exactly 15 characters. Typing the 15th
                // character searches once, and a 16th does not. Deleting back down to 15 searches
                // again.
                if (s.length() == 15) {
                    //搜索设备
                    String eId = App.mSharedPreferences.getString("equipId", "");
                    presenter.searchEquip(eId, s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Event(value = {R.id.scan_code, R.id.backBtn})
    private void onClick(View v) {
        // Only scan_code and backBtn are routed here by the @Event annotation, so the default
        // branch just mirrors back navigation.
        switch (v.getId()) {
            case R.id.scan_code:
                startActivity(new Intent(this, CaptureActivity.class));
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                break;
            case R.id.backBtn:
                onBackPressed();
                break;
            default:
                onBackPressed();
                break;
        }
    }

    /**
     * The list, detail, add, delete, permit and new-friend callbacks are deliberately empty; this
     * screen acts only on search results.
     */
    @Override
    public void loadEquipLists(List<EquipInfo> list) {

    }

    @Override
    public void loadEquipDetail(EquipInfo equipInfo) {

    }

    @Override
    public void addEquipResult(String result) {
    }

    @Override
    public void deleteEquipResult(String result, int position) {
    }

    @Override
    public void permitEquipResult(String result, int position) {
    }

    @Override
    public void loadMyNewFriend(List<MyNewFriend> newFriends) {

    }

    @Override
    public void showToast(String txt) {
        showShortToast(txt);
    }

    /**
     * Shows the string resource network_disconnection as a short toast.
     */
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
    public void searchEquipResult(EquipInfo equipInfo) {
        // A null result means the search found nothing, so a toast is shown and the user stays on
        // this screen.
        if (equipInfo != null) {
            Intent it = new Intent(this, FindEquipResultActivity.class);
            it.putExtra("equip", equipInfo);
            startActivity(it);
            overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
        } else {
            showShortToast("没搜索到结果");
        }
    }
}
