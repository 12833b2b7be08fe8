/*
 * Shows the about page in a WebView and passes the app's version name as a query parameter. It
 * offers a back button and a link to the feedback screen.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.MyUtils;

@Layout(id = R.layout.activity_about_soft)
public class AboutSoftActivity extends BindActivity {

	@Component
	private Button bn_back;
	@Component
	private TextView xt_feedback;
	@Component
	private WebView web;

	@Override
	public void onBindData() {
		// The version name is appended to the address as-is, without URL encoding, under the
		// parameter name "verson".
		String verson = MyUtils.getVersionName(context);
		web.loadUrl("https://www.parkapp.example/text/About.html?verson="+verson);
		web.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onBindListener() {
		bn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xt_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The feedback screen is pushed on top, so going back returns here.
				Intent it = new Intent(AboutSoftActivity.this,FeedbakcActivity.class);
				startActivity(it);
			}
		});
	}

}
