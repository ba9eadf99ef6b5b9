/*
 * Drives the information, lecture and search screens end to end through MainActivity's pager tabs
 * and SubPageActivity pages, against the stub server. Pages open by starting a SubPageActivity
 * whose CLASS_NAME extra names the fragment, so most checks read the last started intent with
 * opened() or continue in the new page with next(). Server state changed by a step, such as
 * follows, collections, comments and share points, is confirmed by asking the server again through
 * post() or score(). Asynchronous answers are awaited with waitFor, and web content is checked by
 * the last URL the shadow WebView loaded, built with page(type, id).
 */
package com.beldarel.eyesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarel.eyesapp.fragment.GuideFragment;
import com.beldarel.eyesapp.fragment.Information.CommentListFragment;
import com.beldarel.eyesapp.fragment.Information.DialogueFragment;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.Information.NewsExpressFragment;
import com.beldarel.eyesapp.fragment.Information.PhotoFragment;
import com.beldarel.eyesapp.fragment.Information.PhotographyCornerFragment;
import com.beldarel.eyesapp.fragment.SearchFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.meeting.MeetingFragment;
import com.beldarel.eyesapp.fragment.mine.MyCollectionFragment;
import com.beldarel.eyesapp.fragment.mine.MyMeetingFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.beldarel.eyesapp.views.bannerview.ViewFlow;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Shares AppTestBase's stub server, login helpers and view-text helpers with CoreRulesTest.
 */
public class InformationTest extends AppTestBase {

    @Test
    public void informationTabShowsItsListsAndOpensItsPages() throws Exception {
        MainActivity main = startMain();
        View home = tab(main, 0);
        ListView know = home.findViewById(R.id.may_knowlv);
        // The people list is the last part of the home tab to load in this test, so its adapter is
        // awaited before the other lists are read.
        waitFor(() -> know.getAdapter() != null);
        assertTrue(rows(home.findViewById(R.id.home_hot_lv)).startsWith("抗VEGF药物治疗湿性黄斑变性"));
        assertTrue(rows(home.findViewById(R.id.home_metting_lv)).contains("2017年全国眼科学术大会在京召开"));
        assertTrue(rows(know).contains("张明") && rows(know).contains("李华"));
        ((ViewFlow) home.findViewById(R.id.viewflow)).getSelectedView().performClick();
        // The selected banner opens a DrugDetailsFragment page on the item page of type 2 and id
        // 1.
        assertEquals(page("2", "1"), opened(main, DrugDetailsFragment.class).getStringExtra("url"));
        home.findViewById(R.id.lecture_room).performClick();
        assertEquals(page("4", "5"), opened(main, DrugDetailsFragment.class).getStringExtra("url"));
        // tiles and pages are paired by index, so both arrays must keep the same length and order.
        // Logged out, the header's back button opens login.
        int[] tiles = {R.id.home_every_day_rl, R.id.home_qa_rl, R.id.home_picture_rl, R.id.home_metting_rl,
                R.id.home_calender, R.id.action_bar_Back, R.id.action_bar_button};
        Class<?>[] pages = {NewsExpressFragment.class, DialogueFragment.class, PhotoFragment.class,
                MeetingFragment.class, MyMeetingFragment.class, LoginFragment.class, SearchFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            opened(main, pages[i]);
        }
        // Logged out, following someone asks for login.
        know.getAdapter().getView(0, null, know).findViewById(R.id.follow).performClick();
        opened(main, LoginFragment.class);
        // The current adapter object is kept so that the cancel button's reload can be detected by
        // a new adapter instance.
        Object first = know.getAdapter();
        home.findViewById(R.id.personal_lecture_cancle).performClick();
        waitFor(() -> know.getAdapter() != first && rows(know).contains("李华"));
    }

    @Test
    public void loggedInHeaderOpensThePersonalCentreAndFollowToggles() throws Exception {
        // Logging in before the activity starts makes the home tab load the user-specific lists.
        loginAs("1", "13800000001");
        MainActivity main = startMain();
        View home = tab(main, 0);
        ListView know = home.findViewById(R.id.may_knowlv);
        waitFor(() -> know.getAdapter() != null);
        home.findViewById(R.id.action_bar_Back).performClick();
        opened(main, PersonalFragment.class);
        // Logged in, the people list shows one suggested person.
        assertEquals("李华\n副主任医师\n上海市第一人民医院\n", rows(know));
        // The interest list follows the user's fields (白内障|青光眼).
        String interest = rows(home.findViewById(R.id.home_metting_lv));
        assertTrue(interest.contains("青光眼早期诊断的新方法") && !interest.contains("2017年全国眼科学术大会在京召开"));
        // A freshly built row is used, so the icon checks read the view the click changed.
        ImageView follow = know.getAdapter().getView(0, null, know).findViewById(R.id.follow);
        follow.performClick();
        // The icon only changes after the server answers, so the test waits for the followed
        // drawable.
        waitFor(() -> icon(follow) == R.drawable.yiguanzhu);
        // The server's focus list is queried directly to confirm that the follow was saved, and
        // later that it was removed.
        assertTrue(post("User/myFocus", "uid", "1").contains("李华"));
        follow.performClick();
        waitFor(() -> icon(follow) == R.drawable.jiaguanzhu);
        assertFalse(post("User/myFocus", "uid", "1").contains("李华"));
    }

    @Test
    public void newsExpressPagesRefreshesAndOpensADetail() throws Exception {
        MainActivity main = startMain();
        tab(main, 0).findViewById(R.id.home_every_day_rl).performClick();
        // The page is built through a controller so that its lifecycle can be driven later in this
        // test.
        ActivityController<SubPageActivity> page =
                Robolectric.buildActivity(SubPageActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SubPageActivity sub = page.get();
        ListView list = sub.findViewById(R.id.information_lv);
        // Rows come with the list's own header and footer.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        more(list);
        // The second page adds only two rows, so the count goes from 12 to 14 and the footer's
        // load-more text is gone.
        waitFor(() -> list.getAdapter().getCount() == 14);
        assertFalse(rows(list).contains("查看更多"));
        assertEquals(10, list.getSelectedItemPosition()); // the short last page stays in view
        // Three screen-heights of upward scrolling bring the list back to its top, where a drag
        // can trigger pull-to-refresh.
        for (int i = 0; i < 3; i++) list.scrollListBy(-list.getHeight()); // scrolled back up to pull
        drag(list, 400);
        // Refreshing reloads from the first page, so the count falls back to 12.
        waitFor(() -> list.getAdapter().getCount() == 12);
        // Position 1 is the first row after the header, which is item id 12 of class 1.
        clickRow(list, 1);
        Intent detail = opened(sub, NewsDetailFragment.class);
        assertEquals("12", detail.getStringExtra("id"));
        assertEquals("1", detail.getStringExtra("class"));
        // A full stop and restart must not reset the paging, so the next load-more again adds the
        // second page.
        page.pause().stop().restart().start().resume(); // back from the article, page 2 comes next
        more(list);
        waitFor(() -> list.getAdapter().getCount() == 14);
        // The Tools tab shows the patient education column (lm hzjy) with the same page.
        waitFor(() -> texts(tab(main, 4)).contains("老年人定期眼底检查的意义"));
        assertFalse(texts(tab(main, 4)).contains("白内障手术新进展"));
    }

    @Test
    public void articleDetailAsksForLoginThenCollectsCommentsAndShares() throws Exception {
        MainActivity main = startMain();
        ListView hot = tab(main, 0).findViewById(R.id.home_hot_lv);
        waitFor(() -> hot.getAdapter() != null);
        clickRow(hot, 0);
        SubPageActivity sub = next(main, SubPageActivity.class);
        WebView web = sub.findViewById(R.id.webView);
        waitFor(() -> page("1", "12").equals(url(web)));
        // Each of the three buttons must only toast the login request while logged out.
        // ShadowToast.reset makes sure the toast read is the one just shown.
        for (int id : new int[] {R.id.detail_write, R.id.lecture_lin2, R.id.action_bar_button}) {
            ShadowToast.reset();
            sub.findViewById(id).performClick();
            assertEquals("请先登录", toast());
        }
        // A collect the server refuses (a login it no longer knows) changes nothing: the next one collects.
        loginAs("999999", "13800999999");
        sub.findViewById(R.id.lecture_lin2).performClick();
        waitFor(() -> "用户不存在".equals(toast()));
        loginAs("3", "13800000003");
        sub.findViewById(R.id.lecture_lin2).performClick();
        waitFor(() -> "收藏成功！".equals(toast()));
        // The user's collection page must list the article that was just collected.
        ListView mine = openPage(MyCollectionFragment.class, null).findViewById(R.id.listView);
        waitFor(() -> mine.getAdapter() != null);
        assertTrue(rows(mine).contains("抗VEGF药物治疗湿性黄斑变性"));
        sub.findViewById(R.id.lecture_lin2).performClick();
        waitFor(() -> "取消收藏成功！".equals(toast()));
        // The server is asked directly to confirm that the cancelled collection is gone.
        assertFalse(post("Collection/collectionList", "userid", "3").contains("抗VEGF"));

        TextView count = sub.findViewById(R.id.detail_comment_count);
        // The count is shown with leading spaces, so it is trimmed before parsing. After a comment
        // it reads two spaces plus the new number, for example "  6" after 5.
        int before = Integer.parseInt(count.getText().toString().trim());
        sub.findViewById(R.id.detail_write).performClick();
        comment("适应证把握很关键");
        waitFor(() -> "评论成功！".equals(toast()));
        assertEquals("  " + (before + 1), count.getText().toString());
        assertTrue(post("Comment/commentList", "pastid", "12", "type", "1").contains("适应证把握很关键"));

        // The share score is read before sharing so that an increase can be detected after the
        // WeChat option is tapped.
        int score = score("3");
        sub.findViewById(R.id.action_bar_button).performClick();
        popup().findViewById(R.id.share_wx).performClick();
        waitFor(() -> score("3") > score);

        // A followed link that names no item keeps this item; one with an item id shows that item.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page("1", "3"));
        sub.findViewById(R.id.detail_look).performClick();
        assertEquals("12", opened(sub, CommentListFragment.class).getStringExtra("pastId"));
        // A detail/id/3 link loads item 3's page, and from then on the comment list opens for
        // pastId 3.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SERVER.baseUrl() + "detail/id/3");
        waitFor(() -> page("1", "3").equals(url(web)));
        sub.findViewById(R.id.detail_look).performClick();
        assertEquals("3", opened(sub, CommentListFragment.class).getStringExtra("pastId"));
    }

    @Test
    public void detailPageLoadsTheEndpointOfItsClass() throws Exception {
        // {class, id, type of the page}; no class is an article.
        String[][] items = {{"1", "1", "1"}, {"2", "1", "2"}, {"6", "2", "6"}, {"7", "1", "7"}, {"8", "1", "8"},
                {"", "18", "1"}};
        for (String[] item : items) {
            Bundle args = new Bundle();
            args.putString("id", item[1]);
            args.putString("class", item[0]);
            WebView web = openPage(NewsDetailFragment.class, args).findViewById(R.id.webView);
            waitFor(() -> page(item[2], item[1]).equals(url(web)));
        }
        // Logged in, share before any detail answer (here none comes: no such item) opens nothing.
        loginAs("3", "13800000003");
        Bundle none = new Bundle();
        none.putString("id", "999999");
        // Nothing is asserted after this click, so the test only requires that sharing before any
        // detail answer completes without an exception.
        openPage(NewsDetailFragment.class, none).findViewById(R.id.action_bar_button).performClick();
    }

    @Test
    public void commentListShowsNoDataThenTheNewComment() throws Exception {
        loginAs("3", "13800000003");
        MainActivity main = startMain();
        ListView hot = tab(main, 0).findViewById(R.id.home_hot_lv);
        waitFor(() -> hot.getAdapter() != null);
        clickRow(hot, 1);
        SubPageActivity detail = next(main, SubPageActivity.class);
        WebView web = detail.findViewById(R.id.webView);
        // Row 1 of the hot list is item 3, which has no comments yet, so its comment list starts
        // empty.
        waitFor(() -> page("1", "3").equals(url(web)));
        detail.findViewById(R.id.detail_look).performClick();
        SubPageActivity sub = next(detail, SubPageActivity.class);
        TextView empty = sub.findViewById(R.id.noData);
        // The empty comment list shows its no-data text.
        waitFor(() -> "暂无数据".equals(empty.getText().toString()));
        sub.findViewById(R.id.make_comment).performClick();
        comment("筛查要从基层做起");
        ListView list = sub.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        String shown = rows(list);
        // The new comment is shown with the logged-in user's name first and the comment text last.
        assertTrue(shown, shown.startsWith("李华\n") && shown.endsWith("\n筛查要从基层做起\n"));
    }

    @Test
    public void dialogueAndPhotosOpenTheirDetails() throws Exception {
        MainActivity main = startMain();
        tab(main, 0).findViewById(R.id.home_qa_rl).performClick();
        SubPageActivity talks = next(main, SubPageActivity.class);
        ListView list = talks.findViewById(R.id.information_lv);
        waitFor(() -> list.getAdapter() != null);
        // The dialogue list loads five adapter entries.
        assertEquals(5, list.getAdapter().getCount());
        clickRow(list, 1);
        // Row 1 of the dialogue list is an article, so it opens a NewsDetailFragment for id 18.
        assertEquals("18", opened(talks, NewsDetailFragment.class).getStringExtra("id"));
        clickRow(list, 2);
        // Row 2 is a video, so it opens a LectureDetailsFragment that loads page type 5 for id 17.
        LectureDetailsFragment video = next(talks, LectureDetailsFragment.class);
        waitFor(() -> page("5", "17").equals(url(video.findViewById(R.id.webView))));

        tab(main, 0).findViewById(R.id.home_picture_rl).performClick();
        SubPageActivity photos = next(main, SubPageActivity.class);
        ListView grid = photos.findViewById(R.id.information_lv);
        waitFor(() -> grid.getAdapter() != null);
        // A photo row shows its author and its photo count.
        assertTrue(rows(grid).contains("角膜地形图之美\n张明(3张)"));
        clickRow(grid, 1);
        SubPageActivity photo = next(photos, SubPageActivity.class);
        // Tapping a photo row loads that photo's page, type 8 with id 3.
        waitFor(() -> page("8", "3").equals(url(photo.findViewById(R.id.webView))));
    }

    @Test
    public void photographyCornerGridRefreshesAndOpensAPhoto() throws Exception {
        SubPageActivity sub = openPage(PhotographyCornerFragment.class, null);
        RecyclerView grid = sub.findViewById(R.id.recycler);
        // The grid must reach its three items before the refresh drag.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        Object first = grid.getAdapter();
        ViewGroup swipe = sub.findViewById(R.id.swiperefresh_layout);
        drag(swipe, 400);
        // Robolectric runs the spinner's animation but does not tell the spinner it ended.
        Method end = swipe.getChildAt(1).getClass().getMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(swipe.getChildAt(1));
        // The refresh is done once the adapter is a new instance and position 0 has a laid-out
        // view holder.
        waitFor(() -> grid.getAdapter() != first && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent photo = opened(sub, NewsDetailFragment.class);
        assertEquals("3", photo.getStringExtra("id"));
        // A photo opens as a detail of class 8.
        assertEquals("8", photo.getStringExtra("class"));
    }

    @Test
    public void searchFindsArticlesLecturesAndOperationsByKeywordPageByPage() throws Exception {
        MainActivity main = startMain();
        tab(main, 0).findViewById(R.id.action_bar_button).performClick();
        SubPageActivity sub = next(main, SubPageActivity.class);
        EditText keyword = sub.findViewById(R.id.searchEdit);
        keyword.setText("眼");
        // The search runs from the keyboard's search action, not from a button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = sub.findViewById(R.id.serch_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        more(list);
        // One load-more takes the result count from 12 to 16.
        waitFor(() -> list.getAdapter().getCount() == 16);
        assertEquals(10, list.getSelectedItemPosition()); // the short last page stays in view
        assertTrue(rows(list).contains("2017年全国眼科学术大会在京召开") && rows(list).contains("青光眼引流阀植入术"));
        // The keyword search matches articles, meetings and operations, and excludes an item
        // without the keyword.
        assertFalse(rows(list).contains("白内障手术新进展"));
        clickRow(list, 1);
        assertEquals("19", opened(sub, NewsDetailFragment.class).getStringExtra("id"));
        keyword.setText("视野"); // only a lecture's title
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword that only a lecture's title contains gives three entries.
        waitFor(() -> list.getAdapter().getCount() == 3);
        clickRow(list, 1);
        Intent lecture = shadowOf(sub).getNextStartedActivity();
        // A lecture found by search opens with its detail endpoint and id, here "Lecture/detail"
        // with id 4.
        assertEquals("Lecture/detail|4", lecture.getStringExtra("networkUrl") + "|" + lecture.getStringExtra("id"));
        keyword.setText("没有这个词");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match only shows a toast.
        waitFor(() -> "无数据".equals(toast()));
    }

    @Test
    public void lectureTabOpensItsBannerAndACategorysLectures() throws Exception {
        MainActivity main = startMain();
        ListView list = tab(main, 1).findViewById(R.id.lecture_lv);
        // The lecture tab's list loads five adapter entries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertTrue(rows(list).contains("白内障专题") && rows(list).contains("青光眼视野检查解读"));
        // Position 0 is the header holding the banner.
        View header = list.getAdapter().getView(0, null, list);
        ((ViewFlow) header.findViewById(R.id.viewflow)).getSelectedView().performClick();
        // The header's banner opens the item page of type 2 and id 3.
        assertEquals(page("2", "3"), opened(main, DrugDetailsFragment.class).getStringExtra("url"));
        clickRow(list, 1);
        SubPageActivity sub = next(main, SubPageActivity.class);
        // The category's name becomes the sub page's action-bar title.
        assertEquals("白内障专题\n", texts(sub.findViewById(R.id.actionBar)));
        ListView inner = sub.findViewById(R.id.metting_lv);
        waitFor(() -> inner.getAdapter() != null);
        assertTrue(rows(inner).contains("人工晶状体度数计算\n"));
        // The last row opens its own lecture (the list's header counts in the position).
        clickRow(inner, 2);
        WebView web = next(sub, SubPageActivity.class).findViewById(R.id.webView);
        waitFor(() -> page("4", "1").equals(url(web)));
    }

    @Test
    public void lectureDetailPlaysCollectsAndShares() throws Exception {
        MainActivity main = startMain();
        ListView list = tab(main, 1).findViewById(R.id.lecture_lv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Robolectric's ShadowMediaPlayer only prepares sources it knows. This registers lecture
        // 4's video with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SERVER.baseUrl() + "files/lecture/4.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        clickRow(list, 4);
        LectureDetailsFragment lecture = next(main, LectureDetailsFragment.class);
        waitFor(() -> page("4", "4").equals(url(lecture.findViewById(R.id.webView)))
                && lecture.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        lecture.findViewById(R.id.lecture_play).performClick();
        // Starting playback hides the loading image.
        assertEquals(View.GONE, lecture.findViewById(R.id.lecture_loading_img).getVisibility());
        lecture.findViewById(R.id.lecture_bar_collection).performClick();
        assertEquals("请先登录", toast());
        loginAs("999999", "13800999999"); // a login the server no longer knows: the collect fails
        lecture.findViewById(R.id.lecture_bar_collection).performClick();
        waitFor(() -> "用户不存在".equals(toast()));
        loginAs("3", "13800000003");
        // After a refused collect, a valid login's first tap must still collect.
        lecture.findViewById(R.id.lecture_bar_collection).performClick();
        waitFor(() -> "收藏成功！".equals(toast()));
        assertTrue(post("Collection/collectionList", "userid", "3").contains("青光眼视野检查解读"));
        lecture.findViewById(R.id.lecture_bar_collection).performClick();
        waitFor(() -> "取消收藏成功！".equals(toast()));
        int score = score("3");
        lecture.findViewById(R.id.lecture_bar_share).performClick();
        // Sharing to QQ must raise the user's score in the same way as the WeChat share.
        popup().findViewById(R.id.share_qq).performClick();
        waitFor(() -> score("3") > score);
    }

    @Test
    public void plainPagesShowTheirUrlAndText() throws Exception {
        SubPageActivity login = openPage(LoginFragment.class, null);
        login.findViewById(R.id.login_agree_1).performClick();
        WebViewActivity web = next(login, WebViewActivity.class);
        // The login page's agreement link opens the privacy page in a WebViewActivity.
        assertEquals("http://app.example/eye_yszc", url(web.findViewById(R.id.wv_webview)));
        Activity agreement = Robolectric.buildActivity(User_AgreementActivity.class).setup().get();
        assertTrue(texts(agreement.findViewById(R.id.layout_text_tv)).contains("1. 适用范围"));
        SubPageActivity guide = openPage(GuideFragment.class, null);
        // The guide page's only text is the app name.
        assertEquals(guide.getString(R.string.app_name) + "\n", texts(page(guide).getView()));
    }

    // ---- helpers ----

    private static View tab(MainActivity main, int i) {
        // The tab's view is taken from the fragment that the pager adapter's getItem returns for
        // index i. Fragment.getView is null while that fragment has no view.
        ViewPager pager = main.findViewById(R.id.main_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The SubPageActivity intent the activity started last, checked to show the given page. */
    private static Intent opened(Activity from, Class<?> page) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
        // the next started activity. If none was started the result is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getStringExtra(SubPageActivity.CLASS_NAME));
        return intent;
    }

    private static String page(String type, String id) {
        // Item pages are addressed as page/<type>/<id> under the stub server's base URL. For
        // example, type 1 and id 12 give ".../page/1/12".
        return SERVER.baseUrl() + "page/" + type + "/" + id;
    }

    private static String url(WebView web) {
        // Only the most recent load counts, so a later load replaces what this returns.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Taps the list footer's "查看更多". */
    private static void more(ListView list) {
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    private static View popup() {
        // The latest popup window is read from the shadow application, so this returns whichever
        // popup opened last.
        return Shadow.<ShadowApplication>extract(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Writes and sends a comment in the comment pop-up. */
    private static void comment(String text) {
        // The comment popup must already be open, since its views are taken from the latest popup
        // window.
        View pop = popup();
        ((EditText) pop.findViewById(R.id.write_comment_et)).setText(text);
        pop.findViewById(R.id.write_send).performClick();
    }

    private static int icon(ImageView view) {
        // Robolectric records the resource id a drawable was created from, which lets the follow
        // icon be compared with R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int score(String uid) throws Exception {
        // The score is data.score in the User/unReaded answer, and reading it throws if either
        // field is missing.
        return JsonParser.parseString(post("User/unReaded", "userid", uid)).getAsJsonObject()
                .getAsJsonObject("data").get("score").getAsInt();
    }

    /** Asks the stub server directly. */
}
