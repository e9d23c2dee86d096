/*
 * A vertical card that inflates a header row (a title plus an expand/collapse button) into itself,
 * then shows or hides every child after the first. The button and the public expand, collapse and
 * toggle methods all end in toggleExpandCollapse(boolean), which records the state in collapsed.
 * onViewAdded reads that state, so children added later, such as those declared inside the layout
 * XML, start out matching it.
 */
package com.belremex.qebase.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.belremex.qebase.R;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;

public class CollapsibleCardLayout extends LinearLayoutCompat {

    private static final String TAG = "CollapsibleCardLayout";

    private SDKLogger log = SDKLoggerFactory.getLogger();

    /**
     * Holds what inflate returns with attachToRoot true, which is the root passed in: this layout
     * itself. Its children are therefore the header views followed by any content.
     */
    private ViewGroup parentView;

    private ImageView expandCollapseButton;

    private boolean expandCollapseEnabled;

    /**
     * Starts false, so the header inflated in init is never hidden by onViewAdded.
     */
    private boolean collapsed;

    public CollapsibleCardLayout(Context context) {
        super(context);
        init();
    }

    public CollapsibleCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // The one-argument constructor skips this step, so a layout built in code has no title and
        // no button icon until setTitle or a toggle method is called.
        parseHeaderTitleFromAttr(context, attrs);
    }

    public CollapsibleCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        parseHeaderTitleFromAttr(context, attrs);
    }

    private void init() {
        setOrientation(VERTICAL);
        parentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_collapsible_header_view, this, true);
        expandCollapseButton = (ImageView) findViewById(R.id.expand_collapse_button);
        expandCollapseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpandCollapse();
            }
        });
    }

    private void parseHeaderTitleFromAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CollapsibleCardLayout, 0, 0);
        String headerTitle;
        boolean enableExpandCollapse;
        boolean collapse;
        try {
            headerTitle = typedArray.getString(R.styleable.CollapsibleCardLayout_headerTitle);
            enableExpandCollapse = typedArray.getBoolean(R.styleable.CollapsibleCardLayout_enableExpandCollapse, true);
            collapse = typedArray.getBoolean(R.styleable.CollapsibleCardLayout_collapse, false);
        } finally {
            typedArray.recycle();
        }

        setTitle(headerTitle);
        // When disabled, the button is hidden and no toggle runs, so collapsed stays false and the
        // content stays visible whatever the collapse attribute says.
        if (enableExpandCollapse == false) {
            expandCollapseButton.setVisibility(View.GONE);
        } else {
            // With the defaults (enabled true, collapse false) this expands and sets the remove
            // icon. With collapse true it sets collapsed before the XML children are attached, so
            // onViewAdded hides each of them as it arrives.
            toggleExpandCollapse(collapse);
        }
    }

    public void setTitle(String title) {
        TextView titleTextView = (TextView) parentView.findViewById(R.id.summary_video_container_heading);
        titleTextView.setText(title);
    }

    public void toggleExpandCollapse() {
        toggleExpandCollapse(!collapsed);
    }

    public void toggleExpandCollapse(boolean collapsed) {
        // Index 0 is skipped because it is the first child, added by init's inflation, so the
        // header with its button stays visible. Example: a header plus two content views gives a
        // child count of 3, and only indexes 1 and 2 switch between GONE and VISIBLE.
        for (int i = 1; i < parentView.getChildCount(); i++) {
            View view = parentView.getChildAt(i);
            view.setVisibility(collapsed ? GONE : VISIBLE);
        }
        this.collapsed = collapsed;

        // The icon shows the action the next click will perform: add when collapsed, remove when
        // expanded.
        if (collapsed) {
            expandCollapseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_add));
        } else {
            expandCollapseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_remove));
        }
    }

    public void expand() {
        toggleExpandCollapse(false);
    }

    public void collapse() {
        toggleExpandCollapse(true);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // Only hides. When the card is not collapsed, the child keeps whatever visibility it
        // arrived with.
        if (collapsed) {
            child.setVisibility(View.GONE);
        }
    }
}
