/*
 * The launcher screen of the TV remote app, with four tabs over a view pager and a presenter that
 * loads data in two delayed batches. The presenter answers through the refresh callbacks, which
 * pass the data to the tab fragments. dispatchKeyEvent stores every pressed key code before the
 * views see it, and the tab focus listeners read it to decide which tab gets focus and highlight.
 * Page-view statistics pair a delayed start runnable with an end report, guarded by isPageStart.
 * Two receivers registered in init and removed in onDestroy handle the home key and library
 * refreshes.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.DensityUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.base.util.ToastUtil;
import com.belnelia.nmagent.AssistService;
import com.belnelia.nmagent.bean.nms.response.MarqueesInfo0;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.TVLiveService;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.BaseActivity;
import com.belnelia.tvliveremote.pages.event.LauncherEvent;
import com.belnelia.tvliveremote.pages.launcher.focus.OnLoadMoreUserLibrary;
import com.belnelia.tvliveremote.pages.launcher.focus.OnMoveFocusListener;
import com.belnelia.tvliveremote.pages.launcher.focus.SimpleFocusBorder;
import com.belnelia.tvliveremote.pages.launcher.fragment.BaseFragment;
import com.belnelia.tvliveremote.pages.launcher.fragment.ChannelFragment;
import com.belnelia.tvliveremote.pages.launcher.fragment.PrivateLibraryFragment;
import com.belnelia.tvliveremote.pages.launcher.fragment.TVFragment;
import com.belnelia.tvliveremote.pages.launcher.intf.OnFastBackListener;
import com.belnelia.tvliveremote.pages.launcher.js.JsManager;
import com.belnelia.tvliveremote.pages.launcher.model.dto.RecommendPrograms;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetChannelResponse;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryManager;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetChannel;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetChannelHistory;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetNearbyLibrary;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetPrivateLibrary;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetRecommendBit;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.usecase.GetAreaCode;
import com.belnelia.tvliveremote.pages.portal.DeviceManagerFragment;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.model.UserLibraryInfo;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetMarquees;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetVideoList;
import com.belnelia.tvliveremote.pages.view.ultraviewpager.FragmentStatePagerAdapter;
import com.belnelia.tvliveremote.pages.view.ultraviewpager.ViewPager;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.belnelia.tvliveremote.view.AutoScrollTextView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the launcher view for the presenter, lends its focus border to the fragments, and asks
 * for more user-library pages when the private library fragment requests them.
 */
public class LauncherActivity extends BaseActivity implements
		BaseFragment.FocusBorderHelper, LauncherContract.View,OnMoveFocusListener,OnLoadMoreUserLibrary {
	/**
	 * Used as the log tag and as the screen name in the enter and exit statistics reports.
	 */
	private final String TAG = LauncherActivity.class.getSimpleName();

	/**
	 * The library receiver also reloads on a second, delete-refresh action that is matched by its
	 * literal string.
	 */
	public static final String MY_LIBRARY_REFRESH_ACTION = "com.sktv.tvliveremote.refreshLibrary";
	private final String TUIJIAN = "tuijian";
	private final String WODE = "wode";
	private TextView mLinkCode;
	private TextView mIP;
	private TextView mWifi;
	private SimpleFocusBorder mFocusBorder;
	private LauncherContract.Presenter mPresenter;
	private List<ChannelInfo> hotChannelInfoList;
	private List<VideoInfo> mAdPosters;

	private TabLayout mTabLayout;
	private ViewPager viewPager;
	/**
	 * Time of the last Back press that counted toward exiting; dispatchKeyEvent compares it with
	 * the current time to pick silent, toast or exit.
	 */
	private long mExitTime = 0;

	private boolean isGetHotChannel = false; // 是否拿到数据

	private Button mReset; // 重置按钮

	private AutoScrollTextView marqueeView;  //滚动字幕

	/**
	 * Shared by the tab loop in initTabs and the adapter count; indexes are 0 channel, 1 TV
	 * listings, 2 private library and 3 device manager.
	 */
	private final int TAB_COUNT = 4;

	private CategoryPagerAdapter pagerAdapter;

	/**
	 * The three content fragments are created up front so presenter callbacks can feed them before
	 * the pager attaches them; the adapter returns these same instances for positions 0 to 2.
	 */
	private ChannelFragment mChannelFragment = ChannelFragment.newInstance();
	private TVFragment tvFragment = TVFragment.newInstance();
	private PrivateLibraryFragment privateLibraryFragment = PrivateLibraryFragment.newInstance();  //我的

	/**
	 * Index of the tab last chosen by a click; pageRecordRunnable reads it to name the page whose
	 * start is reported.
	 */
	private int currentIndex;
	private Handler handler = new Handler();
	/**
	 * Delay before a page start is reported after a tab click, so that passing through several
	 * tabs quickly reports only the one where the user stays.
	 */
	private final long PAGE_RECORDE_LIMIT_TIME = 5 * 1000;

	/**
	 * Tab that lost focus through DPAD_DOWN, meaning focus went into the content; DPAD_UP and
	 * fastBack return focus to it.
	 */
	private TabLayout.Tab lastFocusedTab;

	//清除焦点的任务
	private Runnable cleanRunnable  = new Runnable() {
		@Override
		public void run() {
			if(mFocusBorder != null) {
				mFocusBorder.setVisible(false);
			}
		}
	};


	/**
	 * Last key code seen on ACTION_DOWN, set before the event reaches the views, so focus
	 * listeners know which key caused a focus move.
	 */
	private int keyCode;

	/**
	 * Item positions per category page in onMoveFocus; position 250 gives 250 / 100 + 2 = page 4.
	 */
	private final int CATEGORY_PAGE_SIZE = 100;

	/**
	 * Position-to-fragment map of the fragments the adapter currently holds, filled in getItem and
	 * cleared in destroyItem, so fastBack only reaches live pages.
	 */
	private Map<Integer, Fragment> mFragments = new ConcurrentHashMap<Integer, Fragment>();

    /**
     * Tab whose page the next end report names; it stays -1 until initTabs sets it, and
     * reportPageEnd does nothing while it is negative.
     */
    private int preIndex = -1;

	/**
	 * True between a fired page start and its end report; reportPageStart does nothing while it is
	 * set, so starts and ends stay paired.
	 */
	private boolean isPageStart = false;

	private boolean isFirstRun = true;

	/**
	 * Maps currentIndex to the page name with the same mapping reportPageEnd uses, so a start and
	 * its end share a name; index 3 is reported as the device manager page.
	 */
	private Runnable pageRecordRunnable = new Runnable() {
		@Override
		public void run() {
			String pageName = "";
			if (currentIndex == 0) {
				pageName = ChannelFragment.class.getSimpleName();
			} else if (currentIndex == 3) {
				pageName = DeviceManagerFragment.class.getSimpleName();
			} else if (currentIndex == 1) {
				pageName = TVFragment.class.getSimpleName();
			}else if (currentIndex == 2) {
				pageName = PrivateLibraryFragment.class.getSimpleName();
			}
			// Set before reporting, so the next reportPageEnd sees an open start.
			isPageStart = true;

			StatisticsUtil.reportPageStart(BaseApplication.getContext(),
					pageName);
			MobclickAgent.onPageStart(pageName);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatisticsUtil.reportEnter(BaseApplication.getContext(), TAG);
		// Keeps the screen on while the launcher is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_launcher);

		getWindow().setBackgroundDrawable(CommonUtil.getAppBackGround());  //设置壁纸


		mLinkCode = (TextView) findViewById(R.id.link_code);
		mIP = (TextView) findViewById(R.id.ip);
		mWifi = (TextView) findViewById(R.id.wifi);
		mTabLayout = (TabLayout) findViewById(R.id.tabs);
		viewPager = (ViewPager) findViewById(R.id.content);
		mReset = (Button) findViewById(R.id.reset);
		// The reset button stays hidden until refreshHotChannel reports a failure.
		mReset.setVisibility(View.GONE);

		marqueeView = (AutoScrollTextView)findViewById(R.id.marquee);

		if (mFocusBorder == null) {
			mFocusBorder = SimpleFocusBorder.newInstance();
		}

		// init must come first because it registers the load-more listener on the private library
		// fragment; initData creates mPresenter, which onResume uses right after onCreate.
		init();

		initTabs();
		initData();

		// Forced login check on creation; each onResume sends the same broadcast without forcing.
		checkXmppStatus(true);
	}

	/**
	 * Picks the analytics key by package name, falling back to a default key. Automatic activity
	 * duration tracking is turned off, so page statistics come only from the onPageStart and
	 * onPageEnd calls in this class. The call runs inside the 3 second batch of initData.
	 */
	private void initUmeng() {
		String appkey;
		if (getPackageName().equals("com.sktv.tvliveremote")) {
			appkey = "YOUR_UMENG_APP_KEY_SKTV";
		} else if (getPackageName().equals("com.letv.tvliveremote")) {
			appkey = "YOUR_UMENG_APP_KEY_LETV";
		}else {
			appkey = "YOUR_UMENG_APP_KEY_DEFAULT";
		}
		MobclickAgent.setDebugMode(false);
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, appkey, PackageUtil.getChannel());
		MobclickAgent.startWithConfigure(config);
		// 设置固定页面统计
		MobclickAgent.openActivityDurationTrack(false);
	}


	/**
	 * Starts the background service, registers both receivers, and sends the plugin install and
	 * cancel-timer broadcasts before starting the update check.
	 */
	private void init() {
		Intent service = new Intent(this, TVLiveService.class);
		startService(service);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeReceiver, filter);

		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction(MY_LIBRARY_REFRESH_ACTION);
		refreshFilter.addAction("com.sktv.tvliveremote.deleteRefreshLibrary");

		registerReceiver(refreshLibraryReceiver, refreshFilter);

		Intent pluginIntent = new Intent("com.belnelia.install.plugin");
		pluginIntent.putExtra("isForcePop", true);
		// Limits the plugin broadcast to receivers inside this app.
		pluginIntent.setPackage(getPackageName());
		BaseApplication.getContext().sendBroadcast(pluginIntent);

        Intent cancleTimerIntent = new Intent("com.belnelia.broadcast.cancel.timer");
        pluginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(cancleTimerIntent);


		// Starts the update check in the assist service.
		AssistService.startUpdate();

		// 初始化加载更多
		privateLibraryFragment.setOnLoadMoreListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While this is true, a tab that gains focus is also clicked, which switches the pager.
		isResume = true;


		// Delay 0 reports the current page at once, unless a start is already open.
		reportPageStart(0);

		// Channel history can change while another screen is open, so it is reloaded on every
		// resume.
		mPresenter.getChannelHistory();

		// Removing first keeps repeated resumes from queuing more than one pending system message
		// check.
		handler.removeCallbacks(mSystemMessageRunnable);
		handler.postDelayed(mSystemMessageRunnable, 10 * 1000);

		// Lets EventBus subscribers know the launcher is back in front.
		EventBus.getDefault().post(new LauncherEvent());

		mPresenter.getLinkcode();
		checkXmppStatus(false);
	}


	/**
	 * check xmpp status
	 */
	private void checkXmppStatus(boolean b) {
		Intent intent = new Intent();
		intent.setAction("com.belnelia.login");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("extra_force", b);
		intent.setPackage(BaseApplication.getContext().getPackageName());
		sendBroadcast(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;

		// Drops a page start that has not fired yet; reportPageEnd then reports only if a start
		// actually fired.
		handler.removeCallbacks(pageRecordRunnable);
		reportPageEnd();

		LogUtil.d(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		// After the receivers are removed, the process is killed, so nothing in the app's process
		// keeps running once the launcher is destroyed.
		super.onDestroy();
		LogUtil.d(TAG, " onDestroy ");
		unregisterReceiver(homeReceiver);
		unregisterReceiver(refreshLibraryReceiver);

		MobclickAgent.onKillProcess(BaseApplication.getContext());
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Handler for the two startup batches in initData, separate from the one used for statistics
	 * and messages.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Builds the presenter with all its use cases, then spreads the requests out: channel-tab data
	 * after 100 ms, everything else after 3 s. Results come back through the refresh callbacks.
	 * Pressing Enter while the reset button shows calls this again, which builds a new presenter
	 * and reruns both batches.
	 */
	private void initData() {
		mPresenter = new LauncherPresenter(
				new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance()),
				LauncherActivity.this, new GetDeviceInfo(), new GetLinkcode(),
				new GetChannel(), new GetVideoList(), new GetMarquees(), new GetAreaCode(), new GetChannelHistory()
				, new GetRecommendBit(),new GetPrivateLibrary(),new GetNearbyLibrary(), new GetQrcode());



		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPresenter.getHotChannel();
				mPresenter.getAreaCode();
				mPresenter.getAdPoster();   //频道页海报

				mPresenter.getEpgInfo();    //EPG
			}
		}, 100);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPresenter.getTVPoster();   //电视报海报
				mPresenter.getPrivateLibrary();  //我的

				mPresenter.getOtherUserLibrary();  //我的-周围的影友


				mPresenter.getDeviceInfo();
				mPresenter.getMarquees();

				// Old play history is cleared in the delayed batch, off the first-frame path.
				PlayHistoryManager.deleteOldData();

				initUmeng();
				JsManager.getInstance().initJs();
			}
		}, 3000);
	}

	/**
	 * Fragments reach the one shared focus border through this, via FocusBorderHelper.
	 */
	@Override
	public SimpleFocusBorder getFocusBorder() {
		return mFocusBorder;
	}

	/**
	 * The argument is ignored; mPresenter is assigned in initData.
	 */
	@Override
	public void setPresenter(LauncherContract.Presenter presenter) {
	}

	@Override
	public void refreshDeviceInfo(DeviceInfo info) {
		// A null result keeps the Wi-Fi and IP text already shown.
		if (info != null) {
			mWifi.setText(info.getWifiName());
			mIP.setText("IP：" + info.getIpAddr());
		}
	}

	@Override
	public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {
		if (linkCodeInfo != null) {
			mLinkCode.setText("连接码：" + linkCodeInfo.getVerifyCode());
		}
	}

	@Override
	public void refreshHotChannel(GetChannelResponse info) {
		LogUtil.d(TAG, "refresh hot channel list:" + (info == null ? "null" :
				(info.getChannelInfo() == null ? "0" : info.getChannelInfo().size())));

		if (info != null) {
			hotChannelInfoList = info.getChannelInfo();
			isGetHotChannel = true;

			mChannelFragment.setmHotChannelList(hotChannelInfoList);

		} else {
			isGetHotChannel = false;
			LogUtil.d(TAG, "refresh hot channel error");

			if (mReset.getVisibility() != View.VISIBLE) {
				mReset.setVisibility(View.VISIBLE);
			}
		}
	}


	@Override
	public void refreshAdPoster(List<VideoInfo> videoInfos) {
		mAdPosters = videoInfos;

		mChannelFragment.notifyAdPoster(videoInfos);  //刷新海报

		if (videoInfos != null && !videoInfos.isEmpty()) {
			VideoInfo info = videoInfos.get(0);  //生成二维码的链接
			if (info != null) {
				mPresenter.getQrCode(info.getLink(), (int) getResources().getDimension(R.dimen.launcher_qr_code_size));  //生成二维码
			}
		}
	}

	@Override
	public void refreshMarquees(MarqueesInfo0.MarqueeListBean marquee, MarqueesInfo0.MarqueeListBean.InfoListBean.FontBean font) {
		if(marquee == null){
			marqueeView.stopScroll();
			marqueeView.setVisibility(View.GONE);
		}else{
			marqueeView.setVisibility(View.VISIBLE);
			marqueeView.setStepDistance(marquee.getStepDistance());
			marqueeView.setText(font.getText());
		}
	}

	@Override
	public void refreshChannelHistory(List<ChannelInfo> channelHistory, boolean reset) {
		// Null history is ignored; the reset flag is passed on unchanged to the channel fragment.
		if (channelHistory != null) {
			mChannelFragment.notifyChannelHistory(channelHistory, reset);
		}
	}

	@Override
	public void refreshTVPoster(List<RecommendPrograms> recommendPrograms) {
		// A null or empty list leaves the TV fragment's current programs in place.
		if (recommendPrograms != null && !recommendPrograms.isEmpty()) {

			tvFragment.setRecommendPrograms(recommendPrograms);

		}
	}

	@Override
	public void refreshPrivateLibrary(List<LibraryVideoInfo> videoInfoList) {
		LogUtil.d(TAG, "private library:" + (videoInfoList == null ? "null *" : videoInfoList.size()));
		if (privateLibraryFragment !=null && videoInfoList != null){
			privateLibraryFragment.setPrivateData(videoInfoList);
		}

	}

	@Override
	public void refreshOtherUserLibrary(List<UserLibraryInfo> userLibraryInfoList) {
		LogUtil.d(TAG, "other user:" + (userLibraryInfoList == null ? "null *" : userLibraryInfoList.size()));
		if (privateLibraryFragment !=null && userLibraryInfoList != null){
			privateLibraryFragment.appenDatas(userLibraryInfoList);
		}
	}

	@Override
	public void refreshQrCode(Bitmap qrCode) {
		mChannelFragment.notifyQrCode(qrCode);
	}

	@Override
	public void onMoveFocus(CategoryMetroBitFragment fragment, String typeId, int position) {
		int pageIndex = (position / CATEGORY_PAGE_SIZE) + 2;
		LogUtil.d(TAG, "refresh page:" + pageIndex + ", position" + position);
	}

	/**
	 * Focuses the parent view of tab 3's custom view, which is the view that holds focus for that
	 * tab.
	 */
	public void wodeRequestFocus() {
		View parent;
		parent = (View) mTabLayout.getTabAt(3).getCustomView().getParent();
		parent.requestFocus();
	}

	/**
	 * Rebuilds all four tabs, each with an inflated custom title view. The listeners go on the
	 * custom view's parent, the tab view that actually takes focus, and its tag holds the tab
	 * index.
	 */
	private void initTabs() {
		mReset.setVisibility(View.GONE);

		//移除所有的Tab
		mTabLayout.removeAllTabs();

		//设置Tab
		for (int i = 0; i < TAB_COUNT; i++) {
			mTabLayout.addTab(mTabLayout.newTab());  //添加到TabLayout中
			final TabLayout.Tab tab = mTabLayout.getTabAt(i);
			if (tab != null) {
				View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
				TextView textTitle = (TextView) view.findViewById(R.id.txt_title);
				String tabString = "";
				switch (i) {
					case 0:  //频道
						tabString = "频道";
						break;
					case 1: //电视报
						tabString = "电视报";
						break;
					case 2:  //私人片库
						tabString = "私人片库";
						break;
					case 3:  //我的
						tabString = "我的";
						break;
				}
				textTitle.setText(tabString);
				tab.setCustomView(view);  //设置自定义View

				if (tab.getCustomView() != null) {
					final View tabView = (View) tab.getCustomView().getParent();
					final View tabTextView = tabView.findViewById(R.id.txt_title);
					tabView.setTag(i);
					final int finalI = i;
					// Gaining focus through DPAD_UP means the user came back from the content.
					// Focus is then sent to the tab they left by DPAD_DOWN instead of the one
					// above. For example, leave tab 2 downward, move left in the content, press Up
					// onto tab 0, and tab 2 is selected and focused again. Any other focus gain
					// clicks the tab while the activity is resumed.
					tabView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {  //获取焦点
								preFocusTime = System.currentTimeMillis();
								if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {  //向上移动
									if (lastFocusedTab != null && lastFocusedTab != tab) {
										lastFocusedTab.select();
										View lastFocusTextView = (View) lastFocusedTab.getCustomView().getParent();
										View lastTabTextView = lastFocusTextView.findViewById(R.id.txt_title);
										if (lastFocusTextView != null) {
											lastFocusTextView.requestFocus();  //当前焦点，请求焦点
											lastTabTextView.setBackgroundResource(R.drawable.launcher_tab_shape_focused);
										}
									} else {
										tabTextView.setBackgroundResource(R.drawable.launcher_tab_shape_focused);
									}

								} else if (isResume) {
									//模拟点击事件
									v.performClick();

									tabTextView.setBackgroundResource(R.drawable.launcher_tab_shape_focused);
								}
							} else {
								tabTextView.setBackgroundColor(Color.TRANSPARENT);
								// Leaving downward remembers the tab and gives it the normal,
								// unfocused but selected background.
								if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
									lastFocusedTab = tab;
									tabTextView.setBackgroundResource(R.drawable.launcher_tab_shape_normal);
								}
								if (keyCode != KeyEvent.KEYCODE_DPAD_UP
										&& keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
								}
							}
						}
					});
					tabView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							viewPager.setCurrentItem(finalI);
							currentIndex = finalI;

							reportPageEnd();
							reportPageStart(PAGE_RECORDE_LIMIT_TIME);
							preIndex = currentIndex;
						}
					});

					tabView.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (((Integer) tabView.getTag()) == 3 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { //键盘消费事件

								return true;
							} else {
								//返回
								if (((Integer) tabView.getTag()) == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
									return true;
								}
								return false;
							}
						}
					});
				}
			}
		}

		// The adapter is created only once, so a second initTabs keeps the same pager pages.
		if (pagerAdapter == null) {
			pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
		}

		// The focus listener neither clicks nor highlights here because isResume is still false
		// during onCreate, so the first tab's highlight is set by hand.
		View parent = (View) mTabLayout.getTabAt(0).getCustomView().getParent();
		View tabTextView = parent.findViewById(R.id.txt_title);
		parent.requestFocus();
		tabTextView.setBackgroundResource(R.drawable.launcher_tab_shape_focused);
		// Lets the first end report name the channel page.
		preIndex = 0;
	}

	/**
	 * Does nothing while a start is open. Otherwise it replaces any pending start, so only the
	 * latest schedule fires: delay 0 on resume and 5 s after a tab click.
	 */
	private void reportPageStart(long delay) {
		if (!isPageStart) {
			handler.removeCallbacks(pageRecordRunnable);
			handler.postDelayed(pageRecordRunnable, delay);
		}
	}

	/**
	 * Reports only when a start has fired, and clears the flag first, so each start gets at most
	 * one end report.
	 */
	private void reportPageEnd() {
		if (preIndex >= 0 && isPageStart) {
			isPageStart = false;
			String pageName = "";
			if (preIndex == 0) {
				pageName = ChannelFragment.class.getSimpleName();
			} else if (preIndex == 3) {
				pageName = DeviceManagerFragment.class.getSimpleName();
			} else if (preIndex == 1) {
				pageName = TVFragment.class.getSimpleName();
			}else if (preIndex == 2) {
				pageName = PrivateLibraryFragment.class.getSimpleName();
			}

			StatisticsUtil.reportPageEnd(BaseApplication.getContext(),
					pageName);
			MobclickAgent.onPageEnd(pageName);
		}
	}

	private void setUpIndicatorWidth(TabLayout tabLayout) {
		try {
			Field mTabStripField = tabLayout.getClass().getDeclaredField("mTabStrip");
			mTabStripField.setAccessible(true);

			LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);

			int dp20 = DensityUtil.dip2px(tabLayout.getContext(), 15);

			for (int i = 0; i < mTabStrip.getChildCount(); i++) {
				View tabView = mTabStrip.getChildAt(i);

				Field mTextViewField = tabView.getClass().getDeclaredField("mCustomView");
				mTextViewField.setAccessible(true);

				View mTextView = (View) mTextViewField.get(tabView);

				tabView.setPadding(0, 0, 0, 0);

				int width = mTextView.getWidth();
				if (width == 0) {
					mTextView.measure(0, 0);
					width = mTextView.getMeasuredWidth();
				}
				// 设置tab左右间距为15dp
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				params.width = width;
				params.leftMargin = dp20;
				params.rightMargin = dp20;
				tabView.setLayoutParams(params);

				tabView.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			keyCode = event.getKeyCode();
			if (mPresenter.isBackDoorKey(event.getKeyCode())) {
				startActivity(new Intent(this, BackdoorActivity.class));
				return true;
			}

			// Back always runs fastBack first. With mExitTime at 0, the first press sets it to now
			// minus 2000 and is swallowed. A second press within 3 s shows the toast and restarts
			// the timer, and a third press within 2 s of the toast exits. If more than 5 s pass,
			// the cycle starts over.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				fastBack();

				if ((System.currentTimeMillis() - mExitTime) > 5000) {
					mExitTime = System.currentTimeMillis() - 2000;
					return true;
				} else if ((System.currentTimeMillis() - mExitTime) > 2000) {
					Toast.makeText(BaseApplication.getContext(), "再按一次返回键退出应用", Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
					return true;
				} else {
					StatisticsUtil.reportExit(BaseApplication.getContext(), TAG);
					System.exit(0);
					return false;
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
				if (mReset.getVisibility() == View.VISIBLE) {
					mReset.setVisibility(View.GONE);
					initData();
					return true;
				}
			}else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && event.getRepeatCount() > 5){
				ToastUtil.showToastMsg("【返回键】可快速回顶部哦");
			}

		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Acts only when focus is inside the pager: focus goes back to the tab last left by DPAD_DOWN,
	 * and the current page's fragment, if it implements OnFastBackListener, is told to scroll
	 * back. If lastFocusedTab is still null, the exception is printed and the fragment is not
	 * notified.
	 */
	private void fastBack() {
		try {
			boolean hasFocus = viewPager.hasFocus();
			if (hasFocus) {
				//切换焦点
				View tabView = (View) lastFocusedTab.getCustomView().getParent();
				if (tabView != null) {
					tabView.requestFocus();
					View tabTextView = tabView.findViewById(R.id.txt_title);
					tabTextView.setBackgroundResource(R.drawable.launcher_tab_shape_focused);
				}

				//派发快速返回事件
				Fragment fragment = mFragments.get(viewPager.getCurrentItem());
				if (fragment instanceof OnFastBackListener) {
					((OnFastBackListener) fragment).onFastBack();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	BroadcastReceiver refreshLibraryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both library actions reload the private library after a 1 s delay; they are ignored
			// until the presenter exists.
			if (MY_LIBRARY_REFRESH_ACTION.equals(intent.getAction()) || "com.sktv.tvliveremote.deleteRefreshLibrary".equals(intent.getAction())) {
				LogUtil.d(TAG, "refresh my library");
				if (mPresenter != null ){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mPresenter.getPrivateLibrary();
						}
					},1000);

				}

			}
		}
	};


	/**
	 * 关闭系统对话框广播（home键）
	 */
	private final static String HOME_ACTION = "android.intent.action.CLOSE_SYSTEM_DIALOGS";

	/**
	 * 主页home键广播接受者
	 */
	BroadcastReceiver homeReceiver = new BroadcastReceiver() {

		// On the close-system-dialogs broadcast, reports the exit and finishes; onDestroy then
		// kills the process.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (HOME_ACTION.equals(action)) {
				LogUtil.d(TAG, " receive home key event ");

				StatisticsUtil.reportExit(BaseApplication.getContext(), TAG);
				finish();
			}
		}

	};

	/**
	 * 是否处于活动状态
	 */
	private boolean isResume = false;

	/**
	 * tab adapter
	 *
	 */
	private class CategoryPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * FragmentStatePagerAdapter here is the pager package's own class, paired with its
		 * ViewPager.
		 */
		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			if (position == 0) {
				mFragments.put(position, mChannelFragment);
				fragment =  mChannelFragment;
			} else if (position == 3) {
				fragment =  DeviceManagerFragment.newInstance();
				mFragments.put(position, fragment);
			}else if (position == 1) {
				mFragments.put(position, tvFragment);
				fragment = tvFragment;
			}else if (position == 2){  //私人片库
				mFragments.put(position,privateLibraryFragment);
				fragment = privateLibraryFragment;
			}else {
				fragment =  ChannelFragment.newInstance();
			}
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			// Removing the entry keeps fastBack from reaching a fragment the pager has released.
			mFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return TAB_COUNT;
		}
	}

	/**
	 * Empty override: the superclass restore is not called, so saved view state is not applied.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
	}


	private long preFocusTime = 0;


	/**
	 * 显示系统消息
	 */
	private Runnable mSystemMessageRunnable = new Runnable() {
		@Override
		public void run() {

			// The stored system message is removed before it is shown, so each message appears
			// only once.
			String message =  SPUtil.getString("system_message","");
			if(!TextUtils.isEmpty(message)) {
				SPUtil.remove("system_message");
				ToastUtil.showToastMsg(message);
			}
		}
	};

	@Override
	public void onLoadMoreUserLibrary() {
		LogUtil.d(TAG,"onLoadMoreLibrary");
		mPresenter.getOtherUserLibrary();
	}
}
