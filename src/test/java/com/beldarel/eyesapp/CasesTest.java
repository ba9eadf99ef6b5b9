/*
 * Robolectric tests that drive the Cases, Operations and Tools tabs of MainActivity and the
 * case-release pages against the stub server, asserting on list rows, toasts, started activities
 * and what the server stores afterwards. Each test acts through views, then uses waitFor from
 * AppTestBase until the asynchronous server answer shows on screen, so a check placed before its
 * wait would race the network. State outlives a test in several places: the SelectEntity filters
 * (reset in anyFilter), the login kept by SharedPreUtils (cleared by AppTestBase, set by loginAs)
 * and the drafts and cases the stub server stores per user, which is why some tests create fresh
 * users with AccountsTest.newUser. The helpers at the bottom tap filter pop-ups, feed a generated
 * PNG back as a gallery result, and read server data back by GET or postJson.
 */
package com.beldarel.eyesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.beldarel.eyesapp.entity.OperativeEntity;
import com.beldarel.eyesapp.entity.SelectEntity;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.cases.BasicInformationFragment;
import com.beldarel.eyesapp.fragment.cases.ImagFragment;
import com.beldarel.eyesapp.fragment.cases.ImageDataFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.fragment.login.AuthenticateFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.mine.InviteMeFragment;
import com.beldarel.eyesapp.fragment.mine.MyReleaseFragment;
import com.beldarel.eyesapp.fragment.textFragment;
import com.beldarel.eyesapp.fragment.tools.DrugDetailsFragment;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CasesTest extends AppTestBase {

    /** The Cases and Operations tabs keep their filters for the process: each test starts from 不限. */
    @Before
    public void anyFilter() {
        // These are the values this reset uses for 不限: -1 and null on the Cases side, 0 and 0 on
        // the Operations side; casesTabOpensWithTheFiltersChosenBefore writes other values, which
        // would otherwise carry into later tests.
        SelectEntity.setCategory_cases(-1);
        SelectEntity.setField_cases(null);
        SelectEntity.setCategory_operation(0);
        SelectEntity.setField_operation(0);
    }

    @Test
    public void casesTabFiltersPagesOpensACaseAndGuardsRelease() throws Exception {
        MainActivity main = startMain();
        Fragment cases = tab(main, 2);
        ListView lv = find(cases, R.id.case_lv);
        // count leaves out the XListView header and footer, so 10 means one full first page of
        // data rows.
        waitFor(() -> count(lv) == 10);
        loadMore(lv);
        waitFor(() -> count(lv) > 10);
        // After the second page arrives the list stands at position 10, the last row of the first
        // page counting the header at 0.
        assertEquals(10, lv.getSelectedItemPosition());
        pick(cases, R.id.cases_category, "疑难病例");
        // Checking both a kept and a dropped title makes sure the list was reloaded for the
        // category, not just appended to.
        waitFor(() -> rows(lv).contains("孔源性视网膜脱离") && !rows(lv).contains("先天性白内障"));
        refreshesAfterAnEmptyFilter(cases, lv, "小儿眼科");
        pick(cases, R.id.cases_desease, "眼底病");
        // 眼底病 within 疑难病例 has 3 cases on the stub server, the same 3 that
        // casesTabOpensWithTheFiltersChosenBefore expects.
        waitFor(() -> count(lv) == 3);
        // Position 1 is the first data row because the header sits at 0; with no login stored,
        // opening a case leads to the login page.
        clickRow(lv, 1);
        assertTrue(page(next(main, SubPageActivity.class)) instanceof LoginFragment);
        find(cases, R.id.release).performClick();
        // The release button is guarded the same way, without waiting, so both checks happen
        // before any server call.
        assertTrue(page(next(main, SubPageActivity.class)) instanceof LoginFragment);
        loginAs("1", "13800000001");
        clickRow(lv, 1);
        SubPageActivity detail = next(main, SubPageActivity.class);
        assertTrue(page(detail) instanceof NewsDetailFragment);
        // The detail page loads a page of the stub server built from page/7/ and the case id, here
        // 3.
        assertEquals(SERVER.baseUrl() + "page/7/3", loaded(detail));
        loginAs("2", "13800000002");
        find(cases, R.id.release).performClick();
        // For a logged-in user the release check answers asynchronously, so the test waits for a
        // started activity before reading it; user 2 is sent to authentication rather than the
        // form.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(page(next(main, SubPageActivity.class)) instanceof AuthenticateFragment);
    }

    @Test
    public void casesTabOpensWithTheFiltersChosenBefore() throws Exception {
        SelectEntity.setCategory_cases(1);
        SelectEntity.setField_cases("眼底病");
        // The filters are set before MainActivity starts, so the tab must read SelectEntity when
        // it builds its first request.
        ListView lv = find(tab(startMain(), 2), R.id.case_lv);
        waitFor(() -> count(lv) > 0);
        assertEquals(3, count(lv));
        assertTrue(rows(lv).contains("孔源性视网膜脱离"));
    }

    @Test
    public void releaseSavesADraftThatComesBackThenReleasesTheCase() throws Exception {
        loginAs("4", "13800000004");
        MainActivity main = startMain();
        Fragment cases = tab(main, 2);
        find(cases, R.id.release).performClick();
        // opened waits for the start, because next answers null until the activity has been
        // started.
        SubPageActivity basic = opened(main);
        ListView images = basic.findViewById(R.id.review);
        // The picture list starts with a single empty row to tap.
        waitFor(() -> images.getAdapter().getCount() == 1);
        basic.findViewById(R.id.cases_categery).performClick();
        SubPageActivity fields = opened(basic);
        ListView fieldList = fields.findViewById(R.id.sepcial_select_lv);
        waitFor(() -> rows(fieldList).contains("眼底病"));
        // rowOf searches by text since the field list's order is the stub server's.
        clickRow(fieldList, rowOf(fieldList, "眼底病"));
        // Choosing a field on its own page writes it back into the form that opened it.
        assertEquals("眼底病", text(basic, R.id.cases_categery_text));
        type(basic, R.id.cases_title, "特发性黄斑裂孔一例");
        type(basic, R.id.cases_main, "右眼视物变形一月。");
        type(basic, R.id.cases_now_disease, "OCT 示全层黄斑裂孔。");
        type(basic, R.id.cases_discuss, "内界膜翻转的效果。");
        pickSexAndBirthday(basic);
        basic.findViewById(R.id.invited_button).performClick();
        SubPageActivity doctors = opened(basic);
        ListView doctorList = doctors.findViewById(R.id.serch_lv);
        waitFor(() -> rows(doctorList).contains("李华"));
        EditText search = doctors.findViewById(R.id.searchEdit);
        search.setText("张明");
        // The search fires from the keyboard's search action, not from a text watcher, so setText
        // alone would not filter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(doctorList).contains("张明") && !rows(doctorList).contains("李华"));
        clickRow(doctorList, 1);
        upload(basic, images, 0);
        basic.findViewById(R.id.action_bar_image_back).performClick();
        // The back arrow asks whether to keep a draft; the positive button saves it and closes the
        // form.
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(basic::isFinishing);

        find(cases, R.id.release).performClick();
        SubPageActivity again = opened(main);
        // Reopening the form with a draft on the server shows an AlertDialog; only its positive
        // button restores the draft, so the assertions below follow it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("男", text(again, R.id.cases_sex_text));
        assertEquals("特发性黄斑裂孔一例", text(again, R.id.cases_title));
        assertEquals("张明", text(again, R.id.invited_doctor));
        ListView restored = again.findViewById(R.id.review);
        String img = ((OperativeEntity) restored.getAdapter().getItem(0)).getImageUrl();
        // The restored picture address must point at the stub server and serve a non-empty body,
        // proving the upload itself was kept, not just a local bitmap.
        assertTrue(img, img.startsWith(SERVER.baseUrl()) && get(img.substring(SERVER.baseUrl().length())).length() > 0);
        again.findViewById(R.id.action_bar_button).performClick();
        SubPageActivity more = opened(again);
        type(more, R.id.diagnosis, "右眼特发性黄斑裂孔");
        more.findViewById(R.id.action_bar_button).performClick();
        SubPageActivity imag = opened(more);
        ListView before = imag.findViewById(R.id.preoperative);
        waitFor(() -> before.getAdapter().getCount() == 1);
        upload(imag, before, 0);
        imag.findViewById(R.id.action_bar_button).performClick();
        waitFor(imag::isFinishing);
        // Submitting the image page also finishes the two earlier pages of the release flow.
        assertTrue(again.isFinishing() && more.isFinishing());

        // The image page was handed the new case's id in its arguments; the server page for it is
        // built from that id.
        String caseId = page(imag).getArguments().getString("id");
        String html = get("page/7/" + caseId);
        // split on "<img" gives one more piece than there are tags, so 3 pieces means exactly 2
        // images: the form's picture and the 术前 one.
        assertTrue(html, html.contains("性别：男  出生日期：1980-1-5") && html.contains("邀请讨论：张明")
                && html.contains("右眼特发性黄斑裂孔") && html.contains("<h3>术前</h3><img") && html.split("<img").length == 3);
        // A new MainActivity is started so the list is fetched again and includes the released
        // case.
        ListView list = find(tab(startMain(), 2), R.id.case_lv);
        waitFor(() -> rows(list).contains("特发性黄斑裂孔一例"));
        SubPageActivity mine = openPage(MyReleaseFragment.class, null);
        waitFor(() -> texts(mine.getWindow().getDecorView()).contains("特发性黄斑裂孔一例"));
        loginAs("1", "13800000001");
        // The invited doctor is user 1 on the stub server, so the case shows in that user's
        // invitations.
        SubPageActivity invites = openPage(InviteMeFragment.class, null);
        waitFor(() -> texts(invites.getWindow().getDecorView()).contains("特发性黄斑裂孔一例"));
    }

    @Test
    public void releaseFormRefusesToGoOnUntilFilled() throws Exception {
        loginAs("3", "13800000003");
        SubPageActivity basic = openPage(BasicInformationFragment.class, null);
        ListView images = basic.findViewById(R.id.review);
        waitFor(() -> images.getAdapter().getCount() == 1);
        basic.findViewById(R.id.action_bar_button).performClick();
        // The category is checked before anything else, both for going on and for inviting a
        // doctor.
        assertEquals("请选择病种", toast());
        basic.findViewById(R.id.invited_button).performClick();
        assertEquals("请选择病种", toast());
        basic.findViewById(R.id.cases_add_image).performClick();
        // Adding a picture row is refused while the existing row has no uploaded picture.
        assertEquals("请先上传图片", toast());
        oneChooserAndADeleteWhileUploading(basic, images, R.id.cases_add_image);
        // SetCategory is static and sets the field without going through the field page.
        BasicInformationFragment.SetCategory("青光眼");
        type(basic, R.id.cases_title, "青光眼一例");
        basic.findViewById(R.id.action_bar_button).performClick();
        assertEquals("请选择性别", toast());
        assertEquals(1, images.getAdapter().getCount());
        // A failed check starts no page and leaves the single picture row as it was.
        assertEquals(null, shadowOf(basic).peekNextStartedActivity());
        // Filled in, but the server no longer knows the account: the save fails and the form is usable again.
        pickSexAndBirthday(basic);
        type(basic, R.id.cases_main, "眼压高。");
        type(basic, R.id.cases_now_disease, "眼胀一周。");
        type(basic, R.id.cases_discuss, "用药选择。");
        // User 999 does not exist on the stub server, so the save request fails with the server's
        // message.
        loginAs("999", "13800000999");
        basic.findViewById(R.id.action_bar_button).performClick();
        waitFor(() -> "用户不存在".equals(toast()));
        // The latest dialog must be closed again after the failure, or the form would stay
        // blocked.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(basic).peekNextStartedActivity());
    }

    @Test
    public void aNewCaseFormSendsOnlyItsOwnDoctorAndBirthdayAndADraftKeepsItsBirthday() throws Exception {
        String first = AccountsTest.newUser(AccountsTest.newMobile());
        loginAs(first, "");
        SubPageActivity basic = openPage(BasicInformationFragment.class, null);
        ListView images = basic.findViewById(R.id.review);
        waitFor(() -> images.getAdapter().getCount() == 1);
        BasicInformationFragment.SetCategory("眼底病");
        pickSexAndBirthday(basic);
        basic.findViewById(R.id.invited_button).performClick();
        SubPageActivity doctors = opened(basic);
        ListView doctorList = doctors.findViewById(R.id.serch_lv);
        waitFor(() -> rows(doctorList).contains("李华"));
        clickRow(doctorList, 1);
        saveDraft(basic);
        // draft answers at_uid and birthday joined by "|": row 1 of the unfiltered doctor list is
        // id 3, and the picked date is kept as 1980-1-5.
        assertEquals("3|1980-1-5", draft(first));

        String second = AccountsTest.newUser(AccountsTest.newMobile());
        loginAs(second, "");
        SubPageActivity fresh = openPage(BasicInformationFragment.class, null);
        ListView none = fresh.findViewById(R.id.review);
        waitFor(() -> none.getAdapter().getCount() == 1);
        type(fresh, R.id.cases_title, "新病例");
        saveDraft(fresh);
        // A form that never picked a doctor or a birthday stores an empty at_uid and 0000-00-00,
        // so nothing from the first user's form leaks into this one.
        assertEquals("|0000-00-00", draft(second));

        loginAs(first, "");
        SubPageActivity again = openPage(BasicInformationFragment.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The first user's draft is restored before editing; saving again must keep its doctor and
        // birthday though only the title changed.
        button(DialogInterface.BUTTON_POSITIVE);
        type(again, R.id.cases_title, "黄斑前膜");
        saveDraft(again);
        assertEquals("3|1980-1-5", draft(first));
    }

    @Test
    public void imagePageFillsTheRowOfEachUploadAndShowsOneChooser() throws Exception {
        String uid = AccountsTest.newUser(AccountsTest.newMobile());
        loginAs(uid, "");
        // The case is created straight through the server API, so the image page gets a real id
        // without going through the form.
        String id = AccountsTest.postJson("Case/saveInfo", "uid", uid, "title", "视网膜裂孔")
                .getAsJsonObject("data").get("id").getAsString();
        Bundle args = new Bundle();
        args.putString("id", id);
        SubPageActivity imag = openPage(ImagFragment.class, args);
        ListView before = imag.findViewById(R.id.preoperative);
        waitFor(() -> before.getAdapter().getCount() == 1);
        oneChooserAndADeleteWhileUploading(imag, before, R.id.add_operative);
    }

    @Test
    public void operationsTabFiltersPagesAndOpensArticlesAndVideos() throws Exception {
        MainActivity main = startMain();
        Fragment ops = tab(main, 3);
        ListView lv = find(ops, R.id.case_lv);
        waitFor(() -> count(lv) == 10);
        loadMore(lv);
        // The Operations list has 11 items in all: one full page of 10 and one more.
        waitFor(() -> count(lv) == 11);
        pick(ops, R.id.cases_category, "经典手术");
        waitFor(() -> count(lv) == 4);
        clickRow(lv, 1);
        // Cases of 经典手术 open as a page under page/6/ with the case id, here 4.
        assertEquals(SERVER.baseUrl() + "page/6/4", loaded(opened(main)));
        refreshesAfterAnEmptyFilter(ops, lv, "眼底病");
        clickRow(lv, 1);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // next accepts only Activity classes, so LectureDetailsFragment is started as an activity;
        // the 白内障 row opens a lecture page at page/3/1.
        assertEquals(SERVER.baseUrl() + "page/3/1", loaded(next(main, LectureDetailsFragment.class)));
    }

    @Test
    public void toolsTabOpensADrugsPageAndPatientEducation() throws Exception {
        MainActivity main = startMain();
        Fragment tools = tab(main, 4);
        ListView types = find(tools, R.id.drug_type_lv);
        waitFor(() -> types.getAdapter() != null);
        // The drug type list has no header row here, so position 1 below is its second entry,
        // 抗青光眼药.
        assertEquals("抗感染药\n抗青光眼药\n人工泪液\n", rows(types));
        ImageView cursor = find(tools, R.id.cursor);
        float[] m = new float[9];
        cursor.getImageMatrix().getValues(m);
        DisplayMetrics dm = new DisplayMetrics();
        main.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cursor's translation plus half its width must sit at a quarter of the screen width,
        // the middle of the first of two tabs; for a 480 px wide screen that centre is 120 px,
        // checked to within 1 px.
        assertEquals(dm.widthPixels / 4f, m[Matrix.MTRANS_X] + cursor.getDrawable().getIntrinsicWidth() / 2f, 1f);
        clickRow(types, 1);
        SubPageActivity drugs = opened(main);
        assertEquals("抗青光眼药", text(drugs, R.id.action_bar_title));
        ListView list = drugs.findViewById(R.id.usual_lv);
        waitFor(() -> list.getAdapter() != null);
        // Each drug row shows its name, brand and maker, one text per line.
        assertTrue(rows(list), rows(list).startsWith("拉坦前列素滴眼液\n适利达\n辉瑞\n布林佐胺滴眼液"));
        clickRow(list, 1);
        assertEquals(SERVER.baseUrl() + "page/drug/4", loaded(opened(drugs)));
        find(tools, R.id.tv_guid2).performClick();
        idle();
        // Tapping the second title moves the pager to page 1.
        assertEquals(1, ((ViewPager) find(tools, R.id.viewpager)).getCurrentItem());
        ListView news = find(tools, R.id.information_lv);
        waitFor(() -> rows(news).contains("儿童近视防控家长须知"));
        SubPageActivity bare = Robolectric.buildActivity(SubPageActivity.class).setup().get();
        // A DrugDetailsFragment without arguments asks the server for nothing known and shows the
        // server's 内容不存在 message.
        bare.getSupportFragmentManager().beginTransaction().replace(R.id.container, new DrugDetailsFragment()).commitNow();
        waitFor(() -> "内容不存在".equals(toast()));
    }

    @Test
    public void imageDataPageKeepsUpToThreePicturesWithTheirWords() throws Exception {
        SubPageActivity a = openPage(ImageDataFragment.class, null);
        ListView lv = a.findViewById(R.id.preoperative);
        for (int i = 0; i < 3; i++) a.findViewById(R.id.add_img).performClick();
        // Each tap on add_img adds one row, giving three.
        assertEquals(3, lv.getAdapter().getCount());
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.operative_iv).performClick();
        Intent get = shadowOf(a).getNextStartedActivity();
        // This page asks for a picture with ACTION_GET_CONTENT directly, without the chooser
        // pop-up the case pages use.
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        EditText words = lv.getAdapter().getView(1, null, lv).findViewById(R.id.operative_et);
        words.setText("右眼术前");
        // The words are stored only when the text box loses focus, so the listener is called by
        // hand.
        words.getOnFocusChangeListener().onFocusChange(words, false);
        EditText last = lv.getAdapter().getView(2, null, lv).findViewById(R.id.operative_et);
        last.setText("左眼术前");
        last.getOnFocusChangeListener().onFocusChange(last, false);
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.operative_iv).performClick();
        // Setting row 2's picture after its words must keep those words on the row.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        OperativeEntity third = (OperativeEntity) lv.getAdapter().getItem(2);
        assertTrue(third.getBitmap() != null && third.getDescription().equals("左眼术前"));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.operative_delete).performClick();
        OperativeEntity row = (OperativeEntity) lv.getAdapter().getItem(0);
        assertEquals(2, lv.getAdapter().getCount());
        // Deleting row 0 shifts the rows up: the former row 1 with its picture and 右眼术前 is now at
        // 0.
        assertTrue(row.getBitmap() != null && row.getDescription().equals("右眼术前"));
    }

    @Test
    public void textPageKeepsTheFirstPictureTapped() throws Exception {
        SubPageActivity a = openPage(textFragment.class, null);
        ListView lv = a.findViewById(R.id.listview);
        assertEquals(10, lv.getAdapter().getCount());
        lv.getAdapter().getView(3, null, lv).findViewById(R.id.metting_title).performClick();
        lv.getAdapter().getView(5, null, lv).findViewById(R.id.metting_title).performClick();
        // The second tap on row 5 leaves the checked position at 3, the first one tapped.
        assertEquals("3", textFragment.getCheckPos());
    }

    // ---- helpers ----

    /** Picks 男 on the sex wheel and 1980-1-5 in the date picker of the case form. */
    private static void pickSexAndBirthday(Activity basic) {
        basic.findViewById(R.id.cases_gender).performClick();
        View wheel = popup().findViewById(R.id.wheel_view_wv);
        idle();
        // Scrolling the wheel to 0 and letting go selects its first item, which is 男.
        wheel.scrollTo(0, 0);
        letGo(wheel);
        popup().findViewById(R.id.wheel_sex_submit).performClick();
        basic.findViewById(R.id.cases_birthday).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are counted from 0, so month 0 is January and the form shows 1980-1-5.
        date.updateDate(1980, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Leaves the case form by its back arrow, choosing 保存, and waits until it has closed. */
    private static void saveDraft(Activity basic) throws Exception {
        basic.findViewById(R.id.action_bar_image_back).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(basic::isFinishing);
    }

    /** The invited doctor's id and the birthday of the user's open draft, as the server keeps them. */
    private static String draft(String uid) throws Exception {
        // The user's open draft comes back under data.newsList of Case/newCase.
        JsonObject info = AccountsTest.postJson("Case/newCase", "uid", uid).getAsJsonObject("data").getAsJsonObject("newsList");
        return info.get("at_uid").getAsString() + "|" + info.get("birthday").getAsString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SubPageActivity the given activity started, once it has started it. */
    static SubPageActivity opened(Activity from) throws Exception {
        // Without this wait next could find no started intent and answer null.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, SubPageActivity.class);
    }

    static View popup() {
        // Pop-ups are read from the latest popup window Robolectric saw for the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void button(int which) {
        // Idling first lets a pending dialog show; idling after lets the button's handler run
        // before the caller checks.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps a picture row, chooses 相册 and hands back a picture as the gallery would; waits for the upload. */
    /** A field with no data empties the list; after 白内障's one row, a pull down still refreshes it. */
    static void refreshesAfterAnEmptyFilter(Fragment tab, ListView lv, String none) throws Exception {
        // Picking a field with no data must show the noData view and leave 0 data rows, and a
        // later pick of 白内障 must still load its one row.
        pick(tab, R.id.cases_desease, none);
        waitFor(() -> find(tab, R.id.noData).isShown());
        assertEquals(0, count(lv));
        pick(tab, R.id.cases_desease, "白内障");
        waitFor(() -> count(lv) == 1);
        pullDown(lv);
        // The header's 正在刷新 text shows at once after the pull; it must go away once the refresh
        // answers, and the single row must remain.
        assertTrue(rows(lv).contains("正在刷新"));
        waitFor(() -> !rows(lv).contains("正在刷新"));
        assertEquals(1, count(lv));
    }

    /**
     * Two taps on a picture row open one chooser. Then a first row is uploaded, a second one added,
     * and the first row goes while the second one's picture is still uploading: that upload fills
     * the row it belongs to.
     */
    static void oneChooserAndADeleteWhileUploading(Activity a, ListView lv, int add) throws Exception {
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.operative_iv).performClick();
        View chooser = popup();
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.operative_iv).performClick();
        // The second tap must reuse the open chooser's view rather than open another pop-up.
        assertTrue(chooser == popup());
        chooser.findViewById(R.id.cancel).performClick();
        upload(a, lv, 0);
        a.findViewById(add).performClick();
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.operative_iv).performClick();
        popup().findViewById(R.id.gallery_choose).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png())));
        // Row 0 is deleted while row 1's upload is still running, so the answer must find its row
        // by itself, now at position 0.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.operative_delete).performClick();
        waitFor(() -> ((OperativeEntity) lv.getAdapter().getItem(0)).getImageUrl() != null);
        // After the delete exactly one row is left, and it is the one that got the upload.
        assertEquals(1, lv.getAdapter().getCount());
    }

    static void upload(Activity a, ListView lv, int row) throws Exception {
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.operative_iv).performClick();
        popup().findViewById(R.id.gallery_choose).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        // The gallery entry of the chooser starts ACTION_PICK, unlike ImageDataFragment.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        // The upload is done once the server's address is set on the row's entity.
        waitFor(() -> ((OperativeEntity) lv.getAdapter().getItem(row)).getImageUrl() != null);
    }

    /** A GET of the stub server's path, as text. */
    static String get(String path) throws Exception {
        // The stream is closed by try-with-resources even if reading fails.
        try (InputStream in = new URL(SERVER.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A small PNG file, as a camera or gallery would hand over. */
    static File png() throws Exception {
        File f = File.createTempFile("pick", ".png");
        // An 8 by 8 RGB image, written as PNG to a temporary file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The address the page's WebView was given, once it has one. */
    static String loaded(Activity a) throws Exception {
        WebView web = a.findViewById(R.id.webView);
        // The WebView gets its address only after the page has set up, so the address is awaited.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Pulls a list down past its header, as a finger would to refresh it. */
    static void pullDown(ListView lv) {
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Moving 600 px down from the top pulls the list well past its header height, which
        // triggers the refresh on release.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 600, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 600, 0));
    }

    /** Shows MainActivity's tab i and answers its page. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(MainActivity main, int i) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(i).performClick();
        // Idling after the tap lets the pager switch and the tab's page build its views before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return (T) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter()).getItem(i);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Fragment f, int id) {
        // The cast is unchecked: a wrong type fails only where the caller uses the view.
        return (T) f.getView().findViewById(id);
    }

    /** Rows of an XListView's data (without its header and footer). */
    static int count(ListView lv) {
        // XListView adds a header and a footer, so an adapter of 12 rows holds 10 data rows; no
        // adapter yet counts as 0.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
    }

    /** The texts of all rows of a list, as its adapter makes them. */
    /** Taps an XListView's "查看更多" footer. */
    static void loadMore(ListView lv) {
        ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
    }

    /** Opens a filter pop-up of the Cases or Operations tab and taps the named entry. */
    static void pick(Fragment f, int tabId, String name) {
        // The filter list is read from the pop-up the tab opens, not from the tab's own views.
        find(f, tabId).performClick();
        ListView lv = popup().findViewById(R.id.case_screen_lv);
        clickRow(lv, rowOf(lv, name));
    }

    /** The position of the first row whose texts start with the given one. */
    static int rowOf(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).startsWith(text)) return i;
        }
        // A missing entry fails the test with the text that was looked for.
        throw new AssertionError(text);
    }
}
