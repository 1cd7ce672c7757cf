package app.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.browser.R;
import app.ui.FontInfo;
import font.FontFamily;
import font.FontFile;
import typeface.FontRequestCache;

/** Robolectric's Typeface.createFromFile takes any bytes, so no real font is needed. */
@RunWith(RobolectricTestRunner.class)
public class FontTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final TypedHolder fonts = new TypedHolder(8);

    @Test
    public void familyMakesItsClosestFileAndCachesIt() {
        Resources res = context.getResources();
        FontFamily family = new FontFamily(new FontFile[] {
            new FontFile(R.layout.ag, "wide", 500, true), new FontFile(R.layout.main, "plain", 400, false)});
        Typeface typeface = fonts.createFromFontFamily(context, family, res, Typeface.ITALIC);
        assertNotNull(typeface);
        assertSame(typeface, FontRequestCache.memory.get(FontRequestCache.makeKey(res, R.layout.main, "plain", 0, Typeface.ITALIC)));
        assertNull(fonts.createFromResourcesFontFile(context, res, 0x7f7f0000, "none", 0));
        assertEquals(0, context.getCacheDir().list().length);
    }

    @Test
    public void bestMatchIsClosestWeightThenItalic() {
        FontInfo bold = new FontInfo(null, 700, false), italic = new FontInfo(null, 400, true), plain = new FontInfo(null, 400, false);
        FontInfo[] infos = {bold, italic, plain};
        assertSame(bold, fonts.findBestInfo(Typeface.BOLD_ITALIC, infos));
        assertSame(italic, fonts.findBestInfo(Typeface.ITALIC, infos));
        assertSame(plain, fonts.findBestInfo(Typeface.NORMAL, infos));
    }

    @Test
    public void fontInfoOpensTheBestUri() throws IOException {
        File file = new File(context.getCacheDir(), "best");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 1, 0, 0});
        }
        Uri missing = Uri.fromFile(new File(context.getCacheDir(), "missing"));
        FontInfo best = new FontInfo(Uri.fromFile(file), 400, false);
        assertNotNull(fonts.createFromFontInfo(context, new FontInfo[] {new FontInfo(missing, 700, false), best}, 0));
        assertNull(fonts.createFromFontInfo(context, new FontInfo[] {new FontInfo(missing, 400, false), best}, 0));
        assertNull(fonts.createFromFontInfo(context, new FontInfo[0], 0));
    }

    @Test
    public void streamIsCopiedToATempFileThatIsDeleted() {
        assertNotNull(fonts.createFromInputStream(context, new ByteArrayInputStream(new byte[] {0, 1, 0, 0})));
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException();
            }
        };
        assertNull(fonts.createFromInputStream(context, broken));
        assertEquals(0, context.getCacheDir().list().length);
    }
}
