/*
 * Lets the user choose people from their equipment list and returns the choice to the caller. A
 * previous selection arrives under "list", and the presenter loads the list for the equipId stored
 * in App.mSharedPreferences. loadEquipLists then builds a UserListAdatper from the loaded items
 * and that selection. The confirm button sends the selection back with RESULT_OK, and the back
 * button calls onBackPressed.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.adapter.UserListAdatper;
import com.brabedor.znaer.model.EquipInfo;
import com.brabedor.znaer.model.MyNewFriend;
import com.brabedor.znaer.model.WamingInfo;
import com.brabedor.znaer.presenter.EquipManagerPresenter;
import com.brabedor.znaer.presenter.EquipManagerView;
import com.brabedor.znaerpub.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EquipListActivity extends MySwipeBackActivity implements EquipManagerView{
    @ViewInject(R.id.inc_layout)
    private View topView;
    @ViewInject(R.id.backBtn)
    private ImageView leftBtn;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.activity_title_name)
    private TextView tvTitle;
    @ViewInject(R.id.rightBtn)
    private TextView rightBtn;
    private UserListAdatper adapter;
    private EquipManagerPresenter presenter;
    /**
     * Selection passed in by the caller. It seeds the adapter and is returned unchanged if the
     * list never loads.
     */
    private ArrayList<WamingInfo> selectList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.user_list );
        x.view().inject(this);
        x.view().inject(topView);
        initView();
    }

    private void initView(){
        tvTitle.setText(getString(R.string.area_people));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(getString(R.string.sure));
        presenter=new EquipManagerPresenter(this,this);
        // A missing "list" extra becomes an empty list, so neither the adapter nor the confirm
        // result ever receives null.
        selectList= (ArrayList<WamingInfo>) getIntent().getSerializableExtra("list");
        if(selectList==null){
            selectList=new ArrayList<>();
        }
        // An empty equipId is sent when none is stored in the preferences.
        presenter.loadMyEquipLists(App.mSharedPreferences.getString("equipId",""));

    }

    @Event({R.id.rightBtn,R.id.backBtn})
    private void onClick(View view){
        switch (view.getId()){
            case R.id.rightBtn:
                Intent intent=new Intent();
                // The adapter's selected entries go back to the caller under "data"; before the list
                // has loaded, the earlier selection goes back unchanged.
                intent.putExtra("data", adapter == null ? selectList : (ArrayList) adapter.getSelectedList());
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
                break;
            case R.id.backBtn:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void deleteEquipResult(String code, int equipId) {

    }

    @Override
    public void addEquipResult(String code) {

    }

    @Override
    public void loadEquipLists(List<EquipInfo> list) {
        // A null list leaves adapter null, which makes the confirm button return selectList.
        if(list!=null){
            adapter=new UserListAdatper(selectList,this,list);
            listview.setAdapter(adapter);
        }
    }

    @Override
    public void loadEquipDetail(EquipInfo model) {

    }

    @Override
    public void searchEquipResult(EquipInfo model) {

    }

    @Override
    public void permitEquipResult(String code, int equipId) {

    }

    @Override
    public void loadMyNewFriend(List<MyNewFriend> list) {

    }

    @Override
    public void showToast(String txt) {
        showShortToast(txt);
    }

    @Override
    public void netWorkError() {
        // Network failures reported by the presenter show the disconnection string as a short
        // toast.
        showShortToast(getString(R.string.network_disconnection));
    }

    @Override
    public void showProgress() {
        // The presenter's progress callbacks map straight onto the base activity's progress
        // dialog.
        showProgressDialog();
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }
}
