package com.quameria.bedchampslib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would: the real App, then the launcher entry named by -Dstart
 * (FirstActivity when none is given), then each activity the app asks for in turn. Prints each
 * screen shown and writes a PNG of the last one to target/.
 * Run it alone: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=MainActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Intent next = launcherIntent(RuntimeEnvironment.getApplication(), System.getProperty("start", "FirstActivity"));
        Activity activity = null;
        while (next != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, next).setup().get();
            System.out.println("Screen: " + screen.getSimpleName());
            next = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
    }

    /** The intent the launcher sends for the manifest's MAIN/LAUNCHER entry of that class name. */
    public static Intent launcherIntent(Context context, String simpleName) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.endsWith("." + simpleName)) {
                return launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        throw new IllegalArgumentException("No launcher entry " + simpleName);
    }
}
