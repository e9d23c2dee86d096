/*
 * A static registry through which the host app hands the SDK screens its claim data and the
 * handlers that do their network and app work. Values sit in private static fields and are written
 * and read through static setters and getters, so one value is shared by the whole process and the
 * last set wins. Object fields start out null, so a getter returns null until its setter has run,
 * and callers must check for that.
 */
package com.belremex.sdk.android.common.config;

import com.belremex.sdk.android.common.adjuster.ContactInfoResponse;
import com.belremex.sdk.android.common.handler.AnalyticsHandler;
import com.belremex.sdk.android.domain.claiminfo.ClaimInfoResponse;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;

/**
 * What the app hands to the SDK's screens: the claim's data and the handlers they call.
 */
public class SDKConfigurator {

    /**
     * The setter keeps the given object by reference, so later changes to that object are seen by
     * every reader.
     */
    private static ContactInfoResponse contactInfoResponse;
    private static ClaimInfoResponse claimInfoResponse;
    private static AnalyticsHandler analyticsHandler;
    private static EquipmentOptionsHandler equipmentOptionsHandler;
    private static SubmitEquipmentOptionHandler submitEquipmentOptionHandler;
    private static ClaimContactHandler claimContactHandler;
    private static LogoutHandler logoutHandler;
    private static SelectedVehicleInfo selectedVehicleInfo;
    private static SmartAppraiserSearchHandler smartAppraiserSearchHandler;
    private static SurveyHandler surveyHandler;
    private static VideoCollectionHandler videoCollectionHandler;
    private static boolean video3DMode;
    private static SalvorAssignmentsHandler salvorAssignmentsHandler;
    private static QuickValAssignmentsHandler quickValAssignmentsHandler;
    private static DrpLocationsHandler drpLocationsHandler;
    private static VinDecodeHandler vinDecodeHandler;

    public static ContactInfoResponse getContactInfoResponse() {
        return contactInfoResponse;
    }

    /**
     * Passing null clears the contacts; ContactInfoResponse.getContactInfoResponse returns null
     * when there is no claim info, so storing its result can clear them.
     */
    public static void setContactInfoResponse(ContactInfoResponse contactInfoResponse) {
        SDKConfigurator.contactInfoResponse = contactInfoResponse;
    }

    public static LogoutHandler getLogoutHandler() {
        return logoutHandler;
    }

    /**
     * The handler takes the Activity to log out from; until one is set, getLogoutHandler returns
     * null.
     */
    public static void setLogoutHandler(LogoutHandler logoutHandler) {
        SDKConfigurator.logoutHandler = logoutHandler;
    }

    /**
     * The claim's vehicle when the SDK knows it, else null.
     */
    public static SelectedVehicleInfo getSelectedVehicleInfo() {
        return selectedVehicleInfo;
    }

    public static SmartAppraiserSearchHandler getSmartAppraiserSearchHandler() {
        return smartAppraiserSearchHandler;
    }

    /**
     * One handler covers the search, schedule and booking calls, so replacing it switches all
     * three at once.
     */
    public static void setSmartAppraiserSearchHandler(SmartAppraiserSearchHandler smartAppraiserSearchHandler) {
        SDKConfigurator.smartAppraiserSearchHandler = smartAppraiserSearchHandler;
    }

    public static SurveyHandler getSurveyHandler() {
        return surveyHandler;
    }

    /**
     * The survey handler answers through its own OnGetSurvey and OnSendSurvey callbacks rather
     * than through OnHandlerCompletion.
     */
    public static void setSurveyHandler(SurveyHandler surveyHandler) {
        SDKConfigurator.surveyHandler = surveyHandler;
    }

    public static VideoCollectionHandler getVideoCollectionHandler() {
        return videoCollectionHandler;
    }

    /**
     * Callers that already fetched the old handler keep using it; only later calls to the getter
     * see the new one.
     */
    public static void setVideoCollectionHandler(VideoCollectionHandler videoCollectionHandler) {
        SDKConfigurator.videoCollectionHandler = videoCollectionHandler;
    }

    /**
     * Whether the damage video is a 3D walk-around, scrubbed by dragging.
     */
    public static boolean isVideo3DMode() {
        return video3DMode;
    }

    /**
     * Only stores the claim info; the contacts are kept separately through setContactInfoResponse,
     * so setting one does not update the other.
     */
    public static void setClaimInfoResponse(ClaimInfoResponse claimInfoResponse) {
        SDKConfigurator.claimInfoResponse = claimInfoResponse;
    }

    public static AnalyticsHandler getAnalyticsHandler() {
        return analyticsHandler;
    }

    public static void setAnalyticsHandler(AnalyticsHandler analyticsHandler) {
        SDKConfigurator.analyticsHandler = analyticsHandler;
    }

    public static EquipmentOptionsHandler getEquipmentOptionsHandler() {
        return equipmentOptionsHandler;
    }

    public static void setEquipmentOptionsHandler(EquipmentOptionsHandler equipmentOptionsHandler) {
        SDKConfigurator.equipmentOptionsHandler = equipmentOptionsHandler;
    }

    public static SubmitEquipmentOptionHandler getSubmitEquipmentOptionHandler() {
        return submitEquipmentOptionHandler;
    }

    /**
     * Options are fetched through the equipment options handler and sent back through this one;
     * the two are set separately and may be different objects.
     */
    public static void setSubmitEquipmentOptionHandler(SubmitEquipmentOptionHandler submitEquipmentOptionHandler) {
        SDKConfigurator.submitEquipmentOptionHandler = submitEquipmentOptionHandler;
    }

    public static ClaimContactHandler getClaimContactHandler() {
        return claimContactHandler;
    }

    /**
     * Its single call uploads the odometer reading as an int and reports success with a Void
     * result.
     */
    public static void setClaimContactHandler(ClaimContactHandler claimContactHandler) {
        SDKConfigurator.claimContactHandler = claimContactHandler;
    }

    public static SalvorAssignmentsHandler getSalvorAssignmentsHandler() {
        return salvorAssignmentsHandler;
    }

    /**
     * The salvage handler fetches inspections by yard number and also looks up the companies'
     * photo capture types by company code.
     */
    public static void setSalvorAssignmentsHandler(SalvorAssignmentsHandler salvorAssignmentsHandler) {
        SDKConfigurator.salvorAssignmentsHandler = salvorAssignmentsHandler;
    }

    public static QuickValAssignmentsHandler getQuickValAssignmentsHandler() {
        return quickValAssignmentsHandler;
    }

    /**
     * Takes a QuickValAssignmentRequest and yields the same SalvageAssignment list type as the
     * salvor handler.
     */
    public static void setQuickValAssignmentsHandler(QuickValAssignmentsHandler quickValAssignmentsHandler) {
        SDKConfigurator.quickValAssignmentsHandler = quickValAssignmentsHandler;
    }

    public static DrpLocationsHandler getDrpLocationsHandler() {
        return drpLocationsHandler;
    }

    /**
     * Its getDrpLocations takes one StateItem, such as one returned by its own getStates.
     */
    public static void setDrpLocationsHandler(DrpLocationsHandler drpLocationsHandler) {
        SDKConfigurator.drpLocationsHandler = drpLocationsHandler;
    }

    public static VinDecodeHandler getVinDecodeHandler() {
        return vinDecodeHandler;
    }

    public static void setVinDecodeHandler(VinDecodeHandler vinDecodeHandler) {
        SDKConfigurator.vinDecodeHandler = vinDecodeHandler;
    }
}
