package com.belnelia.tvliveremote.pages;

import android.support.v4.app.DialogFragment;

/**
 * Dialog of the portal screens.
 */
public class BaseDialogFragment extends DialogFragment {
}
