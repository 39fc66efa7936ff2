/*
 * Runs a UPnP media renderer on the device and turns incoming AV transport and rendering control
 * actions into local playback. A single shared instance owns the renderer and registers itself as
 * its action listener, so every control request arrives in actionControlReceived.
 * SetAVTransportURI opens an image or video screen and binds the player service. Later requests
 * query or drive that service through the binder stored on connection, or broadcast intents
 * limited to this app's own package. The renderer only answers after startMediaRenderer, which
 * derives its UDN from the host address.
 */
package com.belnelia.tvliveremote.dlna;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.DESCoder;
import com.belnelia.base.util.LogUtil;
import com.belnelia.player.IPlayerInterface;
import com.belnelia.tvliveremote.dlna.renderer.MediaRenderer;
import com.belnelia.tvliveremote.mplayer.PlayerService;
import com.belnelia.tvliveremote.pages.player.ImageActivity;
import com.belnelia.tvliveremote.pages.player.VideoActivity;

import java.lang.ref.WeakReference;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.control.ActionListener;

public class DlnaManager implements ActionListener {
    private static final String TAG = "DlnaManager";

    /**
     * Lazily created by getInstance and holds the single manager for the process.
     */
    private static DlnaManager mDlnaManager = null;

    private static final String TINY_URL = "tinyurl";
    private static final String K = "k";

    private MediaRenderer mMediaRenderer = null;
    /**
     * Set by onServiceConnected after startPlay calls bindService, and cleared on disconnect;
     * player queries in actionControlReceived go through it, and it is null until a binding
     * completes.
     */
    private IPlayerInterface mPlayerServcie;

    /**
     * Held weakly so this long-lived singleton does not keep a finished activity from being
     * collected.
     */
    private WeakReference<Activity> sCurrentActivityWeakRef;

    /**
     * These callbacks arrive asynchronously after bindService, so the binder is only usable once
     * onServiceConnected has run.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.d(TAG, "---------- connect service");
            mPlayerServcie = IPlayerInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d(TAG, "---------- disconnect service");
            BaseApplication.getContext().unbindService(mConnection);
            mPlayerServcie = null;
        }
    };

    /**
     * Synchronized so that concurrent first calls, for example from the server thread, build only
     * one instance.
     */
    public static synchronized DlnaManager getInstance() {
        if (mDlnaManager == null) {
            mDlnaManager = new DlnaManager();
        }

        return mDlnaManager;
    }

    private DlnaManager() {
        // Registering this object as the listener routes each control action the renderer receives
        // to actionControlReceived.
        mMediaRenderer = new MediaRenderer();
        mMediaRenderer.setActionListener(this);
    }

    public void setRendererFriendlyName(String deviceName) {
        mMediaRenderer.setFriendlyName(deviceName);
    }

    public MediaRenderer getMediaRenderer() {
        return mMediaRenderer;
    }

    /**
     * Builds a UDN from the first host address and starts the renderer; nothing is started when
     * the address is empty or has fewer than four dot-separated parts.
     */
    public void startMediaRenderer() {
        String ipAddress = HostInterface.getHostAddress(0);
        LogUtil.d(TAG, " startMediaRenderer ipAddress : " + ipAddress);
        if (!TextUtils.isEmpty(ipAddress)) {
            String[] ipSegment = ipAddress.split("\\.");
            if (ipSegment != null && ipSegment.length >= 4) {
                try {
                    // Left-pads the first three octets to four characters and the last to twelve,
                    // matching the 8-4-4-4-12 group shape of a UUID; padding only lengthens, so
                    // longer segments stay as they are.
                    while (ipSegment[0].length() < 4) {
                        ipSegment[0] = "0" + ipSegment[0];
                    }
                    while (ipSegment[1].length() < 4) {
                        ipSegment[1] = "0" + ipSegment[1];
                    }

                    while (ipSegment[2].length() < 4) {
                        ipSegment[2] = "0" + ipSegment[2];
                    }

                    while (ipSegment[3].length() < 12) {
                        ipSegment[3] = "0" + ipSegment[3];
                    }

                    String udn = "uuid:" + String.format("%08x", 0) + "-" + ipSegment[0] + "-"
                                    + ipSegment[1] + "-" + ipSegment[2] + "-" + ipSegment[3];
                    LogUtil.d(TAG, " udn : " + udn);
                    mMediaRenderer.setUDN(udn);
                    mMediaRenderer.setLeaseTime(50);
                    mMediaRenderer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void stopMediaRenderer() {
        mMediaRenderer.stop();
    }

    public int getDlnaPort() {
        int dlnaPort = mMediaRenderer.getDlnaPort();
        return dlnaPort;
    }

    @Override
    public boolean actionControlReceived(Action action) {
        boolean ret = true;

        try {
            String actionName = action.getName();
            if ("SetAVTransportURI".equals(actionName)) {
                String url = action.getArgumentValue("CurrentURI");
                LogUtil.d(TAG, "-- actionControlReceived url : " + url);

                String metaData = action.getArgumentValue("CurrentURIMetaData");
                LogUtil.d(TAG, " - meta data : " + metaData);

                // Both stay empty when metadata is absent; when an end tag is missing the
                // substring call throws, the exception is printed and the field stays empty.
                String title = "";
                String type = "";
                if (!TextUtils.isEmpty(metaData)) {
                    try {
                        // Takes the text between the first opening and closing dc:title tags of
                        // the DIDL metadata.
                        title = metaData.substring(metaData.indexOf("<dc:title>")
                                        + "<dc:title>".length(),
                                        metaData.indexOf("</dc:title>"));
                        LogUtil.d(TAG, "-- actionControlReceived title : " + title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The upnp:class value later decides between image and video display in
                        // startPlay.
                        type = metaData.substring(metaData.indexOf("<upnp:class>")
                                        + "<upnp:class>".length(),
                                        metaData.indexOf("</upnp:class>"));
                        LogUtil.d(TAG, "-- actionControlReceived type : " + type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                startPlay(url, title, type);
            } else if ("Seek".equals(actionName)) {
                String seekMode = action.getArgumentValue("Unit");
				LogUtil.d(TAG, " seekMode : " + seekMode);

                // Both units are handled the same way, as a position in seconds from the start.
                if (seekMode.equals("ABS_TIME") || seekMode.equals("REL_TIME")) {
                    String absTime = action.getArgumentValue("Target");
                    LogUtil.d(TAG, " absTime : " + absTime);

                    // Target must be H:MM:SS; for 01:02:03.500 the fraction is dropped and the
                    // result is 3600 + 120 + 3 = 3723 seconds.
                    String[] list = absTime.split(":");
                    if (list == null || list.length != 3) {
                        LogUtil.e(TAG, "get a wrong format of ABS_TIME");
                        return ret;
                    }

                    int index = list[2].indexOf(".");
                    if (index != -1) {
                        list[2] = list[2].substring(0, index);
                    }
                    int seekTime = Integer.valueOf(list[0]) * 60 * 60 + Integer.valueOf(list[1]) * 60 + Integer.valueOf(list[2]);
                    LogUtil.d(TAG, " seek time : " + seekTime);

                    // The seek goes out as a broadcast limited to this app's package rather than
                    // through the player service.
                    Intent intent = new Intent("com.belnelia.video.seek");
                    intent.putExtra("seekTime", seekTime);
					intent.setPackage(BaseApplication.getContext().getPackageName());
                    BaseApplication.getContext().sendBroadcast(intent);

                } else { // Other not supported mode
                    LogUtil.w(TAG, "DLNA Seek mode not supported");
                    // The control point is told the unit is unsupported, while the method still
                    // returns true.
                    action.setStatus(710);
                }
            } else if ("Pause".equals(actionName)) {
                Intent intent = new Intent();
                // Pause toggles playback: it pauses when the player reports playing and otherwise
                // asks it to resume.
                if (mPlayerServcie.isPlaying()) {
                    intent.setAction("com.belnelia.video.pause");
                } else {
                    intent.setAction("com.belnelia.video.resume");
                }
				intent.setPackage(BaseApplication.getContext().getPackageName());
                BaseApplication.getContext().sendBroadcast(intent);
            } else if ("Stop".equals(actionName)) {
				LogUtil.d(TAG, "pull back");
                mPlayerServcie.pullBack();
            } else if ("GetVolume".equals(actionName)) {
                AudioManager mAudioManager = (AudioManager) BaseApplication
                                .getContext().getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = mAudioManager
                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                // Reported as a percentage of the music stream maximum; current 7 of max 15 gives
                // round(46.67) = 47.
                action.setArgumentValue("CurrentVolume",
                                Math.round((float) currentVolume
                                                / (float) mAudioManager
                                                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                                                * 100));
            } else if ("SetVolume".equals(actionName)) {
                int volume = action.getArgumentIntegerValue("DesiredVolume");
                LogUtil.d(TAG, " -- set volume : " + volume);
                AudioManager mAudioManager = (AudioManager) BaseApplication
                                .getContext().getSystemService(Context.AUDIO_SERVICE);
                // Maps the requested percentage back onto the stream's range, so 50 with max 15
                // gives round(7.5) = 8, shown with the system volume UI.
                mAudioManager
                                .setStreamVolume(
                                                AudioManager.STREAM_MUSIC,
                                                Math.round(
                                                                ((float) volume / 100.0f)
                                                                                * mAudioManager
                                                                                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC)),
                                                AudioManager.FLAG_SHOW_UI);
            } else if ("SetMute".equals(actionName)) {
                // Mute requests are accepted but not handled
            } else if ("GetTransportInfo".equals(actionName)) {
                // Current Transport State
                Argument argTransportSt = action
                                .getArgument("CurrentTransportState");
                int status;
                if (argTransportSt != null) {
                    try {
                        // Player status codes map as 0 playing, 1 paused and 2 stopped; any other
                        // code, or a failed call, reports TRANSITIONING.
                        status = mPlayerServcie.getPlayStatus();
                        if (0 == status) {
                            argTransportSt.setValue("PLAYING");
                        } else if (1 == status) {
                            argTransportSt.setValue("PAUSED_PLAYBACK");
                        } else if (2 == status) {
                            argTransportSt.setValue("STOPPED");
                        } else {
                            argTransportSt.setValue("TRANSITIONING");
                        }
                    } catch (Exception e) {
                        argTransportSt.setValue("TRANSITIONING");
                    }
                }

                // Current Transport Status
                argTransportSt = action.getArgument("CurrentTransportStatus");
                if (argTransportSt != null) {
                    try {
                        // Queries the status again; only code 3 reports ERROR_OCCURRED and makes
                        // the action return false.
                        status = mPlayerServcie.getPlayStatus();

                        if (0 == status) {
                            argTransportSt.setValue("OK");
                        } else if (3 == status) {
                            argTransportSt.setValue("ERROR_OCCURRED");
                            ret = false;
                        } else {
                            argTransportSt.setValue("TRANSITIONING");
                        }
                    } catch (Exception e) {
                        argTransportSt.setValue("TRANSITIONING");
                    }
                }
                argTransportSt = action.getArgument("CurrentSpeed");
                if (argTransportSt != null) {
                    // Playback speed is always reported as normal.
                    argTransportSt.setValue("1");
                }
            } else if ("GetPositionInfo".equals(actionName)) {
                // Duration
                Argument arg = action.getArgument("TrackDuration");
                if (arg != null) {
                    // Player times are divided by 1000 and treated as milliseconds; 3725000
                    // becomes 3725 s, that is hour 1, minute 62 - 60 = 2 and second 5, written as
                    // 01:02:05.
                    int duration = mPlayerServcie.getDuration() / 1000;
                    int hour = duration / 3600;
                    int minute = duration / 60 - hour * 60;
                    int second = duration % 60;
                    arg.setValue(String.format("%02d:%02d:%02d", hour, minute,
                                    second));
                }

                // TrackURI
                arg = action.getArgument("TrackURI");
                if (arg != null) {
                    // TrackURI is always answered empty.
                    arg.setValue("");
                }

                // Current Position
                int curDuration = mPlayerServcie.getCurrentPosition() / 1000;
                int hour = curDuration / 3600;
                int minute = curDuration / 60 - hour * 60;
                int second = curDuration % 60;

                // Relative and absolute position both receive the same current position.
                arg = action.getArgument("RelTime");
                if (arg != null) {
                    arg.setValue(String.format("%02d:%02d:%02d", hour, minute,
                                    second));
                }

                arg = action.getArgument("AbsTime");
                if (arg != null) {
                    arg.setValue(String.format("%02d:%02d:%02d", hour, minute,
                                    second));
                }
            } else if ("GetDeviceCapabilities".equals(actionName)) {
                // Advertises network playback only, with recording reported as not implemented.
                action.getArgument("PlayMedia").setValue("NETWORK");
                action.getArgument("RecMedia").setValue("NOT_IMPLEMENTED");
                action.getArgument("RecQualityModes").setValue(
                                "NOT_IMPLEMENTED");
            } else {
                // Unrecognized actions are printed and answered with status 501.
                action.setStatus(501);
                action.print();
                ret = false;
            }
        } catch (Exception e) {
            // Any exception from a branch, including a failed player call, is logged and turns the
            // reply into status 501 with a false result.
            LogUtil.e(TAG, e.getMessage());
            action.setStatus(501);
            ret = false;
        }

        return ret;
    }

    /**
     * Ignores empty URLs; otherwise it binds the player service, then opens the image screen for
     * image classes and the video screen for everything else.
     */
    private void startPlay(String url, String title, String type) {
        LogUtil.i(TAG, "play url : " + url);
        if (TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, " url is null , return ");
        } else {
            // Bound before the screen starts so that later control actions can reach the player
            // through mPlayerServcie.
            bindService();

            if (!TextUtils.isEmpty(type) && type.contains("object.item.imageItem")) {
                Intent intent = new Intent();
                intent.setClass(BaseApplication.getContext(), ImageActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("name", title);
                // NEW_TASK is needed because the application context, not an activity, starts the
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With CLEAR_TOP, an image screen already in the task is brought back and any
                // screens above it are closed, rather than another being added on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                BaseApplication.getContext().startActivity(intent);
            } else {
				Intent intent = new Intent();
                intent.setClass(BaseApplication.getContext(), VideoActivity.class);
                intent.putExtra("url", url);
                // The video screen gets the title passed through ebotongEncrypto, while the image
                // screen receives it unchanged under the name key.
                intent.putExtra("title", DESCoder.getInstance().ebotongEncrypto(title));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.getContext().startActivity(intent);
            }
        }
    }

    private void bindService() {
        Intent intent = new Intent(BaseApplication.getContext(), PlayerService.class);
        // Starting the service as well as binding it keeps it running after the binding is
        // dropped.
        BaseApplication.getContext().startService(intent);
        BaseApplication.getContext().bindService(intent, mConnection, Context.BIND_IMPORTANT);
    }

    private Activity getCurrentActivity() {
        Activity currentActivity = null;
        // Returns null when no activity was set or the weak reference has been cleared.
        if (sCurrentActivityWeakRef != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
    }
}
