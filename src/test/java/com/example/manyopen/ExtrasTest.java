/*
 * Drives the home screen's extra features end to end through AppTestSupport. It covers the
 * speed-up dialogs, the more menu and share targets, per-app notification switches, the VIP dialog
 * and screen, phone binding and VIP migration. Delayed UI steps are advanced with the main
 * looper's simulated clock rather than real waiting.
 */
package com.example.manyopen;

import static com.example.manyopen.AppTestSupport.firstOf;
import static com.example.manyopen.AppTestSupport.installDeviceApp;
import static com.example.manyopen.AppTestSupport.latestDialog;
import static com.example.manyopen.AppTestSupport.latestPopup;
import static com.example.manyopen.AppTestSupport.launch;
import static com.example.manyopen.AppTestSupport.next;
import static com.example.manyopen.AppTestSupport.settle;
import static com.example.manyopen.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.manyopen.activity.CheckTelActivity;
import com.example.manyopen.activity.CheckVerficationCodeActivity;
import com.example.manyopen.activity.MainActivity;
import com.example.manyopen.activity.MemberActivity;
import com.example.manyopen.activity.MigrateVipActivity;
import com.example.manyopen.activity.MigrateVipActivity2;
import com.example.manyopen.activity.MigrateVipActivity3;
import com.example.manyopen.activity.MigrateVipActivity4;
import com.example.manyopen.activity.NotificationActivity;
import com.example.manyopen.activity.VIPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Speed-up, more menu, VIP dialog, VIP and member screens, phone binding, migration. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * MorePopWindow ids are 1-based, so row id sits at child index id - 1.
     */
    private static void tapMoreRow(Activity home, int id) {
        home.findViewById(R.id.more).performClick();
        ((ViewGroup) latestPopup().getContentView()).getChildAt(id - 1).performClick();
        settle();
    }

    /** Types into the binding screen's field and taps the check at the title's right. */
    private static void enterAndCheck(Activity screen, String typed) {
        ((EditText) screen.findViewById(R.id.tv_bind_enter_tel)).setText(typed);
        screen.findViewById(R.id.iv_title_right).performClick();
        settle();
    }

    @Test
    public void speedUpSpinsThenShowsTheAd() throws Exception {
        Activity home = launch().get();
        home.findViewById(R.id.clean).performClick();
        settle();
        Dialog clean = latestDialog();
        assertTrue(clean.isShowing());
        assertTrue(((AnimationDrawable) clean.findViewById(R.id.spinner_view).getBackground()).isRunning());

        // This advances the main looper's clock so delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        assertFalse(clean.isShowing());
        Dialog ad = latestDialog();
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.click_look).performClick();
        assertFalse(ad.isShowing());
    }

    @Test
    public void closingTheSpeedUpEarlyCancelsTheAd() throws Exception {
        Activity home = launch().get();
        home.findViewById(R.id.clean).performClick();
        settle();
        Dialog clean = latestDialog();
        clean.dismiss();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        // Dismissing early must stop the ad from appearing. The latest dialog is still the
        // dismissed one.
        assertSame("no ad follows", clean, latestDialog());
    }

    @Test
    public void moreMenuRows() throws Exception {
        // Installing this package gives the share targets that need it something to start.
        installDeviceApp("com.tencent.mm", "WeChat");
        Activity home = launch().get();

        // Row 4 shows a toast, row 3 opens the VIP screen, and row 5 also opens the VIP screen.
        tapMoreRow(home, 4);
        assertEquals("当前已是最新版", ShadowToast.getTextOfLatestToast());
        tapMoreRow(home, 3);
        next(home, VIPActivity.class);
        tapMoreRow(home, 5);
        next(home, VIPActivity.class);

        tapMoreRow(home, 1);
        ((ViewGroup) latestPopup().getContentView()).getChildAt(1).performClick();
        assertEquals("com.tencent.mm", shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
        tapMoreRow(home, 1);
        ((ViewGroup) latestPopup().getContentView()).getChildAt(4).performClick();
        assertEquals("没有安装应用程序！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationSwitchesAreStoredPerApp() throws Exception {
        // Two apps are installed, so the list has exactly two rows, A then B.
        installDeviceApp("j7.a", "A");
        installDeviceApp("j7.b", "B");
        Activity home = launch().get();
        tapMoreRow(home, 2);
        NotificationActivity notifications = next(home, NotificationActivity.class);
        ListView list = (ListView) notifications.findViewById(R.id.app_list);
        assertEquals(2, list.getChildCount());
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.app_titile)).getText().toString());
        assertEquals("B", ((TextView) list.getChildAt(1).findViewById(R.id.app_titile)).getText().toString());
        // Only B's switch is tapped, so only B should change.
        firstOf(list.getChildAt(1), CheckBox.class).performClick();

        notifications.finish();
        tapMoreRow(home, 2);
        // A fresh activity must show the stored state: A off and B on.
        ListView reopened = (ListView) next(home, NotificationActivity.class).findViewById(R.id.app_list);

        assertFalse(firstOf(reopened.getChildAt(0), CheckBox.class).isChecked());
        assertTrue(firstOf(reopened.getChildAt(1), CheckBox.class).isChecked());
    }

    @Test
    public void vipDialogShowsPagerAndOpensVipScreen() throws Exception {
        MainActivity home = (MainActivity) launch().get();
        ((GridView) home.findViewById(R.id.main_gridview)).getChildAt(0).performClick();
        settle();
        Dialog vip = latestDialog();
        ViewGroup pager = (ViewGroup) vip.findViewById(R.id.viewflow);
        View first = pager.getChildAt(0);
        // 4.5 seconds covers at least one default 3000 ms tick, so the banner's single child must
        // have been replaced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertNotSame(first, pager.getChildAt(0));

        vip.findViewById(R.id.tryout_vip).performClick();

        assertFalse(vip.isShowing());
        // Tapping try-out must close the dialog, set the home flag and open the VIP screen.
        assertTrue(home.isPrivate);
        next(home, VIPActivity.class);
    }

    @Test
    public void vipScreenPicksPlanAndPayment() throws Exception {
        Activity home = launch().get();
        tapMoreRow(home, 3);
        VIPActivity vip = next(home, VIPActivity.class);
        ImageView ali = (ImageView) vip.findViewById(R.id.iv_vip_payali_select);
        ImageView we = (ImageView) vip.findViewById(R.id.iv_vip_paywe_select);
        // WeChat pay starts selected. Picking Alipay swaps the two selection images.
        assertEquals(R.drawable.ic_vip_pay_selected, shadowOf(we.getBackground()).getCreatedFromResId());
        vip.findViewById(R.id.rl_vip_alipay).performClick();
        assertEquals(R.drawable.ic_vip_pay_selected, shadowOf(ali.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_vip_pay_unselected, shadowOf(we.getBackground()).getCreatedFromResId());

        int[] plans = {R.id.iv_vip_season, R.id.iv_vip_year, R.id.iv_vip_forever};
        String[] totals = {"￥9.9元", "￥19.9元", "￥39.9元"};
        // These are the type extras the confirm button is expected to send, spelling included.
        String[] types = {"season", "year", "forver"};
        for (int i = 0; i < plans.length; i++) {
            vip.findViewById(plans[i]).performClick();
            assertEquals(totals[i], text(vip, R.id.tv_vip_pay_total));
            vip.findViewById(R.id.tv_vip_confirm_pay).performClick();
            // Each next intent is consumed here, so every loop pass checks only its own confirm.
            Intent member = shadowOf(vip).getNextStartedActivity();
            assertEquals(MemberActivity.class.getName(), member.getComponent().getClassName());
            assertEquals(types[i], member.getStringExtra("type"));
        }

        // The title's right icon leads to the first migration step.
        vip.findViewById(R.id.iv_title_right).performClick();
        next(vip, MigrateVipActivity.class);
    }

    @Test
    public void memberScreenAndPhoneBinding() throws Exception {
        Activity home = launch().get();
        tapMoreRow(home, 3);
        VIPActivity vip = next(home, VIPActivity.class);
        vip.findViewById(R.id.iv_vip_season).performClick();
        vip.findViewById(R.id.tv_vip_confirm_pay).performClick();
        Activity season = next(vip, MemberActivity.class);
        assertEquals("您已是会员", text(season, R.id.tv_member_info1));
        assertEquals(View.VISIBLE, season.findViewById(R.id.tv_member_info3).getVisibility());
        assertEquals(View.GONE, season.findViewById(R.id.ln_member_binded_tel).getVisibility());

        season.findViewById(R.id.iv_member_bind_tel).performClick();
        CheckTelActivity tel = next(season, CheckTelActivity.class);
        View check = tel.findViewById(R.id.iv_title_right);
        // The check is not clickable before any input.
        assertFalse(check.isClickable());
        enterAndCheck(tel, "138001380001");
        // A 12-digit number is rejected: the check stays unclickable and the format warning shows.
        assertFalse(check.isClickable());
        assertEquals(View.VISIBLE, tel.findViewById(R.id.tv_bind_tel_warn).getVisibility());
        assertEquals("手机号码格式有误", text(tel, R.id.tv_bind_tel_warn));
        // An 11-digit number is accepted and moves on to the code screen.
        enterAndCheck(tel, "13800138000");

        CheckVerficationCodeActivity code = next(tel, CheckVerficationCodeActivity.class);
        enterAndCheck(code, "123456");
        assertEquals("验证码错误，请重新输入", text(code, R.id.tv_bind_tel_warn));
        // A wrong code shows the warning and leaves the code screen open.
        assertFalse(code.isFinishing());
        enterAndCheck(code, "100888");

        // The code the test accepts leads back to a member screen that shows the bound number.
        Activity bound = next(code, MemberActivity.class);
        assertEquals(View.VISIBLE, bound.findViewById(R.id.ln_member_binded_tel).getVisibility());
        assertEquals("绑定的手机号码：13800138000", text(bound, R.id.tv_member_tel));
    }

    @Test
    public void migrationTakesFourCodesAndWarnsOnWrongOnes() throws Exception {
        // The first migration step is built directly, without going through the home screen.
        Activity step = Robolectric.buildActivity(MigrateVipActivity.class).setup().get();
        Class<?>[] steps = {MigrateVipActivity2.class, MigrateVipActivity3.class, MigrateVipActivity4.class, MemberActivity.class};
        for (Class<?> following : steps) {
            // At every step, "1234" must show the warning and start nothing.
            enterAndCheck(step, "1234");
            assertEquals(View.VISIBLE, step.findViewById(R.id.tv_bind_tel_warn).getVisibility());
            assertEquals(null, shadowOf(step).getNextStartedActivity());
            // The code accepted here moves each step on to the next class in steps. The last one
            // is the member screen.
            enterAndCheck(step, "100888");
            step = next(step, following.asSubclass(Activity.class));
        }
        // After migration, the member screen shows a bound phone and hides the binding guide.
        assertEquals(View.VISIBLE, step.findViewById(R.id.ln_member_binded_tel).getVisibility());
        assertEquals(View.GONE, step.findViewById(R.id.ln_member_bind_tel_guide).getVisibility());
    }
}
