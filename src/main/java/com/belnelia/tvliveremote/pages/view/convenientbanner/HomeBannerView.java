/*
 * Builds and fills one banner page for a BannerProgram. createView inflates the layout and keeps
 * the poster, title, description and corner views in fields. UpdateUI then writes a program's data
 * into those stored views, so createView must run first on the same instance. The poster loads
 * through Glide, and each text view shows only when its text is non-empty.
 */
package com.belnelia.tvliveremote.pages.view.convenientbanner;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.model.dto.BannerProgram;

public class HomeBannerView implements CBPageAdapter.Holder<BannerProgram> {
    private TextView mTvName;
    private TextView mTvDesc;
    private ImageView mImPoster;
    private TextView mCornerTitle;
    private View mCornerLayout;
    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner_big, null);
        mImPoster = (ImageView) view.findViewById(R.id.image);
        mTvName = (TextView) view.findViewById(R.id.title);
        mTvDesc = (TextView) view.findViewById(R.id.desc);
        mCornerTitle = (TextView) view.findViewById(R.id.item_corner_title);
        mCornerLayout = view.findViewById(R.id.item_corner_layout);
        return view;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerProgram programList) {

        // A null program leaves every view as it was.
        if (programList != null) {
            Glide.with(context).load(programList.getImgHBig()).into(mImPoster);
            String name = programList.getName();
            String summary = programList.getSummary();

            // Everything optional is hidden first so that a field that is empty for this program
            // cannot keep the text or visibility left by an earlier call.
            mTvName.setVisibility(View.GONE);
            mTvDesc.setVisibility(View.GONE);
            mCornerLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(name)) {
                mTvName.setText(name);
                mTvName.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(summary)) {
                mTvDesc.setText(summary);
                mTvDesc.setVisibility(View.VISIBLE);
            }
            // Values above 10000000 drop their first four digits and take the 期 suffix, so
            // 12345678 shows "5678". Smaller positive values show whole with 集. Zero or negative
            // leaves the corner hidden.
            if (programList.getLastChapter() > 10000000) {
                String string = "" + programList.getLastChapter();
                String date = string.substring(4);
                mCornerTitle.setText("更新至" + date + "期");
                mCornerLayout.setVisibility(View.VISIBLE);

            } else if (programList.getLastChapter() > 0) {
                mCornerTitle.setText("更新至" + programList.getLastChapter() + "集");
                mCornerLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
