/*
 * Robolectric tests for the password-guarded private space. They go through the VIP try-out to
 * reach it, then use the on-screen keyboard to set, check, change and recover the four-digit
 * password. Data is checked through SharedPrenceUtil, where the password and security email are
 * kept under "login_password" and "login_email". Mail is routed to RecordingTransport through the
 * "mail.smtp.class" system property, and its SENT list and refusing flag are static, so tearDown
 * must reset them. The recovery toast arrives from background work, so toastAfter polls for it.
 */
package com.example.manyopen;

import static com.example.manyopen.AppTestSupport.firstOf;
import static com.example.manyopen.AppTestSupport.gridNames;
import static com.example.manyopen.AppTestSupport.installDeviceApp;
import static com.example.manyopen.AppTestSupport.latestDialog;
import static com.example.manyopen.AppTestSupport.latestPopup;
import static com.example.manyopen.AppTestSupport.launch;
import static com.example.manyopen.AppTestSupport.next;
import static com.example.manyopen.AppTestSupport.nextController;
import static com.example.manyopen.AppTestSupport.settle;
import static com.example.manyopen.AppTestSupport.tapDialogButton;
import static com.example.manyopen.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.manyopen.activity.ForgetPasswordActivity;
import com.example.manyopen.activity.ModifyPasswordActivity;
import com.example.manyopen.activity.PasswordActivity;
import com.example.manyopen.activity.PasswordManagerActivity;
import com.example.manyopen.activity.PrivateSpaceActivity;
import com.example.manyopen.activity.PrivateSpaceAddActivity;
import com.example.manyopen.activity.PrivateSpacePasswordActivity;
import com.example.manyopen.activity.VIPActivity;
import com.example.manyopen.util.SharedPrenceUtil;
import com.example.manyopen.widget.ClearEditText;
import com.example.manyopen.widget.VirtualKeyboardView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** The private space behind its password. */
@RunWith(RobolectricTestRunner.class)
public class PrivateSpaceTest {

    @After
    public void tearDown() {
        // The property and the static flag outlive a test, so clearing them keeps later tests from
        // sending mail to the recording transport or having it refuse.
        System.clearProperty("mail.smtp.class");
        RecordingTransport.refusing = false;
    }

    /** The text of the first toast after {@code shown} toasts, once background work has handed it on. */
    private static String toastAfter(int shown) throws InterruptedException {
        // The loop polls at most 200 times at 25 ms, about 5 seconds, and idles the main looper
        // each time so that posted toasts run. If no new toast shows, it returns whatever toast
        // was latest before.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The private space's door: the VIP dialog's try-out, then row 5 of the more menu. */
    private static Activity enterPrivateSpace() throws Exception {
        Activity home = launch().get();
        ((GridView) home.findViewById(R.id.main_gridview)).getChildAt(0).performClick();
        settle();
        latestDialog().findViewById(R.id.tryout_vip).performClick();
        next(home, VIPActivity.class);
        home.findViewById(R.id.more).performClick();
        ((ViewGroup) latestPopup().getContentView()).getChildAt(4).performClick();
        // On return, the next started activity is the private-space screen: setup if no password
        // is saved, unlock if one is.
        settle();
        return home;
    }

    /** Taps keys of the screen's keyboard: digits, or 'x' for position 9 and '<' for delete. */
    private static void type(Activity screen, String keys) {
        GridView keyboard = ((VirtualKeyboardView) screen.findViewById(R.id.virtualKeyboardView)).getGridView();
        for (char key : keys.toCharArray()) {
            // Digits 1 to 9 map to positions 0 to 8 ('1' - '1' = 0, '9' - '1' = 8) and '0' maps to
            // 10; all keys are tapped before one settle.
            int position = key == 'x' ? 9 : key == '<' ? 11 : key == '0' ? 10 : key - '1';
            keyboard.performItemClick(keyboard.getChildAt(position), position, position);
        }
        settle();
    }

    /** With a saved password: the unlock screen's "forgot password" key. */
    private static PasswordManagerActivity openPasswordManager(String password) throws Exception {
        SharedPrenceUtil.setPasswd(password);
        // A saved password makes the door lead to the unlock screen rather than setup.
        PrivateSpacePasswordActivity unlock = next(enterPrivateSpace(), PrivateSpacePasswordActivity.class);
        type(unlock, "x");
        return next(unlock, PasswordManagerActivity.class);
    }

    private static int marksEntered(Activity screen) {
        int entered = 0;
        // Entered digits show as marks, and a mark counts when its drawable was built from
        // ic_password_import, so 0 to 4 are possible.
        for (int id : new int[]{R.id.password_1, R.id.password_2, R.id.password_3, R.id.password_4}) {
            ImageView mark = (ImageView) screen.findViewById(id);
            if (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_password_import) {
                entered++;
            }
        }
        return entered;
    }

    private static void tapOk(Activity screen, String email) {
        ((ClearEditText) screen.findViewById(R.id.email_edit)).setText(email);
        screen.findViewById(R.id.ok_btn).performClick();
        settle();
    }

    @Test
    public void setUpTakesPasswordTwiceThenSecurityEmail() throws Exception {
        PasswordActivity setup = next(enterPrivateSpace(), PasswordActivity.class);
        // Here 1, 2, 9, delete, 3, 4 enters 1234; the fourth digit moves the screen to the confirm
        // step and resets the marks to 0.
        type(setup, "129<34");
        assertEquals("确认密码", text(setup, R.id.titlt_info));
        assertEquals(0, marksEntered(setup));
        // Two confirm digits light two marks.
        type(setup, "12");
        assertEquals(2, marksEntered(setup));
        // A confirmation of 1235 differs from 1234, so it is refused and the keyboard stays
        // visible for another try.
        type(setup, "35");
        assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.virtualKeyboardView).getVisibility());
        // A matching confirmation hides the keyboard and shows the email step.
        type(setup, "1234");
        assertEquals(View.GONE, setup.findViewById(R.id.virtualKeyboardView).getVisibility());

        // An address with no dot after the @ is refused, and nothing is saved until a valid email
        // is given.
        tapOk(setup, "owner@example");
        assertEquals("邮箱格式有误", text(setup, R.id.email_info));
        assertEquals("", SharedPrenceUtil.getValueByName("login_password"));
        // The password and the email are only stored together, once the address is accepted.
        tapOk(setup, "owner@example.com");

        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1234", SharedPrenceUtil.getValueByName("login_password"));
        assertEquals("owner@example.com", SharedPrenceUtil.getValueByName("login_email"));
        next(setup, PrivateSpaceActivity.class);
    }

    @Test
    public void unlockRefusesWrongPasswordAndOffersForgotKey() throws Exception {
        SharedPrenceUtil.setPasswd("2468");
        PrivateSpacePasswordActivity unlock = next(enterPrivateSpace(), PrivateSpacePasswordActivity.class);
        // A wrong password clears the marks and starts nothing.
        type(unlock, "2469");
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(0, marksEntered(unlock));
        assertNull(shadowOf(unlock).getNextStartedActivity());

        // 'x' is the forgot-password key here, and the unlock screen stays usable after it.
        type(unlock, "x");
        next(unlock, PasswordManagerActivity.class);
        type(unlock, "2468");
        next(unlock, PrivateSpaceActivity.class);
    }

    @Test
    public void changePasswordChecksOldAndConfirmation() throws Exception {
        PasswordManagerActivity manager = openPasswordManager("2468");
        manager.findViewById(R.id.modify_password).performClick();
        ModifyPasswordActivity modify = next(manager, ModifyPasswordActivity.class);

        type(modify, "1111");
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The old password passes, the new 1357 is entered, and the 1358 confirmation fails, so
        // the saved password stays 2468.
        type(modify, "2468" + "1357" + "1358");
        assertEquals("密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("2468", SharedPrenceUtil.getValueByName("login_password"));
        // The confirmation is retried with the same new password, and a match saves it and returns
        // to the unlock screen.
        type(modify, "1357");

        PrivateSpacePasswordActivity again = next(modify, PrivateSpacePasswordActivity.class);
        type(again, "2468");
        // The old password no longer unlocks, and only 1357 does.
        assertNull(shadowOf(again).getNextStartedActivity());
        type(again, "1357");
        next(again, PrivateSpaceActivity.class);
    }

    @Test
    public void recoveryMailsPasswordToTheSecurityEmail() throws Exception {
        // JavaMail picks the transport class from this property, so the sent message lands in
        // RecordingTransport.SENT instead of going out.
        System.setProperty("mail.smtp.class", RecordingTransport.class.getName());
        RecordingTransport.SENT.clear();
        SharedPrenceUtil.setEmail("owner@example.com");
        PasswordManagerActivity manager = openPasswordManager("2468");
        manager.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity forget = next(manager, ForgetPasswordActivity.class);

        // The typed email must equal the saved security email, and a different one shows an inline
        // error.
        tapOk(forget, "other@example.com");
        assertEquals("密保邮箱输入错误", text(forget, R.id.email_info));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the screen refuses before sending anything, and the original
        // NetworkInfo is kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapOk(forget, "owner@example.com");
        assertEquals("请连接网络！", ShadowToast.getTextOfLatestToast());
        assertTrue(RecordingTransport.SENT.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The count is taken before the tap so that toastAfter waits for the toast sent from the
        // send in the background.
        int shown = ShadowToast.shownToastCount();
        forget.findViewById(R.id.ok_btn).performClick();
        // The unlock screen opens on tap, before the mail result is known.
        next(forget, PrivateSpacePasswordActivity.class);
        assertEquals("密码已发送至密保邮箱", toastAfter(shown));
        MimeMessage mail = (MimeMessage) RecordingTransport.SENT.get(0);
        // saveChanges brings the headers up to date before the recipients are read.
        mail.saveChanges();
        assertEquals("owner@example.com", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        // The first body part holds the text, and it must contain the stored password.
        String body = ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent().toString();
        assertTrue(body, body.contains("2468"));

        // With the transport refusing, a fresh recovery screen must report the send failure
        // through a toast.
        RecordingTransport.refusing = true;
        ForgetPasswordActivity again = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        shown = ShadowToast.shownToastCount();
        tapOk(again, "owner@example.com");
        assertEquals("密码发送失败，请稍后重试", toastAfter(shown));
    }

    @Test
    public void privateGridAddsOpensRenamesAndMakesShortcuts() throws Exception {
        SharedPrenceUtil.setPasswd("2468");
        installDeviceApp("j15.bank", "Bank");
        PrivateSpacePasswordActivity unlock = next(enterPrivateSpace(), PrivateSpacePasswordActivity.class);
        type(unlock, "2468");
        ActivityController<PrivateSpaceActivity> controller = nextController(unlock, PrivateSpaceActivity.class);
        PrivateSpaceActivity space = controller.get();
        // An empty private space shows its icon and hides the grid.
        assertEquals(View.VISIBLE, space.findViewById(R.id.space_icon).getVisibility());
        assertEquals(View.GONE, space.findViewById(R.id.main_gridview).getVisibility());

        space.findViewById(R.id.add_btn).performClick();
        PrivateSpaceAddActivity add = next(space, PrivateSpaceAddActivity.class);
        GridView apps = (GridView) add.findViewById(R.id.app_grid);
        firstOf(apps.getChildAt(0), Button.class).performClick();
        settle();
        firstOf(apps.getChildAt(0), Button.class).performClick();
        settle();
        // Private copies are saved in their own list with the same "package|userId" form, and the
        // normal list stays empty.
        assertEquals(List.of("j15.bank|0", "j15.bank|1"), SharedPrenceUtil.getPrivateApp());
        assertTrue(SharedPrenceUtil.getNormalApp().isEmpty());

        // As on the home screen, the grid only reloads when the screen comes back to the front.
        controller.pause().stop().restart().start().resume();
        settle();
        // Unlike the home grid, there are no fixed entries, so copy 0 is at position 0.
        assertEquals(List.of("Bank", "Bank"), gridNames(space));
        GridView grid = (GridView) space.findViewById(R.id.main_gridview);
        grid.getChildAt(0).performClick();
        assertEquals("j15.bank", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getComponent().getPackageName());

        grid.getChildAt(1).performLongClick();
        latestPopup().getContentView().findViewById(R.id.app_rename).performClick();
        ((ClearEditText) latestDialog().findViewById(R.id.rename_et)).setText("Savings");
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Savings", SharedPrenceUtil.getPrivateValueByName("j15.bank|1"));
        // Private names are stored apart: the rename is read through getPrivateValueByName, and
        // the normal name under the same key stays "".
        assertEquals("", SharedPrenceUtil.getValueByName("j15.bank|1"));
        assertEquals(List.of("Bank", "Savings"), gridNames(space));

        grid.getChildAt(1).performLongClick();
        latestPopup().getContentView().findViewById(R.id.app_optmore).performClick();
        grid.getChildAt(1).performClick();
        space.findViewById(R.id.ic_launch).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Every broadcast is collected without filtering by action, so the single-element
        // assertion also shows that no other broadcast was sent during this test.
        List<String> shortcuts = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcuts.add(intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        }
        assertEquals(Collections.singletonList("Savings"), shortcuts);
        space.findViewById(R.id.ic_delete).performClick();
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Batch delete removes only the ticked copy 1, and the screen stays open.
        assertEquals(List.of("j15.bank|0"), SharedPrenceUtil.getPrivateApp());
        assertFalse(space.isFinishing());
    }
}
