/*
 * Launches whichever activity the app's launcher intent names, with the store's billing binding
 * registered first, then idles the main looper until the purchase check has put up a dialog. It
 * walks the activity's view tree and the latest dialog's window, printing each visible text view's
 * text, or its hint when the text is empty. It then renders the root view into an ARGB bitmap and
 * writes it as a PNG. StoreHost.register must run before the activity is built, because setup is
 * when the app starts its billing work.
 */
package com.elbedex.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in Robolectric as the launcher would, with the Play Store's billing service
 * registered as a device has it (StoreHost), prints the texts on screen and of a dialog showing, and
 * saves target/screen.png. README: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent's component, so the run follows the manifest's
        // launcher entry; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        StoreHost.register();
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // The purchase check runs on the billing client's threads; with no purchase it ends in the offer dialog
        StoreHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("Started " + type.getName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog already dismissed, so isShowing is checked before
        // its texts are printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the root's laid-out size from setup; NATIVE graphics mode makes draw
        // put real pixels in it. FileOutputStream fails if the target directory does not exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }

    /**
     * Depth-first walk in which a view that is not VISIBLE is skipped with all its children. A
     * TextView with empty text prints its hint, and String.valueOf turns a missing hint into
     * "null".
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
