package com.beldarel.eyesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.beldarel.eyesapp.entity.OperativeEntity;
import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.cases.BasicInformationFragment;
import com.beldarel.eyesapp.fragment.cases.ImageDataFragment;
import com.beldarel.eyesapp.fragment.lecture.LectureDetailsFragment;
import com.beldarel.eyesapp.fragment.login.AuthenticateFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.mine.InviteMeFragment;
import com.beldarel.eyesapp.fragment.mine.MyReleaseFragment;
import com.beldarel.eyesapp.fragment.textFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CasesTest extends AppTestBase {

    @Test
    public void casesTabFiltersPagesOpensACaseAndGuardsRelease() throws Exception {
        MainActivity main = startMain();
        Fragment cases = tab(main, 2);
        ListView lv = find(cases, R.id.case_lv);
        waitFor(() -> count(lv) == 10);
        loadMore(lv);
        waitFor(() -> count(lv) > 10);
        pick(cases, R.id.cases_category, "疑难病例");
        waitFor(() -> rows(lv).contains("孔源性视网膜脱离") && !rows(lv).contains("先天性白内障"));
        pick(cases, R.id.cases_desease, "小儿眼科");
        waitFor(() -> find(cases, R.id.noData).isShown());
        assertEquals(0, count(lv));
        pick(cases, R.id.cases_desease, "眼底病");
        waitFor(() -> count(lv) == 3);
        clickRow(lv, 1);
        assertTrue(page(next(main, SubPageActivity.class)) instanceof LoginFragment);
        find(cases, R.id.release).performClick();
        assertTrue(page(next(main, SubPageActivity.class)) instanceof LoginFragment);
        loginAs("1", "13800000001");
        clickRow(lv, 1);
        SubPageActivity detail = next(main, SubPageActivity.class);
        assertTrue(page(detail) instanceof NewsDetailFragment);
        assertEquals(SERVER.baseUrl() + "page/7/3", loaded(detail));
        loginAs("2", "13800000002");
        find(cases, R.id.release).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(page(next(main, SubPageActivity.class)) instanceof AuthenticateFragment);
    }

    @Test
    public void releaseSavesADraftThatComesBackThenReleasesTheCase() throws Exception {
        loginAs("4", "13800000004");
        MainActivity main = startMain();
        Fragment cases = tab(main, 2);
        find(cases, R.id.release).performClick();
        SubPageActivity basic = opened(main);
        ListView images = basic.findViewById(R.id.review);
        waitFor(() -> images.getAdapter().getCount() == 1);
        basic.findViewById(R.id.cases_categery).performClick();
        SubPageActivity fields = opened(basic);
        ListView fieldList = fields.findViewById(R.id.sepcial_select_lv);
        waitFor(() -> rows(fieldList).contains("眼底病"));
        clickRow(fieldList, rowOf(fieldList, "眼底病"));
        assertEquals("眼底病", text(basic, R.id.cases_categery_text));
        type(basic, R.id.cases_title, "特发性黄斑裂孔一例");
        type(basic, R.id.cases_main, "右眼视物变形一月。");
        type(basic, R.id.cases_now_disease, "OCT 示全层黄斑裂孔。");
        type(basic, R.id.cases_discuss, "内界膜翻转的效果。");
        basic.findViewById(R.id.cases_gender).performClick();
        View wheel = popup().findViewById(R.id.wheel_view_wv);
        idle();
        wheel.scrollTo(0, 0);
        letGo(wheel);
        popup().findViewById(R.id.wheel_sex_submit).performClick();
        basic.findViewById(R.id.cases_birthday).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1980, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        basic.findViewById(R.id.invited_button).performClick();
        SubPageActivity doctors = opened(basic);
        ListView doctorList = doctors.findViewById(R.id.serch_lv);
        waitFor(() -> rows(doctorList).contains("李华"));
        EditText search = doctors.findViewById(R.id.searchEdit);
        search.setText("张明");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(doctorList).contains("张明") && !rows(doctorList).contains("李华"));
        clickRow(doctorList, 1);
        upload(basic, images, 0);
        basic.findViewById(R.id.action_bar_image_back).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(basic::isFinishing);

        find(cases, R.id.release).performClick();
        SubPageActivity again = opened(main);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("男", text(again, R.id.cases_sex_text));
        assertEquals("特发性黄斑裂孔一例", text(again, R.id.cases_title));
        assertEquals("张明", text(again, R.id.invited_doctor));
        ListView restored = again.findViewById(R.id.review);
        String img = ((OperativeEntity) restored.getAdapter().getItem(0)).getImageUrl();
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
        assertTrue(again.isFinishing() && more.isFinishing());

        String caseId = page(imag).getArguments().getString("id");
        String html = get("page/7/" + caseId);
        assertTrue(html, html.contains("性别：男  出生日期：1980-1-5") && html.contains("邀请讨论：张明")
                && html.contains("右眼特发性黄斑裂孔") && html.contains("<h3>术前</h3><img") && html.split("<img").length == 3);
        ListView list = find(tab(startMain(), 2), R.id.case_lv);
        waitFor(() -> rows(list).contains("特发性黄斑裂孔一例"));
        SubPageActivity mine = openPage(MyReleaseFragment.class, null);
        waitFor(() -> texts(mine.getWindow().getDecorView()).contains("特发性黄斑裂孔一例"));
        loginAs("1", "13800000001");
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
        assertEquals("请选择病种", toast());
        basic.findViewById(R.id.invited_button).performClick();
        assertEquals("请选择病种", toast());
        basic.findViewById(R.id.cases_add_image).performClick();
        assertEquals("请先上传图片", toast());
        BasicInformationFragment.SetCategory("青光眼");
        type(basic, R.id.cases_title, "青光眼一例");
        basic.findViewById(R.id.action_bar_button).performClick();
        assertEquals("请选择性别", toast());
        assertEquals(1, images.getAdapter().getCount());
        assertEquals(null, shadowOf(basic).peekNextStartedActivity());
    }

    @Test
    public void operationsTabFiltersPagesAndOpensArticlesAndVideos() throws Exception {
        MainActivity main = startMain();
        Fragment ops = tab(main, 3);
        ListView lv = find(ops, R.id.case_lv);
        waitFor(() -> count(lv) == 10);
        loadMore(lv);
        waitFor(() -> count(lv) == 11);
        pick(ops, R.id.cases_category, "经典手术");
        waitFor(() -> count(lv) == 4);
        clickRow(lv, 1);
        assertEquals(SERVER.baseUrl() + "page/6/4", loaded(opened(main)));
        pick(ops, R.id.cases_desease, "白内障");
        waitFor(() -> count(lv) == 1);
        pullDown(lv);
        assertTrue(rows(lv).contains("正在刷新"));
        waitFor(() -> !rows(lv).contains("正在刷新"));
        assertEquals(1, count(lv));
        clickRow(lv, 1);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SERVER.baseUrl() + "page/3/1", loaded(next(main, LectureDetailsFragment.class)));
    }

    @Test
    public void toolsTabOpensADrugsPageAndPatientEducation() throws Exception {
        MainActivity main = startMain();
        Fragment tools = tab(main, 4);
        ListView types = find(tools, R.id.drug_type_lv);
        waitFor(() -> types.getAdapter() != null);
        assertEquals("抗感染药\n抗青光眼药\n人工泪液\n", rows(types));
        clickRow(types, 1);
        SubPageActivity drugs = opened(main);
        assertEquals("抗青光眼药", text(drugs, R.id.action_bar_title));
        ListView list = drugs.findViewById(R.id.usual_lv);
        waitFor(() -> list.getAdapter() != null);
        assertTrue(rows(list), rows(list).startsWith("拉坦前列素滴眼液\n适利达\n辉瑞\n布林佐胺滴眼液"));
        clickRow(list, 1);
        assertEquals(SERVER.baseUrl() + "page/drug/4", loaded(opened(drugs)));
        find(tools, R.id.tv_guid2).performClick();
        idle();
        assertEquals(1, ((ViewPager) find(tools, R.id.viewpager)).getCurrentItem());
        ListView news = find(tools, R.id.information_lv);
        waitFor(() -> rows(news).contains("儿童近视防控家长须知"));
    }

    @Test
    public void imageDataPageKeepsUpToThreePicturesWithTheirWords() throws Exception {
        SubPageActivity a = openPage(ImageDataFragment.class, null);
        ListView lv = a.findViewById(R.id.preoperative);
        for (int i = 0; i < 3; i++) a.findViewById(R.id.add_img).performClick();
        assertEquals(3, lv.getAdapter().getCount());
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.operative_iv).performClick();
        Intent get = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        shadowOf(a).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        EditText words = lv.getAdapter().getView(1, null, lv).findViewById(R.id.operative_et);
        words.setText("右眼术前");
        words.getOnFocusChangeListener().onFocusChange(words, false);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.operative_delete).performClick();
        OperativeEntity row = (OperativeEntity) lv.getAdapter().getItem(0);
        assertEquals(2, lv.getAdapter().getCount());
        assertTrue(row.getBitmap() != null && row.getDescription().equals("右眼术前"));
    }

    @Test
    public void textPageKeepsTheFirstPictureTapped() throws Exception {
        SubPageActivity a = openPage(textFragment.class, null);
        ListView lv = a.findViewById(R.id.listview);
        assertEquals(10, lv.getAdapter().getCount());
        lv.getAdapter().getView(3, null, lv).findViewById(R.id.metting_title).performClick();
        lv.getAdapter().getView(5, null, lv).findViewById(R.id.metting_title).performClick();
        assertEquals("3", textFragment.getCheckPos());
    }

    // ---- helpers ----

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The SubPageActivity the given activity started, once it has started it. */
    static SubPageActivity opened(Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, SubPageActivity.class);
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void button(int which) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps a picture row, chooses 相册 and hands back a picture as the gallery would; waits for the upload. */
    static void upload(Activity a, ListView lv, int row) throws Exception {
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.operative_iv).performClick();
        popup().findViewById(R.id.gallery_choose).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        waitFor(() -> ((OperativeEntity) lv.getAdapter().getItem(row)).getImageUrl() != null);
    }

    /** A GET of the stub server's path, as text. */
    static String get(String path) throws Exception {
        try (InputStream in = new URL(SERVER.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A small PNG file, as a camera or gallery would hand over. */
    static File png() throws Exception {
        File f = File.createTempFile("pick", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The address the page's WebView was given, once it has one. */
    static String loaded(Activity a) throws Exception {
        WebView web = a.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Pulls a list down past its header, as a finger would to refresh it. */
    static void pullDown(ListView lv) {
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 600, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 600, 0));
    }

    /** Shows MainActivity's tab i and answers its page. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(MainActivity main, int i) {
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter()).getItem(i);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(Fragment f, int id) {
        return (T) f.getView().findViewById(id);
    }

    /** Rows of an XListView's data (without its header and footer). */
    static int count(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
    }

    /** The texts of all rows of a list, as its adapter makes them. */
    /** Taps an XListView's "查看更多" footer. */
    static void loadMore(ListView lv) {
        ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
    }

    /** Opens a filter pop-up of the Cases or Operations tab and taps the named entry. */
    static void pick(Fragment f, int tabId, String name) {
        find(f, tabId).performClick();
        ListView lv = popup().findViewById(R.id.case_screen_lv);
        clickRow(lv, rowOf(lv, name));
    }

    /** The position of the first row whose texts start with the given one. */
    static int rowOf(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).startsWith(text)) return i;
        }
        throw new AssertionError(text);
    }
}
