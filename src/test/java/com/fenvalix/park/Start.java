package com.fenvalix.park;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not a test: starts the stand-ins, launches the app from its launcher entry as a
 * phone does, lets it run, prints the screen in front with its visible texts and saves it as target/screen.png.
 * -Dpark.seconds=N lets it run longer (default 3).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        System.out.println("stand-ins: park.server=" + System.getProperty("park.server") + " park.invoice="
                + System.getProperty("park.invoice") + " park.push=" + System.getProperty("park.push"));
        phone.launch();
        Activity front = phone.run(Long.getLong("park.seconds", 3) * 1000);
        System.out.println("screen: " + phone.describe());
        View root = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }
}
