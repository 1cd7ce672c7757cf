/*
 * Exercises TypedHolder in the forms its constructor arguments select: font loading and caching,
 * an HTTP connection, a SQLite-backed store, a byte-buffer reader, a ContentInfo wrapper, menu
 * callback forwarding, delayed submenu opening and a listener set. The test class is itself a
 * MenuPresenter and MenuCallback that records every menu handed to it in seen. That lets the
 * forwarding test check which calls reached it and in what order. The timing test advances the
 * main looper by hand with idleFor.
 */
package app.wrapper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContentInfo;
import android.view.MenuItem;

import androidx.appcompat.widget.ActionMenuView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import app.browser.R;
import app.task.ActionMenuBridge;
import app.task.MenuState;
import app.ui.FontInfo;
import events.ChangeListener;
import font.FontFamily;
import font.FontFile;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuHost;
import menu.MenuNode;
import menu.MenuOption;
import menu.MenuPresenter;
import menu.SubMenuNode;
import net.Connection;
import store.MenuHelperImpl;
import typeface.FontRequestCache;

@RunWith(RobolectricTestRunner.class)
public class TypedHolderTest implements MenuPresenter, MenuCallback {

    private final List<MenuNode> seen = new ArrayList<>();

    @Override
    public void notifyMenuClosed(MenuNode menu, boolean allMenus) {
        seen.add(menu);
    }

    @Override
    public boolean onOpenSubMenu(MenuNode menu) {
        // ArrayList.add always returns true, so an onOpenSubMenu forwarded here answers true.
        return seen.add(menu);
    }

    @Override
    public void notifySubMenuSelected(MenuNode menu) {
        seen.add(menu);
    }

    @Override
    public boolean dispatchMenuItem(MenuNode menu, MenuItem item) {
        return true;
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final TypedHolder fonts = new TypedHolder(8);

    // Robolectric's Typeface.createFromFile takes any bytes: no real font is needed
    @Test
    public void fontFamilyPicksAndCaches() {
        Resources res = context.getResources();
        FontFamily family = new FontFamily(new FontFile[] {
            new FontFile(R.layout.ag, "wide", 500, true), new FontFile(R.layout.main, "plain", 400, false)});
        // Two files are offered. The result is cached in FontRequestCache.memory under the plain
        // file's key with the requested ITALIC style, and the same instance is found there.
        Typeface typeface = fonts.createFromFontFamily(context, family, res, Typeface.ITALIC);
        assertNotNull(typeface);
        assertSame(typeface, FontRequestCache.memory.get(FontRequestCache.makeKey(res, R.layout.main, "plain", 0, Typeface.ITALIC)));
        // An id with no resource gives null rather than an exception. The check below shows that
        // no temporary font file is left in the cache directory.
        assertNull(fonts.createFromResourcesFontFile(context, res, 0x7f7f0000, "none", 0));
        assertEquals(0, context.getCacheDir().list().length);
        FontInfo[] infos = {new FontInfo(null, 700, false), new FontInfo(null, 400, false), new FontInfo(null, 400, true)};
        // From weights 700, 400 and 400-with-the-flag-set, BOLD_ITALIC takes the 700 entry and
        // ITALIC takes the flagged 400 entry.
        assertSame(infos[0], fonts.findBestInfo(Typeface.BOLD_ITALIC, infos));
        assertSame(infos[2], fonts.findBestInfo(Typeface.ITALIC, infos));
    }

    @Test
    public void fontInfoAndStream() throws IOException {
        File file = File.createTempFile("font", null);
        Files.write(file.toPath(), new byte[] {0, 1, 0, 0});
        FontInfo best = new FontInfo(Uri.fromFile(file), 400, false), missing = new FontInfo(Uri.fromFile(new File("none")), 700, false);
        // An entry whose file is missing is passed over for a readable one. With only missing
        // entries, or no entries, the result is null.
        assertNotNull(fonts.createFromFontInfo(context, new FontInfo[] {missing, best}, 0));
        assertNull(fonts.createFromFontInfo(context, new FontInfo[] {missing}, 0));
        assertNull(fonts.createFromFontInfo(context, new FontInfo[0], 0));
        assertNotNull(fonts.createFromInputStream(context, new ByteArrayInputStream(new byte[] {0, 1, 0, 0})));
        InputStream closed = InputStream.nullInputStream();
        closed.close();
        // A closed stream cannot be read, and that gives null instead of throwing.
        assertNull(fonts.createFromInputStream(context, closed));
        assertEquals(0, context.getCacheDir().list().length);
    }

    @Test
    public void connectionRoundTrip() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The server echoes the request's X-Test header back as Reply, so the round trip
            // proves that request headers are sent.
            exchange.getResponseHeaders().add("Reply", exchange.getRequestHeaders().getFirst("X-Test"));
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Connection conn = new TypedHolder(base).createConnection(base + "/page");
            conn.addRequestHeader("X-Test", "one");
            assertEquals(List.of("one"), conn.getRequestHeaders().get("X-Test"));
            conn.connect();
            assertEquals(200, conn.getResponseCode());
            assertEquals("one", conn.getHeader("Reply"));
            assertEquals(List.of("one"), conn.getResponseHeaders().get("Reply"));
            InputStream in = conn.openInputStream();
            assertEquals("hello", new String(in.readAllBytes()));
            // closeStream closes the stream handed out earlier, so a later read throws.
            conn.closeStream();
            assertThrows(IOException.class, in::read);
            // the hidden method "" is refused
            assertThrows(ProtocolException.class, () -> new TypedHolder(base).applyRequestMethod());
            // For a file: URL the same call returns false instead of throwing.
            assertFalse(new TypedHolder("file:///").applyRequestMethod());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void recordStoreMeetsItsHiddenNames() {
        TypedHolder store = new TypedHolder(24);
        // A null row is logged as a warning under the tag TypedHolder rather than thrown.
        store.saveRow(null);
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("TypedHolder").get(0).type);
        // remove(1) is expected to fail with SQLiteException. The database held in value is then
        // closed so that it does not outlive the test.
        assertThrows(SQLiteException.class, () -> store.remove(1));
        ((SQLiteDatabase) store.value).close();
    }

    @Test
    public void bufferReaderReadsBigEndianAndSkips() {
        // The buffer is set to little-endian, yet FF FF FF FE reads as 0xFFFFFFFE (4294967294). So
        // the reader uses big-endian order and widens to long, where an int would give −2. After
        // skipping the two 9s, 00 00 01 00 gives 256 rather than the little-endian 65536.
        byte[] bytes = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 9, 9, 0, 0, 1, 0};
        TypedHolder reader = new TypedHolder(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
        assertEquals(0xFFFFFFFEL, reader.readUnsignedInt());
        reader.skip(2);
        assertEquals(256L, reader.readUnsignedInt());
    }

    @Test
    public void contentInfoWrapper() {
        ClipData clip = ClipData.newPlainText("", "text");
        ContentInfo info = new ContentInfo.Builder(clip, 3).setFlags(1).build();
        TypedHolder w = new TypedHolder(info);
        // Clip data, flags 1, source 3 and toString all pass straight through from the wrapped
        // ContentInfo.
        assertEquals(List.of(clip, 1, 3, info.toString()), List.of(w.getClipData(), w.getFlags(), w.getSource(), w.toString()));
    }

    @Test
    public void menuCallbacksForward() {
        MenuState state = new MenuState();
        TypedHolder holder = new TypedHolder(0, state);
        MenuNode root = new MenuNode();
        SubMenuNode sub = new SubMenuNode(root, "item");
        // With no menu or callback in state, closing a submenu closes its parent root, and opening
        // a submenu reports false.
        holder.notifyMenuClosed(sub, false);
        assertTrue(root.closed);
        assertFalse(holder.onOpenSubMenu(sub));
        state.menu = root;
        state.callback = this;
        // Now that the callback is set, closing root with allMenus reaches this class and records
        // root.
        holder.notifyMenuClosed(root, true);
        // root itself is not forwarded as a submenu. sub is forwarded, answers true and is
        // recorded.
        assertFalse(holder.onOpenSubMenu(root));
        assertTrue(holder.onOpenSubMenu(sub));
        assertSame(holder, ((MenuHelperImpl) holder.createMenuHelper()).provider);

        ActionMenuView view = new ActionMenuView(RuntimeEnvironment.getApplication());
        view.menuCallback = this;
        view.itemClickListener = new ActionMenuBridge();
        // Through the view, submenu selection reaches the view's menuCallback (this class) and
        // records sub a second time. dispatchMenuItem answers false.
        new TypedHolder(0, view).notifySubMenuSelected(sub);
        assertFalse(new TypedHolder(0, view).dispatchMenuItem(sub, null));
        assertEquals(List.of(root, sub, sub), seen);
    }

    @Test
    public void openSubMenuActs200msLater() {
        MenuNode first = new MenuNode(), second = new MenuNode();
        // The host's Handler is on the main looper, so the delayed step runs only when the looper
        // is advanced.
        MenuHost host = new MenuHost(new Handler(Looper.getMainLooper()), List.of(new MenuEntry(first), new MenuEntry(second)));
        TypedHolder holder = new TypedHolder(0, host);
        SubMenuNode sub = new SubMenuNode(first, null);
        sub.closed = true;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        holder.openSubMenu(first, new MenuOption(sub));
        // At 199 ms second is still open. One more millisecond runs the step, which closes second
        // and reopens sub.
        looper.idleFor(Duration.ofMillis(199));
        assertFalse(second.closed);
        looper.idleFor(Duration.ofMillis(1));
        assertTrue(second.closed);
        assertFalse(sub.closed);

        second.closed = false;
        holder.openSubMenu(first, new MenuOption(sub));
        // cancelCallbacks for first drops the pending step, so 200 ms pass with no effect.
        holder.cancelCallbacks(first, null);
        looper.idleFor(Duration.ofMillis(200));
        holder.openSubMenu(first, new MenuOption(sub));
        // After opening on first and then on a node the host does not list, second is still open
        // 200 ms later.
        holder.openSubMenu(new MenuNode(), new MenuOption(sub));
        looper.idleFor(Duration.ofMillis(200));
        assertFalse(second.closed);

        sub.closed = true;
        // Opening on second still reopens sub after the delay.
        holder.openSubMenu(second, new MenuOption(sub));
        looper.idleFor(Duration.ofMillis(200));
        assertFalse(sub.closed);
    }

    @Test
    public void listenerSetDropsARemovedOne() {
        TypedHolder listeners = new TypedHolder(26);
        ChangeListener kept = new ChangeListener() { }, removed = new ChangeListener() { };
        ((Set<ChangeListener>) listeners.value).addAll(List.of(kept, removed));
        // value holds the listener Set, and removeListener takes out only the listener given.
        listeners.removeListener(removed);
        assertEquals(Set.of(kept), listeners.value);
        assertEquals(18, TypedHolder.duration().kind);
        assertEquals(19, TypedHolder.wireCount().kind);
    }
}
