/*
 * Walks at most five screens. Each step builds the activity named by the previous step's started
 * intent, runs its lifecycle to resumed and lets up to two seconds of posted work run, then prints
 * and draws its decor view. The loop ends when nothing was started, when the started intent has no
 * component, or after step five. print and draw only read the view tree. draw catches every
 * failure, so a missing native graphics library costs only the picture.
 */
package com.calrinia.iosphonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: does what a phone's launcher does, in Robolectric, and no more. The
 * Application (SmartApplication) is built from the manifest, the launcher activity is started,
 * and each activity it starts in turn is followed. Every screen reached is printed (its views with
 * ids and texts) and drawn to target/start/N-Name.png where native graphics load.
 * With -Dstart.grant=true the overlay and notification access are granted first, as a user does
 * in the phone's settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // Boolean.getBoolean reads a JVM system property, so -Dstart.grant=true must reach the JVM
        // that runs the test.
        if (Boolean.getBoolean("start.grant")) {
            ShadowSettings.setCanDrawOverlays(true);
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    app.getPackageName() + "/com.calrinia.iosphonex.service.MusicNotificationListener");
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity that answers MAIN with LAUNCHER in this package is the start; if none
        // is found, get(0) throws IndexOutOfBoundsException.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent next = new Intent(launcher).setClassName(app, info.activityInfo.name);
        for (int step = 1; next != null && step <= 5; step++) {
            // The class is loaded by name and checked to be an Activity; asSubclass throws
            // ClassCastException for anything else.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            // Advancing the main looper's clock by two seconds runs delayed posts due within that
            // time, which may start the next screen.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            Activity activity = controller.get();
            System.out.println("== Screen " + step + ": " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            View root = activity.getWindow().getDecorView();
            print(root, "  ");
            draw(root, new File("target/start/" + step + "-" + type.getSimpleName() + ".png"));
            // Only the first activity this screen started is followed; any others in the queue are
            // ignored.
            next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component is resolved by the system rather than aimed at a class
            // here, so the walk stops at it.
            if (next != null && next.getComponent() == null) {
                System.out.println("-> leaves the app: " + next);
                next = null;
            }
        }
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids without a resource entry, such as those from
                // View.generateViewId, so the numeric id is printed instead.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void draw(View root, File file) {
        try {
            // Measuring and laying out at exactly 1080 by 1920 gives every picture the same size,
            // whatever the emulated display is.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  PNG: " + file);
        } catch (Throwable e) {
            System.out.println("  (no PNG: native graphics did not load here: " + e + ")");
        }
    }
}
