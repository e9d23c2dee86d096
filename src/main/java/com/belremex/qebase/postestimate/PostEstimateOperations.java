package com.belremex.qebase.postestimate;

import com.belremex.qebase.ext.BaseRestHandlerCompletion;
import com.belremex.sdk.android.domain.advancepackage.MobileAppointment;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;

/**
 * What the owner can do once the estimate is there: pick a repair facility, book it, ask for
 * payment or cancel the claim.
 */
public interface PostEstimateOperations {

    void selectAppraiser(Appraiser appraiser, BaseRestHandlerCompletion<Void> completion);

    void deselectAppraiser(Appraiser appraiser, BaseRestHandlerCompletion<Void> completion);

    void updateAssignment(Appraiser appraiser, MobileAppointment appointment, BaseRestHandlerCompletion<Void> completion);

    void getAppointment(BaseRestHandlerCompletion<MobileAppointment> completion);

    void requestPayment(BaseRestHandlerCompletion<Void> completion);

    void cancelClaim(BaseRestHandlerCompletion<Void> completion);
}
