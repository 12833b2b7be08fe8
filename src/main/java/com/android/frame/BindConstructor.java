/*
 * Wires activities to views, setup steps and broadcasts by reflection. Fields marked with
 * Component get views looked up by an int read from a same-named field of an ids object. onBind
 * runs the three Bind steps in a fixed order. onCreateBroadReceiver registers a receiver whose
 * action is the activity's class name and calls the declared method whose BroadReceiver key equals
 * the intent's "BROAD" extra. Only members declared directly on the runtime class are scanned, so
 * inherited fields and methods are never bound or called.
 */
package com.android.frame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;

import com.android.frame.activity.BroadReceiver;
import com.android.frame.activity.P;
import com.android.frame.widget.Component;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BindConstructor {
    /**
     * Three-step setup contract: onBind calls view, then data, then listener, so data and listener
     * steps can rely on views already being bound.
     */
    public interface Bind {
        /**
         * 绑定布局
         */
        void onBindView();

        /**
         * 绑定数据
         */
        void onBindData();

        /**
         * 绑定事件
         */
        void onBindListener();
    }

    /**
     * Each Component field's id comes from the field of bindId with the same name; for example, a
     * field btnOk reads bindId's btnOk as an int. A missing name throws NoSuchFieldException and
     * leaves the remaining fields unset. The layout must already be set, or findViewById returns
     * null.
     */
    public static void bindView(Activity bindActivity, Object bindId) throws Exception {
        Field[] fields = bindActivity.getClass().getDeclaredFields();
        for (Field field : fields) {
            Component c = field.getAnnotation(Component.class);
            if (c != null) {
                field.setAccessible(true);
                Field id = bindId.getClass().getDeclaredField(field.getName());
                int view_id = id.getInt(bindId); // 找到控件的ID
                Object view = bindActivity.findViewById(view_id); // 使用findViewById()找到控件的实例
                field.set(bindActivity, view);
            }
        }
    }

    /**
     * Same lookup as the activity overload, but for any target object, searching only inside the
     * given view.
     */
    public static void bindView(Object target, Object bindId,View view) throws Exception {
        Field[] fields = target.getClass().getDeclaredFields();
        for (Field field : fields) {
            Component c = field.getAnnotation(Component.class);
            if (c != null) {
                field.setAccessible(true);
                Field id = bindId.getClass().getDeclaredField(field.getName());
                int view_id = id.getInt(bindId); // 找到控件的ID
                Object temp = view.findViewById(view_id); // 使用findViewById()找到控件的实例
                field.set(target, temp);
            }
        }
    }

    /**
     * 初始化Activity
     *
     * @param act
     */
    public static void onBind(Bind act) {
        act.onBindView();
        act.onBindData();
        act.onBindListener();
    }

    /**
     * 初始化广播
     *
     * @param activity
     * @return
     */
    public static BroadcastReceiver onCreateBroadReceiver(final Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The "BROAD" extra selects the handler; a null key matches no method, because the
                // annotation's key is the receiver of equals.
                String key = intent.getStringExtra("BROAD");
                Method[] methods = activity.getClass().getDeclaredMethods();
                for (Method method : methods) {
                    BroadReceiver broadReceiver = method
                            .getAnnotation(BroadReceiver.class);
                    if (broadReceiver == null) {
                        continue;
                    }
                    if (!broadReceiver.key().equals(key)) {
                        continue;
                    }

                    // 是否设置了参数
                    if (method.getParameterAnnotations().length == 0) {
                        try {
                            // 操作开始
                            method.invoke(activity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 获取参数体系
                        Annotation[][] ps = method.getParameterAnnotations();
                        Object[] params = new Object[ps.length];

                        // 使用遍历参数的方式向参数组赋值
                        for (int i = 0; i < ps.length; i++) {
                            // Each parameter must have P as its first annotation, since an
                            // unannotated parameter gives an empty array here; an absent extra
                            // passes null.
                            P p = (P) ps[i][0];
                            params[i] = intent.getSerializableExtra(p.name());
                        }
                        try {
                            // 操作开始
                            method.invoke(activity, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the first matching method runs, even if several share the key.
                    break;
                }
            }
        };
        // The action is the activity's class name, the same action Broadcast builds when given
        // this class.
        IntentFilter filter = new IntentFilter(activity.getClass().getName());
        // The overload that takes an export flag exists only from API 33, so older devices use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED); // 只收本应用的广播
        } else {
            activity.registerReceiver(receiver, filter);
        }
        // The caller keeps the receiver and must unregister it, as the base activities do in
        // onDestroy.
        return receiver;
    }
}
