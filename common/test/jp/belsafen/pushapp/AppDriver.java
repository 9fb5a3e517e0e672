package jp.belsafen.pushapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.PushServer;

/**
 * Shared by the apps' tests: the server stand-in on the port of the app's domainURL, AsyncTasks run
 * in place, and the steps a person takes through the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {
    protected Context context;
    protected PushServer server;
    /** The controller of the activity started last, to pause and resume it. */
    protected ActivityController<?> controller;

    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new PushServer(URI.create(string("domainURL")).getPort(), "../stubs/server/data.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected String string(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    }

    /** Registers as the app would: a sid of the server's registration page saved in prefs. */
    protected String register() {
        String sid = "sid" + System.nanoTime();
        prefs().edit().putString("SID", sid).apply();
        return sid;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return cls.cast(controller.get());
    }

    /** The app's launcher activity, started as the launcher does. */
    protected Activity launch() throws ClassNotFoundException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** The activity that {@code from} started, started in turn. */
    protected Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Clicks as a person does, and lets the app answer. */
    protected static void click(View v) {
        v.performClick();
        idle();
    }

    /** The rows of the list on screen. */
    protected List<View> rows(Activity a) {
        RecyclerView list = a.findViewById(id("list"));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Pulls the list on screen down. */
    protected void pullDown(Activity a) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(id("swipe_refresh")))).onRefresh();
        idle();
    }

    /** The items of the toolbar's options menu. */
    protected List<MenuItem> options(Activity a) {
        Menu menu = ((Toolbar) a.findViewById(id("toolbar"))).getMenu();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        return items;
    }

    /** Chooses the menu entry of that title: the toolbar's options-menu item, or else the row on screen. */
    protected void choose(Activity a, String title) {
        for (MenuItem item : options(a)) {
            if (item.getTitle().toString().equals(title)) {
                ((Toolbar) a.findViewById(id("toolbar"))).getMenu().performIdentifierAction(item.getItemId(), 0);
                idle();
                return;
            }
        }
        for (View row : rows(a)) {
            if (texts(row).contains(title)) {
                click(row);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /**
     * The device's MediaStore as an app of targetSdk 28 (legacy storage) finds it, taking a file's path (_data);
     * Robolectric's own refuses that path. Returns what is inserted.
     */
    protected static List<ContentValues> mediaStore() {
        final List<ContentValues> inserted = new ArrayList<>();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                inserted.add(values);
                return ContentUris.withAppendedId(uri, inserted.size());
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        return inserted;
    }

    /** How many layout listeners the activity's window has: a screen gone leaves none behind. */
    protected static int layoutListeners(Activity a) throws ReflectiveOperationException {
        Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Object listeners = field.get(a.getWindow().getDecorView().getViewTreeObserver());
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (Integer) size.invoke(listeners);
    }

    protected int id(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts shown under a view, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}
