/*
 * Walks the app's launch chain one activity at a time. Each explicit component named by the
 * current intent is loaded by reflection and built through setup, and the main looper is idled so
 * its start-up posts run. The intent the activity started first (getNextStartedActivity) then
 * becomes the next step. The previous step's controller is kept as the opener, so a finished
 * sign-in screen's result can be delivered back to it. When the chain stops, the last activity's
 * decor view is drawn into a bitmap saved as a PNG, and write dumps its view hierarchy
 * depth-first.
 */
package com.renrero.next;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The README's start command (not one of the tests): Robolectric starts the app, its Application class first,
 * launches the manifest's launcher activity, follows the screen that it opens, and writes that screen to
 * target/start/screen.png and its view tree to target/start/views.txt. The API server's stand-in starts with it
 * and the app is pointed at it, as in the tests (ApiServerTest.ServerApp). With -Dstart.login and -Dstart.password it
 * types them into the sign-in screen, taps its button and follows MainActivity to the signed-in start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApiServerTest.ServerApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Controller of the activity that started the current one, used to hand it the sign-in
        // result.
        org.robolectric.android.controller.ActivityController<? extends Activity> opener = null;
        // Read once. It is cleared after the first AuthActivity, so the credentials are typed in
        // at most once.
        String login = System.getProperty("start.login");
        // The walk stops when nothing was started or the intent has no explicit component, because
        // implicit intents are not followed.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The request intent, kept so receiveResult can match it to the opener's request.
            Intent opened = intent;
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activity = controller.get();
            // Runs main-thread work posted during setup, such as a redirect that starts the next
            // screen.
            shadowOf(Looper.getMainLooper()).idle();
            if (activity instanceof AuthActivity && login != null) {
                ((android.widget.EditText) activity.findViewById(R.id.auth_login)).setText(login);
                ((android.widget.EditText) activity.findViewById(R.id.auth_password)).setText(System.getProperty("start.password", ""));
                activity.findViewById(R.id.auth_sign_in).performClick();
                // Polls up to 250 times at 20 ms, about 5 s, for the sign-in screen to finish
                // after the tap. It idles the looper each round so callbacks posted by the sign-in
                // request can run.
                for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                login = null;
                if (activity.isFinishing()) {
                    // Delivers the sign-in screen's result code and data to the activity that
                    // opened it. pause then resume lets that activity act on the result, and the
                    // walk continues from it.
                    shadowOf(opener.get()).receiveResult(opened, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    controller = opener.pause().resume();
                    shadowOf(Looper.getMainLooper()).idle();
                    activity = controller.get();
                }
            }
            // The current controller becomes the opener for the next step.
            opener = controller;
            // A finishing activity ends the walk; otherwise the first intent it started, if any,
            // is followed.
            intent = activity.isFinishing() ? null : shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        File out = new File("target/start");
        out.mkdirs();
        // The bitmap takes the decor view's laid-out size, so the PNG matches the screen as laid
        // out in setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter tree = new PrintWriter(new File(out, "views.txt"))) {
            tree.println(activity.getClass().getName());
            write(tree, root, "");
        }
        System.out.println("start: " + activity.getClass().getName() + " written to " + out.getAbsolutePath());
    }

    /**
     * Writes one line per view: its simple class name, its #id entry name, its width x height,
     * "(hidden)" when not VISIBLE, and any non-empty text in quotes. Each level of nesting adds
     * two spaces, for example `  TextView #auth_login 1080x120 "text"`.
     */
    private static void write(PrintWriter tree, View view, String indent) {
        String id = "";
        // Ids of zero or less, View.NO_ID among them, get no id part.
        if (view.getId() > 0) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + Integer.toHexString(view.getId());
            }
        }
        CharSequence text = view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText() : null;
        tree.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + (text != null && text.length() > 0 ? " \"" + text + "\"" : ""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) write(tree, group.getChildAt(i), indent + "  ");
        }
    }
}
