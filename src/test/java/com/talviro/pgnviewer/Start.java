/*
 * main picks the JUnit class to run, JUnitCore runs its single test under Robolectric, and the
 * exit code reports the result. start builds the launcher activity from the manifest's launch
 * intent and lets the main looper run for about a second. It then prints the title and the visible
 * view tree through the recursive print, and draws the screenshot only when the running class is
 * Start itself.
 */
package com.talviro.pgnviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): Robolectric is the host. It starts the manifest's launcher activity on a fresh install,
 * with a PGN file's path (system property "pgn") opened through a VIEW intent as a file manager would, prints what the
 * screen shows and writes a screenshot to target/screenshot.png. Every app object is created by the app itself.
 * Robolectric's native graphics ship for Linux x86_64 and macOS only: elsewhere (Linux on Arm) the start runs in
 * the legacy graphics mode and writes no screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // An empty or missing argument leaves any pgn property already set. The path is made
        // absolute so the later file URI does not depend on the working directory.
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("pgn", new File(args[0]).getAbsolutePath());
        }
        // Looks on the class path for a directory such as native/linux/x86_64/. Any OS name not
        // starting with Mac counts as linux, and Java's amd64 is renamed to x86_64.
        boolean nativeGraphics = Start.class.getClassLoader().getResource("native/"
                + (System.getProperty("os.name").startsWith("Mac") ? "mac" : "linux") + "/"
                + System.getProperty("os.arch").replace("amd64", "x86_64") + "/") != null;
        Result result = JUnitCore.runClasses(nativeGraphics ? Start.class : Legacy.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit code 0 on success and 1 otherwise; failure traces are printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The start in the legacy graphics mode, where the native one is not available. */
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class Legacy extends Start {
    }

    @Test
    public void start() throws Exception {
        // With a pgn path, the launch intent's action becomes VIEW and its data becomes the file
        // URI.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String pgn = System.getProperty("pgn", "");
        if (!pgn.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.fromFile(new File(pgn)));
        }
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Twenty rounds of a 50 ms sleep followed by a main looper idle, about a second, so work
        // from other threads can post its results before the screen is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        // The Legacy subclass stops here, after printing.
        if (getClass() != Start.class) {
            return;
        }
        // Measured and laid out at exactly the 1080 by 1920 pixels of the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    private static void print(View view) {
        // An invisible view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            // A list prints its row count and each item's toString; its child views are not
            // visited.
            ListView list = (ListView) view;
            System.out.println("List (" + list.getCount() + " rows):");
            for (int i = 0; i < list.getCount(); i++) {
                System.out.println("  " + i + ": " + list.getItemAtPosition(i));
            }
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
