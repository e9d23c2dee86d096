/*
 * Drives SalvorAssignmentClient's REST calls against the server of the StandIn rule, using the
 * shared environment from ENVFactory. Each call reports into an Answer typed by a Jackson
 * TypeReference: get() returns the decoded result, and its error field holds a server error. A
 * call needs a session SSID, which Claims.logOnUser sets; without one the client throws before any
 * request is made. The main test chains calls so that later ones, such as rereading options after
 * a submit, see what earlier ones changed on the server.
 */
package com.belremex.sdk.android.servicesquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionSubmitItem;
import com.belremex.sdk.android.domain.salvor.InspectionLocationAssignmentList;
import com.belremex.sdk.android.domain.salvor.OptionSubmitValueSalvor;
import com.belremex.sdk.android.domain.salvor.SalvorLocationInspectionRequest;
import com.belremex.sdk.android.domain.salvor.SubmitOptionResponse;
import com.belremex.sdk.android.domain.salvor.VideoUploadParamsBuilder;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.SalvorAssignmentsRequest;
import com.belremex.sdk.android.services.rest.request.SalvorGetOptionRequest;
import com.belremex.sdk.android.services.rest.response.AppConfigResponse;
import com.belremex.sdk.android.services.rest.response.SalvageAssignmentResponse;
import com.belremex.standin.ClaimsServer;
import com.belremex.testsupport.Answer;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.StandIn;
import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The salvage yards' REST calls against the stand-in, after a yard user's logon.
 */
@RunWith(RobolectricTestRunner.class)
public class SalvorAssignmentClientTest {

    /**
     * A new rule instance is created for each test, and the video check reads that server's
     * recorded uploads.
     */
    @Rule
    public final StandIn standIn = new StandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private SalvorAssignmentClient client;

    @Before
    public void setUp() {
        client = new SalvorAssignmentClient(ENVFactory.getInstance(app).getSHARED_ENV());
    }

    /**
     * Requests the option groups for one claim reference and returns them decoded. It is called
     * before and after the submit to see the selections the server holds.
     */
    private EquipmentOptions options(String claimRefId) throws Exception {
        SalvorGetOptionRequest request = new SalvorGetOptionRequest();
        request.setClaimRefId(claimRefId);
        Answer<EquipmentOptions> options = new Answer<>(new TypeReference<EquipmentOptions>() {});
        client.getOptions(request, options);
        return options.get();
    }

    @Test
    public void aCallBeforeAnyLogonThrows() {
        // Clearing the static SSID makes the call throw right away, with the exact message
        // asserted below, instead of reporting through the Answer.
        CCCAPIAuthClientService.setSSID(null);
        RuntimeException refused = assertThrows(RuntimeException.class, () ->
                client.getAssignments(new SalvorAssignmentsRequest(), new Answer<>(new TypeReference<SalvageAssignmentResponse>() {})));
        assertEquals("SSID not set! Please logon and set the session SSID.", refused.getMessage());
    }

    @Test
    public void afterAYardLogonEachCallGetsTheStandInsAnswer() throws Exception {
        // Logging on as the yard user sets the SSID, and later calls are answered for yard 4501.
        Claims.logOnUser(app, "yard4501", "salvage-4501");

        SalvorAssignmentsRequest yard = new SalvorAssignmentsRequest();
        yard.setYardNum(4501L);
        Answer<SalvageAssignmentResponse> assignments = new Answer<>(new TypeReference<SalvageAssignmentResponse>() {});
        client.getAssignments(yard, assignments);
        // Yard 4501 has three assignments, and the first has lot number 781234.
        assertEquals(3, assignments.get().getAssignments().size());
        assertEquals(Long.valueOf(781234), assignments.get().getAssignments().get(0).getSlvgVndrLotNum());

        Answer<List<AppConfigResponse>> companyConfigs = new Answer<>(new TypeReference<List<AppConfigResponse>>() {});
        client.getSalvorCompanyConfigs(Arrays.asList("SLV01", "SLV02"), companyConfigs);
        assertEquals("FULL", companyConfigs.get().get(1).getConfigValues().get(0).getValue());
        Answer<List<AppConfigResponse>> staffConfigs = new Answer<>(new TypeReference<List<AppConfigResponse>>() {});
        client.getStaffQvConfigs(Collections.singletonList("SLV01"), staffConfigs);
        assertEquals("MAPRO_QV_CONFIG", staffConfigs.get().get(0).getConfigType());

        // Before the submit, SLV3001's first option in its first group, V6, is selected.
        assertTrue("V6", options("SLV3001").getOptionGroups().get(0).getOptions().get(0).isSelected());
        OptionSubmitItem v8 = new OptionSubmitItem();
        v8.setOptionCode("V8");
        v8.setSelected(true);
        OptionSubmitItem v6 = new OptionSubmitItem();
        v6.setOptionCode("V6");
        v6.setSelected(false);
        OptionSubmitValueSalvor chosen = new OptionSubmitValueSalvor();
        chosen.setClaimRefId("SLV3001");
        // The submit sends both codes with explicit flags, V6 off and V8 on, so the server
        // receives the deselection as well as the new pick.
        chosen.setSelectedOptions(Arrays.asList(v6, v8));
        Answer<SubmitOptionResponse> saved = new Answer<>(new TypeReference<SubmitOptionResponse>() {});
        client.submitOptions(chosen, saved);
        // The submit's answer is read before the options are fetched again, so the reread comes
        // after the submit.
        saved.get();
        assertFalse("V6", options("SLV3001").getOptionGroups().get(0).getOptions().get(0).isSelected());
        assertTrue("V8", options("SLV3001").getOptionGroups().get(0).getOptions().get(1).isSelected());
        // SLV3002 still has its first option selected, so a submit changes only the claim it
        // names.
        assertTrue("another inspection keeps its own", options("SLV3002").getOptionGroups().get(0).getOptions().get(0).isSelected());

        SalvorLocationInspectionRequest shops = new SalvorLocationInspectionRequest();
        shops.setShopLocationIds(Collections.singletonList("L100"));
        Answer<InspectionLocationAssignmentList> shopAssignments = new Answer<>(new TypeReference<InspectionLocationAssignmentList>() {});
        client.getLocaitonInspection(shops, shopAssignments);
        // The shop location lookup returns an empty list, not an error, for a user tied to a yard.
        assertEquals("a yard user has no shop locations", 0, shopAssignments.get().getAssignments().size());

        File video = new File(app.getFilesDir(), "walkaround.mp4");
        // A few bytes written to the app's files directory are uploaded as the video. Only the
        // file name and the form fields are checked on the server side.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Answer<Void> uploaded = new Answer<>(new TypeReference<Void>() {});
        client.uploadVideo(video, "SLV3001", "SLV01", new VideoUploadParamsBuilder().setName("walkaround.mp4").setType("damagevideo")
                .setDuration(12).createVideoUploadParams(), uploaded);
        uploaded.get();
        // The server keeps uploads per claim reference. The first one for SLV3001 has the file
        // name and the duration sent as the form field "12", a string.
        ClaimsServer.Upload kept = standIn.server.salvage.videos.get("SLV3001").get(0);
        assertEquals("walkaround.mp4", kept.fileName);
        assertEquals("12", kept.fields.get("duration"));
    }

    @Test
    public void aYardUserCanNotReadAnotherYard() throws Exception {
        Claims.logOnUser(app, "yard4501", "salvage-4501");
        SalvorAssignmentsRequest yard = new SalvorAssignmentsRequest();
        yard.setYardNum(4777L);
        Answer<SalvageAssignmentResponse> assignments = new Answer<>(new TypeReference<SalvageAssignmentResponse>() {});

        // Asking for yard 4777 while logged on as yard 4501 does not throw. The call completes
        // with an error whose first code is SLV-403, read from assignments.error after get().
        client.getAssignments(yard, assignments);

        assignments.get();
        assertEquals("SLV-403", assignments.error.getFirstError().getCode());
    }
}
