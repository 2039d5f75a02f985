/*
 * Handles push-service callbacks by reading a JSON custom payload whose integer "code" picks the
 * action. A pass-through message with code 1 and a loginName equal to the one stored locally logs
 * this device out. A shown notification updates the SharedPreferences sets "hasNewMessages" and
 * "hasNewApplications" and the "hasRedPoint" flag, and sends local broadcasts so screens refresh.
 * A clicked notification opens an activity for codes 2, 11 and 12 only, passing the EquipId as
 * "equipId". Failed push registration is retried with the stored equipId, and failed
 * unregistration is retried.
 */
package com.brabedor.znaer.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.brabedor.znaer.App;
import com.brabedor.znaer.activity.LoginActivity;
import com.brabedor.znaer.utils.Util;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽广播接收器
 *
 *	1.一个应用可以有多个BroadcaseReceiver接受信鸽消息或反馈，这些接收器其实都是XGPushBaseReceiver的子类；
 *
 *	2.每个BroadcastReceiver必须在Android程序的manifest文件中进行注册和声明
 *
 *	3.编写XGPushBaseReceiver的子类，来处理应用的逻辑，重要的监听函数有：
 *
 *	4.onTextMessage：透传消息到达的监听，在这里可以直接获取到透传消息内容，如自定义的Json数据或纯文本内容；
 *
 *	5.onNotifactionClickedResult：当通知被点击时，会触发该函数。参数XGPushClickedResult
 *
 *	6.onNotifactionShowedResult：当通知被展示出来时，会触发该函数。（如声音播放和震动的响应）
 *
 *	7.onRegisterResult：业务服务器的注册结果回调函数。成功注册后将会产生一个Token，用于应用间推送需要（注册结果会以参数形式返回给用户）
 *
 *	8.onUnregisterResult：业务服务器的反注册结果回调函数
 *
 *	9.onSetTagResult：业务服务器标签设置消息回调函数
 *
 *	10.onDeleteTagResult：业务服务器标签删除消息回调函数
 *
 */
public class MessageReceiver extends XGPushBaseReceiver {

	// 信鸽透传消息接收函数
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// A null payload does nothing. A non-null empty one fails to parse and reaches the
		// JSONException handler.
		String customContent=message.getCustomContent();//获取自定义内容
		if(customContent!=null){
			try {
				JSONObject mJsonObject=new JSONObject(customContent);
				// getInt throws when "code" is missing or not numeric, and the catch below handles
				// that. Codes other than 1 are ignored.
				int code=mJsonObject.getInt("code");
				if(code==1){//有用户退出了应用，只有这个账号的其他设备会收到这条消息。
					String loginName=mJsonObject.getString("loginName");
					// Only an exact match with this device's stored login name logs out, so a
					// message naming another account changes nothing.
					String myLoginName=App.mSharedPreferences.getString("loginName", "");
					if(loginName!=null&&loginName.equals(myLoginName)){
						this.exit(context, loginName);
					}
				}
			} catch (JSONException e) {
				// json解析异常
				e.printStackTrace();
				Log.e("信鸽广播接收器-消息透传-json解析异常:", e.getMessage());
			}
		}
	}
	//通知被展示出来回调函数
	@Override
	public void onNotifactionShowedResult(Context context,XGPushShowedResult message) {
		String content=message.getCustomContent();
		// A null or empty payload is skipped before parsing, so no JSONException is raised for it.
		if(content!=null&&!content.equals("")){
			try {
				JSONObject mJsonObject=new JSONObject(content);
				int code=mJsonObject.getInt("code");
				// Codes 1, 4, 5, 7, 8 and 9 have empty branches here, and any unknown code falls
				// to default, so none of them change state.
				switch (code) {
				case 1:{//rescode=1 即账号在其他设备登录
				}break;
				case 2:{//rescode=2 android端 有人申请加我为朋友了 通知一下刷新我的朋友信息。

					// This refresh broadcast goes out before the preference sets are written
					// below.
					context.sendBroadcast(new Intent("RequestRefreshMyNewEquipListBro.refresh"));
					
					// 复制一份再修改，getStringSet返回的集合不能直接修改
					HashSet<String> hasNewMessageEquips = new HashSet<String>(App.mSharedPreferences.getStringSet("hasNewMessages", new HashSet<String>()));//用于存放有新消息的终端id
					// If "EquipId" is missing, getString throws, so the refresh broadcast above
					// has been sent while every preference stays unchanged. Adding an id that is
					// already present leaves the set as it was; for example, {"a"} plus "a" stays
					// {"a"}.
					hasNewMessageEquips.add(mJsonObject.getString("EquipId"));
					HashSet<String> hasNewApplications = new HashSet<String>(App.mSharedPreferences.getStringSet("hasNewApplications", new HashSet<String>()));//用于存放有新申请的终端id
					hasNewApplications.add(mJsonObject.getString("EquipId"));//添加新申请的朋友id
					
					// Each edit() is committed on its own, so the three keys are written in three
					// separate synchronous steps.
					App.mSharedPreferences.edit().putStringSet("hasNewMessages", hasNewMessageEquips).commit();//存放有新消息的终端id
					App.mSharedPreferences.edit().putStringSet("hasNewApplications", hasNewApplications).commit();//存放有新申请的终端id
					App.mSharedPreferences.edit().putBoolean("hasRedPoint", true).commit();//首页按钮是否显示红点
					context.sendBroadcast(new Intent("isShowRedPoint"));//显示红点
					
					context.sendBroadcast(new Intent("NewEquipApplication"));
				}break;
				case 3:{//rescode=3 通知普通设备刷新我的朋友列表信息
					// Code 3 sends "isShowRedPoint" without writing "hasRedPoint", so the flag
					// keeps whatever value it already had.
					context.sendBroadcast(new Intent("RequestRefreshMyFriendListsBro.refresh"));
					context.sendBroadcast(new Intent("isShowRedPoint"));//显示红点
				}break;
				case 4:{//rescode=4 通知普通设备刷新其他设备的信息
				}break;
				case 5:{//rescode=5 通知普通设备更新地图上的设备
				}break;
				case 6:{//rescode=6 通知普通设备其他设备改变资料
					context.sendBroadcast(new Intent("RequestRefreshMyFriendListsBro.refresh"));
				}break;
				case 7:{//rescode=7 通知普通设备绑定圈子的资料
				}break;
				case 9:{//rescode=9 通知普通设备绑定地图资料
				}break;
				case 8:{//rescode=8 android端 拦截通知消息
				}break;
				case 11:{//rescode=11 精灵模式定时上报信息，只选出最后一条有新消息的角色，返回角色编号展示红点
					HashSet<String> hasNewMessageEquips = new HashSet<String>(App.mSharedPreferences.getStringSet("hasNewMessages", new HashSet<String>()));//用于存放有新消息的终端id
					hasNewMessageEquips.add(mJsonObject.getString("EquipId"));
					App.mSharedPreferences.edit().putStringSet("hasNewMessages", hasNewMessageEquips).commit();//存放有新消息的终端id
					// Code 11 sends this broadcast before committing hasRedPoint, while code 12
					// commits the flag first.
					context.sendBroadcast(new Intent("isShowRedPoint"));//显示红点
					App.mSharedPreferences.edit().putBoolean("hasRedPoint", true).commit();//首页按钮是否显示红点
				}break;
				case 12:{//rescode=12 精灵模式定时上报信息，选出有报警信息的角色，返回角色编号展示报警红点
					HashSet<String> hasNewMessageEquips = new HashSet<String>(App.mSharedPreferences.getStringSet("hasNewMessages", new HashSet<String>()));//用于存放有新消息的终端id
					hasNewMessageEquips.add(mJsonObject.getString("EquipId"));
					App.mSharedPreferences.edit().putStringSet("hasNewMessages", hasNewMessageEquips).commit();//存放有新消息的终端id
					App.mSharedPreferences.edit().putBoolean("hasRedPoint", true).commit();//首页按钮是否显示红点
					context.sendBroadcast(new Intent("isShowRedPoint"));//显示红点
				}break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("收到通知-json解析异常:", e.getMessage());
			}
		}
	}
	//通知被点击时，会触发该函数
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		// Only action type 0, a click in the notification bar, leads anywhere. Type 2 and all
		// other types do nothing.
		if (message.getActionType() == 0) {
			msgClick(context, message);// 通知在通知栏被点击时
		} else if (message.getActionType() == 2) {
			// 通知被清除时
		}
	}
	
	
	/**
	 * 通知被点击时
	 * @param context
	 * @param message
	 */
	private void msgClick(Context context, XGPushClickedResult message) {
		String customContent=message.getCustomContent();//定义的通知信息
		if(customContent!=null){
			// An empty string is skipped before parsing, so it never reaches the JSONException
			// catch.
			int customContentLength=customContent.length();
			try {
				if(customContentLength!=0){
					JSONObject mJsonObject=new JSONObject(customContent);
					int code=mJsonObject.getInt("code");
					
					// The activity named in the notification becomes the initial target, but it is
					// only ever started through codes 2, 11 and 12, and each of those replaces it
					// with a fixed class name.
					String hasActivityStr=message.getActivityName();//获取当前跳转信息
					Intent i=new Intent();
					// NEW_TASK is set because the activity is started from a receiver Context, not
					// from an Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if(hasActivityStr!=null){
						i.setClassName(context, hasActivityStr);
						}
					switch (code) {
					case 1:{//rescode=1 即账号在其他设备登录
					}break;
					case 2:{//rescode=2 android端 有人申请加我为朋友了 通知一下刷新我的朋友信息。
						i.setClassName(context, "com.brabedor.znaer.activity.equipinfo.WhoFocusTaActivity");
						String id=mJsonObject.getString("EquipId");
						i.putExtra("equipId", id);
						context.startActivity(i);
					}break;
					case 3:{//rescode=3 通知普通设备刷新我的朋友列表信息
					}break;
					case 4:{//rescode=4 通知普通设备刷新其他设备的信息
					}break;
					case 5:{//rescode=5 通知普通设备更新地图上的设备
					}break;
					case 6:{//rescode=6 通知普通设备其他设备改变资料
					}break;
					case 7:{//rescode=7 通知普通设备绑定圈子的资料
					}break;
					case 9:{//rescode=9 通知普通设备绑定地图资料
					}break;
					case 8:{//rescode=8
					}break;
					case 11:{//rescode=11 精灵模式定时上报信息，只选出最后一条有新消息的角色，返回角色编号展示红点
						i.setClassName(context, "com.brabedor.znaer.activity.equipinfo.MessageCenterActivity");
						// Codes 11 and 12 carry the id under "EquipId", as code 2 does; JSON keys
						// are case-sensitive.
						String id=mJsonObject.getString("EquipId");
						i.putExtra("equipId", id);
						context.startActivity(i);
					}break;
					case 12:{//rescode=12 精灵模式定时上报信息，选出有报警信息的角色，返回角色编号展示报警红点
						i.setClassName(context, "com.brabedor.znaer.activity.equipinfo.MessageCenterActivity");
						String id=mJsonObject.getString("EquipId");
						i.putExtra("equipId", id);
						context.startActivity(i);
					}break;
					default:
						break;
					}
				}
			} catch (JSONException e) {
				// A parse failure, or a missing "code" or "EquipId", means no activity is started.
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 执行退出操作
	 * @param context 应用上下文
	 * @param loginName 退出的账号
	 */
	private void exit(Context context,String loginName){
		//反注册信鸽
		XGPushManager.unregisterPush(context);
		//清除缓存数据，退出app
		SharedPreferences.Editor ed=App.mSharedPreferences.edit();
		// Removes the saved credentials, profile and notification state. "loginName" is not in
		// this list, so it stays stored.
		ed.remove("password");
		ed.remove("token");
		ed.remove("equipId");
		ed.remove("nickName");
		ed.remove("phone");
		ed.remove("equipIcon");
		ed.remove("isFirstRegisterXg");
		
		ed.remove("hasNewMessages");//用于存放有新消息的终端id
		ed.remove("hasNewApplications");//用于存放有新申请的终端id
		ed.remove("hasRedPoint");//是否显示红点
		// Commits the removals before any activity is finished.
		ed.commit();
		
		// Finishing activities and opening the login screen happen only in the main process. Other
		// processes only clear the preferences.
		boolean isMainProcess =Util.isMainProcess(context);
		if(isMainProcess){
			List<Activity> lists = App.getAppActivity();
			Iterator<Activity> it = lists.iterator();
			while (it.hasNext()) {
				Activity act = it.next();
				act.finish();
			}
			// The finish loop leaves the list populated, so it is cleared here.
			App.getAppActivity().clear();

			// 通知登录Activity
			Intent i = new Intent(context, LoginActivity.class);
			// This reuses the already committed editor. Its second commit writes only
			// "push_loginName", before LoginActivity starts.
			ed.putString("push_loginName", loginName).commit();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
			
		}
		
	}
	
	//注册结果回调
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Error code 0 means success, and the token is only logged.
		if (errorCode == 0) {
			text = message + "注册成功";
			String token=message.getToken();//获取设备Token信息
			Log.e("设备token:",token);
		} else {
			text = message + "注册失败，错误码：" + errorCode;
			Log.e("信鸽注册结果:",text);
			// Each failure triggers another registration with the stored equipId, and each retry
			// reports back through this same callback.
			XGPushManager.registerPush(context.getApplicationContext(), App.mSharedPreferences.getString("equipId", ""));
		}
	}

	// 反注册结果回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null)
			return;
		String text = "";
		// A nonzero code means unregistration failed, so it is requested again. Success does
		// nothing.
		if (errorCode != 0) {
			text = "反注册失败" + errorCode;
			XGPushManager.unregisterPush(context);
		}
	}
	//设置标签的回调信息
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}
	//删除标签的回调信息
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

}
