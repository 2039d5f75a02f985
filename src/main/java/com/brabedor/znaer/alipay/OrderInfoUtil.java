package com.brabedor.znaer.alipay;

import com.brabedor.znaer.model.PackageEntity;

public class OrderInfoUtil {
    public static String getNewOrderInfo(PackageEntity order) { return ""; }
}
