/*
 * Drives the survey screen under Robolectric against the StandIn rule's server, after setUp has
 * logged claim QE1002 on. The answered helper opens the screen and waits for the submit button. It
 * then picks answers in the first two question rows and checks that submit stays disabled until
 * both rows are answered. One test adds a comment, sends the survey and checks the JSON body the
 * server stored for the claim, the thank-you dialog and that the screen finishes after three
 * seconds. The other stops the server before sending and checks that an unavailable dialog appears
 * while the screen stays open.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.belremex.sdk.android.uisurvey.R;
import com.belremex.testsupport.Claims;
import com.belremex.testsupport.StandIn;
import com.belremex.testsupport.Views;
import com.belremex.testsupport.Waiting;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    /**
     * The rule's server keeps the survey bodies it receives, keyed by claim id, and one test stops
     * it to make sending fail.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test logs claim QE1002 on first; the sending test later looks its survey up in the
        // server's map under this same id, so the two must match.
        Claims.logOn(app, "QE1002", "Garcia");
    }

    /** Opens the survey and answers both of its questions. */
    private static SurveyActivity answered() {
        // setup() takes the activity through create, start and resume, so the views below can be
        // found right away.
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class).setup().get();
        Button submit = activity.findViewById(R.id.submit_sruvey_button);
        // Waiting for the submit button to be visible keeps the question lookups from running
        // before the rows are in the container.
        Waiting.until(() -> submit.getVisibility() == View.VISIBLE);
        LinearLayout questions = activity.findViewById(R.id.surveyContainer);
        assertTrue(Views.withText(questions, "Would you recommend us to a friend?") != null);
        // No question is answered yet, so submit starts disabled.
        assertFalse(submit.isEnabled());

        ((Spinner) questions.getChildAt(0).findViewById(R.id.answer)).setSelection(2);
        // Runs the queued main-looper work so the first selection has been handled before the
        // enabled state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("one question left", submit.isEnabled());
        ((Spinner) questions.getChildAt(1).findViewById(R.id.answer)).setSelection(1);
        // Enabling follows the second selection through queued work, so the helper polls instead
        // of asserting at once.
        Waiting.until(submit::isEnabled);
        return activity;
    }

    @Test
    public void answersEveryQuestionThenSendsTheSurvey() {
        SurveyActivity activity = answered();
        LinearLayout questions = activity.findViewById(R.id.surveyContainer);
        ((EditText) questions.getChildAt(3)).setText("Quick and easy");
        activity.findViewById(R.id.submit_sruvey_button).performClick();
        // Sending is asynchronous, so the test polls the server's list for QE1002; getOrDefault
        // gives an empty list until the first body arrives, which keeps the check from reading a
        // null.
        Waiting.until(() -> !standIn.server.surveyAnswers.getOrDefault("QE1002", Collections.emptyList()).isEmpty());
        Waiting.until(() -> Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Thank you!") != null);

        // First body stored for the claim: selection 2 in the first row comes back as answer
        // "Satisfied" for question 11, selection 1 in the second row as "Yes", and the text set on
        // container child 3 as the comment.
        JsonNode sent = standIn.server.surveyAnswers.get("QE1002").get(0);
        assertEquals("EXPCL_CSI", sent.path("surveyType").asText());
        assertEquals("11", sent.path("responses").get(0).path("questionId").asText());
        assertEquals("Satisfied", sent.path("responses").get(0).path("answer").asText());
        assertEquals("Yes", sent.path("responses").get(1).path("answer").asText());
        assertEquals("Quick and easy", sent.path("comment").asText());

        // Advancing the main looper clock by three seconds runs the delayed work, after which the
        // screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSurveyThatCannotBeSentStaysOpenToBeSentAgain() {
        SurveyActivity activity = answered();
        // With the server stopped, the click below cannot deliver the survey.
        standIn.server.stop();
        Button submit = activity.findViewById(R.id.submit_sruvey_button);
        submit.performClick();

        // Waits until the submit button is visible, so the survey can be sent again.
        Waiting.until(() -> submit.getVisibility() == View.VISIBLE);
        assertTrue(Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.survey_unavailable_title)) != null);
        // The same three seconds that end the screen after a successful send leave it open here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.isFinishing());
    }
}
