package com.obvetix.catchme.hcp;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimemex.utility.utils.viewBehavior.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The start command: does the host's part. Starts MyApplication and MainActivity (phone, or -Dtablet=true), runs the
 * main looper past the splash, opens -Dview=ID with -Dextra=TEXT as a bar click does, writes the window to
 * -Dpng=FILE (target/launch.png) and prints the texts on screen.
 * mvn -q test -Dtest=Launch -Dview=TOC_VIEW -Dtablet=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        MainActivity activity = start(Boolean.getBoolean("tablet"));
        String view = System.getProperty("view", "");
        if (!view.isEmpty()) {
            activity.onViewLoad(new Target(view, System.getProperty("extra", "")));
            settle();
        }
        File png = new File(System.getProperty("png", "target/launch.png"));
        screenshot(activity.getWindow().getDecorView(), png);
        System.out.println("window: " + png.getAbsolutePath());
        printTexts(activity.getWindow().getDecorView(), "");
    }

    /** Starts the program as Android does: the application, then MainActivity created, started and resumed. */
    public static MainActivity start(boolean tablet) {
        RuntimeEnvironment.setQualifiers(tablet ? "sw800dp-w1280dp-h800dp-land" : "w411dp-h891dp-port");
        // The lifecycle provider of the manifest, which Android starts and Robolectric doesn't: it drives the
        // process lifecycle and LifecycleFragment's (PinAccessFragment's PIN pad).
        ((AtomicBoolean) ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(Launch.class.getClassLoader(),
                "android.arch.lifecycle.LifecycleDispatcher"), "sInitialized")).set(false);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.obvetix.catchme.hcp.lifecycle-trojan");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    /** The host's handle on the last started MainActivity (pause, stop, destroy it as Android does). */
    public static ActivityController<MainActivity> controller;

    /** Lets the app's background threads and the main looper run for a while (the splash's timer, loads, calls). */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static void screenshot(View root, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
