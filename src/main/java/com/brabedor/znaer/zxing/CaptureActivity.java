/*
 * Scans device QR codes with the camera. onResume opens the camera and starts a preview whose
 * frames arrive in onPreviewFrame, and surfaceCreated attaches the preview surface once the camera
 * is open. Each frame is decoded as a QR code; text made of znaer: and an id releases the camera
 * and opens FindEquipResultActivity with that id, while any other decoded text shows a toast.
 * onPause releases the camera.
 */
package com.brabedor.znaer.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.brabedor.znaer.activity.MySwipeBackActivity;
import com.brabedor.znaer.activity.addequip.FindEquipResultActivity;
import com.brabedor.znaerpub.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 扫描设备二维码：相机预览帧交给zxing解码，"znaer:设备id"打开该设备的添加页
 */
public class CaptureActivity extends MySwipeBackActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    private static final String CODE_PREFIX = "znaer:";

    @ViewInject(R.id.preview_view)
    private SurfaceView previewView;

    private Camera camera;
    /**
     * One reader serves every frame and is reset after each decode.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        x.view().inject(this);
        previewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Opens the first back-facing camera; it throws when the camera cannot be opened and
            // returns null when there is no back camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            showShortToast("无法打开相机");
            return;
        }
        if (camera == null) {
            showShortToast("无法打开相机");
            return;
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops frames from reaching onPreviewFrame once the
            // camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the surface only when onResume managed to open the camera.
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            // Takes the first width times height bytes of the frame as luminance, as laid out in
            // the default NV21 preview format.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            handleText(result.getText());
        } catch (NotFoundException e) {
            // 这一帧里没有二维码，等下一帧
        } catch (ReaderException | IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        } finally {
            // Clears the reader's state so each frame is decoded on its own.
            reader.reset();
        }
    }

    private void handleText(String text) {
        // The prefix alone is rejected; "znaer:A12" opens the page with equipId "A12".
        if (text != null && text.startsWith(CODE_PREFIX) && text.length() > CODE_PREFIX.length()) {
            // Released before leaving so no more frames are decoded; the later onPause then finds
            // no camera and does nothing.
            releaseCamera();
            Intent intent = new Intent(this, FindEquipResultActivity.class);
            intent.putExtra("equipId", text.substring(CODE_PREFIX.length()));
            startActivity(intent);
            overridePendingTransition(R.anim.in_to_right, R.anim.out_to_left);
            finish();
        } else {
            // Shown for every frame that decodes to other text, so it repeats while such a code
            // stays in view.
            showShortToast("无法识别的二维码");
        }
    }

    @Event(R.id.backBtn)
    private void onBack(View v) {
        onBackPressed();
    }
}
