/*
 * Robolectric tests of video caching: queuing from a row, pausing and resuming, bulk start and
 * pause, deleting by long press or edit mode, finished videos grouped by course, storage figures,
 * a refresh flag, and an empty video choice. While the system property standin.vod.hold is set,
 * downloads stop partway, so tests can see them as tasks; once it is cleared they finish and move
 * to the cached tab. tasks and cached find the two lists of the cache manager, row joins a row's
 * texts with "|" for matching, and tap finds views by their text. downloaded lists the files in
 * the download folder, so tests can check that deletions reach the disk.
 */
package com.zaldara.improvehexampoints.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.easefun.polyvsdk.bean.PolyvDownloadInfo;
import com.easefun.polyvsdk.database.PolyvDownloadSQLiteHelper;
import com.zaldara.improvehexampoints.R;
import com.zaldara.improvehexampoints.Ui;
import com.zaldara.improvehexampoints.tools.DownloadListener;
import com.zaldara.improvehexampoints.ui.fragment.DownloadFragment1;
import com.zaldara.improvehexampoints.ui.fragment.DownloadFragment2;
import com.zaldara.improvehexampoints.ui.fragment.Fragment2;
import com.zaldara.improvehexampoints.ui.fragment.Fragment5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    @After
    public void releaseVideos() {
        System.clearProperty("standin.vod.hold");
    }

    @Test
    public void videoFromItsRowIsQueuedPausedResumedAndDeleted() {
        System.setProperty("standin.vod.hold", "true"); // 视频只下到一半
        Activity main = login();
        // Tab 4 holds the micro lessons.
        RecyclerView videos = list(main, 4, Fragment5.class);
        // The download button queues the video and opens the cache manager, which Ui.next returns.
        videos.getChildAt(0).findViewById(R.id.tv_download).performClick();
        ListView tasks = tasks(Ui.next());
        // A row reads title|status with percent and size|button; the percent is left open here, as
        // it changes while downloading.
        Ui.waitFor(() -> row(tasks, 0).matches("微课：成语辨析\\|正在下载  \\d+%  0\\.0M\\|暂停"));
        tap(tasks.getChildAt(0), "暂停");
        Ui.waitFor(() -> row(tasks, 0).matches("微课：成语辨析\\|已暂停  \\d+%  0\\.0M\\|下载"));
        tap(tasks.getChildAt(0), "下载"); // 重新下载，进度到一半
        // Resuming continues from where it stopped, so progress stays near half.
        Ui.waitFor(() -> row(tasks, 0).matches(".*\\|正在下载  (49|50)%  0\\.0M\\|暂停"));

        // The same video again yields only the queued toast, no second task.
        videos.getChildAt(0).findViewById(R.id.tv_download).performClick();
        Ui.toast("下载任务已经增加到队列");
        // The first record not yet finished is the video already queued.
        PolyvDownloadInfo queued = PolyvDownloadSQLiteHelper.getInstance(main).getAllNotReady().get(0);
        ShadowToast.reset(); // 不在页面里（应用的Context）建的监听，同样只提示
        // A listener built on the application context, with its other arguments null, must react
        // to a repeat the same way.
        new DownloadListener(main.getApplicationContext(), queued.getVid(), queued.getTitle(), null, null, null, null).onClick(null);
        Ui.toast("下载任务已经增加到队列");
        // A second video opens the cache manager again, now with two tasks.
        videos.getChildAt(1).findViewById(R.id.tv_download).performClick();
        Activity cache = Ui.next();
        ListView both = tasks(cache);
        Ui.waitFor(() -> both.getChildCount() == 2 && row(both, 1).startsWith("微课：病句修改|正在下载"));
        // Tapping through the root view finds the bulk buttons anywhere in the window.
        tap(both.getRootView(), "全部暂停");
        Ui.waitFor(() -> row(both, 0).contains("已暂停") && row(both, 1).contains("已暂停"));
        tap(both.getRootView(), "全部开始");
        Ui.waitFor(() -> row(both, 0).contains("正在下载") && row(both, 1).contains("正在下载"));

        // The long press is fired through the listener itself, and confirm then accepts the
        // delete.
        both.getOnItemLongClickListener().onItemLongClick(both, both.getChildAt(0), 0, 0);
        confirm();
        Ui.waitFor(() -> both.getChildCount() == 1 && row(both, 0).startsWith("微课：病句修改"));
        // A fresh cache manager is built and recreated as after a rotation; edit mode must still
        // work on it.
        View turned = Robolectric.buildActivity(DownloadMainActivity.class).setup().recreate().get().getWindow().getDecorView();
        tap(turned, "编辑"); // 转屏后系统恢复的页面进入编辑
        tap(turned, "全选");
        tap(turned, "取消");
        tap(cache.getWindow().getDecorView(), "编辑");
        tap((View) both.getParent(), "全选");
        tap((View) both.getParent(), "删除");
        confirm();
        Ui.waitFor(() -> both.getChildCount() == 0);
        // Deleting tasks also removes their partly written files.
        assertEquals(0, downloaded().length);
        // A newly opened cache manager shows no tasks left.
        assertEquals(0, tasks(Ui.open(new Intent(main, DownloadMainActivity.class))).getCount());
    }

    @Test
    public void finishedVideosListTheirCourseUnderCachedUntilDeleted() {
        Activity main = login();
        // The activity needs the knowledge point id and a title in its extras.
        Activity point = Ui.open(new Intent(main, CurriculumsDetailListActivity.class)
                .putExtra("secondKnowledgeId", 10101).putExtra("title", "论述类文本阅读"));
        RecyclerView videos = point.findViewById(R.id.lv_online);
        Ui.waitFor(() -> videos.getChildCount() == 2);
        videos.getChildAt(0).findViewById(R.id.tv_download).performClick();
        // The cache manager opened by the first tap is skipped; the second tap opens the one used
        // below.
        Ui.next();
        videos.getChildAt(1).findViewById(R.id.tv_download).performClick();
        Activity cache = Ui.next();
        // The property is not set here, so both downloads finish, leaving two files and no pending
        // tasks.
        Ui.waitFor(() -> downloaded().length == 2 && tasks(cache).getCount() == 0);
        RecyclerView courses = cached(cache);
        // A course row shows its image label, title, video count and cached count.
        assertEquals("课程图片|论述类文本阅读（1）|共2讲|已缓存2讲", String.join("|", Ui.texts(courses.getChildAt(0))));

        courses.getChildAt(0).performClick();
        // Recreated as after a rotation, the course page must still list its videos.
        Activity course = Robolectric.buildActivity(DownloadAlreadyActivity.class, Ui.next().getIntent()).setup()
                .recreate().get(); // 转屏之后
        ListView list = course.findViewById(R.id.listview);
        Ui.waitFor(() -> list.getChildCount() == 2 && row(list, 1).equals("论述类文本阅读（2）|已完成  0.0M|播放"));
        tap(list.getChildAt(1), "播放");
        List<String> player = Ui.texts(Ui.next().getWindow().getDecorView());
        // A finished video plays from its local file under external storage, named after its vid.
        assertEquals(Arrays.asList("vid：sv_k10101v2", "本地文件：" + new File(Environment.getExternalStorageDirectory(),
                "gaokaotifen/polyvdownload/sv_k10101v2_1.mp4")), player);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        confirm();
        // Deleting one video removes its file and its row.
        Ui.waitFor(() -> list.getChildCount() == 1 && downloaded().length == 1);
        tap(course.getWindow().getDecorView(), "编辑");
        tap(course.getWindow().getDecorView(), "全选");
        tap(course.getWindow().getDecorView(), "删除");
        confirm();
        Ui.waitFor(() -> list.getChildCount() == 0 && downloaded().length == 0);
        // No finished record stays for the course's parent id "k10101".
        assertEquals(0, PolyvDownloadSQLiteHelper.getInstance(main).getAlreadyForParentId("k10101").size());
        assertEquals(0, cached(Ui.open(new Intent(main, DownloadMainActivity.class))).getChildCount());
    }

    @Test
    public void selectedVideosOfACourseAreQueuedAtOnceAndCachedUnderIt() {
        System.setProperty("standin.vod.hold", "true");
        Activity main = login();
        // The first course on tab 1 opens its page, whose 下载 opens the video choice.
        list(main, 1, Fragment2.class).getChildAt(0).performClick();
        tap(Ui.next().getWindow().getDecorView(), "下载");
        Activity choose = Ui.next();
        Ui.waitFor(() -> ((ListView) choose.findViewById(R.id.lv_cur)).getChildCount() == 3);
        tap(choose.getWindow().getDecorView(), "全选");
        tap(choose.getWindow().getDecorView(), "开始缓存");
        assertEquals(3, PolyvDownloadSQLiteHelper.getInstance(choose).getAllNotReady().size()); // 打开缓存管理前已记下
        Activity cache = Ui.next();
        // All three chosen videos show as tasks in the cache manager.
        assertEquals(3, tasks(cache).getCount());
        // Clearing the property lets the held downloads finish.
        System.clearProperty("standin.vod.hold");
        Ui.waitFor(() -> tasks(cache).getCount() == 0);
        RecyclerView courses = cached(cache);
        // The course is listed once, with all three videos cached.
        assertEquals("课程图片|必修一 沁园春·长沙|共3讲|已缓存3讲", String.join("|", Ui.texts(courses.getChildAt(0))));

        tap(cache.getWindow().getDecorView(), "编辑");
        tap((View) courses.getParent(), "全选");
        tap((View) courses.getParent(), "删除");
        confirm();
        Ui.waitFor(() -> courses.getChildCount() == 0);
        assertEquals(0, downloaded().length);
        assertEquals(0, cached(Ui.open(new Intent(main, DownloadMainActivity.class))).getChildCount());
    }

    @Test
    public void cacheManagerShowsUsedAndAvailableStorageAndItsFaq() {
        Activity main = login();
        // Fixed block counts for the external and data directories make the shown sizes
        // predictable.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 250000, 250000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 500000, 256000, 256000);
        Ui.open(new Intent(main, PersonalActivity.class)).findViewById(R.id.btn_myCache).performClick();
        Activity cache = Ui.next();
        String line = String.join("|", Ui.texts(cache.findViewById(R.id.tv_question).getRootView()));
        // The whole text line is the failure message, so a mismatch shows what was read.
        assertTrue(line, line.endsWith("已用空间：|3.8G|可用空间：|1.9G|常见问题"));
        tap(cache.findViewById(R.id.tv_question), "常见问题");
        List<String> faq = Ui.texts(Ui.next().getWindow().getDecorView());
        // The FAQ page ends with the same two figures as the cache manager.
        assertEquals(Arrays.asList("已用空间：", "3.8G,", "可用空间：", "1.9G"), faq.subList(faq.size() - 4, faq.size()));
        assertTrue(faq.toString(), faq.get(2).startsWith("1. 缓存的视频在哪里观看？"));
    }

    @Test
    public void cachedPageMarkedShownBeforeItsViewRefreshesOnceItHasOne() {
        DownloadFragment1.needrefresh = true;                        // a video has just been cached
        new DownloadFragment1().setUserVisibleHint(true);            // a pager marks its first page shown, then makes its view
        assertTrue(DownloadFragment1.needrefresh);                   // left for onResume
        // The static flag is reset so later tests start without it.
        DownloadFragment1.needrefresh = false;
    }

    @Test
    public void videoChoiceOpenedWithNoCourseChosenShowsNoVideo() {
        Activity choose = Ui.open(new Intent(login(), ChooseCurriculumsActivity.class)); // e.g. the app rebuilt by the system
        // Opened with no course chosen, the choice list is empty.
        assertEquals(0, ((ListView) choose.findViewById(R.id.lv_cur)).getCount());
    }

    // ---------------------------------------------------------------- 用户的操作

    private static Activity login() {
        Ui.logIn(Ui.open(new Intent(Ui.app(), LoginActivity.class)), "student1", "123456");
        // Unlike CourseJobsTest, this login does not wait for the new-message prompt.
        return Ui.next();
    }

    /** Selects a home tab and returns its list once rows have come. */
    private static RecyclerView list(Activity main, int tab, Class<? extends Fragment> page) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // More than two children means several rows are laid out, not only a footer.
        Ui.waitFor(() -> ((RecyclerView) page(main, page).findViewById(R.id.lv_online)).getChildCount() > 2);
        return page(main, page).findViewById(R.id.lv_online);
    }

    private static View page(Activity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // A missing page fails the test here with its name, rather than returning null.
        throw new AssertionError(page.getSimpleName());
    }

    /** "正在缓存" of the cache manager. */
    private static ListView tasks(Activity cache) {
        return page(cache, DownloadFragment2.class).findViewById(R.id.lv_download);
    }

    /** "已缓存" of the cache manager, as the user sees it on selecting that tab. */
    private static RecyclerView cached(Activity cache) {
        ((TabLayout) cache.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // The condition already holds; the call only lets the tab selection have its turn through
        // Ui.waitFor before the page is read.
        Ui.waitFor(() -> true);
        return page(cache, DownloadFragment1.class).findViewById(R.id.lv_online);
    }

    private static String row(ListView list, int position) {
        View view = list.getChildAt(position);
        // A row not yet laid out reads as "", so polled matches just fail again instead of
        // throwing.
        return view == null ? "" : String.join("|", Ui.texts(view));
    }

    /** Taps the shown view with this text under root. */
    private static void tap(View root, String text) {
        View view = Ui.find(root, text);
        // The text itself is the failure message when no view shows it.
        assertTrue(text, view != null);
        view.performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String[] downloaded() {
        String[] files = new File(Environment.getExternalStorageDirectory(), "gaokaotifen/polyvdownload").list();
        // File.list returns null when the folder does not exist, which counts here as no files.
        return files == null ? new String[0] : files;
    }
}
