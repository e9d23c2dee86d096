/*
 * Logs on against the StandIn rule's server through the claim logon in MCEPClientService and the
 * password logons of CCCAPIAuthClientService. Each logon reports to a callback recorder that the
 * helpers poll until it is done. The tests then check whether a newly built service over the
 * shared environment counts as authenticated. Success cases cover the claim logon and five
 * password variants. Failures cover a wrong last name (400, AUTH-100), a stopped server with no
 * error body, a wrong password (401) and a yard user on the repair shop logon (403).
 */
package com.belremex.sdk.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.callback.OnCCCAPIActionCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Waiting;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCCAPIAuthClientServiceTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private Application app;

    /** What a logon ended with. */
    static class Outcome implements OnCCCAPIActionCallback {
        /**
         * Set by both callbacks and polled by the helpers; success stays false when the logon
         * fails.
         */
        boolean done;
        boolean success;
        /**
         * Stays null when the failure brings no error body, as with a stopped server.
         */
        RESTErrorResponse error;
        int status;

        @Override
        public void onSuccess() {
            success = true;
            done = true;
        }

        @Override
        public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
            error = response;
            status = statusCode;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    private Outcome logon(String claim, String lastName) {
        Outcome outcome = new Outcome();
        // The claim logon runs through MCEPClientService on the shared environment.
        new MCEPClientService(ENVFactory.getInstance(app).getSHARED_ENV()).onLogon(claim, lastName, outcome);
        Waiting.until(() -> outcome.done);
        return outcome;
    }

    @Test
    public void claimLogonOpensASession() {
        Outcome outcome = logon("QE1001", "Smith");

        assertTrue(outcome.success);
        // A separately built CCCAPIAuthClientService sees the session, so the session is not held
        // by the object that logged on.
        assertTrue(new CCCAPIAuthClientService(ENVFactory.getInstance(app).getSHARED_ENV()).isAuthenticated());
    }

    @Test
    public void wrongLastNameGetsTheServersError() {
        Outcome outcome = logon("QE1001", "Jones");

        assertFalse(outcome.success);
        assertEquals(400, outcome.status);
        assertEquals("AUTH-100", outcome.error.getFirstError().getCode());
        // After a refused logon no session exists.
        assertFalse(new CCCAPIAuthClientService(ENVFactory.getInstance(app).getSHARED_ENV()).isAuthenticated());
    }

    @Test
    public void unreachableServerFailsWithoutAnErrorBody() {
        // With the server stopped the logon still calls back, but with no error body.
        standIn.server.stop();
        Outcome outcome = logon("QE1001", "Smith");

        assertFalse(outcome.success);
        assertNull(outcome.error);
    }

    /** One of the password logons, as a caller makes it. */
    interface PasswordLogon {
        void logOn(CCCAPIAuthClientService service, Outcome outcome) throws Exception;
    }

    private Outcome passwordLogon(PasswordLogon logon) throws Exception {
        // Clears the static SSID before every password logon, so authenticated() reflects only the
        // logon that follows.
        CCCAPIAuthClientService.setSSID(null);
        Outcome outcome = new Outcome();
        logon.logOn(new CCCAPIAuthClientService(ENVFactory.getInstance(app).getSHARED_ENV()), outcome);
        Waiting.until(() -> outcome.done);
        return outcome;
    }

    private boolean authenticated() {
        return new CCCAPIAuthClientService(ENVFactory.getInstance(app).getSHARED_ENV()).isAuthenticated();
    }

    @Test
    public void eachPasswordLogonOfAKnownUserOpensASession() throws Exception {
        // Each of the password variants reports success for a known user, and the session is
        // visible after the first and the last.
        assertTrue(passwordLogon((service, outcome) -> service.logonUserPass("yard4501", "salvage-4501", outcome)).success);
        assertTrue(authenticated());
        assertTrue(passwordLogon((service, outcome) -> service.logonMSOUserPass("mso.texas", "repairs-2026", outcome)).success);
        assertTrue(passwordLogon((service, outcome) -> service.drpLogonUserPass("mso.texas", "repairs-2026", outcome)).success);
        assertTrue(passwordLogon((service, outcome) -> service.staffLogonUserPass("staff.ana", "staff-2026", outcome)).success);
        assertTrue(authenticated());

        // Holds the callback's result for the wait below, because the anonymous class can only
        // capture effectively final locals.
        String[] ssid = {null};
        new CCCAPIAuthClientService(ENVFactory.getInstance(app).getSHARED_ENV()).drpMSOLogonUserPass("mso.texas", "repairs-2026",
                new BaseCCCAPIRequestCallback<MSOSessionResponse>() {
                    // The callback supplies the type the response body is read into.
                    @Override
                    public TypeReference<MSOSessionResponse> getSuccessTypeReference() {
                        return new TypeReference<MSOSessionResponse>() {
                        };
                    }

                    @Override
                    public void onSuccess(MSOSessionResponse response) {
                        ssid[0] = response.getSsid();
                    }

                    @Override
                    public void onFailure(RESTErrorResponse response, int statusCode, Throwable throwable) {
                        // A failure also fills the slot, so the wait ends and the 36-character
                        // check below fails.
                        ssid[0] = "failed " + statusCode;
                    }
                });
        Waiting.until(() -> ssid[0] != null);
        assertEquals(36, ssid[0].length());
    }

    @Test
    public void aWrongPasswordOrAnotherAppsUserIsRefusedWithTheServersError() throws Exception {
        // A wrong password gets 401 with the server's detail text, and no session remains.
        Outcome wrongPassword = passwordLogon((service, outcome) -> service.logonUserPass("yard4501", "salvage", outcome));
        assertEquals(401, wrongPassword.status);
        assertEquals("The user name or password is wrong.", wrongPassword.error.getFirstError().getDetail());
        assertFalse(authenticated());

        // The same yard user and password that succeed through logonUserPass are refused with 403
        // through drpLogonUserPass.
        Outcome yardOnTheShopsApp = passwordLogon((service, outcome) -> service.drpLogonUserPass("yard4501", "salvage-4501", outcome));
        assertEquals("a repair shop's logon sends its request source", 403, yardOnTheShopsApp.status);
        assertFalse(authenticated());
    }
}
