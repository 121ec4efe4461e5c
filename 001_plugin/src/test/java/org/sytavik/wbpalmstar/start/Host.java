package org.sytavik.wbpalmstar.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.uexbluechat.EUExBlueChat;
import org.sytavik.wbpalmstar.plugin.uexjc.EUExJC;

/**
 * The engine's part, under Robolectric: an Activity, a browser view and the plug-ins, which are
 * called by name with String[] arguments as the engine's JS bridge calls them.
 */
public class Host {

    /** The host activity; it hands activity results to the plug-ins as the engine does. */
    public static class HostActivity extends Activity {
        Host host;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            for (EUExBase plugin : host.plugins.values()) {
                plugin.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public final HostActivity activity;
    public final EBrowserView view;
    public final Map<String, EUExBase> plugins = new LinkedHashMap<String, EUExBase>();
    private int printed;

    public Host() {
        // AsyncTask work runs as soon as it is started, so that a call has finished when it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the device's external storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.host = this;
        view = new EBrowserView(activity);
        plugins.put("uexMJC", new EUExJC(activity, view));
        plugins.put("uexBlueChat", new EUExBlueChat(activity, view));
    }

    /** External storage, where the plug-ins keep their files. */
    public static File sdcard() {
        return Environment.getExternalStorageDirectory();
    }

    /** Copies a folder's content onto external storage. */
    public static void copyToSdcard(File from) throws IOException {
        Path src = from.toPath();
        try (Stream<Path> paths = Files.walk(src)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path dst = sdcard().toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dst);
                } else {
                    Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Calls {@code plugin.method} with the arguments and lets the main looper run. */
    public void call(String plugin, String method, String... args) throws Exception {
        EUExBase target = plugins.get(plugin);
        try {
            target.getClass().getMethod(method, String[].class).invoke(target, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
        idle();
    }

    /**
     * Runs one line of the form {@code uexMJC.open ["jcNo"]}; {@code dialog.confirm} and
     * {@code dialog.cancel} press that button of the dialog shown last, as the user would;
     * {@code activity.ok} and {@code activity.cancel} answer the activity a plug-in started;
     * {@code $SDCARD} stands for external storage.
     */
    public void run(String line) throws Exception {
        if (line.startsWith("dialog.")) {
            android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(line.equals("dialog.confirm") ? android.app.AlertDialog.BUTTON_POSITIVE
                    : android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            return;
        }
        if (line.startsWith("activity.")) {
            org.robolectric.shadows.ShadowActivity.IntentForResult started =
                    shadowOf(activity).getNextStartedActivityForResult();
            boolean ok = line.equals("activity.ok");
            if (ok && android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.intent.getAction())) {
                // the system turns Bluetooth on when the user accepts
                shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            }
            shadowOf(activity).receiveResult(started.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            idle();
            return;
        }
        line = line.replace("$SDCARD", sdcard().getAbsolutePath());
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        String json = space < 0 ? "[]" : line.substring(space + 1).trim();
        List<String> args = JSON.parseArray(json, String.class);
        int dot = name.indexOf('.');
        call(name.substring(0, dot), name.substring(dot + 1), args.toArray(new String[0]));
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The callbacks received since the last call of this method. */
    public List<String> newCallbacks() {
        List<String> all = callbacks();
        List<String> result = new ArrayList<String>(all.subList(printed, all.size()));
        printed = all.size();
        return result;
    }

    /** Every javascript: URL the browser view received. */
    public List<String> callbacks() {
        List<String> result = new ArrayList<String>();
        synchronized (view.getLoadedUrls()) {
            for (String url : view.getLoadedUrls()) {
                if (url.startsWith("javascript:")) {
                    result.add(url);
                }
            }
        }
        return result;
    }

    /** The last callback whose text contains the name, or null. */
    public String last(String name) {
        List<String> all = callbacks();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).contains(name)) {
                return all.get(i);
            }
        }
        return null;
    }
}
