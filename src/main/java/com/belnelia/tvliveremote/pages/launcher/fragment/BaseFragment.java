package com.belnelia.tvliveremote.pages.launcher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnelia.tvliveremote.pages.launcher.focus.SimpleFocusBorder;
import com.bumptech.glide.Glide;

/**
 * Page of the launcher and of the screens opened from it: inflates {@link #getLayoutId()} and
 * moves the host's shared focus border.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Implemented by the host activity to share one focus border among its pages.
     */
    public interface FocusBorderHelper {
        SimpleFocusBorder getFocusBorder();
    }

    /**
     * The host's focus border; null when the host has none.
     */
    protected SimpleFocusBorder mFocusBorder;

    public abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        takeFocusBorder();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host may build its border after a restored page is attached.
        takeFocusBorder();
    }

    private void takeFocusBorder() {
        if (mFocusBorder == null && getActivity() instanceof FocusBorderHelper) {
            mFocusBorder = ((FocusBorderHelper) getActivity()).getFocusBorder();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Moves the focus border to the item and shows the item's border view.
     */
    protected void onMoveFocusBorder(View focusedView, int borderId) {
        if (mFocusBorder != null) {
            mFocusBorder.onFocus(focusedView, borderId);
        }
    }

    /**
     * Moves the focus border to the item with the given scale.
     */
    protected void onMoveFocusBorder(View focusedView, float scaleX, float scaleY) {
        if (mFocusBorder != null) {
            mFocusBorder.scale(scaleX, scaleY).onFocus(focusedView);
        }
    }

    /**
     * Pauses the page's image loads while the list scrolls.
     */
    protected void setScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (getActivity() == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(getActivity()).resumeRequests();
                } else {
                    Glide.with(getActivity()).pauseRequests();
                }
            }
        });
    }
}
