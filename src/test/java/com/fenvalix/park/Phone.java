package com.fenvalix.park;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvalix.park.Utils.QuitUtil;
import com.fenvalix.park.activity.LoginActivity;
import com.fenvalix.park.activity.MainActivity;
import com.fenvalix.park.activity.WelcomeActivity;
import com.fenvalix.park.service.SocketService;
import com.fenvalix.park.wxapi.WXPayEntryActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.ParkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part around the app under Robolectric: one stand-in backend for the whole JVM, the
 * launcher, the activity stack (started activities are created and resumed, finished ones destroyed, results
 * handed back), started services, the running-task list the app reads, and the clock, which runs with real time.
 */
public class Phone {
    private static ParkServer server;

    public final ParkServer backend;
    public final Application app;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, Activity> starters = new HashMap<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private boolean home;
    /** What the app asked other apps to show (settings, dialer, browser), in order. */
    public final List<Intent> others = new ArrayList<>();

    public Phone() {
        backend = backend();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device plays the app's sounds: Robolectric's media player knows only the media it is told of.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.chezhu),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        freshProcess();
    }

    private static Phone previous;

    /** Tests share one class loader: what an earlier test's app process left in static fields goes, as it would with the process. */
    private void freshProcess() {
        if (previous != null) {
            for (ActivityController<? extends Activity> c : previous.stack) {
                try {
                    c.destroy();
                } catch (RuntimeException e) {
                    // the earlier test's screen was already torn down with its application
                }
            }
        }
        previous = this;
        if (SocketService.client != null) {
            SocketService.client.close();
            SocketService.client = null;
        }
        QuitUtil.activityList.clear();
        try {
            Field received = SocketService.class.getDeclaredField("received");
            received.setAccessible(true);
            received.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-ins start once per JVM: the app reads the addresses when its classes load. */
    public static synchronized ParkServer backend() {
        if (server == null) {
            try {
                server = ParkServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.useInApp();
        }
        return server;
    }

    /** Taps the launcher icon: the manifest's launcher activity starts. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assert intent != null && intent.getComponent().getClassName().equals(WelcomeActivity.class.getName());
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return run(0);
    }

    /** Lets the app run for the given real time, doing what it asks of the system; returns the front screen. */
    public Activity run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return front();
    }

    /** Runs until the condition holds or the time is out; returns whether it holds. */
    public boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
    }

    /** Runs until an activity of that class is in front, and returns it. */
    public <T extends Activity> T until(final Class<T> screen, long millis) {
        if (!until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return screen.isInstance(front());
            }
        }, millis)) {
            throw new AssertionError("expected " + screen.getSimpleName() + " in front, got " + describe());
        }
        return screen.cast(front());
    }

    /**
     * A new user's way in: the launcher, the guide's last page on a first run, the SMS code read from the
     * stand-in's inbox, login; a first login's recharge offer is closed. Returns the main screen.
     */
    public MainActivity login(final String phone) throws Exception {
        Activity a = launch();
        if (a instanceof WelcomeActivity && a.findViewById(R.id.rl).isShown()) {
            ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2, false);
            run(0);
            Field pages = WelcomeActivity.class.getDeclaredField("imageViews");
            pages.setAccessible(true);
            touch(((View[]) pages.get(a))[2]);
        }
        LoginActivity login = until(LoginActivity.class, 5000);
        ((EditText) login.findViewById(R.id.login_ed_phone)).setText(phone);
        final String before = backend.smsCode(phone);
        login.findViewById(R.id.login_btn_getCode).performClick();
        until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return backend.smsCode(phone) != null && !backend.smsCode(phone).equals(before);
            }
        }, 5000);
        ((EditText) login.findViewById(R.id.login_ed_code)).setText(backend.smsCode(phone));
        login.findViewById(R.id.login_btn_commit).performClick();
        until(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return front() instanceof MainActivity || front() instanceof WXPayEntryActivity;
            }
        }, 10000);
        if (front() instanceof WXPayEntryActivity) {
            back();
        }
        return until(MainActivity.class, 5000);
    }

    /** The back key on the front screen. */
    public Activity back() {
        front().onBackPressed();
        return run(0);
    }

    /** A finger down and up on the view. */
    public static void touch(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The user presses home: the app goes to the background. */
    public void home() {
        home = true;
        if (front() != null) {
            stack.get(stack.size() - 1).pause().stop();
        }
        tasks();
    }

    private long last = System.currentTimeMillis();

    private void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
        last = now;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        List<Intent> started = new ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, intent); // Robolectric hands out the latest first
        }
        for (Intent i : started) {
            startActivity(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                finish(c, i == stack.size() - 1);
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (NullPointerException | ClassNotFoundException e) {
            others.add(intent); // another app's screen (settings, dialer, browser): kept, not shown here
            return;
        }
        Activity starter = front();
        if (starter != null) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        if (starter != null) {
            starters.put(c.get(), starter);
        }
        home = false;
        tasks();
        c.setup();
    }

    private void finish(ActivityController<? extends Activity> c, boolean top) {
        Activity done = c.get();
        stack.remove(c);
        if (top) {
            c.pause().stop();
        }
        c.destroy();
        Activity starter = starters.remove(done);
        if (starter != null && shadowOf(done).getResultIntent() != null && controllerOf(starter) != null) {
            shadowOf(starter).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        if (top && !stack.isEmpty() && !home) {
            stack.get(stack.size() - 1).restart().start().resume();
        }
        tasks();
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> c = services.get(cls);
            if (c == null) {
                c = Robolectric.buildService(cls, intent).create();
                services.put(cls, c);
            }
            c.startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running-task list the app asks ActivityManager for: its front screen, or the launcher. */
    private void tasks() {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        Activity top = front();
        info.topActivity = home || top == null ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher")
                : new ComponentName(app, top.getClass());
        List<ActivityManager.RunningTaskInfo> list = new ArrayList<>();
        list.add(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(list);
    }

    /** The front screen's name and its visible texts, one a line. */
    public String describe() {
        Activity a = front();
        if (a == null) {
            return "(no screen)";
        }
        StringBuilder sb = new StringBuilder(a.getClass().getSimpleName());
        texts(a.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) {
                t = ((TextView) v).getHint();
            }
            if (t != null && t.length() > 0) {
                sb.append("\n  ").append(t);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** A request straight to the stand-in (a full URL), as the same user's other device would make it. */
    public static JSONObject post(String url, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** The text of one of the screen's views. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
