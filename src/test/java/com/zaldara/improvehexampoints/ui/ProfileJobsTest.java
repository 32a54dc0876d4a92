/*
 * Checks the personal center and the profile-completion form. login starts from the launcher and
 * returns whatever screen follows, which for student2 is the profile form because that profile is
 * incomplete. dialog, pick and Ui.tap drive choice dialogs by visible text, and avatarWidth
 * returns 0 until a BitmapDrawable is set, so waits on a width pass only once the image has
 * loaded. One test walks the personal center, both offline and online. The other fills the form
 * field by field through the save validations, then edits it again from the personal center.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Ui;
import com.zaldara.improvehexampoints.ui.dialog.NetConnectFailedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** Starts the app from its icon and logs in on the login screen; returns the screen that follows. */
    private static Activity login(String user, String password) {
        Application app = Ui.app();
        Ui.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity login = Ui.next();
        Ui.logIn(login, user, password);
        return Ui.next();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View dialog() {
        // Requires the dialog to be showing, then returns its root view so callers can search it
        // by text or id.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps a row of the profile screen and picks an item of the dialog it opens. */
    private static void pick(Activity info, int row, String item) {
        info.findViewById(row).performClick();
        Ui.tap(dialog(), item);
    }

    private static int avatarWidth(ImageView view) {
        // A placeholder drawable that is not a BitmapDrawable counts as width 0.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    @Test
    public void personalCenterShowsTheUserAndOpensItsRows() {
        Activity main = login("student1", "123456");
        Throwable[] crash = {null};
        // Uncaught exceptions on any thread are recorded rather than lost. crash[0] must still be
        // null at the end, so taps on rows whose data never loaded must not throw anywhere.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        Ui.offline(true);                                                  // 个人信息没取到：QQ、手机两栏点了不动
        Activity failed = Ui.open(new Intent(main, PersonalActivity.class));
        // Offline, the personal screen shows NetConnectFailedDialog, and the QQ and phone taps
        // that follow only have to do nothing and not crash.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NetConnectFailedDialog);
        failed.findViewById(R.id.ben_bindQQ).performClick();
        failed.findViewById(R.id.btn_bindPhone).performClick();
        Ui.offline(false);
        main.findViewById(R.id.btn_personal).performClick();
        Activity personal = Ui.next();
        ImageView photo = personal.findViewById(R.id.img_photo);
        Ui.waitFor(() -> avatarWidth(photo) == 320);                     // the stand-in's 320x180 avatar
        // The name, phone and security level are joined with spaces and checked as one string.
        assertEquals("李明 13800000001 高", text(personal, R.id.txt_personalUserName) + " "
                + text(personal, R.id.txt_personalPhone) + " " + text(personal, R.id.txt_levelOfSecurity));
        for (int id : new int[]{R.id.img_isBindQQ, R.id.img_isBindPhone}) {
            // u802 marks a bound QQ or phone. QqJobsTest expects u800 while QQ is unbound.
            assertEquals(R.drawable.u802, shadowOf(((ImageView) personal.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        photo.performClick();
        ImageView large = Ui.next().findViewById(R.id.img_photoshoot);
        // The large view loads the same 320-pixel-wide avatar.
        Ui.waitFor(() -> avatarWidth(large) == 320);
        int[] rows = {R.id.personal_set, R.id.btn_editPassword, R.id.btn_perfectInfo, R.id.btn_bindPhone, R.id.btn_myCache, R.id.ben_bindQQ};
        Class<?>[] opens = {SetOfAPPActivity.class, EditPwdActivity.class, ImprovePersonalInfoActivity.class,
                BindPhoneActivity.class, DownloadMainActivity.class, BindQQActivity.class};
        // rows and opens are parallel, so row i must open class i, and each Ui.next takes the
        // activity that tap started.
        for (int i = 0; i < rows.length; i++) {
            personal.findViewById(rows[i]).performClick();
            assertEquals(opens[i], Ui.next().getClass());
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(crash[0]);
    }

    @Test
    public void completeTheProfileAfterLoginThenEditItInThePersonalCenter() {
        Activity info = login("student2", "654321");
        View toolbar = info.findViewById(R.id.improveInfo_toolbar);
        ArrayList<View> up = new ArrayList<>();
        // The toolbar's up button is found through its content description.
        toolbar.findViewsWithText(up, "Navigate up", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // While the profile is incomplete, going up stays on the form and shows a toast.
        up.get(0).performClick();
        Ui.toast("请完善个人信息！");                                       // no way round an incomplete profile
        // Save checks the fields in order and names the first one missing, first the name and then
        // the sex.
        Ui.tapMenu(toolbar, R.id.action_save);
        Ui.toast("请填写真实姓名！");
        Ui.type(info, R.id.txt_name, "王芳");
        Ui.tapMenu(toolbar, R.id.action_save);
        Ui.toast("请选择性别！");
        up.get(0).performClick();                                          // 没存成：返回时仍问是否保存
        assertTrue(Ui.texts(dialog()).contains("是否保存修改的信息？"));
        // cancel closes the save question without taking either answer.
        ShadowDialog.getLatestDialog().cancel();
        pick(info, R.id.lin_sex, "女");
        // Choosing a school before a city shows a toast. The dialog that then shows is closed with
        // iv_close.
        info.findViewById(R.id.lin_school).performClick();
        Ui.toast("请选择就读城市！");                                       // a school before a city
        dialog().findViewById(R.id.iv_close).performClick();
        pick(info, R.id.lin_originOfStudent, "河北省");
        pick(info, R.id.lin_studentType, "理工类");

        info.findViewById(R.id.lin_city).performClick();
        // In the address picker, the tabs list the levels chosen so far plus 请选择, and the pages
        // move one level down with each pick.
        View address = dialog(), tabs = address.findViewById(R.id.st_city);
        ViewPager pages = address.findViewById(R.id.vp_address);
        Ui.tap(pages, "河北省");
        Ui.waitFor(() -> pages.getCurrentItem() == 1);
        Ui.tap(tabs, "河北省");                                             // back a step, the same province again
        Ui.waitFor(() -> pages.getCurrentItem() == 0);
        Ui.tap(pages, "河北省");
        Ui.waitFor(() -> pages.getCurrentItem() == 1);
        // Picking the same province again leaves two tabs, so a new pick replaces the tabs instead
        // of adding to them.
        assertEquals(Arrays.asList("河北省", "请选择"), Ui.texts(tabs));
        Ui.tap(pages, "保定市");
        Ui.waitFor(() -> Ui.texts(tabs).equals(Arrays.asList("河北省", "保定市", "请选择")));
        Ui.tap(pages, "竞秀区");
        // Picking the district closes the picker, and the city field later reads 河北省保定市竞秀区.
        Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        pick(info, R.id.lin_school, "竞秀区实验中学");
        // With all six fields set, save goes on to MainActivity.
        Ui.tapMenu(toolbar, R.id.action_save);

        Activity main = Ui.next();
        assertEquals(MainActivity.class, main.getClass());
        main.findViewById(R.id.btn_personal).performClick();
        Intent[] next = new Intent[1];
        Ui.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Building PersonalActivity from the captured intent through a controller lets the test
        // pause it and resume it around the edit screen.
        ActivityController<PersonalActivity> personal = Robolectric.buildActivity(PersonalActivity.class, next[0]).setup();
        Ui.waitFor(() -> text(personal.get(), R.id.txt_personalUserName).equals("王芳"));
        personal.get().findViewById(R.id.btn_perfectInfo).performClick();
        personal.pause();
        Activity edit = Ui.next();
        // The six fields must show the values saved earlier, joined with spaces.
        assertEquals("王芳 女 河北省 理工类 河北省保定市竞秀区 竞秀区实验中学", String.join(" ", text(edit, R.id.txt_name),
                text(edit, R.id.txt_sex), text(edit, R.id.txt_originOfStudent), text(edit, R.id.txt_studentType),
                text(edit, R.id.txt_city), text(edit, R.id.txt_school)));
        Ui.type(edit, R.id.txt_name, "王小芳");
        Ui.tapMenu(edit.findViewById(R.id.improveInfo_toolbar), R.id.action_save);
        Ui.waitFor(edit::isFinishing);
        personal.resume();
        // After resume, the personal center must show the edited name, so it reloads the profile.
        Ui.waitFor(() -> text(personal.get(), R.id.txt_personalUserName).equals("王小芳"));
    }
}
