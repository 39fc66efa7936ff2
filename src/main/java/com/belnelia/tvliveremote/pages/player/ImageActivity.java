/*
 * Shows one image named by the "url" intent extra and lets the D-pad zoom and rotate it. onResume
 * resets the zoom step, angle and both caches, then starts an asynchronous Universal Image Loader
 * display into mImageView; its listener shows the loading overlay and, on success, the hint
 * overlay. On the first zoom or rotate key, the full bitmap is fetched synchronously into mBitmap.
 * zoomImage and circleImage build transformed copies from it and cache them by zoom step or by
 * angle. EventBus is registered from onStart to onStop; the activity announces itself as an image
 * player on resume and finishes when a video event arrives.
 */
package com.belnelia.tvliveremote.pages.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.event.DlnaEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageActivity extends BasePlayerActivity {
    private static final String TAG = "ImageActivity";

    private ImageView mImageView;
    private ImageView mLoading;
    private RelativeLayout mLoadingLayout;
    private RelativeLayout mHintLayout;
    private String mCurImageUrl;//图片url
    private int mAngle = 0;//旋转图片角度
    /**
     * The steps are kept as strings so the equals ladders in dispatchKeyEvent can match them
     * exactly and the same string can key zoomImageCache; they become numbers only through
     * Float.parseFloat.
     */
    private String multiple = "1";//图片放大或者缩小的倍数，0.5,0.8,1,1.2,1.5,2
    /**
     * The untransformed source for every zoom and rotation. It is null until the first key press
     * loads it, and onResume and onPause set it back to null.
     */
    private Bitmap mBitmap;
    /**
     * Maps a zoom step string to a bitmap scaled from mBitmap. On a cache hit the width and height
     * passed to zoomImage are ignored.
     */
    private Map<String, Bitmap> zoomImageCache = new HashMap<String, Bitmap>();
    /**
     * Keyed by mAngle % 360, which keeps Java's sign. Turning left once gives the key -90, and
     * turning right three times gives 270, so the same orientation can be stored twice.
     */
    private Map<Integer, Bitmap> circleImageCache = new HashMap<Integer, Bitmap>();

    /**
     * Sets up the shared ImageLoader singleton: disk and memory caching, ARGB_8888 decoding (4
     * bytes per pixel), 7 worker threads served in FIFO order, and up to 700 files in the disk
     * cache.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .displayer(new SimpleBitmapDisplayer())
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.MAX_PRIORITY - 1)
                .threadPoolSize(7)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .discCacheFileCount(700)
                .build();
        // Initialize ImageLoader with configuration.
        if (ImageLoader.getInstance().isInited()) { // 防止重复创建实例
            ImageLoader.getInstance().destroy(); // destroy初始化参数
        }
        // Runs on every onCreate. Destroying the initialised loader first is what lets this init
        // apply the new configuration instead of keeping the old one.
        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onResume calls displayImage on the singleton.
        initImageLoader(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_image);
        mImageView = (ImageView) findViewById(R.id.image);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        mLoading = (ImageView) findViewById(R.id.loading);
        mHintLayout = (RelativeLayout) findViewById(R.id.hint_layout);
        // Raises the hint layout above the image in the RelativeLayout's drawing order, so the
        // later zoomed or rotated drawables never cover it.
        mHintLayout.bringToFront();
        // Both overlays stay hidden until the load listener makes them visible.
        mLoadingLayout.setVisibility(View.GONE);
        mHintLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribes only while started. onDlnaEvent therefore cannot finish the activity after
        // onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted after registration, so this instance receives its own TYPE_IMAGE event too.
        // onDlnaEvent ignores it because only TYPE_VIDEO finishes the activity.
        EventBus.getDefault().post(new DlnaEvent(DlnaEvent.DlnaType.TYPE_IMAGE));
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // Everything is reset here rather than in onCreate, because onNewIntent swaps the intent
        // and onResume then shows the new URL with a fresh zoom step, angle and caches.
        mCurImageUrl = url;
        mAngle = 0;
        multiple = "1";
        // cached bitmaps belong to the previous image
        zoomImageCache.clear();
        circleImageCache.clear();
        LogUtil.d(TAG, " url : " + url);
        try {
            // Drops any display still pending for mImageView, so a slower load of the previous URL
            // cannot replace the new image.
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
            ImageLoader.getInstance().displayImage(url, mImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    LogUtil.d(TAG, " onLoadingStarted");
                    mLoadingLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LogUtil.d(TAG, " onLoadingFailed");
                    mLoadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LogUtil.d(TAG, " onLoadingComplete");
                    mLoadingLayout.setVisibility(View.GONE);
                    // The hint appears only after a successful load; a failure just hides the
                    // loading overlay.
                    mHintLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    LogUtil.d(TAG, " onLoadingCancelled");
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        // Forces the next zoom or rotate key to fetch the current URL's bitmap rather than reuse
        // the previous image.
        mBitmap = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent in onResume would still return the first intent and keep showing
        // the old URL.
        setIntent(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            // Only key-down events act, so holding a key steps once per repeated ACTION_DOWN.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP://放大
                        // At "2" no branch matches, so the step stays at 2 and zoomImage serves
                        // the cached bitmap.
                        if ("0.5".equals(multiple)) {
                            multiple = "0.8";
                        } else if ("0.8".equals(multiple)) {
                            multiple = "1";
                        } else if ("1".equals(multiple)) {
                            multiple = "1.2";
                        } else if ("1.2".equals(multiple)) {
                            multiple = "1.5";
                        } else if ("1.5".equals(multiple)) {
                            multiple = "2";
                        }
                        if (mBitmap == null) {
                            // Blocks the UI thread while loading. If it returns null, getWidth
                            // throws, and the catch below logs the exception.
                            mBitmap = ImageLoader.getInstance().loadImageSync(mCurImageUrl);
                        }
                        // With a 1000x500 source, step 1.2 gives 1200x600. zoomImage turns these
                        // sizes back into the same 1.2 scale factors.
                        int widthIn = (int) (Float.parseFloat(multiple) * mBitmap.getWidth());
                        int heightIn = (int) (Float.parseFloat(multiple) * mBitmap.getHeight());
                        LogUtil.d(TAG, " up multiple : " + multiple + "; width : " + widthIn + "; height : " + heightIn);
                        zoomImage(mCurImageUrl, widthIn, heightIn);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN://缩小
                        // At "0.5" the step stays where it is, mirroring the upper limit of 2.
                        if ("2".equals(multiple)) {
                            multiple = "1.5";
                        } else if ("1.5".equals(multiple)) {
                            multiple = "1.2";
                        } else if ("1.2".equals(multiple)) {
                            multiple = "1";
                        } else if ("1".equals(multiple)) {
                            multiple = "0.8";
                        } else if ("0.8".equals(multiple)) {
                            multiple = "0.5";
                        }
                        if (mBitmap == null) {
                            mBitmap = ImageLoader.getInstance().loadImageSync(mCurImageUrl);
                        }
                        int widthOut = (int) (Float.parseFloat(multiple) * mBitmap.getWidth());
                        int heightOut = (int) (Float.parseFloat(multiple) * mBitmap.getHeight());
                        LogUtil.d(TAG, " down multiple : " + multiple + "; width : " + widthOut + "; height : " + heightOut);
                        zoomImage(mCurImageUrl, widthOut, heightOut);
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT://左旋转
                        // Each press adds -90 to the running angle in circleImage.
                        circleImage(mCurImageUrl, -90);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT://右旋转
                        circleImage(mCurImageUrl, 90);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Errors from a failed load or a null bitmap are only logged, and the key still
            // reaches the superclass.
            LogUtil.e(TAG, " key handling error : " + e);
        }
        // Always forwarded, so the base activity still sees every key, including the D-pad keys
        // handled above.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen discards the zoom and rotation state; onResume rebuilds it from the
        // intent.
        mAngle = 0;
        mBitmap = null;
        multiple = "1";
        mCurImageUrl = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDlnaEvent(DlnaEvent event) {
        if (event.type == DlnaEvent.DlnaType.TYPE_VIDEO) {
            // Only one player is kept on screen: a video event closes the image view.
            finish();
        }
    }

    /**
     * Rotates mBitmap by the total accumulated angle, not by the single step, so rotation always
     * starts from the unzoomed original and any zoom is lost. For example, right, right, then left
     * gives totals of 90, 180 and 90, and the last one is a cache hit under key 90.
     */
    private void circleImage(String url, int angle) {
        Bitmap bitmap = null;
        mAngle += angle;
        if (!circleImageCache.containsKey(mAngle % 360)) {
            Matrix matrix = new Matrix();
            if (mBitmap == null) {
                mBitmap = ImageLoader.getInstance().loadImageSync(url);
            }
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            // postRotate takes the full mAngle, such as 450, which gives the same orientation as
            // its cache key of 90 because every step is a multiple of 90.
            matrix.postRotate(mAngle);
            // With a 90-degree rotation, the result's width and height are the source's height and
            // width.
            bitmap = Bitmap.createBitmap(mBitmap, 0, 0, width,
                    height, matrix, true);
            circleImageCache.put(mAngle % 360, bitmap);
        } else {
            LogUtil.d(TAG, " circle get iamge from cache ");
            bitmap = circleImageCache.get(mAngle % 360);
        }

        if (bitmap != null) {
            BitmapDrawable bmd = new BitmapDrawable(bitmap);
            mImageView.setImageDrawable(bmd);
            // FIT_CENTER scales the rotated bitmap to fit the view, so a portrait result of a
            // landscape image is shown whole.
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            LogUtil.d(TAG, " circle error, image is null ");
        }
    }

    /**
     * Scales mBitmap to the requested size and caches the result under the current multiple.
     * Rotation is not applied here, so zooming shows the image upright again.
     */
    private void zoomImage(String url, int width, int height) {
        Bitmap bitmap = null;
        if (!zoomImageCache.containsKey(multiple)) {
            Matrix matrix = new Matrix();
            if (mBitmap == null) {
                mBitmap = ImageLoader.getInstance().loadImageSync(url);
            }
            int w = mBitmap.getWidth();
            int h = mBitmap.getHeight();
            // 计算缩放比例
            float scaleWidth = ((float) width) / w;
            float scaleHeight = ((float) height) / h;
            LogUtil.d(TAG, " scaleWidth : " + scaleWidth + "; scaleHeight : " + scaleHeight);
            // 取得想要缩放的matrix参数
            matrix.postScale(scaleWidth, scaleHeight);
            // 得到新的图片
            // The source region is always the whole bitmap and the matrix does the scaling. For
            // example, 1.5 on an 800x600 image produces 1200x900 and 0.8 produces 640x480.
            bitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, matrix, true);
            zoomImageCache.put(multiple, bitmap);
        } else {
            LogUtil.d(TAG, " zoom get iamge from cache ");
            bitmap = zoomImageCache.get(multiple);
        }

        if (bitmap != null) {
            BitmapDrawable bmd = new BitmapDrawable(bitmap);
            mImageView.setImageDrawable(bmd);
            // CENTER draws the bitmap at its own pixel size, cropping whatever exceeds the view.
            // That makes the zoom visible, where FIT_CENTER would scale it back to fit.
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            LogUtil.d(TAG, " zoom error, image is null ");
        }
    }
}
