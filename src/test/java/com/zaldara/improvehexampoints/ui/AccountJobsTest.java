/*
 * Robolectric tests that walk the account flows through real screens against StandInServer. Each
 * test first calls Ui.app, then types, clicks and follows each started activity with Ui.next. They
 * check toasts, dialogs, the next screen and the "loginInfo" preferences. The helpers build on
 * each other: login opens a fresh LoginActivity, loginTo also asserts which screen follows,
 * personal continues to PersonalActivity, and startWithStored seeds the preferences and starts
 * from the launcher.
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
import com.zaldara.improvehexampoints.tools.Helper_Method;
import com.zaldara.improvehexampoints.ui.dialog.LoginTimeoutDialog;
import com.zaldara.improvehexampoints.ui.dialog.NetConnectFailedDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.ConnectException;
import java.util.Objects;

import okhttp3.Call;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Account jobs (log in, auto-login, forgot/change password, bind phone, log out, expired session) as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** Types a user name and password on a fresh login screen and taps 登录. */
    private static Activity login(String user, String password) {
        // Each call opens a new LoginActivity rather than reusing one.
        Activity login = Ui.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        Ui.logIn(login, user, password);
        return login;
    }

    /**
     * Ui.next waits up to 20 s for the next started activity and fails with a timeout if the login
     * starts none.
     */
    private static Activity loginTo(Class<?> expected, String user, String password) {
        login(user, password);
        Activity next = Ui.next();
        assertEquals(expected, next.getClass());
        return next;
    }

    /**
     * The preferences file the app writes its saved login into, with keys userName, password,
     * openID and isAutoLogin.
     */
    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    }

    /**
     * Opens whatever activity the manifest marks as the launcher, as a tap on the app icon does.
     */
    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return Ui.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void logInWithNameAndPassword() {
        Ui.app();
        // An empty name and then an empty password are each refused with their own toast. A wrong
        // password gets the server's message as the toast.
        Activity login = login("", "123456");
        Ui.toast("用户名不能为空！");
        Ui.logIn(login, "student1", "");
        Ui.toast("密码不能为空！");
        login("student1", "000000");
        Ui.toast("用户名或密码错误");

        // This account goes to ImprovePersonalInfoActivity, with flag "login", instead of the main
        // screen.
        Activity improve = loginTo(ImprovePersonalInfoActivity.class, "student2", "654321");
        assertEquals("login", improve.getIntent().getStringExtra("flag"));
        // Clears the saved login so the next asserts see only what the successful student1 login
        // writes.
        stored().edit().clear().commit();
        loginTo(MainActivity.class, "student1", "123456");
        // A successful login stores the typed password and turns isAutoLogin on.
        assertEquals("123456", stored().getString("password", ""));
        assertTrue(stored().getBoolean("isAutoLogin", false));
    }

    /** Starts the app (launcher) with a login stored as the code stores it. */
    private static Activity startWithStored(String password) {
        // Writes the four keys the way the app does, then starts from the launcher.
        stored().edit().putString("userName", "student1").putString("password", password).putString("openID", "")
                .putBoolean("isAutoLogin", true).commit();
        // The launcher screen must be SplashActivity; Ui.next then returns whichever screen the
        // splash starts.
        assertEquals(SplashActivity.class, launch().getClass());
        return Ui.next();
    }

    @Test
    public void storedLoginStartsOnMainScreen() {
        Ui.app();
        assertEquals(MainActivity.class, startWithStored("123456").getClass());
        assertEquals("student1", Session.getInstance().getCurUser().getUserName());
        // With a stale password the start-up login is refused, and the user lands on a
        // LoginActivity whose login button is shown.
        Activity login = startWithStored("000000"); // 密码已在别处改过
        Ui.toast("用户名或密码错误");
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void storedLoginWithNoConnectionLandsOnAWorkingLoginScreen() {
        Ui.app();
        // The network is cut before launch, so the start-up login cannot connect.
        Ui.offline(true);
        Activity login = startWithStored("123456");
        Ui.toast("温馨提示：登录失败，检测到设备未连接到网络！");
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        // Back online on the same screen, a manual login must reach MainActivity, which shows the
        // failed start-up did not leave the screen broken.
        Ui.offline(false);
        Ui.logIn(login, "student1", "123456");
        assertEquals(MainActivity.class, Ui.next().getClass());
    }

    /** On FindPasswordByPhoneActivity: types the SMS code, taps 下一步, sets the new password abcdef and confirms. */
    private static Activity reset(Activity find, String sms) {
        // Each call starts a fresh reset screen from the find screen; the new password is always
        // abcdef.
        Ui.type(find, R.id.et_verificationCodeInFindPw, sms);
        find.findViewById(R.id.btn_nextToResetPw).performClick();
        Activity reset = Ui.next();
        Ui.type(reset, R.id.et_newPwInResetPw, "abcdef");
        Ui.type(reset, R.id.et_confirmPwInResetPw, "abcdef");
        reset.findViewById(R.id.btn_confirmResetPw).performClick();
        return reset;
    }

    @Test
    public void forgotPasswordResetsItWithCaptchaAndSmsCode() {
        Ui.app();
        Activity login = Ui.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.btn_forgetPassword).performClick();
        Activity find = Ui.next();
        assertEquals(FindPasswordByPhoneActivity.class, find.getClass());
        // oldSms is read before asking, so the test can wait for the code to change rather than
        // merely to exist.
        String phone = "13800000001", oldSms = StandInServer.smsCode(phone);
        Ui.type(find, R.id.et_phoneInFindPw, phone);
        find.findViewById(R.id.btn_getVerificationCodeInFindPw).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.iv_verificationCode);
        // The captcha image loads asynchronously, so the wrong answer is typed only after an image
        // is shown.
        Ui.waitFor(() -> image.getDrawable() != null);
        ((EditText) dialog.findViewById(R.id.et_imgVerificationCode)).setText("wrong");
        dialog.findViewById(R.id.btn_getVerificationCodeInDialog).performClick();
        Ui.toast("图片验证码错误");
        // Keeping the shown drawable by identity lets the test detect that a new captcha was
        // loaded after the wrong answer.
        Object shown = image.getDrawable();
        Ui.waitFor(() -> image.getDrawable() != shown); // 换了一张新的图片验证码
        ((EditText) dialog.findViewById(R.id.et_imgVerificationCode)).setText(StandInServer.captcha(phone));
        // The correct captcha, read from StandInServer for this phone, is now in the field.
        dialog.findViewById(R.id.btn_getVerificationCodeInDialog).performClick();
        Ui.waitFor(() -> !Objects.equals(oldSms, StandInServer.smsCode(phone)));

        // A wrong SMS code is refused on the reset screen, after the new password has been typed.
        Activity refused = reset(find, "12345");
        Ui.toast("手机验证码错误");
        // Finishing the refused screen returns to the find screen, so reset can run again with the
        // right code.
        refused.finish(); // 返回上一页
        reset(find, StandInServer.smsCode(phone));
        assertEquals(LoginActivity.class, Ui.next().getClass());
        // The old password is refused, which shows the reset reached the server.
        login("student1", "123456");
        Ui.toast("用户名或密码错误");
        loginTo(MainActivity.class, "student1", "abcdef");
    }

    /** Logs student in, then goes 首页 → 个人中心. */
    private static Activity personal(String user, String password) {
        Activity main = loginTo(MainActivity.class, user, password);
        main.findViewById(R.id.btn_personal).performClick();
        Activity personal = Ui.next();
        assertEquals(PersonalActivity.class, personal.getClass());
        return personal;
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        Ui.app();
        Activity edit = personal("student1", "123456");
        edit.findViewById(R.id.btn_editPassword).performClick();
        edit = Ui.next();
        Ui.type(edit, R.id.txt_currentpw, "123456");
        Ui.type(edit, R.id.txt_newpw, "abcdef");
        Ui.type(edit, R.id.txt_confirmpw, "abcdef");
        // Save lives in the toolbar menu, so it is tapped through Ui.tapMenu rather than as a
        // button click.
        Ui.tapMenu(edit.findViewById(R.id.editpw_toolbar), R.id.action_save);
        // A successful change sends the user to the login screen instead of keeping them logged
        // in.
        Activity login = Ui.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        login("student1", "123456");
        Ui.toast("用户名或密码错误");
        loginTo(MainActivity.class, "student1", "abcdef");
    }

    /** On ChangBindActivity: types the number and asks for the SMS code. */
    private static void askCode(Activity change, String phone) {
        Ui.type(change, R.id.et_phoneNumber, phone);
        change.findViewById(R.id.btn_getVerificationCode).performClick();
        // Waits until StandInServer holds a code for this number, so the code can be read and
        // typed.
        Ui.waitFor(() -> StandInServer.smsCode(phone) != null);
    }

    /** Types the SMS code and taps 绑定. */
    private static void tapBind(Activity change, String code) {
        Ui.type(change, R.id.et_verificationCode, code);
        Ui.tapMenu(change.findViewById(R.id.changeBindPhone_toolbar), R.id.action_changeBind);
    }

    /**
     * The bound number is shown with its middle four digits masked, e.g. 13900000002 becomes
     * 139****0002.
     */
    private static String masked(Activity bound) {
        return ((TextView) bound.findViewById(R.id.txt_phoneInBindPhone)).getText().toString();
    }

    @Test
    public void bindAPhoneThenChangeIt() {
        Ui.app();
        // This account lands on ImprovePersonalInfoActivity, so PersonalActivity is opened
        // directly.
        loginTo(ImprovePersonalInfoActivity.class, "student2", "654321");
        Activity personal = Ui.open(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        // Waits until the security-level text is filled in before tapping bind phone.
        Ui.waitFor(() -> ((TextView) personal.findViewById(R.id.txt_levelOfSecurity)).getText().length() > 0);
        personal.findViewById(R.id.btn_bindPhone).performClick();
        Activity change = Ui.next();
        askCode(change, "13900000002");
        tapBind(change, "12345");
        Ui.toast("验证码错误");
        tapBind(change, StandInServer.smsCode("13900000002"));
        Activity bound = Ui.next();
        assertEquals("139****0002", masked(bound));

        Ui.tapMenu(bound.findViewById(R.id.bindPhone_toolbar), R.id.action_changeBind);
        change = Ui.next();
        // Asking for a code for the number that is already bound is refused with a toast.
        Ui.type(change, R.id.et_phoneNumber, "13900000002");
        change.findViewById(R.id.btn_getVerificationCode).performClick();
        Ui.toast("新号码和原绑定号码一致!");
        askCode(change, "13900000003");
        tapBind(change, StandInServer.smsCode("13900000003"));
        assertEquals("139****0003", masked(Ui.next()));
    }

    @Test
    public void logOutThenNextStartShowsLoginScreen() {
        Ui.app();
        Activity personal = personal("student1", "123456");
        personal.findViewById(R.id.personal_set).performClick();
        Activity settings = Ui.next();
        settings.findViewById(R.id.btn_Logout).performClick();
        // The default true in getBoolean means a false result proves logout stored isAutoLogin as
        // false.
        assertEquals(LoginActivity.class, Ui.next().getClass());
        assertFalse(stored().getBoolean("isAutoLogin", true));
        // The launch result is not checked; the screen the launcher starts next must be the login
        // screen with its button shown.
        launch();
        Activity login = Ui.next();
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void expiredSessionAndNoConnectionShowTheirDialogs() {
        Ui.app();
        Activity main = loginTo(MainActivity.class, "student1", "123456");
        // The reset server no longer knows the saved token, so the personal screen's request gets
        // the login-timeout answer.
        StandInServer.reset(); // 后台重启，不再认得这个 token
        main.findViewById(R.id.btn_personal).performClick();
        Ui.next();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginTimeoutDialog);
        // Confirming the timeout dialog opens LoginActivity, which logs in again with the stored
        // account and starts MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_logincurrent).performClick();
        assertEquals(LoginActivity.class, Ui.next().getClass());
        Activity again = Ui.next(); // 用保存的账号重新登录
        assertEquals(MainActivity.class, again.getClass());

        // 连不上服务器：同一主机名上没有服务的端口
        OkHttpUtils.post().url("http://www.exam-portal.example:1/schoolApp/person!findPersonInfo.action").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Routes the connection failure through the app's handler with the
                        // activity again, which must then show a NetConnectFailedDialog.
                        Helper_Method.onError(again, call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NetConnectFailedDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        // Closing that page without touching its dialog and then failing on a second page must
        // still show a new dialog for the second page.
        again.finish(); // 没点按钮这一页就关了，另一页又连不上：对话框属于那一页
        Activity faq = Ui.open(new Intent(again, FrequentQuestionsActivity.class));
        // Calls the handler directly with a ConnectException and a null call, as a failed
        // connection reports it.
        Helper_Method.onError(faq, null, new ConnectException(), 0);
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's btn_downloadlist button must open DownloadMainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_downloadlist).performClick();
        assertEquals(DownloadMainActivity.class, Ui.next().getClass());
    }
}
