/*
 * Shows a title and a long text, both passed as fragment arguments by newInstance, in a
 * full-screen translucent dialog. onCreate sets the style, and onCreateView fills the two text
 * views from the arguments and focuses the scroll view.
 */
package com.belnelia.tvliveremote.pages.portal.newPages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnelia.tvliveremote.R;

/**
 * Full-screen dialog with the whole description of a programme, opened from a detail page when
 * its description is cut ("查看更多"). UP/DOWN scroll it, BACK closes it.
 */
public class DescripFragment extends DialogFragment {

    private static final String KEY_TITLE = "TITLE";
    private static final String KEY_DESC = "DESC";

    /**
     * Only this path sets the arguments that onCreateView reads; a fragment without them throws
     * there.
     */
    public static DescripFragment newInstance(String title, String desc) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, title);
        arguments.putString(KEY_DESC, desc);
        DescripFragment fragment = new DescripFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the no-title style and the
        // full-screen translucent theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_descrip, container, false);
        ((TextView) view.findViewById(R.id.descrip_title)).setText(getArguments().getString(KEY_TITLE));
        ((TextView) view.findViewById(R.id.descrip_text)).setText(getArguments().getString(KEY_DESC));
        ScrollView scroll = (ScrollView) view.findViewById(R.id.descrip_scroll);
        // Focusing the ScrollView lets D-pad keys scroll the text instead of moving to another
        // view.
        scroll.requestFocus();
        return view;
    }
}
