/*
 * Builds the unsigned order string for the payment client from key="value" pairs joined by '&' in
 * a fixed order. The order's payId becomes out_trade_no, the package name becomes subject, device
 * name plus package name becomes body, and the charge becomes total_fee.
 */
package com.brabedor.znaer.alipay;

import com.brabedor.znaer.model.PackageEntity;

/**
 * 支付宝订单串。商户号与签名由服务端签约后下发，客户端不持有，故串中商户号为空、不带签名
 */
public class OrderInfoUtil {

    private static final String PARTNER = "";
    private static final String SELLER = "";
    private static final String NOTIFY_URL = "http://api.example/app/pay/notify.do";

    public static String getNewOrderInfo(PackageEntity order) {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"").append(PARTNER).append('"');
        sb.append("&seller_id=\"").append(SELLER).append('"');
        sb.append("&out_trade_no=\"").append(order.getPayId()).append('"');
        sb.append("&subject=\"").append(order.getPackageName()).append('"');
        // For equipName "Ring" and package "Year" the body is "Ring Year".
        sb.append("&body=\"").append(order.getEquipName()).append(' ').append(order.getPackageName()).append('"');
        sb.append("&total_fee=\"").append(order.getCharge()).append('"');
        sb.append("&notify_url=\"").append(NOTIFY_URL).append('"');
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }
}
