package app.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContentInfo;

import androidx.appcompat.widget.ActionMenuView;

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

import app.task.ActionMenuBridge;
import app.task.MenuState;
import events.ChangeListener;
import menu.MenuCallback;
import menu.MenuEntry;
import menu.MenuHost;
import menu.MenuNode;
import menu.MenuOption;
import menu.MenuPresenter;
import menu.SubMenuNode;
import store.MenuHelperImpl;

@RunWith(RobolectricTestRunner.class)
public class TypedHolderTest {

    @Test
    public void recordStoreRunsAsFarAsItsHiddenNamesLet() {
        TypedHolder store = new TypedHolder(24);
        store.saveRow(null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TypedHolder");
        assertEquals(1, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertThrows(SQLiteException.class, () -> store.remove(1));
    }

    @Test
    public void bufferReaderReadsBigEndianUnsignedIntsAndSkips() {
        byte[] bytes = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 9, 9, 0, 0, 1, 0};
        TypedHolder reader = new TypedHolder(ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
        assertEquals(0xFFFFFFFEL, reader.readUnsignedInt());
        reader.skip(2);
        assertEquals(256L, reader.readUnsignedInt());
    }

    @Test
    public void contentInfoWrapperHandsOnItsParts() {
        ClipData clip = ClipData.newPlainText("label", "text");
        ContentInfo info = new ContentInfo.Builder(clip, ContentInfo.SOURCE_CLIPBOARD)
                .setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build();
        TypedHolder wrapper = new TypedHolder(info);
        assertSame(clip, wrapper.getClipData());
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, wrapper.getFlags2());
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, wrapper.getSource());
        assertEquals(info.toString(), wrapper.toString());
    }

    @Test
    public void menuStateClosesTheRootAndForwardsToItsCallback() {
        MenuState state = new MenuState();
        TypedHolder holder = new TypedHolder(0, state);
        MenuNode root = new MenuNode();
        SubMenuNode sub = new SubMenuNode(root, "item");
        holder.notifyMenuClosed(sub, false);
        assertTrue(root.closed);
        assertFalse(holder.onOpenSubMenu(sub));
        List<MenuNode> seen = new ArrayList<>();
        state.menu = root;
        state.callback = new MenuPresenter() {
            @Override
            public void notifyMenuClosed(MenuNode menu, boolean allMenus) {
                seen.add(menu);
            }

            @Override
            public boolean onOpenSubMenu(MenuNode menu) {
                seen.add(menu);
                return true;
            }
        };
        holder.notifyMenuClosed(root, true);
        assertFalse(holder.onOpenSubMenu(root));
        assertTrue(holder.onOpenSubMenu(sub));
        assertEquals(List.of(root, sub), seen);
        assertSame(holder, ((MenuHelperImpl) holder.createMenuHelper()).provider);
    }

    @Test
    public void actionMenuViewForwardsSubMenusAndDispatchesToNoProvider() {
        ActionMenuView view = new ActionMenuView(RuntimeEnvironment.getApplication());
        TypedHolder holder = new TypedHolder(0, view);
        List<MenuNode> selected = new ArrayList<>();
        view.v = new MenuCallback() {
            @Override
            public void notifySubMenuSelected(MenuNode menu) {
                selected.add(menu);
            }

            @Override
            public boolean dispatchMenuItem(MenuNode menu, android.view.MenuItem item) {
                return true;
            }
        };
        MenuNode menu = new MenuNode();
        holder.notifySubMenuSelected(menu);
        assertEquals(List.of(menu), selected);
        view.E = new ActionMenuBridge();
        assertFalse(holder.dispatchMenuItem(menu, null));
    }

    @Test
    public void hoverOpensTheSubMenuAndClosesTheNextMenu200msLater() {
        MenuNode first = new MenuNode(), second = new MenuNode();
        MenuHost host = new MenuHost(new Handler(Looper.getMainLooper()), List.of(new MenuEntry(first), new MenuEntry(second)));
        TypedHolder holder = new TypedHolder(0, host);
        SubMenuNode sub = new SubMenuNode(first, null);
        sub.closed = true;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        holder.openSubMenu(first, new MenuOption(sub));
        looper.idleFor(Duration.ofMillis(199));
        assertFalse(second.closed);
        looper.idleFor(Duration.ofMillis(1));
        assertTrue(second.closed);
        assertFalse(sub.closed);

        second.closed = false;
        holder.openSubMenu(first, new MenuOption(sub));
        holder.cancelCallbacks(first, null);
        looper.idleFor(Duration.ofMillis(200));
        holder.openSubMenu(first, new MenuOption(sub));
        holder.openSubMenu(new MenuNode(), new MenuOption(sub));
        looper.idleFor(Duration.ofMillis(200));
        assertFalse(second.closed);

        sub.closed = true;
        holder.openSubMenu(second, new MenuOption(sub));
        looper.idleFor(Duration.ofMillis(200));
        assertFalse(sub.closed);
    }

    @Test
    public void listenerSetDropsARemovedListener() {
        TypedHolder listeners = new TypedHolder(26);
        ChangeListener kept = new ChangeListener() {}, removed = new ChangeListener() {};
        ((Set<ChangeListener>) listeners.value).addAll(List.of(kept, removed));
        listeners.removeListener(removed);
        assertEquals(Set.of(kept), listeners.value);
        assertEquals(18, TypedHolder.duration().kind);
        assertEquals(19, TypedHolder.wireCount().kind);
    }
}
