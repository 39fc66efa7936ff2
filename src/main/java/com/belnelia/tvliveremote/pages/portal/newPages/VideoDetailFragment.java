/*
 * Shows the detail page for one program: a loading spinner stays up until the presenter answers,
 * and then the page shows the poster, the metadata, the synopsis, a one-row strip of episodes and
 * a grid of recommendations. onViewCreated asks the presenter for device info, link code and the
 * program, and the answers come back through the refresh callbacks. refreshProgram builds the
 * episode strip and asks for the recommendation list, which reFreshProgramList then fills. The two
 * adapters read subProgramList and programListInfos directly. Key listeners move D-pad focus
 * between the synopsis box, the strip and the grid, start playback, or reload the page for a
 * recommendation.
 */
package com.belnelia.tvliveremote.pages.portal.newPages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belnelia.BaseApplication;
import com.belnelia.base.util.DESCoder;
import com.belnelia.base.util.LogUtil;
import com.belnelia.statistics.business.VideoContent;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.event.NetworkEvent;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryManager;
import com.belnelia.tvliveremote.pages.player.VideoActivity;
import com.belnelia.tvliveremote.pages.portal.ProgramContract;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;
import com.belnelia.tvliveremote.pages.portal.model.SubProgram;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.belnelia.tvliveremote.view.FocusRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDetailFragment extends BaseFragment implements ProgramContract.View {
   private static final String TAG = "VideoDetailFragment";
   /**
    * Serves two purposes: it is the page size of the episode strip in small-item mode, and it is
    * the value that tells small mode apart from big mode, whose adapter is built with 5.
    */
   private static final int DEFAULT_SEQ_GRID_COLUMNS = 10;
   /**
    * Limit on the synopsis length after the four-character "简介: " prefix is added; at or above it
    * the text is cut and the synopsis box becomes focusable so it can open the full text.
    */
   private static final int DESC_TEXT_MAX_LENGTH = 135;
   private HotVideoAdapter mHotVideoAdapter;
   private SpcnumAdapter mSpcAdapter;
   /**
    * Static, so every instance shares it; newInstance writes it, and pressing a recommendation
    * overwrites it with that item's id.
    */
   private static String mAssetId;//专辑id
   private ScrollView mScrollPager;
   private LayoutInflater mInflater;
   private Fragment fragment;
   /**
    * The episode grid sits inside mSeqScrollView and is laid out as a single row as wide as all
    * its items, so the scroll view decides which page of episodes is visible.
    */
   private GridView mHotVideoGrid,mSpcnumGrid;//热门推荐的gridview和剧集的gridview
   /**
    * Floating label at the right edge of the strip that shows the number of the first episode past
    * the visible page, when such an episode exists.
    */
   private RelativeLayout mSeqHintLayout;//剧集浮动框
   private TextView mIP,mWifi,mLinkCode,mSeqnum,mCategory;
   private ImageView mLoadingView;//页面加载loading
   private ImageView channelIcon;//频道图标
   private ImageView posterImage;//视频海报
   private HorizontalScrollView mSeqScrollView;//剧集滚动框
   private TextView videoTitle, videoType, videoDirector, videoStar, videoDesc;//名称，类型，导演，主演，简介
   private FocusRelativeLayout videoDescLayout;//焦点框
   private ProgramContract.Presenter mPresenter;
   /**
    * Backing list for SpcnumAdapter; refreshProgram replaces it with the program's subs and
    * resetProgramData clears it.
    */
   private List<SubProgram> subProgramList = new ArrayList<>();
   private ProgramInfo mProgramInfo;
   /**
    * Backing list for HotVideoAdapter; whether it is empty decides whether a DOWN press can move
    * focus into the recommendation grid.
    */
   private List<ProgramListInfo> programListInfos = new ArrayList<>();
   private static String  mFromType;
   private static String  mFromID;
   /**
    * Parses episode begin and end times in the device's default time zone; an unparseable string
    * throws ParseException.
    */
   private SimpleDateFormat mSimpleDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   private static String  mCategoryStr;
   /**
    * Only refreshProgram reads these, so they must be set before the program arrives; an empty URL
    * means no channel logo is loaded.
    */
   private String channelIconUrl="",channelName="";

   public VideoDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Sets only the static asset id; from-type, from-id and category keep whatever values an
     * earlier four-argument call left.
     */
    public static VideoDetailFragment newInstance(String assetId) {
       VideoDetailFragment fragment = new VideoDetailFragment();
        mAssetId = assetId;
        return fragment;
    }

   /**
    * Stores all four values in static fields rather than in the fragment's arguments, so the
    * latest call wins for every instance.
    */
   public static VideoDetailFragment newInstance(String assetId, String fromType, String fromID,String  category) {
       VideoDetailFragment fragment = new VideoDetailFragment();
       mAssetId = assetId;
       mFromType = fromType;
       mFromID = fromID;
       mCategoryStr = category;
       return fragment;
   }

    /**
     * Takes effect on the next refreshProgram call.
     */
    public void setChannelIconUrl(String url){
        channelIconUrl = url;
    }
    public void setChannelName(String channelName){
        this.channelName = channelName;
    }



   @Override
   public int getLayoutId() {
       return R.layout.fragment_video_detail;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
       super.onViewCreated(view, savedInstanceState);
       mInflater = LayoutInflater.from(getActivity());
       initDetailView(view);
       resetProgramData();
       if(mPresenter!=null)
       {
           mPresenter.getDeviceInfo();
           mPresenter.getLinkcode();
           mPresenter.getProgram(mAssetId);
       }

       // HotVideoAdapter uses this reference as the Glide request owner.
       fragment = this;


   }

   //实例化控件
   private void initDetailView(View view) {

       channelIcon = (ImageView) view.findViewById(R.id.channelLogo);
       mLinkCode = (TextView) view.findViewById(R.id.link_code);
       mIP = (TextView) view.findViewById(R.id.ip);
       mWifi = (TextView) view.findViewById(R.id.wifi);
       mLoadingView = (ImageView) view.findViewById(R.id.detail_loading);
       Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
       // Replaces whatever interpolator the loading resource defines with a linear one, so the
       // animation runs at a constant rate.
       LinearInterpolator lir = new LinearInterpolator();
       animation.setInterpolator(lir);
       mLoadingView.startAnimation(animation);
       mScrollPager = (ScrollView) view.findViewById(R.id.scroll_pager);
       // Kept hidden until refreshProgram receives a non-null program.
       mScrollPager.setVisibility(View.GONE);
       mCategory = (TextView) view.findViewById(R.id.layout_title);
        // mCategoryStr is set only by the four-argument newInstance; if it is empty, the title
        // keeps its layout default.
        if (!TextUtils.isEmpty(mCategoryStr)) {
           mCategory.setText(mCategoryStr);
       }
       posterImage = (ImageView) view.findViewById(R.id.poster_image);
       videoTitle = (TextView) view.findViewById(R.id.video_title);
       videoType = (TextView) view.findViewById(R.id.video_type);
       videoDirector = (TextView) view.findViewById(R.id.video_director);
       videoStar = (TextView) view.findViewById(R.id.video_star);
       videoDescLayout = (FocusRelativeLayout) view.findViewById(R.id.video_desc_layout);
       videoDesc = (TextView) view.findViewById(R.id.video_desc);
       mSeqScrollView = (HorizontalScrollView) view.findViewById(R.id.grid_view_container);
       mSpcnumGrid = (GridView) view.findViewById(R.id.spc_num_grid);//剧集下的gridview
       // When the grid gains focus with nothing or the first item selected, the grid_spcnum_bg
       // selector is used; otherwise the normal selector is used. The page also scrolls to the top
       // so the strip stays in view.
       mSpcnumGrid.setOnFocusChangeListener(
               new View.OnFocusChangeListener() {
                   @Override
                   public void onFocusChange(View view, boolean b) {
                       if (b) {
                           if (mSpcnumGrid.getSelectedItemPosition() == -1 ||
                                   mSpcnumGrid.getSelectedItemPosition() == 0) {
                               mSpcnumGrid.setSelector(R.drawable.grid_spcnum_bg);
                           }else{
                               mSpcnumGrid.setSelector(R.drawable.video_spcnum_selector);
                           }
                           mScrollPager.smoothScrollTo(0, 0);
                       } else {
                           mSpcnumGrid.setSelector(R.drawable.video_spcnum_selector);
                       }
                   }
               });
       // Reacts only to ACTION_DOWN; returning true consumes the key, and returning false lets the
       // grid's default navigation run as well.
       mSpcnumGrid.setOnKeyListener(new View.OnKeyListener() {
           @Override
           public boolean onKey(View v, int keyCode, KeyEvent event) {
               if (event.getAction() == KeyEvent.ACTION_DOWN) {
                   // On any key press, turns on focus and animation for the synopsis box when the
                   // synopsis is long, using the same threshold as refreshProgram, so an UP press
                   // can land there.
                   if (mProgramInfo != null) {
                       String desc = "简介: " + mProgramInfo.getDesc();
                       if (desc.length() >= DESC_TEXT_MAX_LENGTH) {
                           videoDescLayout.setDoAnimationAble(true);
                           videoDescLayout.setFocusable(true);
                           videoDescLayout.setFocusableInTouchMode(true);
                       }
                   }
                   // This is the page size, 10 or 5, not the number of items; the edge checks
                   // below compare the selection modulo this value.
                   int adapterCount = mSpcAdapter.getColumns();
                   switch (keyCode) {
                       case KeyEvent.KEYCODE_DPAD_UP:
                           // The event is not consumed, so the grid's default handling also runs
                           // after focus moves to the synopsis.
                           videoDesc.requestFocus();
                           mScrollPager.fullScroll(ScrollView.FOCUS_UP);
                           break;
                       case KeyEvent.KEYCODE_DPAD_DOWN:
                           // If there are recommendations, the grid is made focusable and focused
                           // on its first item; otherwise the press is consumed so focus stays on
                           // the strip.
                           if(programListInfos.size()>0){//热门推荐的剧集个数大于0的情况下
                               mHotVideoGrid.setFocusable(true);
                               mHotVideoGrid.setFocusableInTouchMode(true);
                               mHotVideoGrid.setSelection(0);
                               mHotVideoGrid.requestFocus();
                           }else {
                               return true;
                           }
                           break;
                       case KeyEvent.KEYCODE_DPAD_LEFT://向左滑动
                           // Acts only at the first item of a page other than the first page.
                           // Example with a page size of 10 and 20 selected: the view scrolls to
                           // 10 item widths, which shows items 10 to 19, selects 19, and the hint
                           // shows item 20.
                           if (mSpcnumGrid.getSelectedItemPosition() != 0 &&//当前选中的不是第一个 &&
                                   mSpcnumGrid.getSelectedItemPosition() % adapterCount == 0) {//当前选中的已经是这一组的第一个
                               int x;
                               if (adapterCount == DEFAULT_SEQ_GRID_COLUMNS) {
                                   // Scroll offset is the item width times the index of the first
                                   // item of the previous page.
                                   x = (int) getResources().getDimension(R.dimen.detail_seq_num_item_layout_width) * (mSpcnumGrid.getSelectedItemPosition() - adapterCount);
                               } else {
                                   x = (int) getResources().getDimension(R.dimen.detail_seq_num__big_item_layout_width) * (mSpcnumGrid.getSelectedItemPosition() - adapterCount);
                               }
                               LogUtil.d(TAG, " left scroll x : " + x);
                               mSeqScrollView.smoothScrollTo(x, 0);
                               mSpcnumGrid.setSelection(mSpcnumGrid.getSelectedItemPosition() - 1);
                               // Shows the hint only when an item exists just after the new
                               // selection, which is the first item past the visible page.
                               if(mSpcnumGrid.getCount() > mSpcnumGrid.getSelectedItemPosition() + 1 ){//判断当前选择位置+1后是否大于总数量，这里的+1表示如果有剧集的话要显示剧集
                                   mSeqHintLayout.setVisibility(View.VISIBLE);
                                   if (mSpcAdapter.getColumns() == DEFAULT_SEQ_GRID_COLUMNS){
                                       // Small mode adds the "集" (episode) suffix; big mode shows
                                       // the raw sequence number, the same as the adapter does.
                                       mSeqnum.setText(subProgramList.get(mSpcnumGrid.getSelectedItemPosition() + 1).getSeqNum() + "集");
                                   } else {
                                       mSeqnum.setText(subProgramList.get(mSpcnumGrid.getSelectedItemPosition() + 1).getSeqNum());
                                   }
                               }else{
                                   mSeqHintLayout.setVisibility(View.GONE);
                               }

                               return true;
                           }
                           break;
                       case KeyEvent.KEYCODE_DPAD_RIGHT:
                           // Acts only at the last item of a page when more items follow. Example
                           // with a page size of 10 and 9 selected in a list of 25: the view
                           // scrolls to 10 item widths, selects 10, and the hint shows item 20
                           // because 25 > 20.
                           if (mSpcnumGrid.getCount() > mSpcnumGrid.getSelectedItemPosition() + 1 && // 当前选中的不是最后一个
                                   mSpcnumGrid.getSelectedItemPosition() % adapterCount == adapterCount - 1) { //当前选中的是当前加载的最后一个
                               int x;
                               if (adapterCount == DEFAULT_SEQ_GRID_COLUMNS) {
                                   x = (int) getResources().getDimension(R.dimen.detail_seq_num_item_layout_width) * (mSpcnumGrid.getSelectedItemPosition() + 1);
                               } else {
                                   x = (int) getResources().getDimension(R.dimen.detail_seq_num__big_item_layout_width) * (mSpcnumGrid.getSelectedItemPosition() + 1);
                               }
                               LogUtil.d(TAG, " scroll x : " + x);

                               mSeqScrollView.smoothScrollTo(x, 0);
                               mSpcnumGrid.setSelection(mSpcnumGrid.getSelectedItemPosition() + 1);
                               // Shows the hint only when an item exists a full page after the new
                               // selection.
                               if (mSpcnumGrid.getCount() > mSpcnumGrid.getSelectedItemPosition() + adapterCount) {
                                   mSeqHintLayout.setVisibility(View.VISIBLE);
                                   if (mSpcAdapter.getColumns() == DEFAULT_SEQ_GRID_COLUMNS){
                                       mSeqnum.setText(subProgramList.get(mSpcnumGrid.getSelectedItemPosition() + adapterCount).getSeqNum() + "集");
                                   } else {
                                       mSeqnum.setText(subProgramList.get(mSpcnumGrid.getSelectedItemPosition() + adapterCount).getSeqNum());
                                   }
                               }else {
                                   mSeqHintLayout.setVisibility(View.GONE);
                               }

                               return true;
                           }
                           break;
                       case KeyEvent.KEYCODE_ENTER:
                       // Plays the selected episode only once its begin time has passed; otherwise
                       // a toast shows the begin time. A parse error or any other exception is
                       // printed and nothing happens.
                       case KeyEvent.KEYCODE_DPAD_CENTER:
                           try {
                               // Both values are in whole epoch seconds, so the comparison ignores
                               // milliseconds.
                               long nowTime = System.currentTimeMillis() / 1000;
                               long beginTime = mSimpleDateFormat.parse(subProgramList.get(mSpcnumGrid.getSelectedItemPosition()).getBeginTime()).getTime() / 1000;
                               if (nowTime > beginTime) {
                                   String url = subProgramList.get(mSpcnumGrid.getSelectedItemPosition()).getPlayURL();
                                   // The event name is passed through DESCoder's ebotongEncrypto
                                   // before it is used as the title extra.
                                   String title = DESCoder.getInstance().ebotongEncrypto(subProgramList.get(mSpcnumGrid.getSelectedItemPosition()).getEventName());
                                   // The channel code is parsed only when there is no play URL,
                                   // since only then is it passed to the player.
                                   int channelId = TextUtils.isEmpty(url) ? Integer.parseInt(subProgramList.get(mSpcnumGrid.getSelectedItemPosition()).getChannelCode()) : 0;
                                   long beginTime_ = beginTime;
                                   long endTime = mSimpleDateFormat.parse(subProgramList.get(mSpcnumGrid.getSelectedItemPosition()).getEndTime()).getTime() / 1000;
                                   Intent intent = new Intent();
                                   intent.setClass(getActivity(), VideoActivity.class);
                                   intent.putExtra("title", title);
                                   // With a play URL the player gets only the URL; without one it
                                   // gets the channel id, the start and end times in epoch
                                   // seconds, and the album's asset id.
                                   if(!TextUtils.isEmpty(url)){
                                       intent.putExtra("url",url);
                                   }else{
                                       intent.putExtra("channelId", channelId);
                                       intent.putExtra("startTime", beginTime_);
                                       intent.putExtra("endTime", endTime);
                                       intent.putExtra("assetId",mProgramInfo.getId());
                                   }
                                   // useIJK is a String extra and reStart is a boolean extra, so
                                   // the receiver must read each with the matching getter.
                                   intent.putExtra("useIJK", "true");
                                   intent.putExtra("reStart",false);
                                   intent.putExtra("fromType",mFromType);
                                   intent.putExtra("fromID",mFromID);
                                   // Records the album, not the episode, in play history, before
                                   // the player starts.
                                   savePlayHistory();
                                   startActivity(intent);
                               } else {
                                   Toast.makeText(getActivity(),
                                           "节目开始播放时间为\"" + subProgramList.get(mSpcnumGrid.getSelectedItemPosition()).getBeginTime() + "\""
                                          , Toast.LENGTH_LONG).show();
                               }
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                           break;
                   }
               }
               // All other keys, and every ACTION_UP, go on to default handling.
               return false;
           }
       });

       mSeqHintLayout = (RelativeLayout) view.findViewById(R.id.spc_num_hint);
       // Stays hidden until refreshProgram finds more episodes than one page.
       mSeqHintLayout.setVisibility(View.GONE);
       mSeqnum = (TextView) view.findViewById(R.id.spc_num);
       mHotVideoGrid = (GridView) view.findViewById(R.id.detail_hot_grid);//热门推荐
       // On focus gain, picks the first-item selector focus_new when nothing or the first item is
       // selected. On focus loss with no episodes, focus moves to the synopsis box, because there
       // is no strip to land on.
       mHotVideoGrid.setOnFocusChangeListener(
               new View.OnFocusChangeListener() {
                   @Override
                   public void onFocusChange(View view, boolean b) {
                       if (b) {
                           if (mHotVideoGrid.getSelectedItemPosition() == -1 ||
                                   mHotVideoGrid.getSelectedItemPosition() == 0) {
                               mHotVideoGrid.setSelector(R.drawable.focus_new);
                           }else{
                               mHotVideoGrid.setSelector(R.drawable.hot_grid_selector);
                           }
                       } else {
                           mHotVideoGrid.setSelector(R.drawable.hot_grid_selector);
                           if(subProgramList.size()<=0){
                               destRequestFocus();
                           }
                       }
                   }
               });
       mHotVideoGrid.setOnKeyListener(new View.OnKeyListener() {
           @Override
           public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                  if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                      switch (keyCode){
                          case KeyEvent.KEYCODE_DPAD_LEFT:
                              try{
                                  // Consumes LEFT only in the first column, so focus cannot leave
                                  // the grid to the left; for example, with 4 columns, position 8
                                  // gives 8 % 4 == 0 and the press is consumed.
                                  return mHotVideoGrid.getSelectedItemPosition() % mHotVideoGrid.getNumColumns() == 0 ;
                              }catch (Exception e){
                                  e.printStackTrace();
                              }
                              break;
                          case KeyEvent.KEYCODE_ENTER:
                          // Reloads the page for the chosen recommendation. The new asset id is
                          // read and the request is sent before resetProgramData clears the lists.
                          // The content is then hidden behind the loading animation until
                          // refreshProgram delivers the new program.
                          case KeyEvent.KEYCODE_DPAD_CENTER:
                              try{
                                    mScrollPager.scrollBy(0,-(int) getResources().getDimension(R.dimen.detail_hot_title_margin_top));
                                    mAssetId = programListInfos.get(mHotVideoGrid.getSelectedItemPosition()).getId();
                                    mPresenter.getProgram(mAssetId);
                                    resetProgramData();
                                    mScrollPager.setVisibility(View.GONE);
                                    mLoadingView.setVisibility(View.VISIBLE);
                                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading);
                                    LinearInterpolator lir = new LinearInterpolator();
                                    animation.setInterpolator(lir);
                                    mLoadingView.startAnimation(animation);
                              }catch (Exception e){
                                  e.printStackTrace();
                              }
                              break;

                      }
                  }

               return false;
           }
       });

   }


    /**
     * Copies the id, name, three image fields and type id of the current program into a Program
     * and hands it to PlayHistoryManager; mProgramInfo must already be set.
     */
    private void savePlayHistory() {
        Program program = new Program();
        program.setId(mProgramInfo.getId());
        program.setName(mProgramInfo.getName());
        program.setImgHBig(mProgramInfo.getImgHBig());
        program.setImgH(mProgramInfo.getImgH());
        program.setImgV(mProgramInfo.getImgV());
        program.setTypeId(mProgramInfo.getTypeId());
        PlayHistoryManager.addOrUpdate(program);
    }

    /**
     * Blanks every detail view, turns off focus and animation on the synopsis box, empties both
     * lists and notifies any adapter that exists, and returns the strip to its start. It needs
     * initDetailView to have run first.
     */
    private void resetProgramData() {
       mSeqHintLayout.setVisibility(View.GONE);
       videoDescLayout.setDoAnimationAble(false);
       videoDescLayout.setFocusable(false);
       videoDescLayout.setFocusableInTouchMode(false);
       posterImage.setImageResource(0);
       videoTitle.setText("");
       videoType.setText("");
       videoDirector.setText("");
       videoStar.setText("");
       videoDesc.setText("");
       subProgramList.clear();
       if (mSpcAdapter != null) {
           mSpcAdapter.notifyDataSetChanged();
       }
       programListInfos.clear();
       if (mHotVideoAdapter != null) {
           mHotVideoAdapter.notifyDataSetChanged();
       }
       mSeqScrollView.scrollTo(0, 0);
    }
   /**
    * A null info is ignored; this runs again after each NetworkEvent.
    */
   @Override
   public void refreshDeviceInfo(DeviceInfo info) {
       if (info != null) {
           mWifi.setText(info.getWifiName());
           mIP.setText("IP：" + info.getIpAddr());
       }
   }

    /**
     * QR bitmaps are ignored; this page shows only the link code.
     */
    @Override
    public void refreshQrCode(Bitmap qrCode) {

    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {
       if (linkCodeInfo != null) {
           // Shows the verify code after the "连接码：" (connection code) label.
           mLinkCode.setText("连接码：" + linkCodeInfo.getVerifyCode());
       }
    }

    @Override
    public void refreshProgram(final ProgramInfo programInfo) {
       try {
           if (programInfo == null) {
               mLoadingView.clearAnimation();
               mLoadingView.setVisibility(View.GONE);
           } else {
               mLoadingView.clearAnimation();
               mLoadingView.setVisibility(View.GONE);
               mScrollPager.setVisibility(View.VISIBLE);
               mProgramInfo = programInfo;
               // The recommendation list is requested with this program's id; reFreshProgramList
               // fills the grid.
               mPresenter.getProgramList(programInfo.getId());
               // Kept unfocusable so the first focus does not land in the grid; the DOWN handlers
               // make it focusable again when needed.
               mHotVideoGrid.setFocusable(false);
               mHotVideoGrid.setFocusableInTouchMode(false);
               Glide.with(this)
                       .load(programInfo.getImgHBig())
                       .into(posterImage);
               // The logo loads only when a URL was supplied; names containing CCTV in either case
               // first get the channel_logo_bg background.
               if(!TextUtils.isEmpty(channelIconUrl)){
                   if(!TextUtils.isEmpty(channelName)){
                       if(channelName.contains("CCTV")||channelName.contains("cctv")){
                           channelIcon.setBackgroundResource(R.drawable.channel_logo_bg);
                       }
                   }
                   Glide.with(this)
                           .load(channelIconUrl)
                           .into(channelIcon);
               }

               videoTitle.setText(programInfo.getName());
               videoType.setText("类型: " + programInfo.getAssetTypes());
               videoDirector.setText("导演: " + programInfo.getDirector());
               videoStar.setText("主演: " + programInfo.getLeadingActor());
               String desc = "简介: " + programInfo.getDesc();
               // Example: a 100-character synopsis gives 104 characters with the prefix, which is
               // under 135, so it is shown whole and the box is not focusable. A 200-character
               // synopsis gives 204, so the text is cut to 135 characters, followed by "...  " and
               // "查看更多" (see more), 144 characters in all.
               if (desc.length() < DESC_TEXT_MAX_LENGTH) {
                   videoDescLayout.setFocusable(false);
                   videoDescLayout.setFocusableInTouchMode(false);
                   videoDesc.setText(desc);
               } else {
                   videoDescLayout.setFocusable(true);
                   videoDescLayout.setFocusableInTouchMode(true);
                   String moreStr = "查看更多";
                   String spanStr = desc.substring(0, DESC_TEXT_MAX_LENGTH) + "...  " + moreStr;
                   SpannableString spannable = new SpannableString(spanStr);
                   // The color span covers only the trailing four-character "see more" text.
                   spannable.setSpan(new ForegroundColorSpan(
                                   this.getResources().getColor(R.color.program_detail_desc_color))
                           , spanStr.length() - moreStr.length(), spanStr.length(),
                           Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                   videoDesc.setText(spannable);
               }
               videoDescLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                   @Override
                   public void onFocusChange(View v, boolean hasFocus) {
                       if (hasFocus) {
                           // Scrolls the page back to the top whenever the synopsis box gains
                           // focus.
                           mScrollPager.smoothScrollTo(0, 0);
                       }
                   }
               });
               videoDescLayout.setOnKeyListener(new View.OnKeyListener() {
                   @Override
                   public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // DOWN goes to the strip when there are episodes, and otherwise to the
                    // recommendation grid; it is consumed in both cases, even when the grid is
                    // empty. ENTER or CENTER opens DescripFragment with the full name and
                    // synopsis, and LEFT is consumed so focus stays put.
                    if(keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                            if(subProgramList.size()>0){
                                mSpcnumGrid.requestFocus();
                                return true;
                            }else{
                                videoDescLayout.clearFocus();
                                hotVideoGrideRequestFocus();
                                return true;
                            }

                        }else if(keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                            DescripFragment descripFragment = DescripFragment.newInstance(programInfo.getName(), programInfo.getDesc());
                            descripFragment.show(getFragmentManager(),"");
                            return true;

                        }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                           return true;
                        }
                    }
                       return false;
                   }
               });
               // If subs is null, the strip stays empty from the reset and focus is not moved.
               if (programInfo.getSubs() != null) {
                   subProgramList = programInfo.getSubs();
                   if (subProgramList.size() > 0) {
                       // Only the first episode decides the mode. A sequence number such as "12"
                       // (three characters or fewer and not "0") selects small items with 10 per
                       // page; "0" or a longer number selects big items with 5 per page.
                       if (subProgramList.get(0).getSeqNum().length() <= 3 && !"0".equals(subProgramList.get(0).getSeqNum())) {
                           RelativeLayout.LayoutParams seqLp = (RelativeLayout.LayoutParams) mSeqScrollView.getLayoutParams();
                           seqLp.width = (int) getResources().getDimension(R.dimen.detail_spc_num_grid_layout_width);
                           mSeqScrollView.setLayoutParams(seqLp);
                           int width = (int) getResources().getDimension(R.dimen.detail_seq_num_item_layout_width);
                           // Width is count times item width, and the column count equals the item
                           // count, so every episode sits in one row; for example, 25 episodes
                           // make a row 25 items wide.
                           LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(subProgramList.size() * width, ViewGroup.LayoutParams.WRAP_CONTENT);
                           mSpcnumGrid.setLayoutParams(lp);
                           mSpcnumGrid.setNumColumns(subProgramList.size());
                           mSpcAdapter = new SpcnumAdapter(DEFAULT_SEQ_GRID_COLUMNS);
                           mSpcnumGrid.setAdapter(mSpcAdapter);
                           // The strip takes the first focus, starting at the first episode.
                           mSpcnumGrid.requestFocus();
                           mSpcnumGrid.setSelection(0);
                           // The hint box is resized to one item's width and placed with the
                           // small-mode margins.
                           RelativeLayout.LayoutParams relayoutParams = (RelativeLayout.LayoutParams) mSeqHintLayout.getLayoutParams();
                           relayoutParams.width = (int) getResources().getDimension(R.dimen.detail_seq_num_item_layout_width);
                           relayoutParams.setMargins((int) getResources().getDimension(R.dimen.detail_seq_num__hint_margin_left), (int) getResources().getDimension(R.dimen.detail_seq_num__hint_margin_top), 0, 0);
                           mSeqHintLayout.setLayoutParams(relayoutParams);
                           RelativeLayout.LayoutParams relayoutParams1 = (RelativeLayout.LayoutParams) mSeqnum.getLayoutParams();
                           relayoutParams1.width = (int) getResources().getDimension(R.dimen.detail_seq_num_item_layout_width);
                           mSeqnum.setLayoutParams(relayoutParams1);

                       } else {
                           RelativeLayout.LayoutParams seqLp = (RelativeLayout.LayoutParams) mSeqScrollView.getLayoutParams();
                           // Same steps as small mode, but with the big dimensions, the big hint
                           // margin and a page size of 5.
                           seqLp.width = (int) getResources().getDimension(R.dimen.detail_spc_num_grid_big_layout_width);
                           mSeqScrollView.setLayoutParams(seqLp);
                           int width = (int) getResources().getDimension(R.dimen.detail_seq_num__big_item_layout_width);
                           LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(subProgramList.size() * width, ViewGroup.LayoutParams.WRAP_CONTENT);
                           mSpcnumGrid.setLayoutParams(lp);
                           mSpcnumGrid.setNumColumns(subProgramList.size());
                           mSpcAdapter = new SpcnumAdapter(5);
                           mSpcnumGrid.setAdapter(mSpcAdapter);
                           mSpcnumGrid.requestFocus();
                           mSpcnumGrid.setSelection(0);
                           RelativeLayout.LayoutParams relayoutParams = (RelativeLayout.LayoutParams) mSeqHintLayout.getLayoutParams();
                           relayoutParams.width = (int) getResources().getDimension(R.dimen.detail_seq_num__big_item_layout_width);
                           relayoutParams.setMargins((int) getResources().getDimension(R.dimen.detail_seq_num__hint_big_margin_left), (int) getResources().getDimension(R.dimen.detail_seq_num__hint_margin_top), 0, 0);
                           mSeqHintLayout.setLayoutParams(relayoutParams);
                           RelativeLayout.LayoutParams relayoutParams1 = (RelativeLayout.LayoutParams) mSeqnum.getLayoutParams();
                           relayoutParams1.width = (int) getResources().getDimension(R.dimen.detail_seq_num__big_item_layout_width);
                           mSeqnum.setLayoutParams(relayoutParams1);
                       }
                       int gridCount = mSpcAdapter.getColumns();
                       // For example, 25 episodes in small mode exceed the page of 10, so the hint
                       // shows episode index 10, the first one past the opening page.
                       if (subProgramList.size() > gridCount) {
                           mSeqHintLayout.setVisibility(View.VISIBLE);
                           if(mSpcAdapter.getColumns() == DEFAULT_SEQ_GRID_COLUMNS){
                               mSeqnum.setText(subProgramList.get(gridCount).getSeqNum() + "集");
                           }else{
                               mSeqnum.setText(subProgramList.get(gridCount).getSeqNum());
                           }
                       }
                   }else {
                       // With an empty episode list, focus goes to the synopsis box.
                       destRequestFocus();
                   }
               }
               // Reports the view to Umeng as a "VideoDetail" event with the asset id and name,
               // then through StatisticsUtil twice, the second time with the from-type and from-id
               // set by newInstance.
               Map<String, String> map_ekv = new HashMap<>();
               map_ekv.put("assetId", programInfo.getId());
               map_ekv.put("assetName", programInfo.getName());
               MobclickAgent.onEvent(getActivity(), "VideoDetail", map_ekv);

               VideoContent vc = new VideoContent();
               vc.setUserTag("VideoDetail");
               vc.setAssetId(programInfo.getId());
               vc.setAssetName(programInfo.getName());
               StatisticsUtil.reportCustom(vc);

               StatisticsUtil.reportDetailProgram(BaseApplication.getContext(),
                       programInfo.getName(),
                       mFromType,
                       mFromID,
                       mAssetId);
           }
       }catch (Exception e){
          LogUtil.e(TAG,"refreshProgram "+e.getMessage());
       }
    }
    /**
     * Makes the synopsis box focusable and animated, focuses it, and jumps the page to the top;
     * this is used when there is no episode strip to focus.
     */
    private void destRequestFocus(){
        videoDescLayout.setDoAnimationAble(true);
        videoDescLayout.setFocusable(true);
        videoDescLayout.setFocusableInTouchMode(true);
        videoDescLayout.requestFocus();
        mScrollPager.scrollTo(0,0);
    }

    /**
     * Does nothing when there are no recommendations, so focus stays wherever it was.
     */
    private void hotVideoGrideRequestFocus(){
        if(programListInfos.size() >0){//热门推荐的剧集个数大于0的情况下
            mHotVideoGrid.setFocusable(true);
            mHotVideoGrid.setFocusableInTouchMode(true);
            mHotVideoGrid.setSelection(0);
            mHotVideoGrid.requestFocus();
        }
    }

   /**
    * Library-style program data is ignored by this page.
    */
   @Override
   public void refreshProgramByUrl(LibraryProgramInfo libraryProgramInfo) {

    }

    @Override
    public void reFreshProgramList(List<ProgramListInfo> programList) {
       // A null list is ignored. The height assumes 4 items per row: more than 12 items gives a
       // fixed height; otherwise the rows are ceil(n / 4), each one item high plus vertical
       // spacing. For example, 8 gives 2 rows, 9 gives 3 rows, and 0 gives a height of 0.
       if(programList != null){
           try{
               RelativeLayout.LayoutParams relparams = (RelativeLayout.LayoutParams) mHotVideoGrid.getLayoutParams();
               if(programList.size() > 12){
                   relparams.height = (int) getResources().getDimension(R.dimen.detail_hot_grid_layout_height);
               }else if(programList.size()%4 == 0){
                   relparams.height = ((int) getResources().getDimension(R.dimen.detail_hot_item_layout_height)+mHotVideoGrid.getVerticalSpacing()) *(programList.size()/4);
               }else{
                   relparams.height = ((int) getResources().getDimension(R.dimen.detail_hot_item_layout_height)+mHotVideoGrid.getVerticalSpacing()) *(programList.size()/4+1);
               }
               mHotVideoGrid.setLayoutParams(relparams);
               // Takes the caller's list as the new backing list and builds a fresh adapter over
               // it.
               programListInfos = programList;
               mHotVideoAdapter =  new HotVideoAdapter();
               mHotVideoGrid.setAdapter(mHotVideoAdapter);
           }catch (Exception e){
              e.printStackTrace();
           }

       }

    }

   @Override
   public void setPresenter(ProgramContract.Presenter presenter) {
       mPresenter = presenter;
   }

   @Override
   public void onStart() {
       super.onStart();
       // Network events are received only between onStart and onStop, so unregistering in onStop
       // must stay paired with this call.
       EventBus.getDefault().register(this);
   }

   @Override
   public void onResume() {
       super.onResume();
       // Umeng page tracking and StatisticsUtil page reporting are paired here and in onPause.
       MobclickAgent.onPageStart("VideoDetailFragment"); //统计页面
       MobclickAgent.onResume(getContext());
       StatisticsUtil.reportPageStart(BaseApplication.getContext(), TAG);
   }

   @Override
   public void onPause() {
       super.onPause();
       MobclickAgent.onPageEnd("VideoDetailFragment"); //统计页面
       MobclickAgent.onPause(getContext());
       StatisticsUtil.reportPageEnd(BaseApplication.getContext(), TAG);
   }

   @Override
   public void onStop() {
       super.onStop();
       EventBus.getDefault().unregister(this);
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onNetworkEvent(NetworkEvent event) {
       mPresenter.getDeviceInfo();
   }

   /**
    * Reads programListInfos directly. getItem returns null and getItemId returns 0, so the key
    * handlers index the list by position instead.
    */
   class HotVideoAdapter extends BaseAdapter{

       @Override
       public int getCount() {
           return programListInfos.size();
       }

       @Override
       public Object getItem(int i) {
           return null;
       }

       @Override
       public long getItemId(int i) {
           return 0;
       }

       @Override
       public View getView(int i, View convertView, ViewGroup viewGroup) {
           if(convertView == null){
                convertView = mInflater.inflate(R.layout.item_hot_grid, null);
           }
           TextView textView = (TextView) convertView.findViewById(R.id.video_title);
           ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
           ImageView cImageview = (ImageView) convertView.findViewById(R.id.channelLogo);
           Glide.with(fragment)
                   .load(programListInfos.get(i).getImgHBig())
                   .into(imageView);
           textView.setText(programListInfos.get(i).getName());
           String channelName = programListInfos.get(i).getChannelName();
           // A recycled cell's channel background is cleared first, so a CCTV background does not
           // carry over to another channel.
           cImageview.setBackgroundResource(0);
           if(!TextUtils.isEmpty(channelName)){
               if(channelName.contains("CCTV")||channelName.contains("cctv")){
                   cImageview.setBackgroundResource(R.drawable.channel_logo_bg);
               }
           }
           Glide.with(fragment)
                   .load(programListInfos.get(i).getChannelLogo())
                   .into(cImageview);
           return convertView;
       }
   }

    /**
     * mColumns is the page size that refreshProgram chose; it also picks the item layout and how
     * the label is formatted.
     */
    class SpcnumAdapter extends BaseAdapter {
       private int mColumns = 0 ;

        public SpcnumAdapter(int colum){
           mColumns = colum;
        }

       public int getColumns(){
           return mColumns;
       }

       @Override
       public int getCount() {
           return subProgramList.size();
       }

       @Override
       public Object getItem(int i) {
           return null;
       }

       @Override
       public long getItemId(int i) {
           return 0;
       }

       @Override
       public View getView(int i, View convertView, ViewGroup viewGroup) {
           if (convertView == null) {
               // The layout is picked only when a new view is inflated; each program load creates
               // a new adapter, so mColumns does not change for views it inflates.
               if (mColumns == DEFAULT_SEQ_GRID_COLUMNS) {
                   convertView = mInflater.inflate(R.layout.item_spcnum_grid, null);
               } else {
                   convertView = mInflater.inflate(R.layout.item_seqnum_grid_big, null);
               }
           }
           TextView textView = (TextView) convertView.findViewById(R.id.spc_num);
           ImageView imageView = (ImageView) convertView.findViewById(R.id.seq_hint_icon);
           String seqNum = subProgramList.get(i).getSeqNum();
           // A sequence number of "0" is labelled "播放" (play) instead of with a number.
           if ("0".equals(seqNum)) {
               textView.setText("播放");
           } else if (mColumns == DEFAULT_SEQ_GRID_COLUMNS) {
               textView.setText(seqNum + "集");
           } else {
               textView.setText(seqNum);
           }
           try {
               // Compared in milliseconds: the hint icon shows only for episodes whose begin time
               // is still in the future.
               long startTime = mSimpleDateFormat.parse(subProgramList.get(i).getBeginTime()).getTime();
               if(System.currentTimeMillis()>startTime){
                   imageView.setVisibility(View.GONE);
               }else{
                   imageView.setVisibility(View.VISIBLE);
               }

           } catch (ParseException e) {
               e.printStackTrace();
           }

           return convertView;
       }
   }





}
