/*
 * Widget that belongs to a Group. A click on one member runs its own handlers and then notifies
 * the group, so every other member gets onStateChange.
 */
package com.android.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public abstract class GroupWidget extends Widget implements Observer {

    private Group group;

    public GroupWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initCustomControl() {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupWidget.this.onClick();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                // The group stays null until Group.create registers this widget, and only then are
                // clicks broadcast.
                if (group != null) {
                    group.setChanged(GroupWidget.this);
                }

            }
        });
    }

    protected void setGroup(Group group) {
        this.group = group;
        this.group.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The identity check skips the widget that sent the change, so only the other members of
        // the group run onStateChange.
        if (data == GroupWidget.this) {
            return;
        }
        onStateChange();
    }

    public abstract void onStateChange();
}
