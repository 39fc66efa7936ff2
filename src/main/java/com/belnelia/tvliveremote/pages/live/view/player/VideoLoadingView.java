/*
 * A loading indicator inflated from layout_video_loading, made of an animated image and an
 * optional caption. The animation starts in the constructor and keeps running. setText shows or
 * hides the caption depending on whether any text is given.
 */
package com.belnelia.tvliveremote.pages.live.view.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.tvliveremote.R;

public class VideoLoadingView extends FrameLayout {

    private View rootView;

    private ImageView loading;
    private TextView loading_text;

    public VideoLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public VideoLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_loading, this);

        loading = (ImageView) rootView.findViewById(R.id.loading_view);
        loading_text = (TextView) rootView.findViewById(R.id.loading_text);

        // A linear interpolator is set so the R.anim.loading animation runs at a constant speed
        // instead of easing. Starting it here makes it run as soon as the view is built.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        animation.setInterpolator(new LinearInterpolator());
        loading.startAnimation(animation);

    }

    public void setText(String text) {
        // Null or empty text hides the caption with INVISIBLE, which keeps its layout space so the
        // spinner does not shift. The text is still assigned, which clears any earlier caption.
        if (TextUtils.isEmpty(text)) {
            loading_text.setVisibility(View.INVISIBLE);
        } else {
            loading_text.setVisibility(View.VISIBLE);
        }
        loading_text.setText(text);
    }
}
