/*
 * Checks the app's shared rules against the stub HTTP server at SERVER.baseUrl(). It covers how a
 * CallBack1 receives success, refusal, offline and cached-replay events, the input checks in
 * Utils, MD5Util and SystemInfo, which stored keys logout clears, and how the custom list, wheel,
 * banner and adapter widgets behave. Network answers arrive asynchronously, so each network step
 * polls with waitFor on a Probe's log instead of asserting right after the call. SharedPreUtils
 * values persist between steps of a test, so several tests write keys first and read them back
 * after the action under test.
 */
package com.beldarel.eyesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldarel.eyesapp.adapter.ImagePagerAdapter;
import com.beldarel.eyesapp.adapter.ImgAdapter;
import com.beldarel.eyesapp.adapter.MeetingSearchSpecialAdapter;
import com.beldarel.eyesapp.adapter.OperationSpecial2Adapter;
import com.beldarel.eyesapp.adapter.RecommendListAdapter;
import com.beldarel.eyesapp.adapter.ReleaseAdapter;
import com.beldarel.eyesapp.adapter.StaggeredGridAdapter;
import com.beldarel.eyesapp.entity.BannerEntity;
import com.beldarel.eyesapp.entity.DataEntity;
import com.beldarel.eyesapp.entity.MeetingSearchItemEntity;
import com.beldarel.eyesapp.entity.OperativeEntity;
import com.beldarel.eyesapp.entity.PersonalDataEntity;
import com.beldarel.eyesapp.entity.PhotographyListEntity;
import com.beldarel.eyesapp.entity.ReleaseListEntity;
import com.beldarel.eyesapp.entity.SelectEntity;
import com.beldarel.eyesapp.fragment.BaseFragment;
import com.beldarel.eyesapp.fragment.GuideFragment;
import com.beldarel.eyesapp.fragment.mine.MyMessageFragment;
import com.beldarel.eyesapp.net.CallBack1;
import com.beldarel.eyesapp.net.Network;
import com.beldarel.eyesapp.utils.MD5Util;
import com.beldarel.eyesapp.utils.PictureUtils;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.utils.SystemInfo;
import com.beldarel.eyesapp.utils.Utils;
import com.beldarel.eyesapp.views.bannerview.ViewFlow;
import com.beldarel.eyesapp.widgets.WheelView;
import com.beldarel.eyesapp.widgets.xListView.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Unqualified helpers used below, such as SERVER, waitFor, loginAs, openPage, text, texts, rows
 * and letGo, are not declared here or statically imported, so they come from AppTestBase.
 */
public class CoreRulesTest extends AppTestBase {

    @Test
    public void successParsesDataIntoTheEntityAndTheFirstAnswerIsCachedForReplay() throws Exception {
        Probe p = new Probe();
        // The cache key is set before the request so that the first successful answer is stored
        // under it.
        p.setCacheKey("personalCenter");
        post("User/getUserInfo", p, "userid", "1");
        waitFor(() -> p.log.length() > 0);
        // One answer fires both success hooks, the typed entity first and then the raw JSON
        // object, so the log holds two entries in that order.
        assertEquals("ok 张明|json 13800000001|", p.log.toString());
        // The stored copy is kept so that it can be compared after a second answer for another
        // user arrives.
        String saved = SharedPreUtils.getString("personalCenter");
        post("User/getUserInfo", p, "userid", "3");
        // The contains check on user 3's record shows that the second answer was delivered before
        // the cache is inspected.
        waitFor(() -> p.log.toString().contains("李华"));
        // The second answer must not overwrite the cache: only the first answer under a key is
        // stored.
        assertEquals(saved, SharedPreUtils.getString("personalCenter"));
        Probe again = new Probe();
        again.setCacheKey("personalCenter");
        // setCacheKey alone replays the stored copy through doCache, with no request, so the log
        // is already filled when the call returns.
        assertEquals("cache 张明|", again.log.toString());
    }

    @Test
    public void refusalsNonJsonBodiesAndHttpErrorsReachOnlyDoFailure() throws Exception {
        // Three probes run in parallel, one for each way a request can fail, and one waitFor below
        // covers all of them.
        Probe refused = new Probe(), html = new Probe(), broken = new Probe();
        post("User/getUserInfo", refused, "userid", "999");
        // The probe goes straight to xUtils' HttpUtils.send without Network.doPost, so the rule
        // that a non-JSON body becomes a failure is carried by CallBack1 itself.
        new HttpUtils().send(HttpRequest.HttpMethod.GET, SERVER.baseUrl() + "page/1/1", null, html);
        // "%zz" is not a valid percent escape, so no JSON answer comes back for this request.
        post("User/%zz", broken);
        waitFor(() -> refused.log.length() > 0 && html.log.length() > 0 && broken.log.length() > 0);
        assertEquals("fail 用户不存在|", refused.log.toString());
        // A body that is not JSON reaches doFailure with a DataEntity whose info is null, hence
        // the literal "null" in the log.
        assertEquals("fail null|", html.log.toString());
        // A failure at HTTP level gets a fixed connection-error message instead of any server
        // text.
        assertEquals("fail 服务器连接异常，请稍后重试|", broken.log.toString());
    }

    @Test
    public void offlineDoPostToastsTellsOnNetErrorAndSendsNothing() {
        // Robolectric's shadow ConnectivityManager lets the test remove both networks, which makes
        // the device look offline to the app.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Probe p = new Probe();
        post("User/getUserInfo", p, "userid", "1");
        // Idling the main looper runs anything doPost posted there, including the toast, before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("offline|", p.log.toString());
        // onStart is the only place that sets sent, and it stayed false, so the callback was never
        // started and no request went out.
        assertFalse(p.sent);
        assertEquals("网络未连接，请检查网络", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void utilsCheckInputsAsTheFormsNeed() {
        // Null and "" count as blank, but a string of spaces counts as not blank, so forms that
        // need real text cannot rely on isNotBlank to reject whitespace.
        assertTrue(Utils.isBlank(null) && Utils.isBlank("") && Utils.isNotBlank("  "));
        // Eleven digits pass and ten digits fail, so the mobile check enforces the full length.
        assertTrue(Utils.isMobileNO("13800000001") && !Utils.isMobileNO("1380000000"));
        // Letters and digits pass, but a punctuation character such as "!" makes the password
        // fail.
        assertTrue(Utils.isPasswordNO("abc123") && !Utils.isPasswordNO("abc12!"));
        // An address with no dot in its domain is rejected.
        assertTrue(Utils.isEmail("lihua@example.com") && !Utils.isEmail("lihua@example"));
        // The digest is lowercase hex of 32 characters, the standard MD5 of "123456".
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.getMD5String("123456"));
    }

    @Test
    public void versionsComparePerSegmentAndAPictureIsCachedUnderItsUrl() {
        // needUpdate is true when the second version is newer, and it compares each dot-separated
        // segment as a number: 10 beats 2, so "1.10" is newer than "1.2.3", and "1.2.1" beats
        // "1.2" by its extra segment.
        assertTrue(SystemInfo.needUpdate("1.2", "1.2.1") && SystemInfo.needUpdate("1.2.3", "1.10"));
        // A higher first segment wins even though the other version has more segments: 3 > 2
        // settles "1.3" against "1.2.5".
        assertFalse(SystemInfo.needUpdate("1.3", "1.2.5"));
        Context app = RuntimeEnvironment.getApplication();
        // "1.0" is the version name the test build's manifest gives to Robolectric.
        assertEquals("1.0", SystemInfo.getVersionName(app, app.getPackageName()));
        String url = SERVER.baseUrl() + "message/1.html";
        // The URL is a stub-server page, and the test only requires that getBitmap leaves an entry
        // keyed by that URL.
        PictureUtils.getBitmap(url);
        assertTrue(PictureUtils.getBitmapCache(url) != null);
    }

    @Test
    public void logoutClearsTheUsersKeysAndCachesButKeepsFlags() {
        // Logging in first puts the user id and mobile into storage, so that logout has real
        // values to clear.
        loginAs("3", "13800000003");
        for (String key : new String[] {"sid", "personalCenter", "information", "casesViewIsShow"}) {
            SharedPreUtils.putString(key, "x");
        }
        // These two flags stand for device-level state that logout must leave alone.
        SharedPreUtils.putString(SharedPreUtils.IS_MEETING_GUIDE, "1");
        SharedPreUtils.putString(SharedPreUtils.IS_FIRST_PRIVACY, "0");
        EYESApplication app = EYESApplication.getInstance();
        app.logout();
        // After logout the auth check reports not logged in.
        assertFalse(app.authLoginForToast(app));
        StringBuilder kept = new StringBuilder();
        for (String key : new String[] {"userId", "mobile", "sid", "personalCenter", "information", "casesViewIsShow"}) {
            kept.append(SharedPreUtils.getString(key)).append('|');
        }
        // Reading the keys in order gives five empty strings and then "x": userId, mobile, sid,
        // personalCenter and information are cleared, while casesViewIsShow keeps its value.
        assertEquals("|||||x|", kept.toString());
        assertEquals("1", SharedPreUtils.getString(SharedPreUtils.IS_MEETING_GUIDE));
        assertEquals("0", SharedPreUtils.getString(SharedPreUtils.IS_FIRST_PRIVACY));
    }

    @Test
    public void xListViewLoadsMoreOnceUntilStoppedAndAWheelTapReportsTheClampedSelection() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh XListView with a listener that only counts load-more calls.
        XListView lv = new XListView(a);
        int[] loads = {0};
        lv.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
            }

            public void onLoadMore() {
                loads[0]++;
            }
        });
        lv.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[] {"a"}));
        lv.setPullLoadEnable(true);
        // XListView adds a header of its own, so adapter positions start one row after it.
        assertEquals(1, lv.getHeaderViewsCount());
        // With pull-load enabled, the footer is the last adapter row, and its first child is the
        // clickable load-more area.
        ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        footer.getChildAt(0).performClick();
        // The second tap comes while a load is still marked as running, so it must not start
        // another load.
        footer.getChildAt(0).performClick();
        assertEquals(1, loads[0]);
        // stopLoadMore clears the loading state, which lets the next tap load again.
        lv.stopLoadMore();
        footer.getChildAt(0).performClick();
        assertEquals(2, loads[0]);

        WheelView wheel = new WheelView(a);
        String[] got = {null};
        // The offset of 2 pads the wheel with blank slots above and below the items.
        wheel.setOffset(2);
        wheel.setItems(Arrays.asList("男", "女"));
        // Selection 3 is past the end of the two-item list, so it is clamped to the last index: 3
        // becomes 1.
        wheel.setSeletion(3);
        wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int index, String item) {
                got[0] = index + item;
            }
        });
        // The wheel must be attached and laid out before its posted scroll and selection can run.
        a.setContentView(wheel);
        // Advancing the looper by 100 ms lets the wheel's delayed layout and scroll callbacks
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        letGo(wheel);
        // The tap reports the clamped index 1 with its item, which concatenates to "1女".
        assertEquals("1女", got[0]);
    }

    @Test
    public void aPushedSubPageAndBackKeepTheTitlesWithOrWithoutOne() {
        Bundle args = new Bundle();
        args.putString(SubPageActivity.TITLE, "设置");
        // The loop runs once with a title argument and once with none, so the back-stack handling
        // is checked in both cases.
        for (SubPageActivity a : new SubPageActivity[] {openPage(GuideFragment.class, args), openPage(GuideFragment.class, null)}) {
            a.getSupportFragmentManager().beginTransaction().replace(R.id.container, new GuideFragment())
                    .addToBackStack(null).commit();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
            // Back pops the pushed fragment and must not finish the activity while the page's own
            // fragment remains.
            a.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
            assertFalse(a.isFinishing());
        }
        // The title passed in the arguments ends up in the action bar.
        assertEquals("设置", text(openPage(GuideFragment.class, args), R.id.action_bar_title));
    }

    @Test
    public void theAgreementStartsEachCookieClauseOnItsOwnLine() {
        Activity agreement = Robolectric.buildActivity(User_AgreementActivity.class).setup().get();
        // The check spans the end of one sentence and the start of clause b), so the clause must
        // follow a newline rather than sit on the same line.
        assertTrue(text(agreement, R.id.layout_text_tv).contains("包括推广服务。\nb) 您有权选择接受或拒绝接受cookies"));
    }

    @Test
    public void adaptersShowTheirOwnRowsAndBindWithoutSideEffects() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A bound row must not ask the list to bind all rows again.
        MeetingSearchItemEntity field = new MeetingSearchItemEntity();
        field.setSpecialname("青光眼");
        Map<Integer, Integer> selected = new HashMap<>();
        // The map pairs position 1 with selection 0, and the adapter's type argument is also 1.
        selected.put(1, 0);
        OperationSpecial2Adapter special = new OperationSpecial2Adapter(Collections.singletonList(field), a, 1, selected);
        int[] changes = {0};
        special.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                changes[0]++;
            }
        });
        special.getView(0, null, new ListView(a));
        // No onChanged call means getView did not call notifyDataSetChanged, which would make the
        // list rebind every row on each bind.
        assertEquals(0, changes[0]);
        // Each grid keeps its own photos.
        StaggeredGridAdapter first = new StaggeredGridAdapter(a, Arrays.asList(
                json("{id:'1'}", PhotographyListEntity.PhotographyEntity.class),
                json("{id:'2'}", PhotographyListEntity.PhotographyEntity.class)));
        // Building a second adapter with an empty list must not empty the first, so the photo list
        // cannot be shared between instances.
        new StaggeredGridAdapter(a, new ArrayList<PhotographyListEntity.PhotographyEntity>());
        assertEquals(2, first.getItemCount());
        // A cleared list tells its view before the next layout.
        ListView lv = new ListView(a);
        a.setContentView(lv);
        RecommendListAdapter people = new RecommendListAdapter(new ArrayList<>(Arrays.asList(
                json("{uid:'1',status:'0',realname:'张明'}", PersonalDataEntity.class))), a, null);
        lv.setAdapter(people);
        people.clearData();
        // The forced layout happens after clearData, so zero children proves the adapter told the
        // list its data changed.
        lv.layout(0, 0, 480, 800);
        assertEquals(0, lv.getChildCount());
        // A list with no rows is sized to nothing, not to minus one divider.
        ListView none = new ListView(a);
        none.setLayoutParams(new ViewGroup.LayoutParams(480, 100));
        none.setDividerHeight(2);
        none.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[0]));
        // With no rows, the height must be 0 and not the divider height times (count − 1), which
        // here would be 2 × (−1) = −2.
        assertEquals(0, BaseFragment.setListViewHeightBasedOnChildren1(none));
        // The height is reset to 100 so that the second method's write of 0 can be seen.
        none.getLayoutParams().height = 100;
        new GuideFragment().setListViewHeightBasedOnChildren(none);
        assertEquals(0, none.getLayoutParams().height);
    }

    @Test
    public void recycledRowsShowAndToggleTheRowTheyAreBoundTo() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(a);
        ReleaseAdapter releases = new ReleaseAdapter(a);
        // The first release has status -1 and no date, and the second has status 1 and a date, so
        // a recycled row must switch between the two looks.
        releases.addList(Arrays.asList(json("{title:'甲',status:'-1',date:''}", ReleaseListEntity.ReleaseEntity.class),
                json("{title:'乙',status:'1',date:'2016-10-08'}", ReleaseListEntity.ReleaseEntity.class)));
        // The view built for row 0 is passed back in as convertView for row 1, as a ListView does
        // when it recycles.
        View row = releases.getView(1, releases.getView(0, null, lv), lv);
        // The red colour set for row 0 must not survive into row 1.
        assertTrue(((TextView) row.findViewById(R.id.browse_time)).getCurrentTextColor() != Color.RED);
        assertEquals("乙\n审核通过\n2016-10-08\n", texts(row));
        ImgAdapter pictures = new ImgAdapter(a);
        Bitmap picked = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The adapter starts with one entry of its own, so setting a bitmap on entry 0 needs no
        // add first.
        pictures.list.get(0).setBitmap(picked);
        pictures.list.add(new OperativeEntity());
        row = pictures.getView(1, pictures.getView(0, null, lv), lv);
        Drawable shown = ((ImageView) row.findViewById(R.id.operative_iv)).getDrawable();
        // The row recycled for the blank entry must not still show the bitmap picked for entry 0.
        assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == picked);
        // A field picked from the answer is highlighted although it is another string object.
        String was = SelectEntity.getField_cases();
        // new String makes a distinct object equal to the answer's field name, so the highlight
        // only works if the adapter compares with equals and not ==.
        SelectEntity.setField_cases(new String("青光眼"));
        MeetingSearchSpecialAdapter fields = new MeetingSearchSpecialAdapter(2,
                Collections.singletonList(json("{id:'1',specialname:'青光眼'}", MeetingSearchItemEntity.class)), a, 2);
        TextView field = (TextView) fields.getView(0, null, lv).findViewById(R.id.text);
        // The static field is restored before the assert, so a failing assert does not leave the
        // changed value for other tests.
        SelectEntity.setField_cases(was);
        assertEquals(a.getResources().getColor(R.color.text_blue), field.getCurrentTextColor());
        // A message row's checkbox, recycled for the next message, chooses that message.
        loginAs("1", "13800000001");
        SubPageActivity messages = openPage(MyMessageFragment.class, null);
        ListView list = messages.findViewById(R.id.message_lv);
        // The message list must reach its two messages before a row is recycled.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0's view is recycled for row 1, so tapping its checkbox must mark the second
        // message, not the first.
        list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list)
                .findViewById(R.id.message_edit).performClick();
        messages.findViewById(R.id.message_delete_all).performClick();
        // Dates are stripped with the regex so that only the first message's title remains after
        // delete-all removed the second.
        assertEquals("全国眼科年会即将召开\n", rows(list).replaceAll("\\d+-\\d+-\\d+\n", ""));
    }

    @Test
    public void bannersLoopOverTheListAsItIsAndALinkWithoutUrlOpensNothing() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ViewFlow flow = new ViewFlow(a);
        // An infinite-loop adapter over an empty list must not fail on setSelection(0) or add any
        // child.
        flow.setAdapter(new ImagePagerAdapter(null, a, new ArrayList<BannerEntity>()).setInfiniteLoop(true));
        flow.setSelection(0);
        assertEquals(0, flow.getChildCount());
        List<BannerEntity> banners = new ArrayList<>();
        banners.add(json("{type:'3'}", BannerEntity.class));
        ImagePagerAdapter loop = new ImagePagerAdapter(null, a, banners).setInfiniteLoop(true);
        // Items added after the adapter was built are still shown, so the adapter reads the
        // caller's list as it is at call time.
        banners.add(json("{url:'http://example.com/a'}", BannerEntity.class));
        banners.add(json("{}", BannerEntity.class));
        // With 3 banners, position 4 maps to 4 % 3 = 1, the banner with a url, so the started
        // activity carries that url.
        loop.getView(4, null, flow).performClick();
        assertEquals("http://example.com/a", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        // Position 5 maps to 5 % 3 = 2, the empty banner, and tapping it starts no activity.
        loop.getView(5, null, flow).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    private static <T> T json(String json, Class<T> type) {
        // Gson's fromJson reads leniently, which is why the literals in these tests use unquoted
        // names and single quotes.
        return new Gson().fromJson(json, type);
    }

    /**
     * kv holds name and value pairs in turn, so an odd count would throw at kv[i + 1].
     */
    private static void post(String method, Probe back, String... kv) {
        // Body parameters are encoded as UTF-8, which the Chinese test values need.
        RequestParams rp = new RequestParams("UTF-8");
        for (int i = 0; i < kv.length; i += 2) rp.addBodyParameter(kv[i], kv[i + 1]);
        Network.doPost(method, rp, back);
    }

    /** Logs every call the app's CallBack1 makes, one "|"-ended entry each. */
    private static class Probe extends CallBack1<PersonalDataEntity> {
        final StringBuilder log = new StringBuilder();
        /**
         * Stays false unless the request is actually started, which lets the offline test prove
         * that nothing was sent.
         */
        boolean sent;

        @Override
        public void onStart() {
            sent = true;
        }

        @Override
        public void doSuccess(PersonalDataEntity data) {
            log.append("ok ").append(data.getRealname()).append('|');
        }

        @Override
        public void doSuccess(JSONObject data) {
            // The raw JSON hook logs only the mobile field, which keeps the expected log short.
            log.append("json ").append(data.optString("mobile")).append('|');
        }

        @Override
        public void doFailure(DataEntity data) {
            // info is appended as is, so a null info shows as "null".
            log.append("fail ").append(data.getInfo()).append('|');
        }

        @Override
        public void onNetError() {
            log.append("offline|");
        }

        @Override
        public void doCache(PersonalDataEntity cache) {
            log.append("cache ").append(cache.getRealname()).append('|');
        }
    }
}
