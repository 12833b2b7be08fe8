/*
 * Common-questions screen: shows a remote help page in a WebView and closes on the back button.
 */
package com.fenvalix.park.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.fenvalix.park.R;

/**
 * 常见问题页面
 */
@Layout(id = R.layout.activity_question)
public class QuestionActivity extends BindActivity {

    @Component
    private Button bn_back;
    @Component
    private WebView web;

    @Override
    public void onBindData() {
        // The page is fetched each time the screen binds; this code keeps no copy of it.
        web.loadUrl("https://www.parkapp.example/text/Question.html");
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
    }

}
