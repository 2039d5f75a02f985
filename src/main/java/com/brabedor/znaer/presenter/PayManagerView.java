/*
 * Callbacks through which PayManagerPresenter delivers package lists, order query results, and the
 * outcomes of deleting, creating and completing orders.
 */
package com.brabedor.znaer.presenter;

import com.brabedor.znaer.model.PackageEntity;

import java.util.List;

public interface PayManagerView extends BaseView{
    void loadOrderLists(List<PackageEntity>packageList);
    void deleteOrderResult(String str,int position);
    void commitOrderResult(String payOrderId);
    void queryOrderResult(List<PackageEntity>rlist);
    void paySuccessCallback(String payid);
}
