/*
 * Robolectric tests that log student1 in and drive the home screen: tab icons and category
 * buttons, lists paged by scrolling, the knowledge tree, micro lessons, subject switches whose
 * answers race or fail, and the back-key exit dialog. login hands each test a MainActivity only
 * once the new-message prompt is the latest dialog. page finds a live fragment's view by class,
 * and list and waitRows poll it through Ui.waitFor until rows are bound. tapTab clicks a tab and
 * pumps the pager's scroller for a second, so a test may only read a page after that call returns.
 * Helpers that read rows by position go through Ui.item, which the titles helper also uses to
 * return the list to its top.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.easefun.polyvsdk.activity.PolyvPlayerActivity;
import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Session;
import com.zaldara.improvehexampoints.Ui;
import com.zaldara.improvehexampoints.adapter.CoursesDetailRecyclerViewSpanSizeAdapter;
import com.zaldara.improvehexampoints.adapter.SectionedSpanSizeLookup;
import com.zaldara.improvehexampoints.bean.CoursesDetail;
import com.zaldara.improvehexampoints.bean.User;
import com.zaldara.improvehexampoints.ui.dialog.ExistApplicationDialog;
import com.zaldara.improvehexampoints.ui.dialog.PromptNewMessageDialog;
import com.zaldara.improvehexampoints.ui.fragment.Fragment2;
import com.zaldara.improvehexampoints.ui.fragment.Fragment3;
import com.zaldara.improvehexampoints.ui.fragment.Fragment4;
import com.zaldara.improvehexampoints.ui.fragment.Fragment5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {

    /** Logs student1 in on the login screen; returns the home screen once the new-message prompt is up. */
    private static MainActivity login() {
        Application app = Ui.app();
        // The caller takes whatever Ui.next yields after the login as the home screen, so the cast
        // fails at once if the login lands elsewhere.
        Ui.logIn(Ui.open(new Intent(app, LoginActivity.class)), "student1", "123456");
        MainActivity main = (MainActivity) Ui.next();
        // Waiting for the prompt means every test starts with it as the latest dialog, which the
        // first test reads back and the last checks is not replaced.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PromptNewMessageDialog);
        return main;
    }

    /** The list of a page of the home screen, once it shows more than `min` rows (the footer counts). */
    private static RecyclerView list(MainActivity main, Class<? extends Fragment> page, int min) {
        // page returns null when the fragment is gone, so this is only called after a tab has made
        // that page.
        return waitRows(page(main, page).findViewById(R.id.lv_online), min);
    }

    private static View page(MainActivity main, Class<? extends Fragment> page) {
        // The first fragment of the given class wins, so each page class is expected at most once
        // in the activity.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        // Tests poll for this null to see that the pager has dropped a page's view.
        return null;                                                 // not made, or detached
    }

    private static RecyclerView waitRows(RecyclerView rv, int min) {
        // Both conditions are needed: a count above min alone can be met before layout, and
        // Ui.item on position 0 would then have no holder. With min 1, a footer plus one course
        // already passes.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() > min && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    /** The titles on the rows of a list, scrolled through from the top. */
    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Every adapter position is visited, bound through Ui.item, so rows off screen are read
        // too.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View title = Ui.item(rv, i).findViewById(R.id.tv_title);
            // Rows without tv_title, such as the footer, add nothing, so the result holds only
            // course titles.
            if (title != null) {
                out.add(((android.widget.TextView) title).getText().toString());
            }
        }
        // Bringing row 0 back leaves the list at its top, where later taps by position expect it.
        Ui.item(rv, 0);
        return out;
    }

    private static void tap(RecyclerView rv, int position) {
        // The click reaches the row's own listener, so what opens depends on the adapter's binding
        // at that position.
        Ui.item(rv, position).performClick();
    }

    /** Scrolls to the end as a finger would; returns the count of rows once the next page (if any) is in. */
    private static int scrollToEnd(RecyclerView rv, int expected) {
        // Resetting first makes the toast read after this call the one this scroll produced.
        ShadowToast.reset();
        // One large scroll reaches the bottom in a single step, which is what triggers loading of
        // the next page.
        rv.scrollBy(0, 100000);
        // When no page follows, expected is the current count and the wait ends at once; e.g. the
        // second scrollToEnd(grid, 10) returns 10 straight away.
        Ui.waitFor(() -> rv.getAdapter().getItemCount() == expected);
        return rv.getAdapter().getItemCount();
    }

    private static List<String> icons(Activity main) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The icon's resource entry name tells a selected tab from a grey one, e.g. "u386"
            // against "u386_grey".
            out.add(main.getResources().getResourceEntryName(shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId()));
        }
        return out;
    }

    /** Taps a tab and lets the pager's scroll run to its end, frame by frame as a display would draw it. */
    private static void tapTab(Activity main, int i) {
        ((ViewGroup) ((TabLayout) main.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(i).performClick();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The extra margin past the 600 ms settle time keeps the wait from ending mid-scroll.
        long end = SystemClock.uptimeMillis() + 1000;               // a settling scroll takes at most 600 ms
        // Each poll calls computeScroll so the scroller advances with the clock; the wait ends on
        // time, not on the pager reporting a settled state.
        Ui.waitFor(() -> {
            pager.computeScroll();
            return SystemClock.uptimeMillis() > end;
        });
    }

    @Test
    public void homeOpensEachPartAndCourseCategoryAndTabsSwitchIcons() {
        MainActivity main = login();
        // This is the prompt that login waited for.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(Ui.texts(prompt.getWindow().getDecorView()).contains("欢迎使用"));
        prompt.findViewById(R.id.btn_detail).performClick();        // the newest message, now read
        // Opening the message starts an activity by action rather than by class, so the action is
        // what gets compared.
        assertEquals("showwebviewactivity", shadowOf(main).getNextStartedActivity().getAction());
        // At start only the first tab's icon is in colour.
        assertEquals(Arrays.asList("u386", "u372_grey", "u368_grey", "u370_grey", "u374_grey"), icons(main));

        Class<?>[] screens = {PersonalActivity.class, MessageListActivity.class, JpushMessageListActivity.class};
        int[] buttons = {R.id.btn_personal, R.id.btn_message, R.id.btn_jpushmessage};
        // buttons[i] must start screens[i]; getNextStartedActivity consumes each start, so the
        // order of the two arrays matters.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        ViewPager pager = main.findViewById(R.id.viewPager);
        list(main, Fragment2.class, 1);                          // its first list is in
        main.findViewById(R.id.btn_classtype2).performClick();   // 同步课堂：核心技巧
        // The category button moves the pager itself, so the tab icons follow without any tap on
        // the tabs.
        Ui.waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(Arrays.asList("u386_grey", "u372", "u368_grey", "u370_grey", "u374_grey"), icons(main));
        // Polled rather than asserted once, since the list is refilled only when the category's
        // request answers.
        Ui.waitFor(() -> titles(list(main, Fragment2.class, 0)).equals(
                Arrays.asList("现代文阅读答题技巧", "文言文断句技巧", "作文审题立意技巧")));

        // Returning to the first tab first means the next button is pressed from the page it lives
        // on.
        tapTab(main, 0);
        main.findViewById(R.id.btn_classtype4).performClick();   // 高考备考：核心母题
        Ui.waitFor(() -> pager.getCurrentItem() == 3);
        assertEquals(Arrays.asList("u386_grey", "u372_grey", "u368_grey", "u370", "u374_grey"), icons(main));
        RecyclerView exam = list(main, Fragment4.class, 0);
        Ui.waitFor(() -> titles(exam).equals(Arrays.asList("文言文阅读母题", "诗歌鉴赏母题")));
        // After this tap the same list grows from the two category titles to five rows.
        page(main, Fragment4.class).findViewById(R.id.tv_third).performClick();          // 全部
        Ui.waitFor(() -> titles(exam).size() == 5);
        tapTab(main, 0);
        main.findViewById(R.id.btn_classtype3).performClick();   // 高考备考：思想方法, its page made anew
        Ui.waitFor(() -> titles(list(main, Fragment4.class, 0)).equals(
                Arrays.asList("诗歌鉴赏的思路", "论述类文本阅读思路", "作文构思方法")));
        // One extra second gives a late duplicate answer time to arrive; the count must still be
        // 3.
        long later = System.currentTimeMillis() + 1000;              // and no second answer adds them again
        Ui.waitFor(() -> System.currentTimeMillis() > later);
        assertEquals(3, list(main, Fragment4.class, 0).getAdapter().getItemCount());

        // The last tab turns only its own icon to colour.
        tapTab(main, 4);
        assertEquals(Arrays.asList("u386_grey", "u372_grey", "u368_grey", "u370_grey", "u374"), icons(main));

        Ui.open(new Intent(main, MainActivity.class));               // home again: its newest message is read
        long after = System.currentTimeMillis() + 1500;
        Ui.waitFor(() -> System.currentTimeMillis() > after);
        // After 1.5 seconds the latest dialog is still the first prompt, so no new prompt was
        // shown.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void syncCoursesPageByScrollAndOpenThePlayerAndItsVideoChoice() {
        MainActivity main = login();
        tapTab(main, 1);
        RecyclerView grid = list(main, Fragment2.class, 1);
        assertEquals(9, grid.getAdapter().getItemCount());          // 8 courses of 语文 知识点解析 and the footer
        assertEquals(10, scrollToEnd(grid, 10));                    // the second page: 2 more, no footer
        // A second scroll brings nothing more and shows the no-more-data toast instead.
        assertEquals(10, scrollToEnd(grid, 10));
        assertEquals("温馨提示：没有更多数据了！", ShadowToast.getTextOfLatestToast());
        tapTab(main, 3);                                             // the page's view is dropped and made anew
        // Waiting for the view to be gone proves the page really is rebuilt when tab 1 is tapped
        // again.
        Ui.waitFor(() -> page(main, Fragment2.class) == null);
        tapTab(main, 1);
        RecyclerView again = list(main, Fragment2.class, 1);
        // The rebuilt page starts again at its first page of 9 rows, not at the 10 reached before.
        assertEquals(9, again.getAdapter().getItemCount());

        // Position 1 is a course row.
        tap(again, 1);
        Activity player = Ui.next();
        assertEquals(PolyvPlayerActivity.class, player.getClass());
        assertEquals(Arrays.asList("课程：必修一 雨巷", "下载"), Ui.texts(player.getWindow().getDecorView()));

        ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // The second child of the player's layout opens the video choice.
        Activity choose = Ui.next();
        ListView videos = choose.findViewById(R.id.lv_cur);
        // The choice shows three videos; the check waits for all three to be laid out.
        Ui.waitFor(() -> videos.getChildCount() == 3);
        assertTrue(Ui.texts(videos).containsAll(Arrays.asList("第1讲 必修一 雨巷", "第3讲 必修一 雨巷")));
        View start = choose.findViewById(R.id.tv_all);
        // Starting is off while nothing is chosen.
        assertFalse(start.isEnabled());

        // Clicking one item checks only that row's box and enables starting.
        videos.performItemClick(videos.getChildAt(1), 1, 1);
        Ui.waitFor(() -> ((CheckBox) videos.getChildAt(1).findViewById(R.id.cb_sel)).isChecked());
        assertFalse(((CheckBox) videos.getChildAt(0).findViewById(R.id.cb_sel)).isChecked());
        assertTrue(start.isEnabled());

        // The first click of the all-or-none box checks every row.
        choose.findViewById(R.id.cb_allornull).performClick();
        Ui.waitFor(() -> ((CheckBox) videos.getChildAt(0).findViewById(R.id.cb_sel)).isChecked()
                && ((CheckBox) videos.getChildAt(2).findViewById(R.id.cb_sel)).isChecked());
        // A second click clears them all, which turns starting off again.
        choose.findViewById(R.id.cb_allornull).performClick();
        Ui.waitFor(() -> !((CheckBox) videos.getChildAt(1).findViewById(R.id.cb_sel)).isChecked());
        assertFalse(start.isEnabled());
    }

    @Test
    public void knowledgeTreeExpandsAndOpensPagedVideoListAndPlayer() {
        MainActivity main = login();
        tapTab(main, 2);
        // min 0: the tree can have no footer, so any bound row will do.
        RecyclerView tree = list(main, Fragment3.class, 0);
        ((ViewGroup) page(main, Fragment3.class).findViewById(R.id.lin_subjects)).getChildAt(1).performClick();  // 数学
        // titlesOf reads shown texts only, so the expected lists give the visible order of nodes.
        Ui.waitFor(() -> titlesOf(tree).equals(Arrays.asList("函数与导数", "数列")));
        // Tapping a top node inserts its children right after it.
        tap(tree, 0);
        Ui.waitFor(() -> titlesOf(tree).equals(Arrays.asList("函数与导数", "函数的性质", "导数的应用", "数列")));
        tap(tree, 1);                                                // 函数的性质: 10 videos, 10 a page
        // The paged video list opens in a new activity, and the wait requires its first ten rows.
        RecyclerView videos = waitRows(Ui.next().findViewById(R.id.lv_online), 10);
        assertEquals(11, videos.getAdapter().getItemCount());       // and the footer
        assertEquals(11, scrollToEnd(videos, 11));
        assertEquals("温馨提示：没有更多数据了！", ShadowToast.getTextOfLatestToast());

        // Tapping the expanded node again removes its children.
        tap(tree, 0);
        Ui.waitFor(() -> titlesOf(tree).equals(Arrays.asList("函数与导数", "数列")));
        tap(tree, 1);
        // Expanding the second top node again gives four rows, its children after it.
        Ui.waitFor(() -> titlesOf(tree).size() == 4);
        tap(tree, 2);                                                // 数列 › 等差数列
        Activity detail = Ui.next();
        assertEquals(CurriculumsDetailListActivity.class, detail.getClass());
        // Only one bound row is needed here, as the text check below reads the whole window.
        videos = waitRows(detail.findViewById(R.id.lv_online), 1);
        assertTrue(Ui.texts(detail.getWindow().getDecorView()).containsAll(
                Arrays.asList("等差数列", "等差数列（1）", "等差数列（2）")));
        // Position 1 is the second video, whose title and vid the player shows.
        tap(videos, 1);
        Activity player = Ui.next();
        assertEquals(Arrays.asList("视频：等差数列（2）", "vid：sv_k20201v2"), Ui.texts(player.getWindow().getDecorView()));
    }

    /** The names on the knowledge tree's rows. */
    private static List<String> titlesOf(RecyclerView tree) {
        List<String> out = Ui.texts(tree);
        // Rows also carry the text 展开状态 besides their name; dropping it leaves only node names, in
        // order.
        out.removeIf("展开状态"::equals);
        return out;
    }

    @Test
    public void microLessonsPageByScrollAndPlay() {
        MainActivity main = login();
        tapTab(main, 4);
        RecyclerView grid = list(main, Fragment5.class, 1);
        assertEquals(9, grid.getAdapter().getItemCount());           // 8 of 语文's 9 and the footer
        assertEquals(9, scrollToEnd(grid, 9));                       // the 9th, no footer
        // Index 8 is the row that came with the second page.
        assertTrue(titles(grid).get(8).startsWith("微课："));
        tap(grid, 8);
        Activity player = Ui.next();
        // The second text on the player is its vid line.
        assertEquals("vid：sv_m1v9", Ui.texts(player.getWindow().getDecorView()).get(1));
        ViewGroup subjects = page(main, Fragment5.class).findViewById(R.id.lin_subjects);
        // Back to the top, so later child indexes refer to first rows.
        Ui.item(grid, 0);
        subjects.getChildAt(1).performClick();                       // 数学, and before its answer
        grid.scrollBy(0, 100000);                                    // a scroll binds no row of 语文's, gone
        subjects.getChildAt(4).performClick();                       // 化学 has none: no row stays, nor 数学's
        long later = System.currentTimeMillis() + 1000;              // once both answers are in
        Ui.waitFor(() -> System.currentTimeMillis() > later);
        // Both the adapter and the laid-out children must be empty; a stale bound view would still
        // count as a child.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getChildCount());
        subjects.getChildAt(0).performClick();                       // 语文 again
        waitRows(grid, 7);                                           // its 8 rows, the footer gone before
        tapTab(main, 0);                                             // the page's view is dropped and made anew
        Ui.waitFor(() -> page(main, Fragment5.class) == null);
        tapTab(main, 4);
        // Polled on the count, because the rebuilt page fills in only when its request answers.
        Ui.waitFor(() -> list(main, Fragment5.class, 0).getAdapter().getItemCount() == 9);
    }

    /** The sectioned course grid: a level header takes both columns of its row, a course one. */
    @Test
    public void sectionedGridGivesHeadersAWholeRow() {
        // Level 1 marks a level header; a CoursesDetail left at its defaults stands for a course.
        CoursesDetail header = new CoursesDetail();
        header.setLevel(1);
        // Only the item list matters to the span sizes here, so the other arguments are null.
        SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(new CoursesDetailRecyclerViewSpanSizeAdapter(
                null, Ui.app(), null, null, Arrays.asList(header, new CoursesDetail())), null);
        // A header spans both columns of a two-column grid, a course one.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(lookup.getSpanSize(0), lookup.getSpanSize(1)));
    }

    @Test
    public void aSubjectShowsOnlyItsOwnRowsEvenWhenItsRequestFails() {
        MainActivity main = login();
        List<Class<? extends Fragment>> pages = Arrays.asList(Fragment2.class, Fragment3.class, Fragment4.class);
        for (int i = 0; i < pages.size(); i++) {
            // Tabs 1 to 3 hold the pages in the list's order, hence i + 1.
            tapTab(main, i + 1);
            RecyclerView rv = list(main, pages.get(i), 0);
            int rows = rv.getAdapter().getItemCount();                   // 语文's
            ViewGroup subjects = page(main, pages.get(i)).findViewById(R.id.lin_subjects);
            // Switching back before 数学 answers tests that a stale answer is ignored.
            subjects.getChildAt(1).performClick();                       // 数学, and 语文 again before its answer
            subjects.getChildAt(0).performClick();
            // One second gives that stale answer time to arrive.
            pause(1000);
            assertEquals(rows, rv.getAdapter().getItemCount());          // 数学's answer is not added

            User user = Session.getInstance().getCurUser();
            // An empty User drops the session, so 数学's request fails.
            Session.getInstance().setCurUser(new User());                // no session: 数学's request fails (登录超时)
            subjects.getChildAt(1).performClick();
            pause(1000);
            // After the failure the list must be empty, not still showing 语文's rows.
            assertEquals(Collections.emptyList(), Ui.texts(rv));         // and no row of 语文 stays to be tapped
            // The user is restored before the next page, whose requests need the session.
            Session.getInstance().setCurUser(user);
        }
    }

    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Wall-clock time decides the end, and Ui.waitFor keeps polling until then.
        Ui.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void backKeyAsksToCancelMinimiseOrExit() {
        MainActivity main = login();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed, returning true, and opens the exit dialog instead of closing the
        // screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExistApplicationDialog);
        exit.findViewById(R.id.btn_cancelExist).performClick();
        assertFalse(exit.isShowing());

        // Minimising hides the dialog yet leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_small).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // Every permission is allowed except exiting; checkExit records the code and throws so the
        // test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            // The exit button's System.exit ends in the SecurityException, which is expected here.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_exist).performClick();
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored in finally, whatever the click threw.
            System.setSecurityManager(before);
        }
        // 0 shows exit was reached with a normal status; -1 would mean it never was.
        assertEquals(0, status[0]);
    }
}
