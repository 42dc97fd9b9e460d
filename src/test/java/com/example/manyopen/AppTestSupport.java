/*
 * Drives the app in Robolectric as a user would. It registers fake device apps in the shadow
 * package manager and starts the launcher activity by intent resolution. It follows each started
 * activity by checking its class, pumps the main looper until background promise work has
 * delivered, and taps buttons on the latest dialog or popup. Each step that starts something calls
 * settle, so callers can assert immediately afterwards.
 */
package com.example.manyopen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as its user does and drives it: the device's apps, taps on dialogs, popups. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** A device app with a launcher activity, as the host's package manager lists it. */
    public static void installDeviceApp(String packageName, String label) {
        // Apps are registered in Robolectric's shadow package manager, which is what the app's
        // getInstalledApplications call reads.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        // The flags stay 0, so AppInfoGenerator doesn't filter the app out as a system app.
        info.sourceDir = "/data/app/" + packageName + "/base.apk";
        // A non-localized label is what loadLabel returns, so it becomes the name shown in lists.
        info.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        shadowOf(pm).installPackage(packageInfo);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // A launcher activity lets launch-intent lookups for this package resolve and start
        // something.
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** Lets background work finish and runs what it hands to the main thread. */
    public static void settle() {
        // Background promise work runs on real threads. Ten rounds of idling and 15 ms sleeps,
        // about 150 ms in total, give it time to finish and post its results.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A final idle runs anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manifest's launcher activity, started through the application as the launcher does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Limiting the intent to this app's package means only its own launcher activity can
        // resolve.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = pm.resolveActivity(main, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, as a real launch
        // would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, main).setup();
        settle();
        return controller;
    }

    /** Follows the activity that {@code from} started, checks its class and brings it up. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextController(from, expected).get();
    }

    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        // Reading the intent consumes it. If nothing was started, the result is null and the next
        // line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class check fails the test when a screen starts something other than expected.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        settle();
        return controller;
    }

    /** The first view of a type under root (the adapters reuse view ids for positions). */
    public static <T extends View> T firstOf(View root, Class<T> type) {
        // The search is depth-first and includes root itself. It returns null when nothing under
        // root matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The names shown by a grid of clones (R.id.main_gridview). */
    public static List<String> gridNames(Activity activity) {
        // Only children the grid has laid out are read, so items scrolled off screen aren't
        // included.
        GridView grid = (GridView) activity.findViewById(R.id.main_gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
        }
        return names;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a dialog button (DialogInterface.BUTTON_POSITIVE, ...). */
    public static void tapDialogButton(int which) {
        Dialog dialog = latestDialog();
        // Both support-library and framework alert dialogs are handled. Any other dialog type
        // fails the cast.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle();
    }

    public static PopupWindow latestPopup() {
        // Robolectric records the most recently shown PopupWindow on the application shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
