/*
 * Robolectric tests drive the account pages by clicking views by id and typing into fields: login,
 * registration and role choice, authentication, password retrieval and change, the personal
 * centre, profile editing, following, logout and feedback. Each test then compares toasts, the
 * page started next, values stored through SharedPreUtils and records read back from the server
 * with post and postJson. Some tests work on a fresh number made by newMobile and registered by
 * newUser, and others log in as fixed user ids. Helpers at the end choose rows in list pickers,
 * answer the gallery and crop intents a picture view starts, and describe the next started page as
 * a short string.
 */
package com.beldarel.eyesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldarel.eyesapp.fragment.login.AuthenticateFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;
import com.beldarel.eyesapp.fragment.login.RegisterFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalCenterFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalDataFragment;
import com.beldarel.eyesapp.fragment.mine.PersonalFragment;
import com.beldarel.eyesapp.fragment.mine.SettingsFragment;
import com.beldarel.eyesapp.utils.MD5Util;
import com.beldarel.eyesapp.utils.SharedPreUtils;
import com.beldarel.eyesapp.views.CustomDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class AccountsTest extends AppTestBase {

    /**
     * Starting logged out, an unknown number and then a wrong password each end in their own toast
     * with the login page still open; only the right password finishes it.
     */
    @Test
    public void logsInFromTheTabHeaderWhichThenOpensThePersonalCentre() throws Exception {
        MainActivity main = startMain();
        header(main).performClick();
        SubPageActivity login = next(main, SubPageActivity.class);
        assertTrue(page(login) instanceof LoginFragment);
        logIn(login, "13899999999", "123456");
        waitFor(() -> "用户不存在".equals(toast()));
        logIn(login, "13800000001", "654321");
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        logIn(login, "13800000001", "123456");
        waitFor(login::isFinishing);
        // sp joins the seven stored values with '|', so the empty third field means no face url is
        // stored for this user and the trailing field is the stored auth value 0.
        assertEquals("1|13800000001||北京同仁医院|主任医师|张明|0",
                sp("userId", "mobile", "user_face_url", "user_hospital", "user_title", "user_name", "user_auth"));
        // The header of the MainActivity started after login now opens the personal page rather
        // than the login page.
        MainActivity after = next(login, MainActivity.class);
        header(after).performClick();
        SubPageActivity personal = next(after, SubPageActivity.class);
        assertTrue(screen(personal).contains("张明\n主任医师\t北京同仁医院"));
    }

    @Test
    public void loginWantsTheAgreementAndItsLinksOpenTheirPages() throws Exception {
        // Confirming before login_agree is ticked only shows a toast; each later click is checked
        // with opened, which takes the started intents one by one, so each assert sees the click
        // just before it.
        SubPageActivity login = openPage(LoginFragment.class, null);
        type(login, R.id.login_phone, "13800000001");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_confirm);
        assertEquals("请您同意用户协议和隐私协议", toast());
        click(login, R.id.login_agree_1);
        assertEquals("WebViewActivity http://app.example/eye_yszc", opened(login));
        click(login, R.id.login_agree_2);
        assertEquals("WebViewActivity http://app.example/eye_ysqx", opened(login));
        click(login, R.id.login_register);
        assertEquals("RegisterFragment", opened(login));
        // The experience button's dialog has two answers: one leads to registration and the other
        // straight to MainActivity.
        click(login, R.id.login_experience);
        clickText(ShadowDialog.getLatestDialog(), "马上注册");
        assertEquals("RegisterFragment", opened(login));
        click(login, R.id.login_experience);
        clickText(ShadowDialog.getLatestDialog(), "知道了");
        assertEquals("MainActivity", opened(login));
    }

    @Test
    public void registersWithTheSentCodeOnlyAndAsOtherIsLoggedIn() throws Exception {
        SubPageActivity reg = openPage(RegisterFragment.class, null);
        String mobile = newMobile();
        type(reg, R.id.phone_num, mobile);
        ConnectivityManager cm = (ConnectivityManager) reg.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network infos are kept so the same objects can be put back after the offline
        // check.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), cell = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        ShadowConnectivityManager net = shadowOf(cm);
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        click(reg, R.id.register_send); // offline: the button can be pressed again
        assertEquals("网络未连接，请检查网络", toast());
        assertTrue(reg.findViewById(R.id.register_send).isEnabled());
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, cell);
        click(reg, R.id.register_send);
        waitFor(() -> "验证码已发送".equals(toast()));
        type(reg, R.id.register_password, "abc123");
        // A wrong code is rejected before the code read from SERVER.codeFor is tried.
        type(reg, R.id.register_code, "x");
        click(reg, R.id.register_confirm);
        waitFor(() -> "验证码错误".equals(toast()));
        type(reg, R.id.register_code, SERVER.codeFor(mobile));
        click(reg, R.id.register_confirm);
        waitFor(reg::isFinishing);
        SubPageActivity select = next(reg, SubPageActivity.class);
        // Choosing the other role finishes the choice page without an authentication step.
        click(select, R.id.select_other_iv);
        waitFor(select::isFinishing);
        // The new number is stored and the stored auth for this role is expected to be -1.
        assertEquals(mobile + "|-1", sp("mobile", "user_auth"));
        assertEquals(userInfo(sp("userId")).get("mobile").getAsString(), mobile);
        assertTrue(next(select, MainActivity.class) != null);
    }

    /**
     * Registers through the page, picks the doctor role and fills the authentication page. The
     * hospital picker goes province, then city, then the add row, whose dialog names a new
     * hospital.
     */
    @Test
    public void registersAsDoctorAndAuthenticatesWithPickersAndAvatar() throws Exception {
        String mobile = newMobile();
        SubPageActivity select = register(openPage(RegisterFragment.class, null), mobile);
        click(select, R.id.select_doctor_iv);
        SubPageActivity auth = next(select, SubPageActivity.class);
        type(auth, R.id.realname_et, "李华");
        click(auth, R.id.hosital_select);
        SubPageActivity hospitals = next(auth, SubPageActivity.class);
        ListView lv = hospitals.findViewById(R.id.hospital_lv);
        pickRow(lv, "广东省");
        pickRow(lv, "广州市");
        pickRow(lv, "添加医院");
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) find(add.getWindow().getDecorView(), " ")).setText("新华眼科医院");
        clickText(add, "添加");
        waitFor(hospitals::isFinishing);
        pickFields(auth, R.id.special_select, "白内障", "眼底病");
        assertEquals("白内障|眼底病", text(auth, R.id.special_text));
        // Both stored fields come back checked, so a tap unticks one.
        pickFields(auth, R.id.special_select, "白内障", "青光眼");
        assertEquals("眼底病|青光眼", text(auth, R.id.special_text));
        click(auth, R.id.title_select);
        SubPageActivity titles = next(auth, SubPageActivity.class);
        pickRow(titles.findViewById(R.id.information_lv), "主治医师");
        // The camera path is cancelled first, starting no crop, and then the gallery path gives
        // the picture.
        cancelCamera(auth, R.id.person_mFace);
        pickPicture(auth, R.id.person_mFace);
        waitFor(() -> "上传成功！".equals(toast()));
        click(auth, R.id.submit);
        waitFor(auth::isFinishing);
        assertTrue(next(auth, MainActivity.class) != null);
        // After submitting, the name, hospital and title picked are stored and auth becomes 1.
        assertEquals("李华|新华眼科医院|主治医师|1", sp("user_name", "user_hospital", "user_title", "user_auth"));
        JsonObject u = userInfo(sp("userId"));
        // The expected string makes userbio exactly "眼底病|青光眼", the two specialties left ticked,
        // followed by the stored face url.
        assertEquals("眼底病|青光眼|" + sp("user_face_url"), u.get("userbio").getAsString() + "|" + u.get("userfaceurl").getAsString());
        // The hospital added through the dialog is on the server's list for city id 3.
        assertTrue(post("Meeting/hospitalList", "cityid", "3").contains("新华眼科医院"));
    }

    @Test
    public void uncertifiedLoginOffersAuthenticationUploadingForTheStoredUser() throws Exception {
        String mobile = newMobile();
        String uid = newUser(mobile);
        SubPageActivity login = openPage(LoginFragment.class, null);
        logIn(login, mobile, "abc123");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        clickText(ShadowDialog.getLatestDialog(), "马上完善");
        SubPageActivity auth = next(login, SubPageActivity.class);
        assertTrue(page(auth) instanceof AuthenticateFragment);
        pickPicture(auth, R.id.person_mFace);
        waitFor(() -> "上传成功！".equals(toast()));
        // The avatar is saved on the server for the user who logged in, with the same url as the
        // one stored locally.
        assertEquals(sp("user_face_url"), userInfo(uid).get("userfaceurl").getAsString());
        page(auth).getView().findViewById(R.id.action_bar_image_back).performClick();
        assertTrue(auth.isFinishing());
    }

    @Test
    public void retrievesAPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        String mobile = newMobile();
        newUser(mobile);
        SubPageActivity login = openPage(LoginFragment.class, null);
        click(login, R.id.login_forget);
        SubPageActivity found = next(login, SubPageActivity.class);
        type(found, R.id.found_num, mobile);
        click(found, R.id.send_code);
        waitFor(() -> "验证码已发送".equals(toast()));
        type(found, R.id.found_password, "new456");
        type(found, R.id.found_code, "x");
        click(found, R.id.found_confirm);
        waitFor(() -> "验证码错误".equals(toast()));
        type(found, R.id.found_code, SERVER.codeFor(mobile));
        click(found, R.id.found_confirm);
        waitFor(found::isFinishing);
        // loginCode gives the server's error_code: 1 for the old password and 0 for the new one,
        // so only the new one works.
        assertEquals("1 0", loginCode(mobile, "abc123") + " " + loginCode(mobile, "new456"));
    }

    @Test
    public void personalCentreShowsTheLoginAndCountersAndOpensEachRow() throws Exception {
        loginAs("1", "13800000001");
        SharedPreUtils.putString("user_name", "张明");
        SharedPreUtils.putString("user_title", "主任医师");
        SharedPreUtils.putString("user_hospital", "北京同仁医院");
        MainActivity main = startMain();
        header(main).performClick();
        SubPageActivity p = next(main, SubPageActivity.class);
        waitFor(() -> screen(p).contains("粉丝  2"));
        // Expected text of the page: name, then title and hospital separated by a tab, then the
        // follow, fans and score counters.
        assertTrue(screen(p).contains("张明\n主任医师\t北京同仁医院\n关注  1\n粉丝  2\n积分  \n120"));
        // Fifteen rows, each expected to start the page at the same position in the list asserted
        // below.
        int[] rows = {R.id.my_message, R.id.my_settings, R.id.my_meeting, R.id.my_collection, R.id.my_release,
            R.id.my_meeting_me, R.id.my_fans_ll, R.id.my_follow_ll, R.id.my_opinion, R.id.person_more, R.id.my_shop,
            R.id.my_score_ll, R.id.my_share, R.id.service_personal, R.id.privacy_personal};
        StringBuilder seen = new StringBuilder();
        for (int row : rows) {
            click(p, row);
            seen.append(opened(p).replace("Fragment", "").replace("DrugDetails http://app.service-", "")).append(", ");
        }
        assertEquals("MyMessage, Settings, MyMeeting, MyCollection, MyRelease, InviteMe, Follow 1, MyFans 1, Opinion, "
                + "PersonalData, one.example/shop/shopList/uid/1, one.example/Shop/myScore/uid/1, "
                + "one.example/Feedback/aboutUs, two.example/eye_yszc, two.example/eye_ysqx, ", seen.toString());
    }

    @Test
    public void theProfileRowOpensWhenTheStatusRequestFails() throws Exception {
        loginAs("1", "13800000001");
        // Stored auth 0 with both networks removed, so the status request cannot be answered.
        SharedPreUtils.putString("user_auth", "0");
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        SubPageActivity p = openPage(PersonalFragment.class, null);
        click(p, R.id.person_more); // offline, User/unReaded has no answer: the stored auth decides
        assertEquals("PersonalDataFragment", opened(p));
    }

    @Test
    public void editsTheProfileWithPickersAndUploadsAndTheNextLoadShowsIt() throws Exception {
        String mobile = newMobile();
        // A fresh user is logged in so the saved profile can be read back without values left by
        // other tests.
        String uid = newUser(mobile);
        loginAs(uid, mobile);
        SubPageActivity own = openPage(PersonalDataFragment.class, null);
        click(own, R.id.person_item);
        SubPageActivity pc = next(own, SubPageActivity.class);
        // The page is filled from the server once the phone field shows the number.
        waitFor(() -> text(pc, R.id.personal_phone).equals(mobile));
        type(pc, R.id.personal_name, "王芳");
        type(pc, R.id.personal_email, "wangfang@example.com");
        click(pc, R.id.personal_sex);
        View wheel = popup().findViewById(R.id.wheel_view_wv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        letGo(wheel);
        popup().findViewById(R.id.wheel_sex_submit).performClick();
        // The next wheel, not scrolled, takes its own last item.
        click(pc, R.id.personal_papers);
        popup().findViewById(R.id.wheel_sex_submit).performClick();
        click(pc, R.id.personal_birth);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the server later holds 1980-5-12.
        date.updateDate(1980, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(pc, R.id.personal_title);
        pickRow(next(pc, SubPageActivity.class).findViewById(R.id.information_lv), "副主任医师");
        click(pc, R.id.personal_hospital);
        ListView lv = next(pc, SubPageActivity.class).findViewById(R.id.hospital_lv);
        pickRow(lv, "广东省");
        pickRow(lv, "深圳市");
        pickRow(lv, "深圳市眼科医院");
        pickFields(pc, R.id.personal_special, "角膜病");
        cancelCamera(pc, R.id.personal_face);
        pickPicture(pc, R.id.personal_face);
        // Each upload counts as done once its url is stored locally.
        waitFor(() -> !sp("user_face_url").isEmpty());
        pickPicture(pc, R.id.papers);
        waitFor(() -> !sp("user_zs_url").isEmpty());
        int[] ids = {R.id.personal_name, R.id.personal_sex, R.id.personal_birth, R.id.personal_email,
            R.id.personal_hospital, R.id.personal_title, R.id.personal_special, R.id.personal_papers};
        String form = values(pc, ids);
        // The birth field is matched loosely because it shows an age derived from the date; the
        // sex wheel gave 女.
        assertTrue(form, form.matches("王芳\\|女\\|.+\\|wangfang@example.com\\|深圳市眼科医院\\|副主任医师\\|角膜病\\|医学学历证"));
        // The action bar button saves the form and closes the page.
        click(pc, R.id.action_bar_button);
        waitFor(pc::isFinishing);
        // The date picked is saved, not the age shown for it.
        assertEquals("1980-5-12", userInfo(uid).get("birthday").getAsString());
        // Expected values on reload are the form values with the shown age replaced by the saved
        // date.
        String saved = form.replace(text(pc, R.id.personal_birth), "1980-5-12");
        SubPageActivity again = openPage(PersonalCenterFragment.class, null);
        waitFor(() -> values(again, ids).equals(saved));
        // The stored personalCenter value holds the new name as well.
        assertTrue(sp("personalCenter").contains("王芳"));
        JsonObject u = userInfo(uid);
        assertEquals(sp("user_face_url", "user_zs_url"), u.get("userfaceurl").getAsString() + "|" + u.get("zsimg").getAsString());
    }

    @Test
    public void profileShowsOneselfAndFollowsAndUnfollowsAnother() throws Exception {
        loginAs("1", "13800000001");
        SubPageActivity own = openPage(PersonalDataFragment.class, null);
        waitFor(() -> screen(own).contains("粉丝  2"));
        assertTrue(screen(own).contains("张明\n主任医师   北京同仁医院\n关注  1\n粉丝  2"));
        // Follow is hidden on one's own profile.
        assertEquals(View.GONE, own.findViewById(R.id.follow_iv).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.person_item).getVisibility());
        loginAs("3", "13800000003");
        SubPageActivity other = profile("4");
        waitFor(() -> screen(other).contains("粉丝  1"));
        click(other, R.id.follow_iv);
        waitFor(() -> fans("4").equals("2"));
        // The profile is reopened so the page shows the new follow state before it is tapped
        // again.
        SubPageActivity again = profile("4");
        waitFor(() -> screen(again).contains("粉丝  2"));
        click(again, R.id.follow_iv);
        waitFor(() -> fans("4").equals("1"));
        click(again, R.id.personal_fans);
        // The counters open the fans and follow lists of the profile shown, passing its id 4.
        assertEquals("MyFansFragment 4", opened(again));
        click(again, R.id.personal_follow);
        assertEquals("FollowFragment 4", opened(again));
    }

    @Test
    public void uploadsTheAvatarAndLogsOutAfterWhichTheHeaderAndPersonalPagesAskForLogin() throws Exception {
        String mobile = newMobile();
        String uid = newUser(mobile);
        loginAs(uid, mobile);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        header(c.get()).performClick();
        SubPageActivity personal = next(c.get(), SubPageActivity.class);
        cancelCamera(personal, R.id.person_mFace);
        pickPicture(personal, R.id.person_mFace);
        waitFor(() -> "上传成功！".equals(toast()));
        // The stored face url points at the server's file area, and the server holds the same url
        // for this user.
        assertTrue(sp("user_face_url").contains("/files/"));
        assertEquals(sp("user_face_url"), userInfo(uid).get("userfaceurl").getAsString());
        click(personal, R.id.my_settings);
        SubPageActivity settings = next(personal, SubPageActivity.class);
        click(settings, R.id.submit);
        // Logging out finishes the settings page and the personal page behind it.
        assertTrue(settings.isFinishing() && personal.isFinishing());
        // All three values are empty after logout.
        assertEquals("||", sp("userId", "mobile", "user_face_url"));
        // The main page goes through pause and resume before its header is tapped again.
        c.pause().resume();
        header(c.get()).performClick();
        assertEquals("LoginFragment", opened(c.get()));
        SubPageActivity other = profile("4");
        click(other, R.id.follow_iv);
        assertEquals("LoginFragment", opened(other));
    }

    @Test
    public void changesThePasswordAfterCheckingTheOldOne() throws Exception {
        String mobile = newMobile();
        loginAs(newUser(mobile), mobile);
        SubPageActivity settings = openPage(SettingsFragment.class, null);
        click(settings, R.id.modify_pwd_set);
        SubPageActivity modify = next(settings, SubPageActivity.class);
        type(modify, R.id.password_old, "wrong1");
        click(modify, R.id.modify_confirm);
        waitFor(() -> "原密码错误".equals(toast()));
        type(modify, R.id.password_old, "abc123");
        click(modify, R.id.modify_confirm);
        waitFor(() -> modify.findViewById(R.id.modify_step_two).getVisibility() == View.VISIBLE);
        click(modify, R.id.modify_confirm); // a blank new password is not sent
        assertEquals("请填写您的新密码", toast());
        assertFalse(modify.isFinishing());
        type(modify, R.id.password_new, "new789");
        click(modify, R.id.modify_confirm);
        waitFor(modify::isFinishing);
        // Same check as password retrieval: 1 for the old password and 0 for the new one.
        assertEquals("1 0", loginCode(mobile, "abc123") + " " + loginCode(mobile, "new789"));
    }

    @Test
    public void opinionIsStoredWithItsUser() throws Exception {
        loginAs("3", "13800000003");
        SubPageActivity personal = openPage(PersonalFragment.class, null);
        click(personal, R.id.my_opinion);
        SubPageActivity opinion = next(personal, SubPageActivity.class);
        // nanoTime makes the text unique, so the match below can only come from this run.
        String text = "Please add a night mode " + System.nanoTime();
        type(opinion, R.id.opinion_et, text);
        click(opinion, R.id.opinion_commit);
        waitFor(opinion::isFinishing);
        // The stored feedback row has userid 3 directly before the content.
        assertTrue(SERVER.table("feedback").toString().contains("\"userid\":\"3\",\"content\":\"" + text));
    }

    private static final Random RANDOM = new Random();

    /**
     * nextInt gives 0 to 99999999 and %08d pads it to eight digits, so 42 gives "13900000042",
     * always eleven characters.
     */
    static String newMobile() {
        return String.format("139%08d", RANDOM.nextInt(100000000));
    }

    /** Registers a user with password abc123 straight on the server; answers its id. */
    static String newUser(String mobile) throws Exception {
        // Requests a code first so SERVER.codeFor has one; the password is sent as its MD5 string,
        // as loginCode also does.
        post("User/getCode", "mobile", mobile, "type", "1");
        return postJson("User/register", "mobile", mobile, "password", MD5Util.getMD5String("abc123"),
                "verifycode", SERVER.codeFor(mobile)).getAsJsonObject("data").get("userid").getAsString();
    }

    static JsonObject postJson(String path, String... kv) throws Exception {
        // The whole reply is parsed as one JSON object; a reply that is not an object makes
        // getAsJsonObject throw.
        return JsonParser.parseString(post(path, kv)).getAsJsonObject();
    }

    static int loginCode(String mobile, String password) throws Exception {
        // Returns error_code, which the tests expect to be 0 for a right password and 1 for a
        // wrong one.
        return postJson("User/login", "username", mobile, "password", MD5Util.getMD5String(password))
                .get("error_code").getAsInt();
    }

    static JsonObject userInfo(String uid) throws Exception {
        // Returns the data object of the user's record, holding fields such as mobile, userbio,
        // userfaceurl, zsimg and birthday.
        return postJson("User/getUserInfo", "userid", uid).getAsJsonObject("data");
    }

    static String sp(String... keys) {
        // Overwrites each key with its stored value in the array passed in; a varargs call gets a
        // fresh array, so callers' literals are untouched.
        for (int i = 0; i < keys.length; i++) keys[i] = SharedPreUtils.getString(keys[i]);
        return String.join("|", keys);
    }

    /** The first tab's header button (personal centre or login). */
    static View header(MainActivity main) {
        // Finds the header button of the page the adapter gives for position 0.
        ViewPager pager = main.findViewById(R.id.main_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.action_bar_Back);
    }

    static void logIn(Activity login, String mobile, String password) {
        type(login, R.id.login_phone, mobile);
        type(login, R.id.login_password, password);
        ((RadioButton) login.findViewById(R.id.login_agree)).setChecked(true);
        click(login, R.id.login_confirm);
    }

    /** Registers through the page with password abc123; answers the role choice page. */
    static SubPageActivity register(SubPageActivity reg, String mobile) throws Exception {
        type(reg, R.id.phone_num, mobile);
        click(reg, R.id.register_send);
        // Typing waits until a code exists for the number, so the code field is never filled with
        // null.
        waitFor(() -> SERVER.codeFor(mobile) != null);
        type(reg, R.id.register_password, "abc123");
        type(reg, R.id.register_code, SERVER.codeFor(mobile));
        click(reg, R.id.register_confirm);
        waitFor(reg::isFinishing);
        return next(reg, SubPageActivity.class);
    }

    static void pickFields(SubPageActivity from, int id, String... names) throws Exception {
        // Each named row is tapped once, which toggles it, and the action bar button then
        // confirms; the picker must finish.
        click(from, id);
        SubPageActivity picker = next(from, SubPageActivity.class);
        ListView lv = picker.findViewById(R.id.sepcial_select_lv);
        waitFor(() -> lv.getAdapter() != null);
        for (String name : names) clickRow(lv, row(lv, name));
        click(picker, R.id.action_bar_button);
        assertTrue(picker.isFinishing());
    }

    static void pickRow(ListView lv, String name) throws Exception {
        // Waits until the adapter is set and holds the named row, then taps that position.
        waitFor(() -> lv.getAdapter() != null && row(lv, name) >= 0);
        clickRow(lv, row(lv, name));
    }

    static int row(ListView lv, String name) {
        // Builds a fresh view for each position and matches when its collected texts equal the
        // name followed by a newline; returns -1 when no row matches.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).equals(name + "\n")) return i;
        }
        return -1;
    }

    /** Taps a picture view, chooses the gallery and hands back a PNG as the gallery and crop pages do. */
    static void pickPicture(Activity a, int id) throws Exception {
        // The gallery intent is answered first with the PNG's file uri, and the intent started
        // next, the crop, is answered with the decoded bitmap in extra "data"; the order follows
        // the order in which the intents were started.
        click(a, id);
        popup().findViewById(R.id.gallery_choose).performClick();
        File png = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8 by 8 bitmap is enough for a valid PNG file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity s = shadowOf(a);
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", BitmapFactory.decodeFile(png.getPath())));
    }

    /** Taps a picture view, chooses the camera and cancels it: no crop is started. */
    static void cancelCamera(Activity a, int id) {
        // Storage is reported mounted before the tap, then the camera intent is answered with
        // RESULT_CANCELED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(a, id);
        popup().findViewById(R.id.photo).performClick();
        ShadowActivity s = shadowOf(a);
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Nothing further may be started after the cancel.
        assertEquals(null, s.getNextStartedActivity());
    }

    /** The page (or activity) started last, with its url or object_id. */
    static String opened(Activity a) {
        // Robolectric hands out started intents in order and removes each one, so repeated calls
        // move through them; a page started with a className extra is named by it rather than by
        // its activity.
        Intent i = shadowOf(a).getNextStartedActivity();
        String name = i.hasExtra("className") ? i.getStringExtra("className") : i.getComponent().getClassName();
        String extra = i.hasExtra("url") ? i.getStringExtra("url") : i.getStringExtra("object_id");
        // Keeps the part after the last dot, e.g. "com.x.RegisterFragment" gives
        // "RegisterFragment"; with no dot lastIndexOf gives -1 and the whole name is kept. The url
        // or object_id, if any, follows after a space.
        return name.substring(name.lastIndexOf('.') + 1) + (extra == null ? "" : " " + extra);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static View popup() {
        // Content of the most recently shown popup window, where the photo and wheel choices live.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void clickText(Dialog d, String text) {
        find(d.getWindow().getDecorView(), text).performClick();
    }

    static View find(View root, String text) {
        // Depth-first search: the root is checked before its children, children in order, and the
        // first exact text match wins; null when none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static String screen(Activity a) {
        // All texts under the page container, used to compare what the page shows.
        return texts(a.findViewById(R.id.container));
    }

    static String values(Activity a, int... ids) {
        // Texts of the given views in order, joined with '|'.
        String[] v = new String[ids.length];
        for (int i = 0; i < ids.length; i++) v[i] = text(a, ids[i]);
        return String.join("|", v);
    }

    static String fans(String uid) throws Exception {
        // The uid is sent as both uid and object_id, so the count is the user's own fans, read as
        // a string.
        return postJson("User/myIntro", "uid", uid, "object_id", uid).getAsJsonObject("data").get("fans").getAsString();
    }

    static SubPageActivity profile(String objectId) {
        // PersonalDataFragment with an object_id opens that user's profile rather than one's own.
        Bundle b = new Bundle();
        b.putString("object_id", objectId);
        return openPage(PersonalDataFragment.class, b);
    }
}
