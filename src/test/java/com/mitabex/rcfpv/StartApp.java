/*
 * Renders the started main screen into an ARGB bitmap by drawing its decor view, then writes it as
 * a lossless PNG. The file goes to the path in the screen system property, or to target/screen.png
 * if that is unset. Native graphics mode makes the drawing produce real pixels instead of an empty
 * bitmap.
 */
package com.mitabex.rcfpv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app and saves a picture of its screen: mvn -B test -Dtest=StartApp (target/screen.png). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRig {

    @Test
    public void saveScreen() throws Exception {
        start();
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
