/*
 * Shows content as a short toast, wrapping Toast.makeText.
 */
package com.fenvalix.park.Utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void makeText(Context context,String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();	
	}
}
