/*
 * Runs RepairFacilitySearchActivity from the hybrid repair facility search intent against the
 * StandIn server. It checks the three ways out of a shop row (select, book and photos) and the
 * button labels on a narrow screen. setUp logs on, starts the activity and waits until the shop
 * list fills, because results arrive after setup. Result codes are read from the Robolectric
 * shadow: 1002 for a selected shop and 1001 for a booking.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.ui.appraisersearch_ap.intent.SmartSearchIntentCreator;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Waiting;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RepairFacilitySearchActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private Activity activity;
    private ViewGroup shops;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Claims.logOn(app, "QE1001", "Smith");
        Intent search = SmartSearchIntentCreator.createRfHybridIntent(app);
        activity = Robolectric.buildActivity(RepairFacilitySearchActivity.class, search).setup().get();
        shops = activity.findViewById(R.id.shop_list);
        Waiting.until(() -> shops.getChildCount() > 0);
    }

    @Test
    public void selectingAShopReturnsIt() {
        // Row 0 is the repair facility, which has photos. Row 1 is the drive-in, code DV200, which
        // has none.
        assertEquals("the repair facility and the drive-in", 2, shops.getChildCount());

        shops.getChildAt(0).findViewById(R.id.shop_select_button).performClick();

        // Selecting returns code 1002 with the chosen Appraiser serialized under
        // INTENT_RESULT_SELECTED_SHOP, and closes the screen.
        assertEquals(1002, shadowOf(activity).getResultCode());
        Appraiser shop = (Appraiser) shadowOf(activity).getResultIntent().getSerializableExtra("INTENT_RESULT_SELECTED_SHOP");
        assertEquals("Main Street Collision", shop.getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBookingMadeForAShopIsReturned() {
        // Booking starts ScheduleAppointmentActivity for a result, passing the row's appraiser.
        // The test then returns that screen's code 1001 with the booked appraiser, and the search
        // screen passes it on as its own result.
        shops.getChildAt(1).findViewById(R.id.shop_book_button).performClick();
        ShadowActivity.IntentForResult booking = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("DV200", ((Appraiser) booking.intent.getSerializableExtra(ScheduleAppointmentActivity.INTENT_SELECTED_APPRAISER)).getCode());

        shadowOf(activity).receiveResult(booking.intent, 1001, new Intent().putExtra("RESULT_BOOKED_APPRAISER",
                booking.intent.getSerializableExtra(ScheduleAppointmentActivity.INTENT_SELECTED_APPRAISER)));

        assertEquals(1001, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShopsPhotosArePagedThrough() {
        // The photos button is hidden for a shop without photos.
        assertEquals(View.GONE, shops.getChildAt(1).findViewById(R.id.shop_photos_button).getVisibility());
        shops.getChildAt(0).findViewById(R.id.shop_photos_button).performClick();
        // Photos are loaded before the viewer is started, so the test polls until a started
        // activity appears.
        Waiting.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent photos = shadowOf(activity).getNextStartedActivity();
        // The three loaded photos reach the viewer through the static imageCache.
        assertEquals(3, ShopPhotosImageInterActivityCache.imageCache.size());
        // Starting the viewer at index 1 shows "2 of 3", a one-based title. Paging to index 2
        // changes it to "3 of 3".
        ShopPhotosDetailActivity pager = Robolectric.buildActivity(ShopPhotosDetailActivity.class,
                photos.putExtra(ShopPhotosDetailActivity.INTENT_CUR_PHOTO, 1)).setup().get();
        TextView title = pager.findViewById(R.id.toolbar_title);
        assertEquals("2 of 3", title.getText().toString());

        ((ViewPager) pager.findViewById(R.id.photo_pager)).setCurrentItem(2);
        assertEquals("3 of 3", title.getText().toString());
    }

    /**
     * A 320dp wide screen with native graphics gives real text measurement, so the widths and line
     * breaks follow the actual font.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onANarrowPhoneThePhotosAndBookingButtonsShowWholeLabels() {
        TextView photos = shops.getChildAt(0).findViewById(R.id.shop_photos_button);
        TextView book = shops.getChildAt(0).findViewById(R.id.shop_book_button);
        // Idling the main looper lets layout run, so the widths and the text layout are set before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The photos label fits within its button, and the button ends inside its parent.
        assertTrue(photos.getWidth() > photos.getPaint().measureText(photos.getText().toString()));
        assertTrue(photos.getRight() <= ((View) photos.getParent()).getWidth());
        // The book label may wrap, but each wrapped line must start after a space, so no word is
        // split across lines.
        for (int line = 1; line < book.getLayout().getLineCount(); line++) {
            assertEquals("a line breaks between words", ' ', book.getText().charAt(book.getLayout().getLineStart(line) - 1));
        }
    }
}
