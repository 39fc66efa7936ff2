/*
 * Receives the new state each time the adapter enters or leaves editing mode.
 */
package com.belnelia.tvliveremote.pages.launcher.focus;

/**
 * 编辑模式切换
 */
public interface OnEditingListener {
    void onEditing(boolean isEditing);
}
