/*
 * Fragment for a comment entry popup. While the user types, a counter shows the current character
 * count out of 250. The cancel and accept buttons hand off to the hosting activity when it
 * implements the nested listener interface, and accept passes along the typed text. setComment
 * fills the input once the view exists.
 */
package com.belremex.mobile.sdk.android.qephotocapture;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.qephotocapture.R;

public class PhotoCaptureCommentFragment extends Fragment {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.comment_capture_popup, container, false);

        final EditText comment = view.findViewById(R.id.CommentCap_input);
        final TextView wordCounter = view.findViewById(R.id.commentCap_counter);
        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters, not words, so typing "hello" shows "5/250"; the counter
                // changes only on text edits.
                int length = s.length();
                wordCounter.setText(String.valueOf(length) + "/250");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Button cancel = view.findViewById(R.id.CommentCapCancelButton);
        Button accept = view.findViewById(R.id.CommentCapOkButton);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when the host does not implement the listener or the fragment is
                // detached, since instanceof is false for a null activity.
                if (getActivity() instanceof CommentFragementButtonListener) {
                    ((CommentFragementButtonListener) getActivity()).dismissCommentCap();
                }
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof CommentFragementButtonListener) {

                    // Read at click time, so it holds the latest edits and any text set through
                    // setComment.
                    String input = comment.getText().toString();

                    ((CommentFragementButtonListener) getActivity()).submitCommentCap(input);
                }
            }
        });

        return view;
    }

    /**
     * Call only after onCreateView has run, because getView() is null before then; setText also
     * fires the TextWatcher, which refreshes the counter.
     */
    public void setComment(String comment) {
        View view = getView();
        EditText editable = view.findViewById(R.id.CommentCap_input);
        editable.setText(comment);
    }

    /**
     * Implemented by the hosting activity to receive the fragment's accept and cancel actions.
     */
    public interface CommentFragementButtonListener {
        void submitCommentCap(String comment);
        void dismissCommentCap();
    }

}
