/*
 * Launches the app the way a launcher would and reports what it shows. launch asks the package
 * manager for the package's MAIN/LAUNCHER activity, builds it through Robolectric and drains the
 * main looper; other tests call it to reach the main page. The start test prints every visible
 * non-empty text in the window and in any dialog still showing, then saves the window, with that
 * dialog over it, to a PNG.
 */
package com.gallevio.photogrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the program: resolves the manifest's MAIN/LAUNCHER activity as Android's launcher does, starts it,
 * prints the texts its screen shows, and those of a dialog shown over it, and writes target/screen.png.
 * Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("Started " + activity.getComponentName().flattenToShortString()
                + " \"" + activity.getTitle() + "\"");
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts, since getLatestDialog can return one already
        // dismissed.
        View top = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (top != null) {
            System.out.println("Dialog shown over it:");
            printTexts(top, "  ");
        }
        File png = new File("target/screen.png");
        savePng(activity.getWindow().getDecorView(), top, png);
        System.out.println("Screen written to " + png.getPath());
    }

    /** Resolves the MAIN/LAUNCHER intent through the package manager and starts that activity. */
    static Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // The first match is taken; the get throws if the package declares no launcher activity.
        String name = found.get(0).activityInfo.name;
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        // setup takes the activity through create, start and resume before it is returned.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                .setup().get();
        // Drains work the activity posted while starting, such as a dialog shown at once, so
        // callers see it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static void printTexts(View view, String indent) {
        // An invisible or gone view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are left out; the same indent is used at every depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    /** Draws the screen and, when one shows, the dialog centred over it with the dim behind it. */
    static void savePng(View root, View dialog, File file) throws Exception {
        // Clamped to 1 because createBitmap rejects a zero width or height, which a window never
        // laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            // Paints translucent black over the drawn screen before the dialog, like the dim
            // behind a dialog on a device.
            canvas.drawColor(0x99000000);
            // Centres the dialog; for example, a 1080x1920 screen and a 900x600 dialog put its
            // top-left corner at (90, 660).
            canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // Creates the target folder if it is missing so that the output stream can open.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
