/*
 * Renders text into a 400x400 QR code bitmap, optionally with a logo drawn over its centre.
 */
package com.brabedor.znaer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码
 */
public class BitmapUtil {

    private static final int QR_SIZE = 400;

    /**
     * 生成中间带logo的二维码
     * @param logoPercent logo宽度占二维码宽度的百分比
     */
    public static Bitmap createLogoCode(String content, Bitmap logo, int logoPercent) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // High error correction allows more of the centre to be covered by the logo before
        // scanning fails, and a one-module margin keeps the quiet zone small.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // The matrix is copied row by row into ARGB pixels at index y*400+x, black for set
                // modules and white for the rest.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
        if (logo != null) {
            // With logoPercent 20 the logo is 80 pixels wide with left and top at 160, filling the
            // square from 160 to 240; the whole logo is scaled into that square.
            int size = QR_SIZE * logoPercent / 100;
            int left = (QR_SIZE - size) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, left, left + size, left + size), null);
        }
        return bitmap;
    }
}
