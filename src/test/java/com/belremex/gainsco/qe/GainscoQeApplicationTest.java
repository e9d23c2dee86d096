/*
 * Checks that the manifest's application class starts under Robolectric with Fabric initialised.
 * It also checks that ENVFactory's shared environment carries the firebase_company_code string as
 * the insurance company code and the environment name LOCAL.
 */
package com.belremex.gainsco.qe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.belremex.quickest.R;
import com.belremex.sdk.android.services.rest.context.ENVFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.fabric.sdk.android.Fabric;

@RunWith(RobolectricTestRunner.class)
public class GainscoQeApplicationTest {

    @Test
    public void startsFromTheManifestWithCrashReportingAndTheCompanyCode() {
        // The cast fails with ClassCastException if the manifest names a different application
        // class.
        GainscoQeApplication app = (GainscoQeApplication) RuntimeEnvironment.getApplication();

        assertTrue(Fabric.isInitialized());
        assertEquals(app.getString(R.string.firebase_company_code),
                ENVFactory.getInstance(app).getSHARED_ENV().getINSURANCE_COMPANY_CODE());
        assertEquals("LOCAL", ENVFactory.getInstance(app).getSHARED_ENV().getENV_NAME());
    }
}
