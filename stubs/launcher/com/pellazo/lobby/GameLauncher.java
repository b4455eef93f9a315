/*
 * The program's start, playing the game's part (the engine and the game are not here): it starts
 * com.pellazo.lobby.lobby under Robolectric and runs the script file named by -Dscript, a line
 * each ('#' starts a comment):
 *   action|A, type|T, data|URI, extra|NAME=VALUE    the launch intent, before the start;
 *                                                  push_Count is an int, other extras strings
 *   start                                          starts the lobby (so does any line below)
 *   AndroidApi.GetScreenWidth, Class.method|a|b     a static call of a bridge class in
 *                                                  com.pellazo.common or com.pellazo.sdk, as the
 *                                                  game makes it; prints the returned value
 *   result|REQUEST|RESULT|DATA_URI|NAME=VALUE...   an activity result delivered to the lobby
 *   wst.CallbackByJS|a|b                           a call of the open web page's JS interface
 *   sleep|MS                                       lets background work run for MS milliseconds
 * The main looper runs its queue after each line; then the started screens, broadcasts, dialogs,
 * toasts and web page loads that the line caused are printed. All output goes straight to the
 * process's standard output, where the game's native stand-in prints, so that it keeps its order.
 */
package com.pellazo.lobby;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.pellazo.common.WebViewDialog;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    private lobby activity;
    private String action = Intent.ACTION_MAIN;
    private String type;
    private Uri data;
    private final Intent extras = new Intent();
    private int broadcasts;
    private Dialog lastDialog;
    private String lastToast;
    private String lastPage;

    @Test
    public void run() throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        for (String raw : Files.readAllLines(Paths.get(System.getProperty("script", "stubs/example.script")))) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|", -1);
            if (activity == null && setLaunch(parts)) {
                continue;
            }
            if (activity == null) {
                start();
            }
            if (!line.equals("start")) {
                System.out.println("> " + line);
                runLine(parts);
            }
            // Robolectric's main looper does not run on its own as a device's does: work posted to
            // it runs only when idle() is called, so each line's queued main-thread work runs here
            // before report() looks at what it caused.
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    private boolean setLaunch(String[] parts) {
        switch (parts[0]) {
            case "action":
                action = parts[1];
                return true;
            case "type":
                type = parts[1];
                return true;
            case "data":
                data = Uri.parse(parts[1]);
                return true;
            case "extra":
                String name = parts[1].substring(0, parts[1].indexOf('='));
                String value = parts[1].substring(parts[1].indexOf('=') + 1);
                if (name.equals("push_Count")) {
                    extras.putExtra(name, Integer.parseInt(value));
                } else {
                    extras.putExtra(name, value);
                }
                return true;
            default:
                return false;
        }
    }

    private void start() {
        Intent launch = new Intent(action).setDataAndType(data, type).putExtras(extras);
        if (Intent.ACTION_MAIN.equals(action)) {
            launch.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        System.out.println("> start " + launch);
        activity = Robolectric.buildActivity(lobby.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    private void runLine(String[] parts) throws Exception {
        if (parts[0].equals("result")) {
            Intent result = new Intent();
            if (parts.length > 3 && !parts[3].isEmpty()) {
                result.setData(Uri.parse(parts[3]));
            }
            for (int i = 4; i < parts.length; i++) {
                result.putExtra(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
            }
            activity.onActivityResult(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), result);
        } else if (parts[0].equals("sleep")) {
            long end = System.currentTimeMillis() + Long.parseLong(parts[1]);
            while (System.currentTimeMillis() < end) {
                Thread.sleep(20);
                // For the same reason, work that background threads post to the main thread during
                // a sleep runs only through these idle() calls, one about every 20 ms.
                shadowOf(Looper.getMainLooper()).idle();
            }
        } else if (parts[0].startsWith("wst.")) {
            Object page = ShadowDialog.getLatestDialog();
            call(page.getClass(), page, parts[0].substring(4), parts);
        } else {
            String className = parts[0].substring(0, parts[0].lastIndexOf('.'));
            Class<?> type;
            try {
                type = Class.forName("com.pellazo.common." + className);
            } catch (ClassNotFoundException e) {
                type = Class.forName("com.pellazo.sdk." + className);
            }
            call(type, null, parts[0].substring(parts[0].lastIndexOf('.') + 1), parts);
        }
    }

    private void call(Class<?> type, Object target, String name, String[] parts) throws Exception {
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != parts.length - 1
                    || (target == null) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String arg = parts[i + 1];
                // Arguments come only as script text: int parameters are parsed, byte[] ones get
                // the text's UTF-8 bytes, and any other parameter type gets the String as it
                // stands. The first public method whose name, argument count and static-ness match
                // is called, so two overloads with the same count cannot be told apart.
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(arg)
                        : types[i] == byte[].class ? arg.getBytes("UTF-8") : arg;
            }
            Object value = method.invoke(target, args);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + (value instanceof byte[] ? Arrays.toString((byte[]) value) : value));
            }
            return;
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " with " + (parts.length - 1) + " arguments");
    }

    private void report() {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            System.out.println("  started (request " + started.requestCode + "): " + started.intent
                    + (started.intent.getExtras() != null ? " " + started.intent.getExtras() : ""));
        }
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            System.out.println("  broadcast: " + sent.get(broadcasts));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            if (dialog instanceof AlertDialog) {
                System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
            } else {
                System.out.println("  dialog: " + dialog.getClass().getSimpleName());
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            System.out.println("  toast: " + toast);
        }
        if (dialog instanceof WebViewDialog && ((WebViewDialog) dialog).getWebView() != null) {
            WebView webView = ((WebViewDialog) dialog).getWebView();
            String page = shadowOf(webView).getLastLoadedUrl();
            if (page != null && !page.equals(lastPage)) {
                lastPage = page;
                System.out.println("  page: " + page);
            }
        }
    }
}
