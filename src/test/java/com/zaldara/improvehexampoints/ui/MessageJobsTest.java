/*
 * Drives the message features end to end as student1: the server message list, the new-message
 * prompt after login, pushed JPush broadcasts and the settings screen with its push switch and
 * update check. Every step waits through Ui.waitFor on a visible result before the next tap, and
 * Ui.next hands over the screen each tap started. Read marks are confirmed from ShadowLog lines
 * that the app writes when the server answers. The assertions depend on the server's fixed data:
 * message 12 titled 欢迎使用 starts unread, the list holds 12 messages over two pages, and version
 * 1.1.0 is on offer against the installed V1.0.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Ui;
import com.zaldara.improvehexampoints.tools.FileCacheUtil;
import com.zaldara.improvehexampoints.ui.dialog.PromptNewMessageDialog;
import com.zaldara.improvehexampoints.ui.dialog.UpdateAppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /** Types student1's name and password on the login screen and taps 登录; returns the home screen. */
    private static Activity login(Activity login) {
        // Only an account with a complete profile reaches MainActivity; student2 in the profile
        // tests lands on the profile form instead.
        Ui.logIn(login, "student1", "123456");
        Activity home = Ui.next();
        assertEquals(MainActivity.class, home.getClass());
        return home;
    }

    /**
     * Returns the texts of row i in order. An unread row carries three texts (title, the 未读 badge,
     * body) and a read row two, so whole-list comparisons also check the badge.
     */
    private static List<String> row(RecyclerView list, int i) {
        return Ui.texts(Ui.item(list, i));
    }

    /** Waits until the server's answer to a status update has arrived (the app logs it). */
    private static void waitRead(String tag) {
        // The tag names the component that sent the update, MessageListFragment or
        // PromptNewMessageDialog, so a read mark made through one path cannot satisfy a wait on
        // the other.
        Ui.waitFor(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals("消息状态已更新为已读！")));
    }

    private static RecyclerView openMessages(Activity home) {
        home.findViewById(R.id.btn_message).performClick();
        Activity messages = Ui.next();
        RecyclerView list = messages.findViewById(R.id.lv_online);
        // One child alone would be only the footer, so this waits for at least one bound message
        // row.
        Ui.waitFor(() -> list.getChildCount() > 1); // 行之外还有加载更多的页脚
        return list;
    }

    @Test
    public void serverMessagesArePagedMarkedAndOpenedOnTap() {
        Application app = Ui.app();
        Activity home = login(Ui.open(new Intent(app, LoginActivity.class)));
        RecyclerView list = openMessages(home);
        assertEquals(Arrays.asList("欢迎使用", "未读", "欢迎使用高考提分，祝学习进步！"), row(list, 0));
        // Row 4 has no badge, so it is a read message and shows just its title and body.
        assertEquals(Arrays.asList("新版本发布", "V1.1.0 已发布，请在设置中检查更新。"), row(list, 4));

        // The tap must open the detail with msgId 12, clear the badge on row 0 in place, and send
        // the read update to the server, which waitRead confirms.
        Ui.item(list, 0).performClick();
        Activity detail = Ui.next();
        assertEquals(ShowWebviewActivity.class, detail.getClass());
        assertTrue(Ui.texts(detail.getWindow().getDecorView()).contains("欢迎使用"));
        assertEquals("12", detail.getIntent().getStringExtra("msgId"));
        Ui.waitFor(() -> !row(list, 0).contains("未读"));
        waitRead("MessageListFragment");

        // 第2页只剩2条，再往下滑提示没有更多
        list.scrollBy(0, 5000);
        // Worked count: page 2 adds 2 rows to reach 12, so the first page held 10.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 5000);
        // The second scroll brings index 11, the last row, into view so its texts can be read.
        Ui.waitFor(() -> row(list, 11).contains("春季学期课程上线"));
        list.scrollBy(0, 5000);
        // A third scroll past the end shows the no-more-data toast and adds no rows.
        assertEquals("温馨提示：没有更多数据了！", ShadowToast.getTextOfLatestToast());

        // openMessages starts a fresh list loaded from the server, so this checks the stored read
        // state and not just the earlier view.
        assertFalse(row(openMessages(home), 0).contains("未读"));   // 后台已记为已读
    }

    @Test
    public void newMessagePromptOpensTheNewestMessageAndMarksItRead() {
        Application app = Ui.app();
        Activity home = login(Ui.open(new Intent(app, LoginActivity.class)));
        // The prompt appears on its own after login. Waiting on its type keeps any other dialog
        // from being taken for it.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptNewMessageDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The four texts are the heading, the newest message's title and the two buttons, in that
        // order.
        assertEquals(Arrays.asList("您有一条新消息", "欢迎使用", "查看详情", "取消"), Ui.texts(prompt.getWindow().getDecorView()));

        prompt.findViewById(R.id.btn_detail).performClick();
        Activity detail = Ui.next();
        String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.fullWebView)).getLastLoadedUrl();
        // The detail page loads its content from the server, with the login token and msgId 12 as
        // query parameters.
        assertTrue(url, url.contains("appMsgAction!getMsgDetails.action?token=") && url.endsWith("&msgId=12"));
        assertFalse(prompt.isShowing());
        waitRead("PromptNewMessageDialog");
        // Row 0 has only two texts and no 未读 badge, so opening the message from the prompt also
        // marked it read on the server.
        assertEquals(Arrays.asList("欢迎使用", "欢迎使用高考提分，祝学习进步！"), row(openMessages(home), 0));
    }

    /**
     * Builds a broadcast shaped like a JPush intent. MESSAGE_RECEIVED puts the text and title
     * under the custom-message keys, and every other action uses the alert and content-title keys.
     * Every push carries msgId 3 in its EXTRA JSON. idleFor runs the main looper for one second so
     * the receiver has handled the broadcast before the next step.
     */
    private static void push(Application app, String action, String msgId, String title, String text) {
        Intent push = new Intent(action);
        push.putExtra("cn.jpush.android.MSG_ID", msgId);
        push.putExtra(action.endsWith("MESSAGE_RECEIVED") ? "cn.jpush.android.MESSAGE" : "cn.jpush.android.ALERT", text);
        push.putExtra(action.endsWith("MESSAGE_RECEIVED") ? "cn.jpush.android.TITLE" : "cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
        push.putExtra("cn.jpush.android.EXTRA", "{\"msgId\":\"3\"}");
        app.sendBroadcast(push);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pushesAreStoredOnceListedNewestFirstAndOpenTheirDetail() {
        Application app = Ui.app();
        String notified = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
        push(app, notified, "9001", "专题更新", "高考备考专题更新了");
        // The same id, 9001, is sent twice, and the list below must still hold it once.
        push(app, notified, "9001", "专题更新", "高考备考专题更新了");
        push(app, "cn.jpush.android.intent.MESSAGE_RECEIVED", "9002", "答疑通知", "今晚八点在线答疑");

        // 未登录时打开通知：提示并到登录界面
        push(app, "cn.jpush.android.intent.NOTIFICATION_OPENED", "9001", "专题更新", "高考备考专题更新了");
        assertEquals("温馨提示：请您先登录“中国高考提分”应用！", ShadowToast.getTextOfLatestToast());
        // The screen shown after the toast is the login screen, and logging in there continues the
        // test.
        Activity home = login(Ui.next());

        home.findViewById(R.id.btn_jpushmessage).performClick();
        RecyclerView list = Ui.next().findViewById(R.id.lv_online);
        Ui.waitFor(() -> list.getChildCount() > 0);
        // Three broadcasts with two distinct ids give two rows. 9002 arrived last, so it is listed
        // first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("答疑通知", "今晚八点在线答疑"), row(list, 0));
        assertEquals(Arrays.asList("专题更新", "高考备考专题更新了"), row(list, 1));

        push(app, "cn.jpush.android.intent.NOTIFICATION_OPENED", "9001", "专题更新", "高考备考专题更新了");
        Activity detail = Ui.next();
        assertEquals(ShowWebviewActivity.class, detail.getClass());
        // The detail's msgId is 3, taken from the EXTRA JSON and not from the push id 9001.
        assertEquals("3", detail.getIntent().getStringExtra("msgId"));
    }

    @Test
    public void settingsShowVersionSwitchPushPerUserAndUpdateTheApp() {
        Application app = Ui.app();
        Activity home = login(Ui.open(new Intent(app, LoginActivity.class)));
        home.findViewById(R.id.btn_personal).performClick();
        Ui.next().findViewById(R.id.personal_set).performClick();
        Activity settings = Ui.next();
        // V1.0 is the installed version, which the update check later compares with 1.1.0.
        assertTrue(Ui.texts(settings.getWindow().getDecorView()).contains("V1.0"));

        ImageView pushSwitch = settings.findViewById(R.id.iv_information);
        // One tap turns push off. The icon changes to clinformation, JPush is stopped, and the
        // choice is stored for this user in student1_openID.xml in the external cache directory.
        pushSwitch.performClick();
        assertEquals(R.drawable.clinformation, shadowOf(pushSwitch.getDrawable()).getCreatedFromResId());
        assertTrue(JPushInterface.isPushStopped(app));
        String saved = app.getExternalCacheDir() + File.separator + "student1_openID.xml";
        // The file is polled, so the value only has to appear there within the wait.
        Ui.waitFor(() -> new FileCacheUtil(app, "").readXML(saved).equals("false"));

        // 重新启动应用（自动登录）：开关仍是关
        Ui.app();
        Ui.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // MainActivity comes up without a login step, so the stored login is used, and the switch
        // below must still read off from the saved file.
        assertEquals(MainActivity.class, Ui.next().getClass());
        settings = Ui.open(new Intent(app, SetOfAPPActivity.class));
        pushSwitch = settings.findViewById(R.id.iv_information);
        assertEquals(R.drawable.clinformation, shadowOf(pushSwitch.getDrawable()).getCreatedFromResId());
        pushSwitch.performClick();
        // A second tap turns push back on.
        assertFalse(JPushInterface.isPushStopped(app));

        settings.findViewById(R.id.btn_checkUpdate).performClick();
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        // The update dialog lists the offered version and its three notes, then the 立即更新 button.
        assertEquals(Arrays.asList("发现新版本", "V1.1.0版本惊喜发布：", "1. 新增精品微课栏目\n2. 优化视频下载\n3. 修复已知问题", "立即更新"),
                Ui.texts(update.getWindow().getDecorView()));
        update.findViewById(R.id.btn_update).performClick();
        // The one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] install = new Intent[1];
        Ui.waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded package must be exactly 48 * 1024 = 49152 bytes, so the whole file was
        // written before the install view was started.
        assertEquals(48 * 1024, new File(install[0].getData().getPath()).length());
        // The constructor takes the version, then two strings, both empty here.
        update = new UpdateAppDialog(settings, "1.1.0", "", ""); // 下载地址为空：提示失败
        update.show();
        update.findViewById(R.id.btn_update).performClick();
        Ui.toast("下载新版本失败");

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0"; // 已装上
        Dialog last = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.btn_checkUpdate).performClick();
        // The pass condition is that no new dialog appears: assertThrows expects waitFor to fail
        // after 3000 ms, because the installed versionName now equals the offered one.
        assertThrows(AssertionError.class, () -> Ui.waitFor(() -> ShadowDialog.getLatestDialog() != last, 3000));
    }
}
