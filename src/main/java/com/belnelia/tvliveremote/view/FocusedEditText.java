package com.belnelia.tvliveremote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn as focused, so its cursor shows while the on-screen keys hold the focus.
 */
public class FocusedEditText extends EditText {

    public FocusedEditText(Context context) {
        super(context);
    }

    public FocusedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
