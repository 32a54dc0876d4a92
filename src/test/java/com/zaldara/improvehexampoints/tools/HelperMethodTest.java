/*
 * Checks Helper_Method.checkJson on a plain Activity. Answers whose "success" is "1" or 1 pass,
 * and so does a callback-wrapped answer, with no toast or dialog. A "0" answer fails and toasts
 * the server's message, and non-JSON text fails with a fixed failure toast. A "-1" answer fails
 * and opens a LoginTimeoutDialog that shows the server's message.
 */
package com.zaldara.improvehexampoints.tools;

import android.app.Activity;
import android.widget.TextView;

import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.ui.dialog.LoginTimeoutDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelperMethodTest {

    /** checkJson: which answers go on, and what the user sees for the others. */
    @Test
    public void checkJsonPassesSuccessAndQqAnswersAndTellsTheUserWhyNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Helper_Method.checkJson(activity, "{\"success\":\"1\",\"message\":\"\",\"object\":{}}"));
        assertTrue(Helper_Method.checkJson(activity, "{\"success\":1,\"message\":\"\",\"object\":{\"count\":0,\"list\":[]}}"));
        assertTrue(Helper_Method.checkJson(activity, "callback( {\"client_id\":\"1\",\"openid\":\"2\",\"unionid\":\"3\"} );"));
        // These asserts run before any failing call, so they prove the three passing answers left
        // neither a toast nor a dialog behind.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        assertFalse(Helper_Method.checkJson(activity, "{\"success\":\"0\",\"message\":\"用户名或密码错误\",\"object\":null}"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // Text that is not JSON, such as an HTML error page, gets the fixed failure text instead
        // of a server message.
        assertFalse(Helper_Method.checkJson(activity, "<html>502</html>"));
        assertEquals("温馨提示：数据请求失败！", ShadowToast.getTextOfLatestToast());

        assertFalse(Helper_Method.checkJson(activity, "{\"success\":\"-1\",\"message\":\"登录超时，请重新登录\",\"object\":null}"));
        LoginTimeoutDialog dialog = (LoginTimeoutDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登录超时，请重新登录", ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
    }
}
