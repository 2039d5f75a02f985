/*
 * Lets the user change the device nickname and head icon. The screen starts from values in
 * App.mSharedPreferences, and each change is posted to the server through launchRequest. The icon
 * path goes from a bottom popup to either the camera (request 1) or the album picker (request 2);
 * both feed a square crop (request 3) that writes into tempFile, and doUpdateHeadIcon uploads that
 * file. Server replies come back through updateSuccess, updateError and updateHttpFail, which tell
 * requests apart by the serial ids that each launch stored. retBackData and onBackPressed hand the
 * result back, flagging updateHeadIcon once an upload has succeeded.
 */
package com.brabedor.znaer.activity.more;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabedor.imobile.client.Config;
import com.brabedor.imobile.framework.net.params.SGRequestParams;
import com.brabedor.imobile.framework.util.StringUtil;
import com.brabedor.imobile.framework.util.log.LogUtil;
import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.constant.ConstantHelper;
import com.brabedor.znaer.utils.ImageLoaderOperate;
import com.brabedor.znaer.utils.Util;
import com.brabedor.znaer.widget.RoundedImageView;
import com.brabedor.znaerpub.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonInfoActivity extends MySwipeBackActivity {

    private static final String TAG = PersonInfoActivity.class.getSimpleName();

    @ViewInject(R.id.activity_title_name)
    private TextView title;

    @ViewInject(R.id.backBtn)
    private TextView back;

    @ViewInject(R.id.rightBtn)
    private TextView rightBtn;

    @ViewInject(R.id.iv_head_icon)
    private RoundedImageView ivHeadIcon;

    @ViewInject(R.id.tv_person_account)
    private TextView tvEquipCode;

    @ViewInject(R.id.edt_other_name)
    private EditText edtEquipName;

    /**
     * Task ids returned by launchRequest; the update callbacks compare their taskid with these to
     * tell the icon upload from the name update.
     */
    private String serialUpdateHeadIcon;
    private String serialUpdateEquipName;

    /**
     * Created lazily by showUploadProgress and reused for later uploads; it cannot be cancelled,
     * so it stays up until an upload callback dismisses it.
     */
    private ProgressDialog uploadFileProgress = null;

    /**
     * Built on the first tap of the head icon and kept for later taps.
     */
    private PopupWindow popupWindow;
    private View popupView;

    private ImageLoaderOperate imageLoader = ImageLoaderOperate.getInstance(this);
    /**
     * Target file for the current photo pick and crop; each new pick deletes the previous file and
     * replaces it, and a successful upload deletes it.
     */
    private File tempFile = null;

    /**
     * Set only when the server returns an icon name; it makes retBackData and onBackPressed add
     * updateHeadIcon to the result, and any upload failure clears it.
     */
    private boolean isUploadHeadSuccess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_personinfo);

        x.view().inject(this);

        init();
    }

    private void init() {

        back.setText("更多");
        title.setText("信息修改");

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("提交");

        ivHeadIcon.setCornerRadiusDimen(R.dimen.RoundImageView_HomeActivityUserIconDimen);

        // The URL is the icon base joined with the stored file name, so with no stored name it
        // ends at the separator.
        String imgurl = "http://sp2.server.example/icon" + File.separator + App.mSharedPreferences.getString("equipIcon", "");
        imageLoader.loadImage(imgurl, ivHeadIcon);
        tvEquipCode.setText(App.mSharedPreferences.getString("mobileNumber", ""));
        edtEquipName.setText(App.mSharedPreferences.getString("nickName", ""));

    }

    /**
     * Also receives the three popup buttons, which become bound only after showPhotoPopupWindow
     * injects popupView.
     */
    @Event(value = { R.id.iv_head_icon, R.id.backBtn, R.id.rightBtn, R.id.pop_top_btn, R.id.pop_mid_btn,
            R.id.pop_bottom_btn })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_icon:
                showPhotoPopupWindow(v);
                break;
            case R.id.backBtn:
                this.onBackPressed();
                break;
            case R.id.rightBtn:
                if (checkEquipName()) {
                    // Compares the edit box with the name passed in the launching Intent; an
                    // unchanged name skips the network and returns at once, still carrying any
                    // icon success.
                    if (getIntent().getStringExtra("equipName").equals(edtEquipName.getText().toString())) {
                        retBackData();
                    } else {
                        doUpdateEquipName(edtEquipName.getText().toString());
                    }
                }
                break;
            case R.id.pop_top_btn:
                // Each pick gets a fresh millisecond-timestamp jpg under PHOTO_PATH, so the file
                // from an earlier pick is removed first.
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
                tempFile = new File(ConstantHelper.PHOTO_PATH + File.separator + System.currentTimeMillis() + ".jpg");
                takePhoto(tempFile);
                popupWindow.dismiss();
                break;
            case R.id.pop_mid_btn:
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
                tempFile = new File(ConstantHelper.PHOTO_PATH + File.separator + System.currentTimeMillis() + ".jpg");
                getFromAlbum(tempFile);
                popupWindow.dismiss();
                break;
            case R.id.pop_bottom_btn:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The popup's buttons are injected into this activity, so onClick handles them too; later
     * calls only show the existing window again.
     */
    private void showPhotoPopupWindow(View parentView) {

        if (popupWindow == null) {

            popupView = LayoutInflater.from(this).inflate(R.layout.pop_choose_image_way, null);
            x.view().inject(this, popupView);

            popupWindow = new PopupWindow(this);
            // A background drawable is set so that outside touches (setOutsideTouchable) can
            // dismiss the window.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            popupWindow.setContentView(popupView);
            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.bttom_popuStyle);
            popupWindow.update();
        }

        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    /** 打开相机照相 */
    private void takePhoto(File photo) {
        // Removes any stale file so the camera writes a new image into it.
        if (photo.exists()) {
            photo.delete();
        }
        // 拍照Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the photo into the file, so result case 1 reads
        // tempFile rather than the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(intent, 1);
    }

    /** 打开相册获取 */
    private void getFromAlbum(File photo) {

        Intent i = new Intent(Intent.ACTION_PICK, Uri.fromFile(photo));
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, 2);
    }

    /** 裁剪图片 */
    private void cropPhoto(Uri uri, File output) {

        // Uses the implicit crop action; aspectX and aspectY of 1 force a square, and the cropped
        // image goes to output, which result case 3 then uploads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera, album or crop step ends the chain here, leaving tempFile as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The camera photo is cropped in place: it is read from tempFile and written back
                // to it.
                cropPhoto(Uri.fromFile(tempFile), tempFile);
                break;
            case 2:
                Uri uri = null;
                // The album returns the chosen image's Uri in data; if data is null, nothing is
                // cropped.
                if (data != null) {
                    // 得到图片的全路径
                    uri = data.getData();
                    cropPhoto(uri, tempFile);
                }
                break;
            case 3:
                if (tempFile != null && tempFile.exists()) {
                    doUpdateHeadIcon(tempFile);
                } else {
                    showShortToast("头像文件不存在");
                }
                break;
        }
    }

    /**
     * The parameter shadows the field but is the same tempFile. The progress dialog is shown only
     * after the equipId check, so an early return leaves no dialog open.
     */
    private void doUpdateHeadIcon(File tempFile) {

        String equipId = App.mSharedPreferences.getString("equipId", "");
        if (StringUtil.isEmpty(equipId)) {
            showShortToast("equipId为空，请求不成功");
            return;
        }
        showUploadProgress();
        String url = "http://sp2.server.example/app/equip/YOUR_APP_ID/updateEquipIcon.do?";
        RequestParams params = new RequestParams(url);

        params.addBodyParameter("equipIcon", tempFile);
        params.addBodyParameter("equipId", equipId);

        SGRequestParams reqParams = new SGRequestParams(Config.POST, params);
        this.serialUpdateHeadIcon = launchRequest(reqParams, null);
    }

    /**
     * equipId is sent as both userId and equipId; no progress dialog is shown for this request.
     */
    private void doUpdateEquipName(String equipName) {

        String equipId = App.mSharedPreferences.getString("equipId", "");
        if (StringUtil.isEmpty(equipId)) {
            showShortToast("设置标识为空，请求不成功");
            return;
        }

        String url = "http://sp2.server.example/app/equip/YOUR_APP_ID/updateEquip.do?";
        RequestParams params = new RequestParams(url);

        params.addBodyParameter("userId", equipId);
        params.addBodyParameter("equipId", equipId);
        params.addBodyParameter("equipName", equipName);

        SGRequestParams reqParams = new SGRequestParams(Config.POST, params);
        this.serialUpdateEquipName = launchRequest(reqParams, null);
    }

    /**
     * Checks in order: empty, then valiNickName. When valiNickName rejects the name,
     * hasSpecialNickChars picks the message, with the length message as the fallback. Returns true
     * only when valiNickName accepts.
     */
    private boolean checkEquipName() {

        boolean ret = false;
        if (TextUtils.isEmpty(edtEquipName.getText().toString())) {
            showShortToast("昵称不能为空");
        } else if (!Util.valiNickName(edtEquipName.getText().toString())) {

            if (Util.hasSpecialNickChars(edtEquipName.getText().toString())) {
                showShortToast("不要使用特殊字符，请重新输入");
            } else {
                showShortToast("昵称不能超过7个字符");
            }
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * dismissProgressDialog runs for every task before dispatch by taskid. A reply missing state,
     * results or description throws JSONException and ends in the parse-error toast.
     */
    @Override
    public void updateSuccess(String taskid, Object response) {
        super.updateSuccess(taskid, response);
        dismissProgressDialog();
        if (taskid.equals(serialUpdateHeadIcon)) {
            dismissUploadProgress();
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                String state = jsonObject.getString("state");
                if (state.equals("success")) {

                    // results.equipIcon is the stored file name on the server, later joined onto
                    // the icon base URL.
                    String iconfile = jsonObject.getJSONObject("results").getString("equipIcon");
                    dealUploadSuccess(iconfile);

                } else {
                    showShortToast(jsonObject.getString("description"));
                }
            } catch (JSONException e) {
                showShortToast("解析异常(∩_∩),请重试");
                LogUtil.e(TAG, "更新个人头像接口json解析异常:" + e.getMessage());
            }

        } else if (taskid.equals(serialUpdateEquipName)) {
            try {
                JSONObject jsonObject = new JSONObject(response.toString());
                String state = jsonObject.getString("state");

                if (state.equals("success")) {
                    showShortToast("信息修改成功");
                    // A successful rename goes through retBackData, which saves nickName and
                    // finishes the activity.
                    retBackData();
                } else {
                    showShortToast("信息修改失败");
                }
            } catch (JSONException e) {
                showShortToast("解析异常(∩_∩),请重试");
                Log.e(TAG + "更新设备名称接口json解析异常:", e.getMessage());
            }
        }
    }

    /**
     * Only an icon upload failure is handled here; the progress dialog closes and the success flag
     * is cleared so the caller is not told of a new icon.
     */
    @Override
    public void updateError(String taskid, String t) {
        super.updateError(taskid, t);
        if (taskid.equals(serialUpdateHeadIcon)) {

            dismissUploadProgress();
            this.isUploadHeadSuccess = false;
        }
    }

    @Override
    public void updateHttpFail(String taskid, String failMsg) {
        super.updateHttpFail(taskid, failMsg);
        if (taskid.equals(serialUpdateHeadIcon)) {

            dismissUploadProgress();
            this.isUploadHeadSuccess = false;
        }
    }

    /**
     * A null iconfile leaves the flag unset, but the temp file is deleted either way. Saving
     * equipIcon lets init show the new icon next time.
     */
    private void dealUploadSuccess(String iconfile) {
        if (iconfile != null) {

            isUploadHeadSuccess = true;

            String imgurl = "http://sp2.server.example/icon" + File.separator + iconfile;
            imageLoader.loadImage(imgurl, ivHeadIcon);
            App.mSharedPreferences.edit().putString("equipIcon", iconfile).commit();
        }
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * The trimmed name is both returned and saved as nickName; the custom transition is set right
     * after finish.
     */
    private void retBackData() {

        Intent data = new Intent();
        if (isUploadHeadSuccess) {
            data.putExtra("updateHeadIcon", true);
        }

        data.putExtra("person_equipname", edtEquipName.getText().toString().trim());
        App.mSharedPreferences.edit().putString("nickName", edtEquipName.getText().toString().trim()).commit();

        this.setResult(RESULT_OK, data);
        this.finish();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_leftx);
    }

    /**
     * The dialog is built once and only shown again on later uploads.
     */
    private void showUploadProgress() {

        if (uploadFileProgress == null) {

            uploadFileProgress = new ProgressDialog(this);
            uploadFileProgress.setCancelable(false);
            uploadFileProgress.setCanceledOnTouchOutside(false);
            uploadFileProgress.setMessage("正在上传头像...");
        }
        uploadFileProgress.show();
    }

    private void dismissUploadProgress() {
        if (uploadFileProgress != null) {
            uploadFileProgress.dismiss();
        }
    }

    /**
     * Leaves the result untouched unless an upload succeeded; then it returns RESULT_OK with
     * updateHeadIcon even though the name was not submitted.
     */
    @Override
    public void onBackPressed() {
        if (isUploadHeadSuccess) {
            Intent data = new Intent();
            data.putExtra("updateHeadIcon", true);
            this.setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

}
