/*
 * Deals with a server Result that may mean the session has ended. On code "0003" it closes the
 * socket client, finishes all tracked activities, opens the login screen and clears the local
 * database. Any other code only shows the message as a toast.
 */
package com.fenvalix.park.Utils;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.activity.LoginActivity;
import com.fenvalix.park.service.SocketService;

import java.util.ArrayList;
import java.util.List;

public class QuitUtil {
	/**
	 * Activities add themselves here from onBindData, and exitClient finishes each non-null entry.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static void QuitActivity(Activity activity, Result result){
		if (result.getCode().equals("0003")){
			SocketService.client.close();
			exitClient();
			Intent it = new Intent(activity,LoginActivity.class);
			activity.startActivity(it);
			//清除本地数据库
			DBdataUtil.deleteDB(activity);
		}else{
			Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
		}
	}
	public static void  exitClient(){
		for (int i = 0; i < activityList.size(); i++) {
			if (null != activityList.get(i)) {
				activityList.get(i).finish();
			}
		}
	}
}
