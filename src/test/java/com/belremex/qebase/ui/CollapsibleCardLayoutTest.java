/*
 * Builds a CollapsibleCardLayout from an attribute set with a header title and collapse set to
 * "true", then adds one child view. It checks that the title shows, that the child starts hidden
 * under the add icon, and that one click on the expand/collapse button shows the child and
 * switches to the remove icon.
 */
package com.belremex.qebase.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belremex.qebase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollapsibleCardLayoutTest {

    @Test
    public void headerButtonHidesAndShowsTheCardsContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set lets the constructor read headerTitle and collapse as it would from a
        // layout file.
        CollapsibleCardLayout card = new CollapsibleCardLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.headerTitle, "Videos")
                .addAttribute(R.attr.collapse, "true")
                .build());
        // The child is added after construction and is still hidden below, so the collapsed state
        // also applies to children added later.
        View content = new View(activity);
        card.addView(content);
        ImageView button = card.findViewById(R.id.expand_collapse_button);

        assertEquals("Videos", ((TextView) card.findViewById(R.id.summary_video_container_heading)).getText().toString());
        assertEquals(View.GONE, content.getVisibility());
        // getCreatedFromResId tells which drawable resource the button shows.
        assertEquals(R.drawable.ic_add, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(R.drawable.ic_remove, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
