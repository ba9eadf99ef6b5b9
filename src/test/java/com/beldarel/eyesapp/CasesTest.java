package com.beldarel.eyesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.beldarel.eyesapp.fragment.Information.NewsDetailFragment;
import com.beldarel.eyesapp.fragment.login.AuthenticateFragment;
import com.beldarel.eyesapp.fragment.login.LoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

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
        WebView web = detail.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(SERVER.baseUrl() + "page/7/3", shadowOf(web).getLastLoadedUrl());
        loginAs("2", "13800000002");
        find(cases, R.id.release).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(page(next(main, SubPageActivity.class)) instanceof AuthenticateFragment);
    }

    // ---- helpers ----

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
    static String rows(ListView lv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            b.append(texts(lv.getAdapter().getView(i, null, lv)));
        }
        return b.toString();
    }

    /** Taps an XListView's "查看更多" footer. */
    static void loadMore(ListView lv) {
        ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0).performClick();
    }

    /** Opens a filter pop-up of the Cases or Operations tab and taps the named entry. */
    static void pick(Fragment f, int tabId, String name) {
        find(f, tabId).performClick();
        ListView lv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.case_screen_lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (texts(lv.getAdapter().getView(i, null, lv)).startsWith(name)) {
                clickRow(lv, i);
                return;
            }
        }
        fail(name);
    }
}
