package com.zaldara.improvehexampoints;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start command do as the user and the clock: wait, follow started screens, read texts. */
public final class Ui {

    private Ui() {
    }

    /**
     * Starts the backend stand-in from its seed, forgets the app's process-wide singletons (a new
     * process for each test) and grants what the phone's user would grant at install.
     */
    public static Application app() {
        StandInServer.reset();
        offline(false);
        Session.getInstance().clearWhenClose();
        Session.getInstance().setApplicationContext(RuntimeEnvironment.getApplication()); // as ExamPointsApplication does
        com.zaldara.improvehexampoints.ui.fragment.Fragment2.classVideoTypeFlag = 1; // the categories' start values
        com.zaldara.improvehexampoints.ui.fragment.Fragment4.classVideoTypeFlag = 3;
        for (Class<?> cls : new Class<?>[]{com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper.class,
                com.easefun.polyvsdk.database.CoursesDetailSQLiteHelper.class,
                com.example.jpushdemo.database.MessageSQLiteHelper.class, com.example.jpushdemo.MyReceiver.class,
                com.zaldara.improvehexampoints.ui.dialog.NetConnectFailedDialog.class,
                com.zaldara.improvehexampoints.adapter.CurriculumsDetailRecyclerViewAdapter.class,
                com.zaldara.improvehexampoints.adapter.KnowCurriculumsDetailRecyclerViewAdapter.class,
                com.zaldara.improvehexampoints.adapter.CoursesDetailRecyclerViewSpanSizeAdapter.class,
                com.zaldara.improvehexampoints.adapter.CoursesDetailRecyclerViewAdapterForLocal.class,
                com.zaldara.improvehexampoints.adapter.CoursesDetailRecyclerViewAdapter.class}) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive() && field.getType() != String.class) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the phone has its storage mounted
        return app;
    }

    /** Takes the phone off the network (true: open connections are gone, every http(s) request fails to connect) or back on. */
    public static void offline(boolean off) {
        if (off) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "1"); // a port where nothing answers
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", "1");
            try {
                Field client = com.zhy.http.okhttp.OkHttpUtils.class.getDeclaredField("client");
                client.setAccessible(true);
                ((okhttp3.OkHttpClient) client.get(null)).connectionPool().evictAll();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("https.proxyHost");
        }
    }

    /** Scrolls a list until the row at this position is laid out, as a finger would; returns that row. */
    public static View item(android.support.v7.widget.RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets time pass on the main thread (requests run on real threads) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(condition, 20000);
    }

    public static void waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the next screen the app starts, then creates and shows it as the system would. */
    public static Activity next() {
        return next(20000);
    }

    public static Activity next(long millis) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return open(started[0]);
    }

    /** Creates and shows the screen an intent names (explicit, or resolved from the manifest). */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts (and hints of empty fields) a person sees on a view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        } else if (view.getContentDescription() != null) {
            out.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Taps an item of a toolbar's menu (a toolbar set as the support action bar: its own listener, as a tap does). */
    public static void tapMenu(View toolbar, int itemId) {
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) toolbar).getMenu();
        waitFor(() -> menu.findItem(itemId) != null);
        menu.performIdentifierAction(itemId, 0);
    }

    /** Waits for the shown text under root and taps it (in a ListView: that row's item click, as a finger does). */
    public static void tap(View root, String text) {
        View[] found = new View[1];
        waitFor(() -> (found[0] = find(root, text)) != null);
        for (View row = found[0]; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof android.widget.AbsListView) {
                android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
                list.performItemClick(row, list.getPositionForView(row), 0);
                return;
            }
        }
        found[0].performClick();
    }

    /** The shown TextView with exactly this text under view, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types a text into a field of a screen. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types a user name and password on the login screen and taps 登录 (does not wait for what follows). */
    public static void logIn(Activity login, String user, String password) {
        type(login, R.id.txt_userName, user);
        type(login, R.id.txt_Password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Waits until the latest toast shows this text. */
    public static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity and its visible texts, as the start command prints them. */
    public static String screen(Activity activity) {
        return activity.getClass().getName() + "\n  " + String.join("\n  ", texts(activity.getWindow().getDecorView()));
    }
}
