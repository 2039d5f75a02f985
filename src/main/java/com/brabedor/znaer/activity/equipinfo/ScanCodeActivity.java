/*
 * Shows a device label and a QR code generated from an ID. onCreate reads the "equipCode" extra
 * for the IMEI label and the "equipId" extra for the code. Each extra is optional: a missing one
 * just leaves its view unset.
 */
package com.brabedor.znaer.activity.equipinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.utils.BitmapUtil;
import com.brabedor.znaerpub.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Functional introduction :二维码扫描界面
 *
 */
public class ScanCodeActivity extends MySwipeBackActivity {
    @ViewInject(R.id.activity_title_name)//标题栏
    private TextView titleView;
    @ViewInject(R.id.backBtn)//返回
    private ImageView backBtn;
    @ViewInject(R.id.friend_qr_code_bitmap)
    private ImageView friendQrCode;
    @ViewInject(R.id.equipCode)
    private TextView equipCode;
    /**
     * Holds the last generated QR bitmap. It stays null if no equipId was passed or generation
     * returned null.
     */
    private Bitmap bitmap = null;
    private String equipId = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scancode);
        x.view().inject(this);
        titleView.setText("二维码扫描");
        String code = getIntent().getStringExtra("equipCode");
        if (code != null) {
            equipCode.setText("IMEI号:" + code);
        }
        // The QR code encodes the equipId extra, not the equipCode shown in the label.
        equipId= getIntent().getStringExtra("equipId");
        if (equipId != null) {
            showEquipQrCode(equipId);
        }
    }
    @Event(R.id.backBtn)
    private void btnClick(View v){
        switch (v.getId()){
            case R.id.backBtn:
                onBackPressed();
                break;
            default:
                onBackPressed();
        }
    }

    /**
     * 设备的二维码
     */
    private void showEquipQrCode(String equipCode) {
        // This drawable is decoded and passed to createLogoCode together with the text and the
        // value 15.
        Bitmap logo = BitmapFactory
                .decodeResource(getResources(), R.drawable.xg); // 介入图片
        try {
            // The encoded text is "znaer:" followed by the ID, so an ID of 1024 gives
            // "znaer:1024".
            bitmap = BitmapUtil.createLogoCode("znaer:"+equipCode,
                    logo, 15); // 两个图片合成二维码
            if (bitmap != null) {
                friendQrCode.setImageBitmap(bitmap);
            } else {
                showShortToast("二维码有点问题(∩_∩),请重试");
            }

        } catch (WriterException e) {
            // A WriterException is only logged. The image view keeps its previous content and no
            // toast appears, unlike the null-bitmap case.
            e.printStackTrace();
            Log.e("生成二维码错误:", e.getMessage());
        }
    }
}
