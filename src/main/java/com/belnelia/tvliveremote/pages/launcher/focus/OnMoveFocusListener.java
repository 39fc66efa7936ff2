package com.belnelia.tvliveremote.pages.launcher.focus;

import com.belnelia.tvliveremote.pages.launcher.CategoryMetroBitFragment;

/**
 * Told when the selection of a category page nears the end of its list.
 */
public interface OnMoveFocusListener {
    void onMoveFocus(CategoryMetroBitFragment fragment, String typeId, int position);
}
