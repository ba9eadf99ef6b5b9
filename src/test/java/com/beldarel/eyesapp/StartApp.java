package com.beldarel.eyesapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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
        System.out.println("--- first screen ---\n" + texts(screen) + "--------------------");
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }
}
