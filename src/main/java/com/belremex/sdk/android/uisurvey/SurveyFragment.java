/*
 * Builds a customer survey form at runtime from questions that the configured survey handler
 * delivers, and sends the chosen answers back through the same handler. onCreateView inflates the
 * container, wires the submit button to a FormFillWatcher, fixes the survey type and calls
 * getSurvey. The getSurvey callback switches to the UI thread and adds one spinner row per
 * non-free-text question, recording each question id in questionIdList in the same order. It then
 * adds an optional comments box and reveals the submit button, or it offers Retry and Cancel when
 * no questions arrive. submit walks the container's children, pairs each question row with
 * questionIdList by position, reads the comment and sends everything. On failure it restores the
 * button; on success it shows a popup and closes the activity shortly after.
 */
package com.belremex.sdk.android.uisurvey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.belremex.sdk.android.common.adapter.NothingSelectedSpinnerAdapter;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.config.SurveyHandler;
import com.belremex.sdk.android.common.ext.FormFillWatcher;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.survey.TypeSurveyAnswerOption;
import com.belremex.sdk.android.domain.survey.TypeSurveyQuestion;
import com.belremex.sdk.android.domain.survey.TypeSurveyResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that displays a customer survey form.
 */

public class SurveyFragment extends LogSupportAppCompatFragment {

    private LinearLayout surveyContainer;
    private String surveyType;
    private View view;
    /**
     * Index i here matches the i-th question row in surveyContainer, because rows are inserted in
     * the same order as ids are added.
     */
    private List<String> questionIdList = new ArrayList<>();//question ids, sent back with the responses
    private ProgressBar progressSpinner;
    protected Button submitSurveyButton;
    /**
     * Holds the spinners that still have no answer and controls the submit button through them.
     */
    private FormFillWatcher formFillWatcher;

    private final String TAG = "SurveyFragment";

    public SurveyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.customer_survey, container, false);
        surveyContainer = (LinearLayout) view.findViewById(R.id.surveyContainer);

        submitSurveyButton = (Button) view.findViewById(R.id.submit_sruvey_button);
        // Submit is wired before any questions exist; getSurvey makes the button visible only once
        // a non-empty survey has been built.
        submitSurveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        // The watcher must exist before the getSurvey callback runs, because addWatcher and
        // removeWatcher do nothing while it is null.
        formFillWatcher = new FormFillWatcher(submitSurveyButton);

        progressSpinner = (ProgressBar) view.findViewById(R.id.action_progressBar);

        // The same fixed survey type is passed to both getSurvey and sendSurvey, so questions and
        // responses refer to one survey.
        surveyType = "EXPCL_CSI";

        getSurvey();

        formFillWatcher = new FormFillWatcher(submitSurveyButton);
        return view;
    }

    /**
     * Get the survey from the survey handler.
     */
    private void getSurvey() {
        // Only exceptions thrown while starting the request are caught here; work inside the
        // callback runs later and is outside this try.
        try {
            showProgressSpinner(true);
            SDKConfigurator.getSurveyHandler().getSurvey(surveyType, new SurveyHandler.OnGetSurvey() {
                @Override
                public void onGetSurvey(final boolean userCommentsAllowed, final List<TypeSurveyQuestion> typeSurveyQuestions, final MessageAndTitle messageAndTitle) {
                    log.d(TAG, "onGetSurvey() called with: " + "userCommentsAllowed = [" + userCommentsAllowed + "], typeSurveyQuestions = [" + typeSurveyQuestions + "], messageAndTitle = [" + messageAndTitle + "]");
                    // The handler may call back off the main thread, so every view change is
                    // posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            // A null or empty question list goes to the Retry/Cancel dialog
                            // instead of building a form.
                            if (typeSurveyQuestions != null && !typeSurveyQuestions.isEmpty()) {
                                int questionNum = 0;
                                for (final TypeSurveyQuestion question: typeSurveyQuestions) {

                                    // Free-text questions are skipped
                                    if (question.getQuestionType().equals("FREETEXT")) {
                                      continue;
                                    }

                                    final View questionLayout = inflater.inflate(R.layout.question_dropdown_view, null);
                                    // Rows are inserted at 0, 1, 2 and so on via the
                                    // post-increment, which keeps them ahead of the comment label
                                    // and box that are appended later.
                                    surveyContainer.addView(questionLayout, questionNum++, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                                    int questionId = question.getQuestionId();
                                    // The id is stored as a string at the same position as its
                                    // row, for submit to pair them.
                                    questionIdList.add(Integer.toString(questionId)); //sent back with the responses

                                    List<TypeSurveyAnswerOption> answerOptionList = question.getAnswerOptions();
                                    List<String> stringAnswersList = new ArrayList<>();
                                    for (TypeSurveyAnswerOption option: answerOptionList) {
                                        stringAnswersList.add(option.getAnswer());
                                    }

                                    TextView questionTitleTv = (TextView) questionLayout.findViewById(R.id.question_title);
                                    questionTitleTv.setText(question.getQuestion());

                                    final Spinner questionSpinner = (Spinner) questionLayout.findViewById(R.id.answer);
                                    // questionNum was already incremented when the row was added,
                                    // so the first row's prompt reads "Select Response 1" and the
                                    // second "Select Response 2".
                                    populate(questionSpinner, stringAnswersList, "Select Response " + questionNum);

                                    // Each new spinner starts out unanswered, so the watcher
                                    // re-checks the form.
                                    addWatcher(questionSpinner);

                                    questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                            Object value = questionSpinner.getSelectedItem();

                                            // After the first real choice the spinner leaves the
                                            // watcher, and validate re-checks whether any
                                            // unanswered spinners remain.
                                            if (value != null) {
                                                //Once the user has made a selection, remove the spinner from formFillWatcher
                                                removeWatcher(questionSpinner);

                                                formFillWatcher.validate();

                                            }
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });
                                }
                                if (userCommentsAllowed) {
                                    // Add an "other comments" textview
                                    TextView otherCommentsTv = new TextView(getActivity());
                                    otherCommentsTv.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
                                    otherCommentsTv.setText(getString(R.string.other_comment));
                                    // addView runs before getLayoutParams because it gives the
                                    // label default LinearLayout params, which are
                                    // MarginLayoutParams, so the cast below works.
                                    surveyContainer.addView(otherCommentsTv);

                                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) otherCommentsTv.getLayoutParams();
                                    // setMargins takes pixels: 40 px on the left and 55 px above
                                    // the label.
                                    layoutParams.setMargins(40, 55, 0, 0);
                                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    otherCommentsTv.setLayoutParams(layoutParams);
                                    otherCommentsTv.requestLayout();

                                    // Add an actual edit box for the customer to add their own comments
                                    AppCompatEditText otherComments = new AppCompatEditText(getActivity());
                                    otherComments.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                                    InputFilter[] filterArray = new InputFilter[1];
                                    // The length filter caps the comment at 200 characters; longer
                                    // input or pastes are cut to fit.
                                    filterArray[0] = new InputFilter.LengthFilter(200);
                                    otherComments.setGravity(Gravity.LEFT | Gravity.TOP);
                                    otherComments.setFilters(filterArray);
                                    // Four lines tall, with text starting at the top left, as a
                                    // multi-line text area.
                                    otherComments.setLines(4);
                                    otherComments.setBackgroundColor(getResources().getColor(R.color.white));

                                    otherComments.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                        @Override
                                        public void onFocusChange(View view, boolean b) {
                                            // Losing focus (b is false) hides the soft keyboard
                                            // for the box's window.
                                            if (!b) {
                                                hideKeyboard(view);
                                            }
                                        }
                                    });

                                    surveyContainer.addView(otherComments);
                                }

                                // The button is revealed only in the branch that built at least
                                // the question loop.
                                getView().findViewById(R.id.submit_sruvey_button).setVisibility(View.VISIBLE);
                            }
                            else {
                                // Let user know to either retry or goback
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry starts a fresh request with the same survey type.
                                        getSurvey();
                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel closes the host activity instead of leaving an
                                        // empty form.
                                        getActivity().finish();
                                    }
                                });
                                // The handler's own title and message take priority; without them,
                                // the dialog falls back to the connectivity warning strings.
                                if (messageAndTitle != null) {
                                    builder.setTitle(messageAndTitle.getTitle());
                                    builder.setMessage(messageAndTitle.getMessage());
                                }
                                else {
                                    builder.setMessage(R.string.internet_connection_unavailable_warning);
                                    builder.setTitle(R.string.connectivity_warning);
                                }

                                builder.create().show();
                            }

                            // The spinner is hidden on both the form path and the dialog path.
                            showProgressSpinner(false);

                        }
                    });

                }

            });
        } catch (Exception e) {
            // A failure to start the request is only logged and the spinner hidden; no dialog is
            // shown in this case.
            Log.e(TAG, "getSurvey: exception while getting surveys: ", e);
            showProgressSpinner(false);
        }
    }

    /**
     * Populates the given spinner.
     *
     * @param options The list of options for the spinner.
     * @return The filled array adapter
     */
    private ArrayAdapter<String> populate(final Spinner spinner, List<String> options, String nothingSelectedStringRes) {
        // The options are wrapped in a NothingSelectedSpinnerAdapter that shows the prompt text
        // until the user chooses. The inner ArrayAdapter is the one returned.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, options);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(new NothingSelectedSpinnerAdapter(
                dataAdapter, R.layout.contact_spinner_row_nothing_selected,
                getActivity(), nothingSelectedStringRes));
        return dataAdapter;
    }

    /**
     * Adds the spinner to the form fill watcher.
     *
     * @param spinner The spinner to add.
     */
    public void addWatcher(Spinner spinner) {
        // Adding a spinner and then validating right away keeps the submit button in step with the
        // new unanswered field.
        if (formFillWatcher != null) {
            formFillWatcher.add(spinner);
            formFillWatcher.validate();
        }
    }

    /**
     * Removes the given spinner from the form fill watcher.
     *
     * @param spinner The spinner to remove from the form fill watcher.
     */
    private void removeWatcher(Spinner spinner) {
        if (formFillWatcher != null) {
            formFillWatcher.remove(spinner);
            formFillWatcher.validate();
        }
    }

    /**
     * Collects the answers and comments and sends the survey.
     *
     */
    public void submit() {
        // Responses come from the views currently in surveyContainer, not from the question list,
        // so submit reflects exactly what was built.
        List<TypeSurveyResponse> surveyResponsesList = new ArrayList<>();
        String commentText = "";

        //Generate the responses
        for (int i = 0; i < surveyContainer.getChildCount(); i++) {
            View childViews = surveyContainer.getChildAt(i);

            // Question rows are recognised as LinearLayout children. The EditText check comes
            // before the TextView check because EditText is a TextView subclass, so the comment
            // box is read and the label falls to the last branch.
            if (childViews instanceof LinearLayout) {
                TypeSurveyResponse postResponse = new TypeSurveyResponse();
                // Child index i picks the question id, which works because question rows occupy
                // the first positions in the same order as questionIdList.
                postResponse.setQuestionId(questionIdList.get(i));
                // Grab the response
                Spinner answer = (Spinner) childViews.findViewById(R.id.answer);
                // The selected option's answer text is sent, since the spinner was built from
                // those texts.
                String answerStringText = answer.getSelectedItem().toString();
                postResponse.setAnswer(answerStringText);
                surveyResponsesList.add(postResponse);

            } else if (childViews instanceof EditText) {
                // User added comments
                EditText editText = (EditText) childViews;
                // There is at most one comment box, and its text becomes the single comment; with
                // none, the comment stays an empty string.
                commentText = editText.getText().toString();
            } else if (childViews instanceof TextView) {
                //comment label, nothing to collect
            }
        }

        //send the survey
        try {

            showProgressSpinner(true);
            //hide the button until the survey handler responds
            getView().findViewById(R.id.submit_sruvey_button).setVisibility(View.GONE);
            // A failed send shows the handler's messageAndTitle and brings the button back; a
            // sent survey shows the feedback-received popup.
            SDKConfigurator.getSurveyHandler().sendSurvey(surveyType, surveyResponsesList, commentText, new SurveyHandler.OnSendSurvey() {
                @Override
                public void onSendSurveyComplete(final boolean result, final MessageAndTitle messageAndTitle) {
                    // The success title and message are built locally below, because the popup is
                    // shown without a dismiss button.
                    final MessageAndTitle successMessageAndTitle = new MessageAndTitle();
                    // The user may have left the screen while the survey was being sent.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressSpinner(false);
                            // On failure, the spinner is hidden, the button comes back for another
                            // try and the handler's message is shown; nothing further happens.
                            if (!result) {
                                activity.findViewById(R.id.submit_sruvey_button).setVisibility(View.VISIBLE);
                                MessageHelper.showPopupError(activity, messageAndTitle);
                                return;
                            }
                            //the popup has no dismiss button, so set our own messageAndTitle here.
                            successMessageAndTitle.setTitle(getString(R.string.feedback_received_title));
                            successMessageAndTitle.setMessage(getString(R.string.feedback_received_content));
                            MessageHelper.showPopupErrorWithoutDismissButton(getActivity(),
                                    successMessageAndTitle,
                                    OnComplete.NoOp);

                            //post a delayed task before going back
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    activity.finish();
                                }
                            };
                            // Created on the UI thread, so it posts to the main looper. The
                            // activity is finished 3000 ms (3 s) later, even if the user left it
                            // before then.
                            Handler handler = new Handler();
                            //go back after 3 seconds.
                            handler.postDelayed(runnable, 3000);
                        }
                    });
                }
            });



        } catch (Exception e) {
            // A failure to start sending restores the button and only logs; no popup is shown.
            showProgressSpinner(false);
            //got an error, bring back the survey submit button
            getView().findViewById(R.id.submit_sruvey_button).setVisibility(View.VISIBLE);
            Log.e(TAG, "submit: survey subit error", e);
        }
    }

    /**
     * Shows / hides the progress spinner.
     *
     * @param inProgress The progress state of the spinner.
     */
    private void showProgressSpinner(boolean inProgress) {
        // progressSpinner is null before onCreateView, so calls made earlier do nothing.
        if (progressSpinner != null) {
            if (inProgress) {
                progressSpinner.setVisibility(View.VISIBLE);
            } else {
                progressSpinner.setVisibility(View.GONE);
            }
        }
    }

    public void hideKeyboard(View view) {
        // The keyboard is hidden for the window that holds the given view, using that view's
        // window token.
        InputMethodManager inputMethodManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


}
