/*
 * Checks that the make list adapter puts a letter row before each group of makes. With two letters
 * of two makes each, that gives six rows. The filter keeps only makes that start with the typed
 * text, along with their letter rows, and the sections follow the rows shown.
 */
package com.belremex.sdk.android.uiquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.belremex.sdk.android.uiquickvaluation.adapter.VehicleMakeListAdapter;
import com.belremex.testsupport.Waiting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The vehicle makes by letter, as a caller hands them in.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleMakeListAdapterTest {

    @Test
    public void theMakesAreListedUnderTheirLettersAndFilteredByPrefix() {
        // LinkedHashMap keeps the letters in the order they are put in.
        Map<String, List<String>> makes = new LinkedHashMap<>();
        makes.put("A", Arrays.asList("Acura", "Audi"));
        makes.put("B", Arrays.asList("BMW", "Buick"));
        VehicleMakeListAdapter adapter = new VehicleMakeListAdapter(RuntimeEnvironment.getApplication(), makes);

        // The rows are A, Acura, Audi, B, BMW, Buick. Position 3 is the disabled B row, and
        // section 1 starts there.
        assertEquals(6, adapter.getCount());
        assertFalse("a letter row", adapter.isEnabled(3));
        assertEquals("BMW", adapter.getItem(4));
        assertEquals(3, adapter.getPositionForSection(1));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals("B", ((TextView) adapter.getView(3, null, parent).findViewById(R.id.letterView)).getText().toString());
        assertEquals("Audi", ((TextView) adapter.getView(2, null, parent).findViewById(R.id.makeText)).getText().toString());

        // Android filters on a worker thread and publishes the result on the main thread, so the
        // count is polled. "bu" matches Buick whatever the case, leaving B and Buick.
        adapter.getFilter().filter("bu");
        Waiting.until(() -> adapter.getCount() == 2);
        assertEquals("B", adapter.getItem(0));
        assertEquals("Buick", adapter.getItem(1));
        assertEquals("the sections follow the rows shown", 1, adapter.getSections().length);
        assertEquals(0, adapter.getPositionForSection(0));

        // With no match the adapter is empty, and an empty filter brings all six rows back.
        adapter.getFilter().filter("zz");
        Waiting.until(adapter::isEmpty);

        adapter.getFilter().filter("");
        Waiting.until(() -> adapter.getCount() == 6);
    }
}
