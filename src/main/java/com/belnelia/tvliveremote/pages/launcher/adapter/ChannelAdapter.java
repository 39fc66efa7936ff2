/*
 * Builds a fixed launcher grid in which each tile's kind, size and content depend only on its
 * adapter position. Position 0 opens live TV, 1/4/5 show channel history, 2/7/9/10 show hot
 * channels, 3/11 show ad posters, 6 opens the hot-play screen and 8 opens play history.
 * getItemViewType picks a layout for each position. onBindItemHolder sets the
 * MetroGridLayoutManager spans and calls setBannerData, which maps the position to an index in one
 * of three side lists supplied through the setters. onItemClick uses the same index mapping to
 * launch LiveActivity or GetPlayUrlActivity, and it reports each recommended-channel start to
 * analytics.
 */
package com.belnelia.tvliveremote.pages.launcher.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belnelia.BaseApplication;
import com.belnelia.base.util.LogUtil;
import com.belnelia.statistics.business.ChannelContent;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.launcher.activity.GetPlayUrlActivity;
import com.belnelia.tvliveremote.pages.launcher.activity.PlayHistoryActivity;
import com.belnelia.tvliveremote.pages.live.fragment.LiveActivity;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.PosterInfo;
import com.belnelia.tvliveremote.pages.portal.HotPlayActivity;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroGridLayoutManager;
import com.belnelia.tvliveremote.pages.view.tvrecyclerview.widget.MetroTitleItemDecoration;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelAdapter extends CommonRecyclerViewAdapter<ChannelInfo>
    implements MetroTitleItemDecoration.Adapter {

  private static final String TAG = "ChannelAdapter";

  /**
   * Used by report as both the MobclickAgent event id and the statistics user tag.
   */
  public static final String TYPE_RECOMMEND = "recommend";
  public static final String TYPE_CHANNEL = "channel";

  /**
   * Arbitrary keys that only need to differ from one another; getItemLayoutId turns each one into
   * a layout resource.
   */
  private static final int VIEW_TYPE_LIVE = 0xff01;
  private static final int VIEW_TYPE_AD = 0xff02;
	private static final int VIEW_TYPE_BIG = 0xff05;
  private static final int VIEW_TYPE_SMALL = 0xff04;
  private static final int VIEW_TYPE_CHANNEL = 0xff06;

  private static final int VIEW_TYPE_HISTORY = 0xff07;
  private static final int VIEW_TYPE_HOT_RANK = 0xff08;

	/**
	 * Ad posters for tile 3 (index 0) and tile 11 (index 1); while this is null those tiles show
	 * the default image.
	 */
	private List<VideoInfo> mAdPosters;
	/**
	 * Hot channels for tiles 2, 7, 9 and 10, read at indices 0, 1, 2 and 3 by both setBannerData
	 * and onItemClick.
	 */
	private List<ChannelInfo> mHotChannelList;
	/**
	 * Starts as an empty list so the size checks in onItemClick work before any history arrives;
	 * tiles 1, 4 and 5 show entries 0, 1 and 2.
	 */
	private List<ChannelInfo> mChannelHistory = new ArrayList<ChannelInfo>();
  /**
   * When this is non-null and an ad poster has a link, the ad tile draws this QR code over the
   * poster instead of showing the plain image.
   */
  private Bitmap mQrCodeBitmap;

  public ChannelAdapter(Context context) {
    super(context);
  }

  @Override
  public int getItemLayoutId(int viewType) {
    // Any view type not listed here falls back to the small banner layout.
    switch (viewType){
      case VIEW_TYPE_LIVE:
        return R.layout.item_more_channel;
			case VIEW_TYPE_BIG:
				return R.layout.item_banner_big;
      case VIEW_TYPE_SMALL:
        return R.layout.item_banner_small;
      case VIEW_TYPE_AD:
        return R.layout.item_banner_ad;
      case VIEW_TYPE_CHANNEL:
        return R.layout.item_recommend_channel;
      case VIEW_TYPE_HISTORY:
        return R.layout.item_channel_history;
      case VIEW_TYPE_HOT_RANK:
        return R.layout.item_channel_hot_rank;
    }
    return R.layout.item_banner_small;
  }

  @Override
  public int getItemViewType(int position) {
    int viewType = 0;
    // Decided by position alone, so the grid has a fixed shape. Positions 7, 9, 10 and any
    // position past 11 fall to the default; for example, position 10 gets VIEW_TYPE_SMALL, which
    // is item_banner_small.
    switch (position){
      case 0:
        viewType = VIEW_TYPE_LIVE;
        break;
      case 1:
	  case 4:
	  case 5:
        viewType = VIEW_TYPE_CHANNEL;
        break;
      case 6:
        viewType = VIEW_TYPE_HOT_RANK;
        break;
	  case 3:
	  case 11:
		  viewType = VIEW_TYPE_AD;
		  break;
			case 2:
				viewType = VIEW_TYPE_BIG;
				break;
	  case 8:
		  viewType = VIEW_TYPE_HISTORY;
		  break;
      default:
        viewType = VIEW_TYPE_SMALL;
    }
    return viewType;
  }

  @Override
  public void onBindItemHolder(final CommonRecyclerViewHolder helper, ChannelInfo item, int position) {
    View itemView = helper.itemView;
    final MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) itemView.getLayoutParams();
    // Every tile is 18 columns wide. Heights are 15 rows for the live tile, 5 for the history
    // tiles, 25 for tiles 2 and 3, and 10 for every other tile, including ad tile 11.
    if (position == 0) {
      lp.rowSpan = 15;
      lp.colSpan = 18;
    }else if(position == 1 || position == 4 || position == 5){
      lp.rowSpan = 5;
      lp.colSpan = 18;
    }else if (position == 2 || position == 3) {
      lp.rowSpan = 25;
      lp.colSpan = 18;
    } else {
      lp.rowSpan = 10;
      lp.colSpan = 18;
    }
    setBannerData(helper, position);
    // The spans were changed on the holder's existing params object; setting it again makes the
    // view take the new spans.
    itemView.setLayoutParams(lp);
  }

  private void setBannerData(final CommonRecyclerViewHolder helper, final int position) {
    // Stays -1 for positions 0, 6, 8 and 12 or more, so those tiles get no data binding here.
    int dataPosition = -1;
    // The same index is reused across different lists: position 4 reads history[1], position 7
    // reads hot channel [1], and position 11 reads ad poster [1].
    switch (position) {
	    case 1:
		    dataPosition = 0;
		    break;
      case 4:
        dataPosition = 1;
        break;
      case 5:
        dataPosition = 2;
        break;
      case 7:
        dataPosition = 1;
        break;
      case 9:
        dataPosition = 2;
        break;
      case 3:
		    dataPosition = 0;
		    break;
	    case 11:
		    dataPosition = 1;
		    break;
      case 10:
        dataPosition = 3;
        break;
      case 2:
		    dataPosition = 0;
		    break;
    }
    if(dataPosition >= 0){
	    // Tall tiles 2 and 3 use the vertical logo as the placeholder; every other tile uses the
	    // horizontal one.
	    int defaultImage = R.drawable.launcher_item_logo_horizontal;
	    if(position == 2 || position == 3){
		    defaultImage = R.drawable.launcher_item_logo;
	    }
	    if(position == 2 || position == 7 || position == 9|| position == 10){
        // A null hot list or an index past its end throws here, and the catch below falls back to
        // the default image with the title and corner badge hidden.
        try {
          final ChannelInfo channelInfoBean = mHotChannelList.get(dataPosition);
          // The data index is passed on so that only the first hot channel can accept a poster
          // whose shape type is unset or "0".
          String imgUrl = getPosterImageUrl(dataPosition, channelInfoBean.getPoster());
          if (TextUtils.isEmpty(imgUrl)) {
              helper.getHolder().setVisibility(R.id.title, View.GONE).setImageResource(R.id.image, defaultImage).setVisibility(R.id.item_corner_layout, View.GONE);
          } else {
              helper.getHolder().setVisibility(R.id.title, View.GONE).showImage(R.id.image, imgUrl, defaultImage).setVisibility(R.id.item_corner_layout, View.GONE);
          }
          // The logo comes from the channel's last type-1 poster, with 0 given as the placeholder.
          helper.getHolder().showImage(R.id.channelLogo, getChannelLogoUrl(dataPosition, channelInfoBean.getPoster()), 0);
        } catch (Exception e) {
          try {
            helper.getHolder().setVisibility(R.id.title, View.GONE).setImageResource(R.id.image, defaultImage).setVisibility(R.id.item_corner_layout, View.GONE);
          } catch (Exception e1) {
            // If even the fallback binding fails, the error is only printed.
            e1.printStackTrace();
          }
            
        }
	    }else if(position == 1 || position == 4 || position == 5){
		    try {
			    // A history list too short for dataPosition clears the tile's title and icon.
			    if(mChannelHistory != null && dataPosition < mChannelHistory.size()){
				    ChannelInfo videoInfo = mChannelHistory.get(dataPosition);
            helper.getHolder().setText(R.id.title, videoInfo.getChannelName()).
				    showImage(R.id.recommend_channel_icon, getChannelIconImageUrl(videoInfo.getPoster()), 0);
			    }else{
				    // Clearing the title and icon matters because recycled holders may still show
				    // another channel.
				    helper.getHolder().setText(R.id.title, "").setImageResource(R.id.recommend_channel_icon, 0);
			    }
		    } catch (Exception e) {
		    }
	    }else if(position == 3 || position == 11){
		      try {
			      // A null ad list shows the default image. An index past the end of the list
			      // throws and is caught and printed at the bottom.
			      if(mAdPosters != null){
				      VideoInfo videoInfo = mAdPosters.get(dataPosition);
			        if(videoInfo != null) {
                // QR mode needs both a link on the poster and a bitmap already delivered through
                // notifyQrCodeBitmap.
                if (!TextUtils.isEmpty(videoInfo.getLink()) && mQrCodeBitmap!=null) {
                  // 以海报为背景显示二维码
                  Glide.with(mContext).load(videoInfo.getPosterUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                      // Glide finishes asynchronously. If the holder has been rebound to another
                      // position by then, the result is dropped so it cannot paint over a
                      // different tile.
                      if (helper.getAdapterPosition() != position) {
                        return;
                      }
                      // Hides the plain image and shows the QR layout, with the loaded poster as
                      // its background.
                      helper.getHolder().setVisibility(R.id.image, View.GONE);
                      helper.getHolder().setVisibility(R.id.qrcode_layout, View.VISIBLE);
                      helper.getHolder().setBackground(R.id.qrcode_layout, resource);
                      helper.getHolder().setImageBitmap(R.id.qr_code, mQrCodeBitmap);
                    }
                  });
                }else{
                  // Switches back to plain-image mode, because this holder may have been shown in
                  // QR mode earlier.
                  helper.getHolder().setVisibility(R.id.qrcode_layout, View.GONE);
                  helper.getHolder().setVisibility(R.id.image, View.VISIBLE);
                  if(videoInfo != null){
                    // Tile 3 is the tall one (rowSpan 25), so it uses the vertical placeholder.
                    if(position == 3){
                      helper.getHolder().showImage(R.id.image, videoInfo.getPosterUrl(), R.drawable.launcher_item_logo);
                    }else{
                      helper.getHolder().showImage(R.id.image, videoInfo.getPosterUrl(), R.drawable.launcher_item_logo_horizontal);
                    }
                  }
                }
			        }else {
		            helper.getHolder().setImageResource(R.id.image, defaultImage);
              }
            }else{
			        helper.getHolder().setImageResource(R.id.image, defaultImage);
            }
		      } catch (Exception e) {
          e.printStackTrace();
		      }
	    }
    }
  }
  
  /**
   * Returns the local path of the last type-1 poster in the list, or "" when the list is null,
   * empty or has no type-1 poster.
   */
  private String getChannelIconImageUrl(List<PosterInfo> bean){
  	String imgPath = "";
  	if(bean != null && !bean.isEmpty()){
  		for (PosterInfo posterInfo : bean) {
  			if(1 == posterInfo.getType()){
  				imgPath = posterInfo.getLocalPath();
  			}
  		}
  	}
  	return imgPath;
  }

  /**
   * Returns the local path of the first type-2 poster whose shape is accepted. For index 0 the
   * accepted shapes are unset, "0" or "1"; for any other index only "1" is accepted. For example,
   * given [type 2 with shape "0", type 2 with shape "1"], index 0 takes the first poster and index
   * 1 takes the second. Returns "" if no poster matches.
   */
  private String getPosterImageUrl(int position, List<PosterInfo> bean){
  	String imgPath = "";
  	if(bean != null && !bean.isEmpty()){
  		for (PosterInfo posterInfo : bean) {
  			if(2 == posterInfo.getType()){
  				if(position == 0 && (posterInfo.getShapeType() == null || "0".equals(posterInfo.getShapeType()))){
  					imgPath = posterInfo.getLocalPath();
            break;
  				}else{
  					if(posterInfo.getShapeType() != null && "1".equals(posterInfo.getShapeType())){
  						imgPath = posterInfo.getLocalPath();
              break;
  					}
  				}
  			}
  		}
  	}
  	return imgPath;
  }
  
  /**
   * Ignores position and gives the same result as getChannelIconImageUrl: the last type-1 poster's
   * path, or "".
   */
  private String getChannelLogoUrl(int position, List<PosterInfo> bean){
  	String imgPath = "";
  	if(bean != null && !bean.isEmpty()){
  		for (PosterInfo posterInfo : bean) {
  			if(1 == posterInfo.getType()){
  				imgPath = posterInfo.getLocalPath();
  			}
  		}
  	}
  	return imgPath;
  }

  /**
   * Mirrors the index mapping in setBannerData. Each size check skips a tile whose list has too
   * few entries, and the ad tiles 3 and 11 do nothing.
   */
  public void onItemClick(int position) {
    switch (position){
      case 0:
        Intent liveIntent = new Intent();
        liveIntent.setClass(mContext, LiveActivity.class);
        // NEW_TASK lets startActivity work even when mContext is not an Activity.
        liveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(liveIntent);
        break;
      case 6:
        Intent intent = new Intent();
        intent.setClass(mContext, HotPlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        break;
      case 1:
        if(mChannelHistory.size() >= 1){
          startLiveActivity(mChannelHistory.get(0).getChannelID(), mChannelHistory.get(0).getChannelCode());
        }
        break;
      case 4:
        if(mChannelHistory.size() >= 2){
          startLiveActivity(mChannelHistory.get(1).getChannelID(), mChannelHistory.get(1).getChannelCode());
        }
        break;
      case 5:
        if(mChannelHistory.size() >= 3){
          startLiveActivity(mChannelHistory.get(2).getChannelID(), mChannelHistory.get(2).getChannelCode());
        }
        break;
      case 8:
        Intent historyIntent = new Intent();
        historyIntent.setClass(mContext, PlayHistoryActivity.class);
        historyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(historyIntent);
        break;
      case 2:
        if(mHotChannelList != null && mHotChannelList.size() >= 1){
          ChannelInfo channelInfo = mHotChannelList.get(0);
          startRecommendChannel(channelInfo);
        }
        break;
      case 7:
        if(mHotChannelList != null && mHotChannelList.size() >= 2){
          ChannelInfo channelInfo = mHotChannelList.get(1);
          startRecommendChannel(channelInfo);
        }
        break;
      case 9:
        if(mHotChannelList != null && mHotChannelList.size() >= 3){
          ChannelInfo channelInfo = mHotChannelList.get(2);
          startRecommendChannel(channelInfo);
        }
        break;
      case 10:
        if(mHotChannelList != null && mHotChannelList.size() >= 4){
          ChannelInfo channelInfo = mHotChannelList.get(3);
          startRecommendChannel(channelInfo);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Only a custom type of exactly "4" goes through GetPlayUrlActivity with the resource code; any
   * other value, including null or empty, opens LiveActivity directly. The channel is reported in
   * both cases.
   */
  private void startRecommendChannel(ChannelInfo channelInfo){
    if(channelInfo != null){
      String types = channelInfo.getCustomTypes();
			if(!TextUtils.isEmpty(types) && "4".equals(types)) {
				Intent temp = new Intent(mContext, GetPlayUrlActivity.class);
				temp.putExtra("resourceCode", channelInfo.getResourceCode());
				temp.putExtra("channelId", channelInfo.getChannelID());
				temp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(temp);
			}else {
				startLiveActivity(channelInfo.getChannelID(), channelInfo.getChannelCode());
			}
      report(channelInfo);
    }
  }

  private void report(ChannelInfo bean){
    Map<String, String> map_ekv = new HashMap<String, String>();
    // Appending "" turns the numeric channel id into the String the map requires.
    map_ekv.put("channelId", (bean.getChannelID()) + "");
    map_ekv.put("channelName", bean.getChannelName());
    MobclickAgent.onEvent(BaseApplication.getContext(), TYPE_RECOMMEND, map_ekv);

    // Sends the same id and name to the in-app statistics as a custom record tagged "recommend".
    ChannelContent rc = new ChannelContent();
    rc.setUserTag(ChannelAdapter.TYPE_RECOMMEND);
    rc.setChannelId("" + bean.getChannelID());
    rc.setChannelName(bean.getChannelName());
    StatisticsUtil.reportCustom(rc);
  }
  
  private void startLiveActivity(int channelId, String channelCode){
    LogUtil.d(TAG, "start live activity:"+channelId+","+channelCode);
    Intent temp = new Intent();
    temp.setClass(mContext, LiveActivity.class);
    temp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The channel is passed by both its numeric id and its code.
    temp.putExtra("extra_channel_id", channelId);
    temp.putExtra("extra_channel_code", channelCode);
    mContext.startActivity(temp);
    }

  @Override
  public void setDatas(List<ChannelInfo> datas) {
    super.setDatas(datas);
  }

  /**
   * Triggers no refresh, so the hot tiles change only when they are next bound.
   */
  public void setmHotChannelList(List<ChannelInfo> mHotChannelList) {
    this.mHotChannelList = mHotChannelList;
  }

  /**
   * Appends to the existing history instead of replacing it, so repeated calls add up. Tiles 1, 4
   * and 5 are refreshed even when the argument is null.
   */
  public void addChannelHistory(List<ChannelInfo> mChannelHistory) {
    if(mChannelHistory != null){
      this.mChannelHistory.addAll(mChannelHistory);
    }
    notifyItemChanged(1);
    notifyItemChanged(4);
    notifyItemChanged(5);
  }

  /**
   * Stores the caller's list object itself, so later changes the caller makes to it show up the
   * next time those tiles are bound.
   */
  public void setmChannelHistory(List<ChannelInfo> mChannelHistory) {
    this.mChannelHistory = mChannelHistory;
    notifyItemChanged(1);
    notifyItemChanged(4);
    notifyItemChanged(5);
  }

  /**
   * Does the same as setAdPoster; neither one refreshes the ad tiles.
   */
  public void setmAdPosters(List<VideoInfo> mAdPosters) {
    this.mAdPosters = mAdPosters;
  }

  public void setAdPoster(List<VideoInfo> adPosters){
    this.mAdPosters = adPosters;
  }

  @Override
  public View getTitleView(int index, RecyclerView parent) {
    // Returns null, so the decoration gets no title view for any index.
    return null;
  }

  @Override
  public void onViewRecycled(CommonRecyclerViewHolder holder) {
    // Clears the image load on the main image view before the holder goes back to the pool.
    holder.getHolder().clearCache((ImageView) holder.getHolder().getView(R.id.image));
    super.onViewRecycled(holder);
  }

  /**
   * Refreshes only tile 3 so that it can switch into QR mode.
   */
  public void notifyQrCodeBitmap(Bitmap bitmap){
    mQrCodeBitmap = bitmap;
    notifyItemChanged(3);
  }
}
