package com.belremex.sdk.android.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belremex.sdk.android.domain.legacy.TcorResponse;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.Answer;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Waiting;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MCEPClientServiceTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void estimateIsNotReadyUntilTheClaimHasOne() {
        MCEPClientService service = Claims.logOn(app, "QE1001", "Smith");
        Answer<TcorResponse> tcor = new Answer<>(new TypeReference<TcorResponse>() {});

        service.getTcor(tcor);
        // Without pumping the main looper here the callback has not run yet, and tcor.error would
        // still be null at the assert.
        Waiting.until(() -> tcor.done);

        assertEquals("QE-120", tcor.error.getFirstError().getCode());
    }

    @Test
    public void estimateAndItsPdfComeFromTheClaim() {
        MCEPClientService service = Claims.logOn(app, "QE1002", "Garcia");
        Answer<TcorResponse> tcor = new Answer<>(new TypeReference<TcorResponse>() {});
        Answer<byte[]> pdf = new Answer<>(new TypeReference<byte[]>() {});

        service.getTcor(tcor);
        Waiting.until(() -> tcor.done);
        // The PDF is asked for only after the estimate has arrived, one request at a time on the
        // same logged-on service.
        service.getEstimatePDF(pdf);
        Waiting.until(() -> pdf.done);

        // The delta of 0.001 allows for the rounding of the double amount.
        assertEquals(2450.75, tcor.value.getTotalAmount(), 0.001);
        assertEquals(1765929600000L, tcor.value.getEstimateDate());
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF bytes never break the
        // text checks that follow.
        String document = new String(pdf.value, StandardCharsets.ISO_8859_1);
        assertTrue(document.startsWith("%PDF"));
        assertTrue(document.contains("QE1002"));
    }
}
