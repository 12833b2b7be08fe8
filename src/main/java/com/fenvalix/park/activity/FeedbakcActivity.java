/*
 * Feedback screen: reads the stored user's token when bound, refuses blank text, and posts token
 * and content to the feedback URL. A "0000" reply thanks the user and closes the screen; any other
 * code is handed with this activity to QuitUtil.QuitActivity.
 */
package com.fenvalix.park.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.frame.activity.BindActivity;
import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.fenvalix.park.Entity.Result;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.DBdataUtil;
import com.fenvalix.park.Utils.HttpCallback;
import com.fenvalix.park.Utils.HttpPost;
import com.fenvalix.park.Utils.Logs;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.Utils.ToastUtil;
import com.fenvalix.park.bean.UserBean;
import com.fenvalix.park.constant.MyURL;

/**
 * 意见反馈
 */
@Layout(id = R.layout.activity_feedback)
public class FeedbakcActivity extends BindActivity {

    @Component
    private Button bn_back;
    @Component
    private EditText et_content;
    @Component
    private Button bn_commit;

    private String token;

    @Override
    public void onBindData() {
        QuitUtil.activityList.add(this);
        UserBean userBean = DBdataUtil.getUserBean(context);
        // Expects a stored user; the token is read once here and reused for every submit.
        token = userBean.getToken();
    }

    @Override
    public void onBindListener() {
        bn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so text made only of spaces counts as empty and is refused with a
                // toast.
                String content = et_content.getText().toString().trim();
                if (content.length() == 0) {
                    ToastUtil.makeText(context, "请输入反馈内容");
                    return;
                }
                requestData(content);
            }
        });
    }

    //提交反馈
    private void requestData(String content) {
        // The reply comes through the callback; the screen stays open, and the text can be sent
        // again, until a success reply closes it.
        HttpPost post = new HttpPost(MyURL.getURL("feedback", context), new HttpCallback() {
            @Override
            public void onResponse(Result result) {
                Logs.e("反馈" + result.toString());
                if (result.getCode().equals("0000")) {
                    ToastUtil.makeText(context, "感谢您的反馈");
                    finish();
                } else {
                    QuitUtil.QuitActivity(FeedbakcActivity.this, result);
                }
            }
        });
        // Both parameters are required by the same post; token comes from binding time, content
        // from the click.
        post.addParam("token", token);
        post.addParam("content", content);
        post.run();
    }

}
