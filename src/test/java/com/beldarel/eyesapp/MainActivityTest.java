/*
 * Starts the main activity against the stub server and checks its five tabs and their titles,
 * waits for the information tab's recommended list to load, then adds and removes a guide page to
 * confirm the host stays open.
 */
package com.beldarel.eyesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.beldarel.eyesapp.fragment.GuideFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnTheFiveTabsServedByTheStubServer() throws Exception {
        final MainActivity main = startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        assertEquals(5, pager.getAdapter().getCount());
        final String tabs = texts(main.findViewById(R.id.main_tabs));
        assertEquals("资讯\n开讲\n病例\n手术\n工具\n", tabs);
        // The information tab fills its recommended list from Article/index.
        final ListView hot = (ListView) main.findViewById(R.id.home_hot_lv);
        // The list fills after an asynchronous request, so the test polls until an adapter with at
        // least one row exists before searching the window's text.
        waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
        assertTrue(texts(main.getWindow().getDecorView()).contains("白内障手术新进展"));
        // A page its host removes leaves the host open.
        GuideFragment page = new GuideFragment();
        main.getSupportFragmentManager().beginTransaction().add(page, "guide").commitNow();
        main.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertFalse(main.isFinishing());
    }
}
