/*
 * Gives every presenter the Context, the shared xUtils HTTP manager, a database manager from
 * DbUtils and three fixed Chinese messages for parameter errors, timeouts and parse failures.
 * Subclasses call hasNetWork before each request and may log through writeLog.
 */
package com.brabedor.znaer.presenter;

import android.content.Context;
import android.util.Log;

import com.brabedor.znaer.db.DbUtils;
import com.brabedor.znaer.utils.NetWorkUtil;

import org.xutils.DbManager;
import org.xutils.HttpManager;
import org.xutils.x;

/**
 * Des:presenter基类
 */

public abstract class BasePresenter {

    public final String paramsError="请求异常(∩_∩),请重试";
    public final String connectTimeOut="请求超时";
    public final String jsonParseException="解析异常(∩_∩),请重试";

    public Context context = null;
    public HttpManager http = null;
    public DbUtils dbUtils = new DbUtils();
    public DbManager db = null;

    public BasePresenter(Context context){
        this.context = context;
        this.http = x.http();
        this.db = dbUtils.getDbManager();
    }
   public boolean hasNetWork(){
       return NetWorkUtil.isAvailableNetWork(context);
    }
   /**
    * Logs only when isWrite is true and the text is non-empty; a null or empty tag falls back to
    * "app:".
    */
   public void writeLog(String tag,boolean isWrite,String logTxt){

       if (isWrite&&logTxt!=null&&logTxt.length()>0){
           if (tag!=null&&tag.length()>0){
               Log.e(tag,logTxt);
           }else{
               Log.e("app:",logTxt);
           }
       }
   }
}
