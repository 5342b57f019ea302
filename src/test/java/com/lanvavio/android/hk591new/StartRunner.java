/*
 * A JUnit class that also runs as a program: main runs its single test through JUnitCore and exits
 * 0 or 1. The test polls the splash screen until it starts something, then builds the activity the
 * Intent names. It lets that activity settle, prints every visible text with print and renders the
 * window with screenshot at a fixed 1080x1920.
 */
package com.lanvavio.android.hk591new;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.android.hk591new.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program under Robolectric (not a test): creates the application, opens
 * SplashActivity, lets its countdown pass, follows the started intent, prints the texts that the
 * screen shows and writes a PNG screenshot to target/start.png. Run by build/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    public static void main(String[] args) {
        // runClasses honours @RunWith, which is what gives the test Robolectric's Android
        // environment. Calling start directly would not.
        Result result = JUnitCore.runClasses(StartRunner.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code carries the outcome to whatever launched the program.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("== " + splash.get().getClass().getSimpleName());
        print(splash.get().getWindow().getDecorView(), "");
        Intent next = null;
        // Up to 100 rounds, each advancing the looper clock by 100 ms, which is 10 s of simulated
        // time. The 50 ms of real sleep lets background threads post their results. The loop ends
        // at the first recorded start.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            // idleFor moves Robolectric's paused clock forward, and that is what lets the
            // countdown's delayed posts fire.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("SplashActivity started nothing");
        }
        @SuppressWarnings("unchecked")
        Class<? extends android.app.Activity> target =
                (Class<? extends android.app.Activity>) Class.forName(next.getComponent().getClassName());
        // Passing next gives the new activity the same extras the splash sent.
        android.app.Activity main = Robolectric.buildActivity(target, next).setup().get();
        // Twenty rounds of 100 ms real sleep followed by an idle give background loads time to
        // post to the main looper before the texts are read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + main.getClass().getSimpleName());
        View root = main.getWindow().getDecorView();
        print(root, "");
        screenshot(root, new File("target/start.png"));
    }

    private static void print(View view, String indent) {
        // Anything not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, and the indent grows by two spaces at each level of depth.
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        int width = 1080;
        int height = 1920;
        // Measured and laid out explicitly at a fixed phone-size frame, so the drawing has a
        // definite size. It is the same 1080x1920 that Touch.layout uses.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // The NATIVE graphics mode on the class is what makes draw put real pixels into this
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ under the working directory when it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
