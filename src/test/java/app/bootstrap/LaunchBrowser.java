/*
 * A launcher rather than a check. It starts BrowserActivity under Robolectric with native
 * graphics, prints the decor view tree to standard output and renders the tree to a PNG file.
 */
package app.bootstrap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import config.BrowserConfig;

/**
 * Starts the app: BrowserActivity under Robolectric with the shipped settings (-Dengine=system for
 * Android's WebView), prints the screen's view tree and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchBrowser {

    @Test
    public void launch() throws Exception {
        BrowserConfig.from(MainApplication.appContext);
        // A -Dengine system property overrides the engine from the asset file. It is applied after
        // from, so the file cannot overwrite it.
        BrowserConfig.engine = System.getProperty("engine", BrowserConfig.engine);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().visible().get();
        // Runs the tasks queued on the main looper, so work posted during startup is done before
        // the tree is printed and drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Uses the laid-out size of the decor view. A width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }

    private static void print(View view, String indent) {
        // TextViews have their text shown in quotes, and views that are not shown on screen are
        // marked as hidden.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + text + (view.isShown() ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            // Recurses into each child, indenting by two more spaces per level.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
