/*
 * Builds an Intent for DialogActivity with the caller's class name, a title, content text and two
 * parallel lists, one of button labels and one of keys. create attaches the lists and starts the
 * activity.
 */
package com.fenvalix.park.widget;

import android.content.Context;
import android.content.Intent;

import com.fenvalix.park.activity.DialogActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class Dialog implements Serializable {
    private Context context;
    Intent intent;
    private ArrayList<String> texts = new ArrayList<>();
    /**
     * Filled in step with texts, so the key at index i belongs to the label at index i.
     */
    private ArrayList<String> keys = new ArrayList<>();

    public Dialog(Context context) {
        this.context = context;
        intent = new Intent(context, DialogActivity.class);
        intent.putExtra("CLASS", context.getClass().getName());

    }

    public void addButton(String BText, String key) {
        texts.add(BText);
        keys.add(key);
    }

    public void setText(String title, String content) {
        intent.putExtra("TITLE", title);
        intent.putExtra("CONTENT", content);
    }

    /**
     * The lists are added only here, so every addButton call must happen before create. The
     * activity is started with the context passed in, not the one given to the constructor.
     */
    public void create(Context context) {
        intent.putStringArrayListExtra("BUTTON", texts);
        intent.putStringArrayListExtra("LISTENER", keys);
        context.startActivity(intent);
    }
}
