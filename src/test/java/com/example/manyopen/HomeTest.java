/*
 * Robolectric tests that drive the home screen through its views and check the effects in
 * SharedPrenceUtil, the LibCore engine, toasts, started activities and broadcast intents. Each
 * copy of an app is saved as a "package|userId" key, where the user id is an engine user. The grid
 * always opens with two fixed entries, so copies start at position 2. Helpers build state before
 * launch() so the home screen reads it on creation. Changes made later only show after a lifecycle
 * restart or after the screen's own actions.
 */
package com.example.manyopen;

import static com.example.manyopen.AppTestSupport.firstOf;
import static com.example.manyopen.AppTestSupport.gridNames;
import static com.example.manyopen.AppTestSupport.installDeviceApp;
import static com.example.manyopen.AppTestSupport.latestDialog;
import static com.example.manyopen.AppTestSupport.latestPopup;
import static com.example.manyopen.AppTestSupport.launch;
import static com.example.manyopen.AppTestSupport.next;
import static com.example.manyopen.AppTestSupport.settle;
import static com.example.manyopen.AppTestSupport.tapDialogButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.example.manyopen.activity.AddActivity;
import com.example.manyopen.activity.MainActivity;
import com.example.manyopen.common.AppInfo;
import com.example.manyopen.util.SharedPrenceUtil;
import com.example.manyopen.widget.ClearEditText;
import com.lh.magic.client.core.LibCore;
import com.lh.magic.os.VUserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The home grid of clones. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static GridView grid(Activity home) {
        return (GridView) home.findViewById(R.id.main_gridview);
    }

    /** A device app installed into the engine for users 0 .. copies-1, each saved on the home grid. */
    private static void clone(String packageName, String label, int copies) {
        // The app is first put on the device so the engine can install copy 0 from its APK path
        // under /data/app; copy 0 needs no created user.
        installDeviceApp(packageName, label);
        LibCore.get().installPackage("/data/app/" + packageName + "/base.apk", 0);
        // Copies 1 and up need an engine user each, so a user that does not exist yet is created
        // before the per-user install; for copies = 3 this installs users 1 and 2.
        for (int userId = 1; userId < copies; userId++) {
            if (VUserManager.get().getUserInfo(userId) == null) {
                VUserManager.get().createUser(String.valueOf(userId + 1), 2);
            }
            LibCore.get().installPackageAsUser(userId, packageName);
        }
        // Each key is saved in its own call, and the tests expect the keys to pile up, giving for
        // example ["j2.notes|0", "j2.notes|1", "j2.notes|2"].
        for (int userId = 0; userId < copies; userId++) {
            SharedPrenceUtil.saveNormalApp(Collections.singleton(packageName + "|" + userId));
        }
    }

    private static void longPress(Activity home, int position) {
        // Long-pressing a grid child opens that entry's popup menu; settle lets the resulting
        // main-thread work run before the caller inspects it.
        grid(home).getChildAt(position).performLongClick();
        settle();
    }

    private static void tapMenu(int id) {
        // Menu rows are found in the most recent popup's content view, so a long press must come
        // before this.
        latestPopup().getContentView().findViewById(id).performClick();
        settle();
    }

    private static List<String> shortcutNames() {
        List<String> names = new ArrayList<>();
        // Only launcher install-shortcut broadcasts are counted, in the order they were sent, so
        // other broadcasts cannot leak into the names.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                names.add(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            }
        }
        return names;
    }

    @Test
    public void startShowsBannerVipEntryPlaceholderAndSavedClones() throws Exception {
        installDeviceApp("j1.chat", "Chat");
        SharedPrenceUtil.saveNormalApp(Collections.singleton("j1.chat|0"));
        // j1.gone is saved but never installed on the device, and the grid assertion shows such a
        // key is left out rather than shown blank.
        SharedPrenceUtil.saveNormalApp(Collections.singleton("j1.gone|0"));
        SharedPrenceUtil.saveNormalApp(Collections.singleton("j1.chat|1"));
        // The custom name replaces the label for copy 1 only, so the grid reads "Chat" then "Work
        // chat".
        SharedPrenceUtil.setValueByName("j1.chat|1", "Work chat");

        Activity home = launch().get();

        assertEquals("多开助手", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList("多开VIP版", "广告位", "Chat", "Work chat"), gridNames(home));
        View banner = home.findViewById(R.id.viewflow);
        View first = ((android.view.ViewGroup) banner).getChildAt(0);
        // After 4.5 seconds of main-looper time the banner's first child must have changed, which
        // shows the banner moves on by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertNotSame(first, ((android.view.ViewGroup) banner).getChildAt(0));
    }

    @Test
    public void addClonesCopyAfterCopyIntoHomeGrid() throws Exception {
        installDeviceApp("j2.game", "Game");
        ActivityController<? extends Activity> controller = launch();
        Activity home = controller.get();
        home.findViewById(R.id.fab).performClick();
        AddActivity add = next(home, AddActivity.class);
        GridView apps = (GridView) add.findViewById(R.id.app_grid);

        // The first app row's button adds one copy per tap: the first tap makes user 0 and the
        // second makes user 1.
        firstOf(apps.getChildAt(0), Button.class).performClick();
        settle();
        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
        firstOf(apps.getChildAt(0), Button.class).performClick();
        settle();

        // Both the saved keys and the engine's installed users must agree: [0, 1].
        assertEquals(Arrays.asList("j2.game|0", "j2.game|1"), SharedPrenceUtil.getNormalApp());
        assertArrayEquals(new int[]{0, 1}, LibCore.get().getInstalledAppInfo("j2.game", 0).getInstalledUsers());
        // The home screen only re-reads saved copies when it comes back to the front, so a full
        // pause-to-resume cycle is needed before checking the grid.
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(Arrays.asList("多开VIP版", "广告位", "Game", "Game"), gridNames(home));
    }

    @Test
    public void addWhoseInstallFailsSavesNothing() throws Exception {
        installDeviceApp("j2.removed", "Removed");
        Activity home = launch().get();
        home.findViewById(R.id.fab).performClick();
        AddActivity add = next(home, AddActivity.class);
        // The app leaves the device after the list was shown: no package is at its APK path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("j2.removed");

        // The add fails because the APK is gone, and the assertions require that nothing is saved
        // and no engine install is left behind.
        firstOf(((GridView) add.findViewById(R.id.app_grid)).getChildAt(0), Button.class).performClick();
        settle();

        assertTrue(SharedPrenceUtil.getNormalApp().isEmpty());
        assertFalse(LibCore.get().isAppInstalled("j2.removed"));
    }

    @Test
    public void addAfterAMiddleCopyIsRemovedTakesAFreeUser() throws Exception {
        // Three copies give users 0, 1 and 2.
        clone("j2.notes", "Notes", 3);
        MainActivity home = (MainActivity) launch().get();
        AppInfo notes = new AppInfo();
        notes.packageName = "j2.notes";
        // Only packageName is set on the AppInfo, and removing copy 1 leaves users 0 and 2.
        home.deleteAppAsUser(notes, 1);
        settle();
        home.findViewById(R.id.fab).performClick();
        AddActivity add = next(home, AddActivity.class);

        firstOf(((GridView) add.findViewById(R.id.app_grid)).getChildAt(0), Button.class).performClick();
        settle();

        assertEquals("已添加", ShadowToast.getTextOfLatestToast());
        // The new copy takes user 3 instead of refilling the gap at 1: with 0 and 2 in use, the
        // result is {0, 2, 3} and the saved key "j2.notes|3".
        assertArrayEquals(new int[]{0, 2, 3}, LibCore.get().getInstalledAppInfo("j2.notes", 0).getInstalledUsers());
        assertTrue(SharedPrenceUtil.getNormalApp().contains("j2.notes|3"));
    }

    @Test
    public void tapOpensCloneAndLoadingDialogClosesAfterASecond() throws Exception {
        clone("j3.mail", "Mail", 2);
        Activity home = launch().get();

        // Position 2 is copy 0, the first entry after the two fixed ones.
        grid(home).getChildAt(2).performClick();

        // The loading dialog shows at the same moment the clone's activity is started, and the
        // started intent carries the copy's user id as the "userId" extra.
        assertTrue(latestDialog().isShowing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("j3.mail", started.getComponent().getPackageName());
        assertEquals(0, started.getIntExtra("userId", -1));
        // One second of main-looper time is enough for the dialog to close itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(latestDialog().isShowing());

        // The second copy runs under its own engine user.
        grid(home).getChildAt(3).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("userId", -1));
    }

    @Test
    public void cloneMissingFromEngineSaysNotInstalled() throws Exception {
        installDeviceApp("j3.lost", "Lost");
        SharedPrenceUtil.saveNormalApp(Collections.singleton("j3.lost|0"));
        Activity home = launch().get();

        // The key is saved and the app is on the device but not in the engine, so the tap shows
        // the package name with a not-installed toast and starts nothing.
        grid(home).getChildAt(2).performClick();

        assertEquals("j3.lost not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void renameRefusesEmptyAndUnchangedNamesThenShows() throws Exception {
        clone("j4.maps", "Maps", 1);
        Activity home = launch().get();
        // Position 0 is the fixed VIP entry, and it must open no popup.
        longPress(home, 0);
        assertNull("the VIP entry has no menu", latestPopup());

        // Each round types one name and expects the matching toast: an empty name is refused, the
        // unchanged label "Maps" is refused, and "My maps" is accepted silently.
        String[] typed = {"", "Maps", "My maps"};
        String[] toasts = {"名称不能为空", "名称没有变化", null};
        for (int i = 0; i < typed.length; i++) {
            // Toasts are cleared every round, so a null toast means the accepted rename showed no
            // toast at all.
            ShadowToast.reset();
            longPress(home, 2);
            tapMenu(R.id.app_rename);
            ((ClearEditText) latestDialog().findViewById(R.id.rename_et)).setText(typed[i]);
            tapDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }

        // The new name is stored under the copy's key and the grid entry updates without a
        // restart.
        assertEquals("My maps", SharedPrenceUtil.getValueByName("j4.maps|0"));
        assertEquals("My maps", gridNames(home).get(2));
    }

    @Test
    public void shortcutCarriesNameAndRemoveDropsTheClone() throws Exception {
        clone("j4.news", "News", 2);
        SharedPrenceUtil.setValueByName("j4.news|0", "Daily");
        Activity home = launch().get();

        longPress(home, 2);
        tapMenu(R.id.app_shorticon);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        longPress(home, 3);
        tapMenu(R.id.app_shorticon);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The renamed copy 0 uses its custom name, while the copy without one gets the label plus
        // its user id: "News" + 1 gives "News1".
        assertEquals(Arrays.asList("Daily", "News1"), shortcutNames());

        longPress(home, 2);
        tapMenu(R.id.app_delete);
        // Removing copy 0 also clears its stored custom name to "".
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("j4.news|1"), SharedPrenceUtil.getNormalApp());
        assertEquals("", SharedPrenceUtil.getValueByName("j4.news|0"));
        assertEquals(Arrays.asList("多开VIP版", "广告位", "News"), gridNames(home));
        // The grid and saved key are dropped, but the package is still installed in the engine.
        assertTrue("the clone stays in the engine", LibCore.get().isAppInstalled("j4.news"));
    }

    @Test
    public void batchModeTicksRemovesAndLeavesOnBack() throws Exception {
        clone("j5.a", "Alpha", 1);
        clone("j5.b", "Beta", 1);
        clone("j5.c", "Gamma", 1);
        MainActivity home = (MainActivity) launch().get();
        View delete = home.findViewById(R.id.ic_delete);
        View shortcut = home.findViewById(R.id.ic_launch);

        // Positions 2, 3 and 4 are Alpha, Beta and Gamma; batch mode is entered from any copy's
        // menu.
        longPress(home, 2);
        tapMenu(R.id.app_optmore);
        assertEquals(View.VISIBLE, home.findViewById(R.id.batchopt).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.app_actionbar).getVisibility());
        assertFalse(delete.isClickable());
        assertFalse(shortcut.isClickable());
        // The fixed entry at position 0 shows no checkbox, and the delete and shortcut actions
        // stay disabled until something is ticked.
        assertEquals(View.GONE, firstOf(grid(home).getChildAt(0), CheckBox.class).getVisibility());

        // Ticking positions 2 and 4 selects Alpha and Gamma and enables both actions.
        grid(home).getChildAt(2).performClick();
        grid(home).getChildAt(4).performClick();
        assertTrue(delete.isClickable());
        assertTrue(shortcut.isClickable());
        shortcut.performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Batch shortcuts add the user id even for copy 0, so the names become "Alpha0" and
        // "Gamma0".
        assertEquals(Arrays.asList("Alpha0", "Gamma0"), shortcutNames());

        // The delete acts on the same ticked set, which leaves only Beta's key.
        delete.performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.singletonList("j5.b|0"), SharedPrenceUtil.getNormalApp());

        // In batch mode, back leaves batch mode, restores the normal action bar and does not
        // finish the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertEquals(View.GONE, home.findViewById(R.id.batchopt).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.app_actionbar).getVisibility());
    }
}
