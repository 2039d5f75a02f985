package com.brabedor.znaer.constant;

import com.brabedor.imobile.framework.util.FileUtil;

/**
 * 本地文件目录
 */
public class ConstantHelper {

    /** 拍照、裁剪的图片目录 */
    public static final String PHOTO_PATH = FileUtil.FILE_ROOT + "photo";

    /** 下载的安装包目录 */
    public static final String APK_PATH = FileUtil.FILE_ROOT + "apk";
}
