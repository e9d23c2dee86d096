package com.belremex.sdk.android.common.callback;

public interface OnComplete {

    /**
     * A callback that does nothing, for callers with nothing to do afterwards.
     */
    OnComplete NoOp = new OnComplete() {
        @Override
        public void complete() {
        }
    };

    void complete();
}
