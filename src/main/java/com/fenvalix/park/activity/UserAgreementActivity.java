/*
 * Shows the user agreement page in a WebView with JavaScript turned on; the back button closes the
 * screen.
 */
package com.fenvalix.park.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.fenvalix.park.R;

@Layout(id = R.layout.activity_user_agreement)
public class UserAgreementActivity extends BindActivity {

	@Component
    private WebView webview;
	@Component
    private Button bn_back;
	@Override
	public void onBindData() {
		// The page is loaded from the server over TLS each time the screen opens.
		webview.loadUrl("https://www.parking-app.example/text/useragreement.html");
		webview.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onBindListener() {
		// Back only finishes this screen and sends no result to the caller.
		bn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

}
