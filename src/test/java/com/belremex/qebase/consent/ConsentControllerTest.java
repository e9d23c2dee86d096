/*
 * Records each ConsentController callback as a string in a list, so one assertion can check the
 * answers and their order across four consent checks. The checks use a null claim, a lowercase
 * claim id after recording consent, the Spanish check and a different claim. The test then checks
 * Utility.isEULAUpdated for the current claim before and after the stored English version is
 * overwritten in shared preferences.
 */
package com.belremex.qebase.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A claim is consented only in the language and to the version it accepted; a new version asks
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers in the order the callbacks arrived.
     */
    private final List<String> answers = new ArrayList<>();

    private final ConsentController.ConsentValidationCallback record = new ConsentController.ConsentValidationCallback() {
        @Override
        public void onConsented() {
            answers.add("consented");
        }

        @Override
        public void onNeedsConsent() {
            answers.add("needs consent");
        }

        @Override
        public void onFailure(Throwable t, String message) {
            answers.add("failure");
        }
    };

    @Test
    public void consentIsPerClaimLanguageAndVersion() {
        ConsentController consent = new ConsentController(app);
        // A null claim gets "needs consent".
        consent.validateEngConsentForClaim(null, record);
        consent.recordConsent("QE1001");
        // The lowercase "qe1001" is answered "consented" after consent was recorded for "QE1001",
        // so claim ids match regardless of case.
        consent.validateEngConsentForClaim("qe1001", record);
        consent.validateEspConsentForClaim("QE1001", record);
        consent.validateEngConsentForClaim("QE1002", record);
        // English for the consented claim passes; Spanish for it and English for QE1002 both need
        // consent.
        assertEquals(List.of("needs consent", "consented", "needs consent", "needs consent"), answers);

        // isEULAUpdated works from the global claim id, so it is set here.
        AppState.CLAIM_REF_ID = "QE1001";
        assertFalse(Utility.isEULAUpdated(app));
        // Writing "0" as the stored version under "qe1001.en" makes isEULAUpdated report true;
        // apply updates the in-memory preferences at once, so the next line sees it.
        app.getSharedPreferences("quick.estimate.consent", Context.MODE_PRIVATE).edit().putString("qe1001.en", "0").apply();
        assertTrue("accepted an older version", Utility.isEULAUpdated(app));
    }
}
