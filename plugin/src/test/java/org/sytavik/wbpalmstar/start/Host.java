/*
 * Builds a HostActivity, an EBrowserView and the uexMJC and uexBlueChat plug-ins, and lets tests
 * call plug-in methods by name with String[] arguments through reflection. After every call the
 * main looper is idled, and AsyncTask work runs inline, so results are in place when call returns.
 * Callbacks are the javascript: URLs the view has loaded; callbacks, last and newCallbacks read
 * them. run parses a one-line script form and also presses dialog buttons, answers started
 * activities, pairs a Bluetooth device and reads files through the provider.
 */
package org.sytavik.wbpalmstar.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.plugin.R;
import org.sytavik.wbpalmstar.plugin.uexbluechat.DeviceListActivity;
import org.sytavik.wbpalmstar.plugin.uexbluechat.EUExBlueChat;
import org.sytavik.wbpalmstar.plugin.uexdocument.PartyFileProvider;
import org.sytavik.wbpalmstar.plugin.uexjc.EUExJC;

/**
 * The engine's part, under Robolectric: an Activity, a browser view and the plug-ins, which are
 * called by name with String[] arguments as the engine's JS bridge calls them.
 */
public class Host {

    /** The host activity; it hands activity results to the plug-ins as the engine does. */
    public static class HostActivity extends Activity {
        /**
         * Set right after the activity is built in the Host constructor.
         */
        Host host;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every plug-in receives every result, in registration order, whatever the request
            // code.
            for (EUExBase plugin : host.plugins.values()) {
                plugin.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public final HostActivity activity;
    public final EBrowserView view;
    public final Map<String, EUExBase> plugins = new LinkedHashMap<String, EUExBase>();
    /**
     * How many callbacks newCallbacks has already handed out.
     */
    private int printed;

    public Host() {
        // AsyncTask work runs as soon as it is started, so that a call has finished when it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the device's external storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() takes the activity through create, start and resume before the plug-ins are
        // made.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.host = this;
        view = new EBrowserView(activity);
        // These keys are the plug-in names used in call and run. LinkedHashMap keeps this order
        // for onActivityResult.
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
                // Files.walk visits a folder before its contents, so target folders exist before
                // files are copied into them. The source root itself maps onto external storage.
                Path dst = sdcard().toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dst);
                } else {
                    // Files that already exist on external storage are overwritten.
                    Files.copy(p, dst, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Calls {@code plugin.method} with the arguments and lets the main looper run. */
    public void call(String plugin, String method, String... args) throws Exception {
        EUExBase target = plugins.get(plugin);
        try {
            // The method must be public and take a single String[]. The cast to Object passes args
            // as that one argument instead of spreading it as varargs.
            target.getClass().getMethod(method, String[].class).invoke(target, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the reflection wrapper so tests see the plug-in's own exception.
            throw (Exception) e.getCause();
        }
        idle();
    }

    /**
     * Runs one line of the form {@code uexMJC.open ["jcNo"]}; {@code dialog.confirm} and
     * {@code dialog.cancel} press that button of the dialog shown last, as the user would;
     * {@code activity.ok} and {@code activity.cancel} answer the activity a plug-in started (the
     * device list is opened and its first device tapped); {@code bluetooth.paired ["name", "address"]}
     * pairs a device; {@code provider.uri ["file", ...]} prints each file's content URI and the
     * size the provider serves for it; {@code $SDCARD} stands for external storage.
     */
    public void run(String line) throws Exception {
        if (line.startsWith("dialog.")) {
            android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            // Any dialog line other than exactly dialog.confirm presses the negative button.
            dialog.getButton(line.equals("dialog.confirm") ? android.app.AlertDialog.BUTTON_POSITIVE
                    : android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            return;
        }
        if (line.startsWith("activity.")) {
            org.robolectric.shadows.ShadowActivity.IntentForResult started =
                    shadowOf(activity).getNextStartedActivityForResult();
            // Any activity line other than activity.ok answers as cancelled.
            boolean ok = line.equals("activity.ok");
            if (ok && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.intent.getAction())) {
                // the system turns Bluetooth on when the user accepts
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            }
            if (ok && started.intent.getComponent() != null
                    && DeviceListActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                // the user taps the first device the list shows; the list's own result goes back
                DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
                // Taps item 0, so the list must show at least one device.
                shadowOf((ListView) list.findViewById(R.id.plugin_uex_bluechat_devices)).performItemClick(0);
                shadowOf(activity).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
                // settle is used instead of a single idle, so that work started by the chosen
                // device has time to report.
                settle();
                return;
            }
            // A plain answer carries no data Intent.
            shadowOf(activity).receiveResult(started.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            idle();
            return;
        }
        // $SDCARD is replaced before the line is split, so it also works inside the JSON
        // arguments.
        line = line.replace("$SDCARD", sdcard().getAbsolutePath());
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        // Arguments must be a JSON array of strings, and no space means no arguments. For example,
        // uexMJC.open ["C1"] gives name uexMJC.open and args [C1].
        String json = space < 0 ? "[]" : line.substring(space + 1).trim();
        List<String> args = JSON.parseArray(json, String.class);
        if (name.equals("bluetooth.paired")) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The arguments are the device name and then its address.
            BluetoothDevice device = adapter.getRemoteDevice(args.get(1));
            shadowOf(device).setName(args.get(0));
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
            return;
        }
        if (name.equals("provider.uri")) {
            for (String file : args) {
                Uri uri = PartyFileProvider.getUriForFile(activity, new File(file));
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    // Prints the URI and the number of bytes the provider served for it.
                    System.out.println(uri + " " + in.readAllBytes().length + " bytes");
                }
            }
            return;
        }
        // Splits at the first dot: uexMJC.open becomes plug-in uexMJC and method open.
        int dot = name.indexOf('.');
        call(name.substring(0, dot), name.substring(dot + 1), args.toArray(new String[0]));
    }

    /** Lets the main looper run until no callback has come for a tenth of a second, so that work on other threads lands. */
    private void settle() throws InterruptedException {
        int seen = -1;
        // Any change in the callback count resets quiet, so the loop ends only after nine more 10
        // ms rounds without change, about a tenth of a second after the last callback.
        for (int quiet = 0; quiet < 10; quiet++) {
            idle();
            int now = callbacks().size();
            if (now != seen) {
                seen = now;
                quiet = 0;
            }
            Thread.sleep(10);
        }
    }

    public void idle() {
        // Runs what is due on the main looper now. It does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The callbacks received since the last call of this method. */
    public List<String> newCallbacks() {
        List<String> all = callbacks();
        // Copies the part after the last count, then moves the mark to the end of the list.
        List<String> result = new ArrayList<String>(all.subList(printed, all.size()));
        printed = all.size();
        return result;
    }

    /** Every javascript: URL the browser view received. */
    public List<String> callbacks() {
        List<String> result = new ArrayList<String>();
        // The list is copied while its monitor is held, so the scan does not interleave with code
        // that locks the same list.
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
        // Scans from the newest, so the most recent match wins. Matching is by substring, so
        // cbDownload would also match cbDownloadEnd.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).contains(name)) {
                return all.get(i);
            }
        }
        return null;
    }
}
