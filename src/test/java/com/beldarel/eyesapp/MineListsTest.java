/*
 * Exercises the lists opened from the personal page: collections, released cases, messages, fans,
 * follows and invitations. Several tests make a new user through AccountsTest and seed data with
 * post requests to the stub server; others log in as a seeded user. Each test opens a list, polls
 * until the expected rows show, then clicks or deletes rows and checks the started intent, the
 * toast or the server's stored list. Deletes go either through real swipe touches in
 * swipeAndDelete or straight through the list's menu listener, which menuListener reads by
 * reflection so two deletes can be fired close together.
 */
package com.beldarel.eyesapp;

import static com.beldarel.eyesapp.MeetingTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarel.eyesapp.entity.ReleaseListEntity;
import com.beldarel.eyesapp.fragment.cases.BasicInformationFragment;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.fragment.mine.DynamicFragment;
import com.beldarel.eyesapp.fragment.mine.FollowFragment;
import com.beldarel.eyesapp.fragment.mine.IntroductionFragment;
import com.beldarel.eyesapp.fragment.mine.MyFansFragment;
import com.beldarel.eyesapp.fragment.mine.MyReleaseFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalDataFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.beldarel.eyesapp.widgets.swipemenulistview.SwipeMenuListView;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MineListsTest extends AppTestBase {

    @Test
    public void collectionsOpenAndAreDeletedBySwipe() throws Exception {
        // A new mobile and user for each run keep collections and releases made by other tests out
        // of this list.
        String mobile = AccountsTest.newMobile(), uid = AccountsTest.newUser(mobile);
        loginAs(uid, mobile);
        post("Collection/doCollection", "userid", uid, "type", "1", "pastid", "12");
        post("Collection/doCollection", "userid", uid, "type", "4", "pastid", "4");
        SubPageActivity act = fromPersonal(R.id.my_collection);
        ListView lv = act.findViewById(R.id.listView);
        waitFor(() -> row(lv, "抗VEGF药物治疗湿性黄斑变性") >= 0);
        clickRow(lv, row(lv, "青光眼视野检查解读"));
        Intent lecture = shadowOf(act).getNextStartedActivity();
        // The lecture row's intent component is checked against the lecture fragment's class name,
        // and the detail endpoint is passed as networkUrl.
        assertEquals(LectureDetailsFragment.class.getName(), lecture.getComponent().getClassName());
        assertEquals("Lecture/detail", lecture.getStringExtra("networkUrl"));
        swipeAndDelete(lv, row(lv, "抗VEGF药物治疗湿性黄斑变性"));
        waitFor(() -> row(lv, "抗VEGF药物治疗湿性黄斑变性") < 0);
        // Success is checked both by the toast and by asking the server's list directly, so a row
        // hidden only on screen would fail the test.
        assertEquals("删除成功", toast());
        assertFalse(post("Collection/collectionList", "userid", uid).contains("抗VEGF"));
        swipeAndDelete(lv, row(lv, "青光眼视野检查解读")); // the last one: the page says there is none
        waitFor(() -> lv.getAdapter().getCount() == 0);
        assertEquals("暂无数据", text(act, R.id.noData));
    }

    @Test
    public void twoQuickDeletesRemoveTheirOwnCollections() throws Exception {
        String mobile = AccountsTest.newMobile(), uid = AccountsTest.newUser(mobile);
        loginAs(uid, mobile);
        for (String id : new String[] {"5", "6", "7"}) post("Collection/doCollection", "userid", uid, "type", "1", "pastid", id);
        SubPageActivity act = fromPersonal(R.id.my_collection);
        ListView lv = act.findViewById(R.id.listView);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        // The third row's text is saved as the one that must survive deleting the first two.
        String kept = texts(lv.getAdapter().getView(2, null, lv));
        SwipeMenuListView.OnMenuItemClickListener menu = menuListener(lv);
        menu.onMenuItemClick(0, null, 0); // the second delete goes out before the first answer is handled
        Thread.sleep(500);
        // Position 1 is chosen from the list as it stood before either answer came back; the final
        // check that only the saved third row remains shows each delete removed the row it aimed
        // at rather than a shifted one.
        menu.onMenuItemClick(1, null, 0);
        Thread.sleep(500);
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(kept, texts(lv.getAdapter().getView(0, null, lv)));
    }

    @Test
    public void releasesPageOnAndRefreshAndDeleteFromTheFirstPage() throws Exception {
        String mobile = AccountsTest.newMobile(), uid = AccountsTest.newUser(mobile);
        loginAs(uid, mobile);
        // Eleven cases, A through K, are saved and marked status 3, one more than a page of ten.
        for (char c = 'A'; c <= 'K'; c++) {
            // The nested post saves the case and id pulls its new id out of the answer before it
            // is marked.
            post("Case/saveImg", "case_id", id(post("Case/saveInfo", "uid", uid, "title", "分页测试病例" + c)), "status", "3");
        }
        SubPageActivity act = fromPersonal(R.id.my_release);
        ListView lv = act.findViewById(R.id.listView);
        MyReleaseFragment releases = page(act);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
        releases.onLoad(); // pulled up: the next page comes under the first
        waitFor(() -> lv.getAdapter().getCount() == 11);
        assertEquals(10, lv.getSelectedItemPosition()); // the short last page stays in view
        releases.onRefresh(); // pulled down: the first page again
        waitFor(() -> lv.getAdapter().getCount() == 10);
        releases.onLoad();
        waitFor(() -> lv.getAdapter().getCount() == 11);
        // The eleventh item's title is read from the adapter before the delete, so its absence can
        // be checked both on screen and on the server.
        String title = ((ReleaseListEntity.ReleaseEntity) lv.getAdapter().getItem(10)).getTitle();
        menuListener(lv).onMenuItemClick(10, null, 0); // deleted: the list loads again from its first page
        waitFor(() -> row(lv, title) < 0 && lv.getAdapter().getCount() == 10);
        // The title is searched with its quotes so that a longer title containing it cannot match.
        assertFalse(post("Case/myCase", "uid", uid).contains("\"" + title + "\""));
    }

    @Test
    public void releasesShowTheirStatusOpenAndAreDeleted() throws Exception {
        String mobile = AccountsTest.newMobile(), uid = AccountsTest.newUser(mobile);
        loginAs(uid, mobile);
        // One case is saved and marked status 3, which the list shows as awaiting review; the
        // other is only saved, which the list shows as a draft.
        String released = id(post("Case/saveInfo", "uid", uid, "title", "已发布的测试病例"));
        post("Case/saveImg", "case_id", released, "status", "3");
        post("Case/saveInfo", "uid", uid, "title", "未完成的测试病例");
        SubPageActivity act = fromPersonal(R.id.my_release);
        ListView lv = act.findViewById(R.id.listView);
        waitFor(() -> row(lv, "已发布的测试病例") >= 0);
        assertTrue(texts(lv.getAdapter().getView(row(lv, "已发布的测试病例"), null, lv)).contains("待审核"));
        assertTrue(texts(lv.getAdapter().getView(row(lv, "未完成的测试病例"), null, lv)).contains("草稿"));
        clickRow(lv, row(lv, "已发布的测试病例"));
        Intent detail = shadowOf(act).getNextStartedActivity();
        // The detail intent names its fragment in the className extra and carries the case id.
        assertEquals(NewsDetailFragment.class.getName(), detail.getStringExtra("className"));
        assertEquals(released, detail.getStringExtra("id"));
        swipeAndDelete(lv, row(lv, "已发布的测试病例"));
        waitFor(() -> row(lv, "已发布的测试病例") < 0);
        assertFalse(post("Case/myCase", "uid", uid).contains("已发布的测试病例"));
        clickRow(lv, row(lv, "未完成的测试病例")); // a draft goes on with its release
        assertEquals(BasicInformationFragment.class.getName(),
                shadowOf(act).getNextStartedActivity().getStringExtra("className"));
        // Opening the draft finishes the list activity, yet its views still serve the delete that
        // follows.
        assertTrue(act.isFinishing());
        swipeAndDelete(lv, row(lv, "未完成的测试病例")); // the last one: no row stays over 暂无数据
        waitFor(() -> "暂无数据".equals(text(act, R.id.noData)));
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void messagesOpenTheirPage() throws Exception {
        loginAs("1", "13800000001");
        SubPageActivity act = fromPersonal(R.id.my_message);
        ListView lv = act.findViewById(R.id.message_lv);
        waitFor(() -> row(lv, "全国眼科年会即将召开") == 0);
        // The first seeded user has exactly two messages.
        assertEquals(2, lv.getAdapter().getCount());
        clickRow(lv, 0);
        SubPageActivity web = next(act, SubPageActivity.class);
        assertTrue(page(web) instanceof DrugDetailsFragment);
        String url = page(web).getArguments().getString("url");
        // The page URL is the server base plus the message path, and fetching it from the stub
        // returns a page with the message title.
        assertEquals(SERVER.baseUrl() + "message/2.html", url);
        assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("全国眼科年会即将召开"));
    }

    @Test
    public void fansOpenAProfileWhoseWorksAndDynamicsOpen() throws Exception {
        loginAs("1", "13800000001");
        SubPageActivity fans = fromPersonal(R.id.my_follow_ll);
        assertTrue(page(fans) instanceof MyFansFragment);
        ListView lv = fans.findViewById(R.id.follow_lv);
        waitFor(() -> row(lv, "李华") > 0 && row(lv, "王芳") > 0);
        clickRow(lv, row(lv, "王芳")); // under review: no profile yet
        assertEquals("此用户暂未开通个人主页！", toast());
        clickRow(lv, row(lv, "李华"));
        SubPageActivity profile = next(fans, SubPageActivity.class);
        assertTrue(page(profile) instanceof PersonalDataFragment);
        // tab looks the profile's fragment up by type among the activity's fragments, so each
        // section's list is read through its own view.
        ListView works = tab(profile, IntroductionFragment.class).findViewById(R.id.lv);
        waitFor(() -> row(works, "视网膜中央静脉阻塞伴黄斑水肿") == 0);
        assertTrue(texts(tab(profile, IntroductionFragment.class)).contains("眼底病"));
        clickRow(works, 0);
        assertEquals("3", shadowOf(profile).getNextStartedActivity().getStringExtra("id"));
        ListView dynamics = tab(profile, DynamicFragment.class).findViewById(R.id.lv);
        waitFor(() -> row(dynamics, "评论了") >= 0);
        clickRow(dynamics, row(dynamics, "白内障手术新进展"));
        Intent article = shadowOf(profile).getNextStartedActivity();
        assertEquals("2", article.getStringExtra("id"));
        // A dynamic row opens its article with both the article id and its class as extras.
        assertEquals("1", article.getStringExtra("class"));
    }

    @Test
    public void fansLoadTheirNextPageAfterAProfileWasOpened() throws Exception {
        String mobile = AccountsTest.newMobile(), uid = AccountsTest.newUser(mobile);
        // Eleven new users follow this one, one more than a page of ten.
        for (int i = 0; i < 11; i++) post("User/doFocus", "uid", AccountsTest.newUser(AccountsTest.newMobile()), "object_id", uid);
        loginAs(uid, mobile);
        // The fans page is built directly with this user's id as object_id, and not through the
        // personal page, so its lifecycle can be driven by the controller.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubPageActivity.class)
                .putExtra(SubPageActivity.CLASS_NAME, MyFansFragment.class.getName()).putExtra("object_id", uid);
        ActivityController<SubPageActivity> fans = Robolectric.buildActivity(SubPageActivity.class, intent).setup();
        ListView lv = fans.get().findViewById(R.id.follow_lv);
        waitFor(() -> CasesTest.count(lv) == 10);
        fans.pause().stop().restart().start().resume(); // back from a fan's profile
        // Loading more after the restart must still bring in the eleventh fan, which shows the
        // paging state survives the lifecycle round trip.
        CasesTest.loadMore(lv);
        waitFor(() -> CasesTest.count(lv) == 11);
    }

    @Test
    public void followsAndInvitationsOpenTheirRows() throws Exception {
        loginAs("1", "13800000001");
        SubPageActivity follows = fromPersonal(R.id.my_fans_ll);
        assertTrue(page(follows) instanceof FollowFragment);
        ListView lv = follows.findViewById(R.id.follow_lv);
        waitFor(() -> row(lv, "王芳") > 0);
        assertEquals(1, lv.getHeaderViewsCount()); // one's own follows: no recommendation header
        SubPageActivity invites = fromPersonal(R.id.my_meeting_me);
        ListView inv = invites.findViewById(R.id.information_lv);
        waitFor(() -> row(inv, "视网膜中央静脉阻塞伴黄斑水肿") > 0);
        // The row is found by a shorter part of the title, and the invitation row must name who
        // sent the invitation.
        assertTrue(texts(inv.getAdapter().getView(row(inv, "视网膜中央静脉阻塞"), null, inv)).contains("邀请人：李华"));
        clickRow(inv, row(inv, "视网膜中央静脉阻塞"));
        Intent detail = shadowOf(invites).getNextStartedActivity();
        assertEquals("3", detail.getStringExtra("id"));
        assertEquals("7", detail.getStringExtra("class"));
    }

    @Test
    public void emptyListsSayThereIsNothing() throws Exception {
        loginAs("2", "13800000002");
        // The second seeded user has none of these four lists' items, so each must show the empty
        // text.
        for (int id : new int[] {R.id.my_follow_ll, R.id.my_meeting_me, R.id.my_release, R.id.my_collection}) {
            SubPageActivity act = fromPersonal(id);
            waitFor(() -> ((TextView) act.findViewById(R.id.noData)).getText().toString().equals("暂无数据"));
        }
        // Following no one, one's own follows list shows recommended doctors under its header.
        SubPageActivity follows = fromPersonal(R.id.my_fans_ll);
        ListView lv = follows.findViewById(R.id.follow_lv);
        waitFor(() -> row(lv, "张明") > 0);
        // Two headers here, against one for a user who already follows someone.
        assertEquals(2, lv.getHeaderViewsCount());
        clickRow(lv, 1); // the recommendation header opens no one
        // A null next started activity means the header click started nothing.
        assertEquals(null, shadowOf(follows).getNextStartedActivity());
    }

    /**
     * Opens a new personal page, clicks the entry with the given view id and returns the sub-page
     * it starts.
     */
    private static SubPageActivity fromPersonal(int row) {
        SubPageActivity me = openPage(PersonalFragment.class, null);
        me.findViewById(row).performClick();
        return next(me, SubPageActivity.class);
    }

    /**
     * Returns the view of the first fragment of the given type in the activity's manager, and
     * fails the test with the type's name when there is none.
     */
    private static View tab(SubPageActivity act, Class<?> type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getName());
    }

    /** Swipes the row left with touch events until its menu shows, then taps the menu's delete button. */
    private static void swipeAndDelete(ListView lv, int position) throws Exception {
        // A short idle lets the list lay out its rows so getChildAt and getTop return the row's
        // real place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views cover only the visible rows, so the position is shifted by the first visible
        // one; position 12 with 10 first visible is child 2.
        ViewGroup row = (ViewGroup) lv.getChildAt(position - lv.getFirstVisiblePosition());
        // The swipe starts 10 px in from the list's right edge at the middle height of the row.
        float y = row.getTop() + row.getHeight() / 2f, x = lv.getWidth() - 10;
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 20 px each drag the touch 200 px left, ending where the up event lands;
        // event times 1 to 11 keep the gesture in order.
        for (int i = 1; i <= 10; i++) lv.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, x - 20 * i, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 11, MotionEvent.ACTION_UP, x - 200, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Child 1 of the row is taken as the menu holder and its first child as the delete button.
        View menu = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        // The row must be scrolled open by exactly the button's width, so a partial swipe fails
        // here rather than clicking a button still out of view.
        assertTrue(row.getScrollX() > 0 && menu.getWidth() == row.getScrollX());
        menu.performClick();
    }

    /**
     * Reads SwipeMenuListView's private listener field by reflection so a test can fire a menu
     * item for a list position without touches; callers pass null for the menu and 0 for the item
     * index.
     */
    private static SwipeMenuListView.OnMenuItemClickListener menuListener(ListView lv) throws Exception {
        Field f = SwipeMenuListView.class.getDeclaredField("onMenuItemClickListener");
        f.setAccessible(true);
        return (SwipeMenuListView.OnMenuItemClickListener) f.get(lv);
    }

    private static String id(String answer) {
        // The leading .* is greedy, so the last "id":"digits" pair in the answer wins, as in
        // {"data":{"id":"57"}} giving 57; an answer without such a pair comes back unchanged.
        return answer.replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
    }

    /** A request to the stub server, as the app sends it; answers the body. */
}
