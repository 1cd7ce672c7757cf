/*
 * Describes the content handed to a view through its clip data, flags, platform ContentInfo and
 * source.
 */
package compat;

import android.content.ClipData;
import android.view.ContentInfo;

/** Content handed to a view: its clip, flags and source. */
public interface ContentSource {

    ClipData getClipData();

    int getFlags();

    ContentInfo getContentInfo();

    int getSource();
}
