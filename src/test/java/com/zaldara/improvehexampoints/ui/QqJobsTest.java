/*
 * Covers logging in with QQ and binding QQ to an account. qqLogin sets the system property
 * standin.qq.token, which chooses the QQ identity for the next QQ login, and signOutOfQq clears it
 * after each test. restart empties the Session and sets its context again, while preferences and
 * files stay, so the next launch behaves like a new process. bindDialog and bind drive
 * InputLoginInfoDialog, which ties the QQ identity to an account by password and captcha, and
 * StandInServer.lastCaptcha supplies the captcha. Taps on PersonalActivity and BindQQActivity
 * check the bind icon and the bind text as QQ is bound, released and refused.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.Ui;
import com.zaldara.improvehexampoints.ui.dialog.InputLoginInfoDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QqJobsTest {

    /**
     * BOUND is already tied to student1, since logging in with it yields that user. NEW is tied to
     * no account, so using it opens the bind dialog.
     */
    private static final String BOUND = "QQTOKEN-BOUND-0001", NEW = "QQTOKEN-NEW-0002";

    @After
    public void signOutOfQq() {
        System.clearProperty("standin.qq.token");
    }

    @Test
    public void boundQqLogsInAndNextStartLogsInWithIt() {
        Application app = Ui.app();
        Activity login = Ui.open(new Intent(app, LoginActivity.class));
        qqLogin(BOUND);
        login.findViewById(R.id.btn_loginByQQ).performClick();
        assertEquals(MainActivity.class, Ui.next().getClass());

        // After restart, the launcher logs in again from the stored QQ openID, and the session
        // user is student1.
        restart(app);
        Ui.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(MainActivity.class, Ui.next().getClass());
        assertEquals("student1", Session.getInstance().getCurUser().getUserName());
        Activity settings = Ui.open(new Intent(app, SetOfAPPActivity.class));
        settings.findViewById(R.id.iv_information).performClick();
        // For a QQ login the push switch is also recorded in the Session, where it reads "false"
        // after one tap.
        assertEquals("false", Session.getInstance().getOpenMessage());

        // 存下的QQ号已在别处解绑，或没有网络：启动后停在可用的登录页
        SharedPreferences stored = app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String bound = stored.getString("openID", "");
        // The stored openID is replaced with "unbound", and the launch must end on the login
        // screen with its QQ button shown.
        stored.edit().putString("openID", "unbound").commit();
        assertTrue(relaunch(app, "该QQ号尚未绑定账号").findViewById(R.id.btn_loginByQQ).isShown());
        // The real openID is restored and isAutoLogin forced on. Offline, the launch must give the
        // network toast and still end on a usable login screen.
        stored.edit().putString("openID", bound).putBoolean("isAutoLogin", true).commit();
        Ui.offline(true);
        assertTrue(relaunch(app, "温馨提示：登录失败，检测到设备未连接到网络！").findViewById(R.id.btn_loginByQQ).isShown());
    }

    /** Starts the app again from its icon; waits for the toast and returns the screen that follows. */
    private static Activity relaunch(Application app, String toast) {
        restart(app);
        Ui.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Ui.toast(toast);
        return Ui.next();
    }

    @Test
    public void unboundQqBindsAnExistingAccountThenLogsIn() {
        Application app = Ui.app();
        Activity login = Ui.open(new Intent(app, LoginActivity.class));
        qqLogin(NEW);
        login.findViewById(R.id.btn_loginByQQ).performClick();
        // Passing null accepts any bind dialog that has its captcha.
        Dialog dialog = bindDialog(null);
        StandInServer.reset(); // 后台重启，这次授权已失效：换验证码时提示，返回再QQ登录
        dialog.findViewById(R.id.iv_code).performClick();
        // Once the authorization is lost, a captcha refresh shows this toast, and the user has to
        // go back and log in with QQ again.
        Ui.toast("授权信息已失效，请重新授权");
        dialog.findViewById(R.id.btn_fanhui).performClick();
        login.findViewById(R.id.btn_loginByQQ).performClick();
        // Passing the old dialog makes the wait hold out for a newly built one.
        dialog = bindDialog(dialog);
        bind(dialog, "student2", "123456", StandInServer.lastCaptcha());
        // A wrong password with the right captcha is reported as a wrong name or password.
        Ui.toast("用户名或密码错误");
        bind(dialog, "student2", "654321", "?");
        // The right password with the captcha "?" is reported as a wrong captcha.
        Ui.toast("验证码错误");
        bind(dialog, "student2", "654321", StandInServer.lastCaptcha());
        // A successful bind to student2 leads to the profile form, because that profile is
        // incomplete.
        assertEquals(ImprovePersonalInfoActivity.class, Ui.next().getClass());

        restart(app); // 启动页与登录页都用存下的QQ登录
        Ui.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(ImprovePersonalInfoActivity.class, Ui.next().getClass());
        Ui.open(new Intent(app, LoginActivity.class));
        // Both the launcher and the login screen log in again with the stored QQ.
        assertEquals(ImprovePersonalInfoActivity.class, Ui.next().getClass());
        assertEquals("student2", Session.getInstance().getCurUser().getUserName());
    }

    @Test
    public void storedQqUnboundElsewhereBindsAgainFromLoginScreen() {
        Application app = Ui.app();
        Activity login = Ui.open(new Intent(app, LoginActivity.class));
        qqLogin(BOUND);
        login.findViewById(R.id.btn_loginByQQ).performClick();
        Ui.next();
        SharedPreferences stored = app.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        String bound = stored.getString("openID", "");
        Activity bindQQ = Ui.open(new Intent(app, BindQQActivity.class)); // 在另一台手机上解绑，本机仍存着这个QQ号
        TextView info = bindQQ.findViewById(R.id.tv_informationOfQQ);
        bindQQ.findViewById(R.id.tv_releaseBind).performClick();
        Ui.waitFor(() -> info.getText().toString().equals("未绑定账号"));
        // The old openID is written back with auto-login on, so this device still holds a QQ
        // identity that is no longer bound.
        stored.edit().putString("openID", bound).putBoolean("isAutoLogin", true).commit();

        restart(app);
        Ui.open(new Intent(app, LoginActivity.class));
        // Opening the login screen with that openID goes straight to the bind dialog, and binding
        // it to student1 logs in.
        bind(bindDialog(null), "student1", "123456", StandInServer.lastCaptcha());
        assertEquals(MainActivity.class, Ui.next().getClass());
        restart(app); // 后台已把这个QQ号绑回student1
        Ui.open(new Intent(app, LoginActivity.class));
        assertEquals(MainActivity.class, Ui.next().getClass());
        assertEquals("student1", Session.getInstance().getCurUser().getUserName());
    }

    @Test
    public void personalCenterBindsUnbindsAndRebindsQq() {
        Application app = Ui.app();
        Activity login = Ui.open(new Intent(app, LoginActivity.class));
        Ui.logIn(login, "student2", "654321");
        Ui.next();
        // The personal center is built through a controller so pause and resume can make it reload
        // its bind icon.
        ActivityController<PersonalActivity> personal = Robolectric.buildActivity(PersonalActivity.class).setup();
        // u800 means QQ is not bound for student2.
        qqIcon(personal, R.drawable.u800);

        qqLogin(NEW);
        personal.get().findViewById(R.id.ben_bindQQ).performClick();
        Dialog dialog = bindDialog(null);
        // The account field is disabled because a user is already logged in, so bind is passed
        // null for the name.
        assertFalse(dialog.findViewById(R.id.et_account).isEnabled());
        bind(dialog, null, "123456", StandInServer.lastCaptcha());
        Ui.toast("用户名或密码错误");
        dialog.findViewById(R.id.btn_fanhui).performClick(); // 返回，再点QQ一栏
        personal.get().findViewById(R.id.ben_bindQQ).performClick();
        dialog = bindDialog(dialog);
        bind(dialog, null, "654321", StandInServer.lastCaptcha());
        Activity bindQQ = Ui.next();
        TextView info = bindQQ.findViewById(R.id.tv_informationOfQQ);
        assertEquals("已绑定：新来的同学", info.getText().toString());
        // After pause and resume the icon shows u802, bound.
        qqIcon(personal.pause().resume(), R.drawable.u802);

        bindQQ.findViewById(R.id.tv_releaseBind).performClick();
        Ui.waitFor(() -> info.getText().toString().equals("未绑定账号"));
        qqIcon(personal.pause().resume(), R.drawable.u800);

        qqLogin(BOUND);
        personal.get().findViewById(R.id.ben_bindQQ).performClick();
        // BOUND belongs to student1, so it is refused for student2 from both the personal row and
        // the bind screen. The two toasts differ only in a full-width versus ASCII exclamation
        // mark, and both strings are matched exactly.
        Ui.toast("该账号已绑定！");
        bindQQ.findViewById(R.id.tv_releaseBind).performClick();
        Ui.toast("该账号已绑定!");
        qqLogin(NEW);
        bindQQ.findViewById(R.id.tv_releaseBind).performClick();
        // With NEW, the release button on the unbound screen starts a new bind, and afterwards its
        // label is back to 解除QQ绑定 >>.
        bind(bindDialog(dialog), null, "654321", StandInServer.lastCaptcha());
        Ui.waitFor(() -> info.getText().toString().equals("已绑定：新来的同学"));
        assertEquals("解除QQ绑定 >>", ((TextView) bindQQ.findViewById(R.id.tv_releaseBind)).getText().toString());
    }

    /** A new process: the session is gone, stored preferences and files stay. */
    private static void restart(Application app) {
        Session.getInstance().clearWhenClose();
        Session.getInstance().setApplicationContext(app);
    }

    private static void qqLogin(String token) {
        System.setProperty("standin.qq.token", token);
    }

    /** Waits for a new bind dialog whose captcha image has arrived. */
    private static Dialog bindDialog(Dialog old) {
        // Three conditions must hold: the dialog is an InputLoginInfoDialog, it is not the old
        // one, and its captcha image has been set.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputLoginInfoDialog && ShadowDialog.getLatestDialog() != old
                && ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_code)).getDrawable() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void bind(Dialog dialog, String name, String password, String captcha) {
        // A null name leaves the account field as it is, which suits the disabled field in the
        // personal center.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.et_account)).setText(name);
        }
        ((EditText) dialog.findViewById(R.id.et_accountPassword)).setText(password);
        ((EditText) dialog.findViewById(R.id.et_code)).setText(captcha);
        dialog.findViewById(R.id.btn_bindCount).performClick();
    }

    private static void qqIcon(ActivityController<PersonalActivity> personal, int drawable) {
        TextView security = personal.get().findViewById(R.id.txt_levelOfSecurity);
        ImageView icon = personal.get().findViewById(R.id.img_isBindQQ);
        // Waiting until the security level has text as well means the icon is checked only after
        // the profile data has loaded.
        Ui.waitFor(() -> security.length() > 0 && shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable);
    }
}
