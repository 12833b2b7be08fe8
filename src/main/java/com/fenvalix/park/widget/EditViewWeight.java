/*
 * Wraps one EditText from editviewweight_layout in a widget. A text watcher is attached when
 * listeners are bound, and callers can change the hint through setHint.
 */
package com.fenvalix.park.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.android.frame.widget.Widget;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.Logs;

@Layout(id = R.layout.editviewweight_layout)
public class EditViewWeight extends Widget {
    @Component
    private EditText edit_weight_ed;

    public EditViewWeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindData() {
    }

    @Override
    public void onBindListener() {
        // addTextChangedListener adds a watcher rather than replacing one, so each call of
        // onBindListener attaches another watcher to the same field.
        edit_weight_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String str = edit_weight_ed.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void initCustomAttribute(TypedArray typedArray) {
        int id = typedArray.getResourceId(R.styleable.FRAME_icon,0);
        String str = typedArray.getString(R.styleable.FRAME_text);
    }

    /**
     * The EditText must already be bound. The log line prints the literal "str", not the hint
     * value.
     */
    public void setHint(String str) {
        Logs.e("tag","str");
        edit_weight_ed.setHint(str);
    }
}
