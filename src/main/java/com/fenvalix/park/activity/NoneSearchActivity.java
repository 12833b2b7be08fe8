/*
 * Shows a fixed notice that every berth near the destination is busy. The retry button broadcasts
 * requestOrder with range 2 to MainActivity and then closes, while cancel and ok simply close.
 * finish is overridden so that every closing path plays the same fade animation.
 */
package com.fenvalix.park.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.intent.BroadExtra;
import com.android.frame.widget.Component;
import com.fenvalix.park.R;

/**
 * 目的地附近没有空闲泊位的提示页面
 */
@Layout(id = R.layout.activity_search_none)
public class NoneSearchActivity extends BindActivity {

    @Component
    private Button bn_ok;
    @Component
    private TextView xt_content;
    @Component
    private Button bn_cancel;
    @Component
    private Button bn_again;

    @Component
    private LinearLayout ll_first;

    private int range;

    @Override
    public void onBindData() {
        xt_content.setText("很遗憾当前目的地附近的泊位均处于忙碌状态，您可以稍后重试。");
        // Hides ll_first and shows bn_ok in its place.
        ll_first.setVisibility(View.GONE);
        bn_ok.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBindListener() {
        bn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bn_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBroadcast(MainActivity.class, "requestOrder").send(new BroadExtra() {
                    @Override
                    public void set(Intent intent) {
                        // Range 2, where the main screen's prompt sends 1. MainActivity passes it
                        // on to the map fragment only if one exists.
                        intent.putExtra("range", 2);
                    }
                });
                finish();
            }
        });

        bn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so every path that closes this screen uses the alpha/none
        // transition.
        overridePendingTransition(R.anim.alpha, R.anim.none);
    }
}
