package com.beldarel.eyesapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: opens MainActivity against the stub server, prints and saves it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server at " + SERVER.baseUrl());
        MainActivity main = startMain();
        final View screen = main.getWindow().getDecorView();
        final int[] rounds = {0};
        waitFor(() -> ++rounds[0] > 150);
        // The pager keeps the other tabs laid out beside the shown one: print the shown one's.
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        System.out.println("--- first screen ---\n" + texts(shown.getView())
                + texts(main.findViewById(R.id.main_tabs)) + "--------------------");
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }
}
