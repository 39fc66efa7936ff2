/*
 * Caches live-TV EPG data in tables reached through the app's ContentResolver at the
 * LiveEpgContract URIs: channel groups, channels, program schedules, per-item version strings, one
 * watch-history entry and a favourites list. Every write is posted to one background
 * HandlerThread, so writes run one at a time in the order they were posted. Every read queries at
 * once on the caller's thread and does not wait for writes still in the queue. Groups and channels
 * store their position in the server response as column_index, and the next/previous lookups step
 * through that order and wrap around at the ends. updateVersions compares a server version with
 * the stored one and drops cached rows when they differ. Query methods and queued tasks catch and
 * log their exceptions, returning null, 0, -1, an empty string or a partial list instead of
 * throwing.
 */
package com.belnelia.tvliveremote.pages.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.belnelia.BaseApplication;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.EpgInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.PlayUrlInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.PosterInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelProgramResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelsResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgGroupsTwoResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * EPG数据提供者，负责直播界面的数据操作
 * 
 */
public class EpgProvider {

	/**
	 * Log tag passed to LogUtil.e by the catch blocks throughout this class.
	 */
	private static final String TAG = "EpgProvider";
	
	//版本号键值为 类型_id，类型使用以下标识
	public static final String KEY_VERSION_GROUP = "1";
	public static final String KEY_VERSION_PROGRAM = "2";
	/**
	 * In updateVersions, a change under KEY_VERSION_AREA clears the group, channel and program
	 * tables completely, while the other three kinds delete only the row whose _id matches the
	 * given id.
	 */
	public static final String KEY_VERSION_AREA = "3";
	public static final String KEY_VERSION_CHANNEL = "4";
	
	/**
	 * Created lazily by getInstance; the instance keeps no fields of its own, so all shared state
	 * is the static handler and the provider's tables.
	 */
	private static EpgProvider sInstance;	
	/**
	 * Bound to the background thread's looper; every insert, update and delete is posted here,
	 * which gives the writes a single ordered queue.
	 */
	private static Handler mHandler;

	static {
		// Runs when the class loads, before any instance exists; getLooper only yields a looper
		// once the thread has started, which is why start comes before it.
		HandlerThread mHandlerThread = new HandlerThread("EpgProvider");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}
	
	/**
	 * 获取EpgProvider实例
	 * 
	 * @return EpgProvider
	 */
	public static EpgProvider getInstance() {
		// The context is fetched on every call but used only for the first construction, and the
		// constructor keeps nothing from it; each method gets the context again from
		// BaseApplication.
		Context context = BaseApplication.getContext();
		// Double-checked creation: the outer check skips the lock once the instance exists, and
		// the inner check stops two threads that both saw null from building two instances.
		if (sInstance == null) {
			synchronized (EpgProvider.class) {
				if (sInstance == null) {
					sInstance = new EpgProvider(context);
				}
			}
		}
		return sInstance;
	}
	
	private EpgProvider(Context context) {
	}
	
	/**
     * 添加分组数据
     * 
     * @param response
     *            分组回复包
     */
	public void insertGroups(GetIepgGroupsTwoResponse response) {
		// This method has no try block, so a null response or a null list throws to the caller.
		List<VideoTypeTwo> groups = response.getVideoTypeList();
		for (int i = 0; i < groups.size(); i++) {
			VideoTypeTwo group = groups.get(i);
			// The existence check reads the table now, on the caller's thread, so it cannot see
			// inserts still queued by this call or an earlier one.
			VideoTypeTwo localGroup = getGroup(group.getVideoTypeId());
			// Only ids not yet stored are queued. An existing group keeps its stored name, area
			// code and column_index. Example: with response [A, B, C] and A already cached, B is
			// inserted at position 1 and C at position 2.
			if (localGroup == null)
				insertGroup(i, group);
		}
	}
	
	/**
     * 添加单个分组数据
     * 
     * @param i
     *            位置下标
     * @param group
     *            分组数据
     */
	private void insertGroup(final int i, final VideoTypeTwo group) {
		// The final parameters are captured by the Runnable, which runs later on the background
		// thread; i becomes column_index, the order that getPrevGroup and getNextGroup step
		// through.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					ContentValues cv = new ContentValues();
					cv.put("column_index", i);
					cv.put("_id", group.getVideoTypeId());
					cv.put("name", group.getVideoTypeName());
					cv.put("areaCode", group.getAreaCode());
					BaseApplication.getContext().getContentResolver().insert(LiveEpgContract.Group.CONTENT_URI, cv);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 删除所有分组
     */
	public void deleteGroups() {
		// Queued like the inserts, so it runs after any group insert posted before it and before
		// any posted after it.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					// A null selection with null arguments removes every group row.
					BaseApplication.getContext().getContentResolver().delete(LiveEpgContract.Group.CONTENT_URI, null,
							null);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 删除指定分组
     * 
     * @param groupId
     *            分组id
     */
	public void deleteGroup(final String groupId) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					// Concatenating with "" turns a null groupId into the text "null" instead of
					// binding null.
					BaseApplication.getContext().getContentResolver().delete(LiveEpgContract.Group.CONTENT_URI,
							"_id = ?", new String[] { "" + groupId });
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 获取所有分组数据
     * 
     * @return 分组列表
     */
	public List<VideoTypeTwo> getGroups() {
		// No sort order is passed, so rows arrive in the provider's default order; if a read
		// fails, the groups collected before the failure are returned, possibly none.
		List<VideoTypeTwo> result = new ArrayList<VideoTypeTwo>();
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			cursor = cr.query(LiveEpgContract.Group.CONTENT_URI, null, null, null, null);

			// The channels column is not read here, so these objects carry no channel count;
			// getChannelsCount reads it separately.
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));

				VideoTypeTwo group = new VideoTypeTwo();
				group.setVideoTypeId(id);
				group.setVideoTypeName(name);
				group.setAreaCode(areaCode);
				result.add(group);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 获取指定分组
     * 
     * @param groupId
     *            分组id
     * @return 分组数据
     */
	public VideoTypeTwo getGroup(String groupId) {
		VideoTypeTwo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			cursor = cr.query(LiveEpgContract.Group.CONTENT_URI, null, "_id = ?",
					new String[] { "" + groupId }, null);

			// With several matching rows the last one read wins; with none the result stays null,
			// which insertGroups takes to mean the group is not cached.
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));

				VideoTypeTwo group = new VideoTypeTwo();
				group.setVideoTypeId(id);
				group.setVideoTypeName(name);
				group.setAreaCode(areaCode);
				result = group;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 获取指定分组位置
     * 
     * @param groupId
     *            分组id
     * @return 分组位置
     */
	public int getGroupRowId(String groupId) {
		// Defaults to 0 when the id is absent or the read fails, so getPrevGroup and getNextGroup
		// then treat an unknown group as sitting at position 0.
		int result = 0;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			String selection = "_id = ? ";
			// Only column_index is projected; the _id sort matters only if several rows share the
			// id, and then the first of them is used.
			cursor = cr.query(LiveEpgContract.Group.CONTENT_URI, new String[] { "column_index" },
					selection, new String[] { groupId }, "_id");

			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("column_index"));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 获取上一分组
     * 
     * @param groupId
     *            分组id
     * @return 分组数据
     */
	public VideoTypeTwo getPrevGroup(String groupId) {
		VideoTypeTwo result = null;
		Cursor cursor = null;
		try {
			// Example: groups stored at column_index 0, 1 and 2 with the current one at 2; the
			// query matches positions 0 and 1, and moveToLast picks the last of those two in the
			// order the provider returns them.
			int index = getGroupRowId(groupId);
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// No sort order is passed, so "previous" means the last row returned among those with
			// a smaller column_index.
			cursor = cr.query(LiveEpgContract.Group.CONTENT_URI, null, "column_index < ?",
					new String[] { "" + index }, null);
			// moveToLast returns false when nothing lies below, as for the group at position 0 or
			// any unknown id.
			boolean availble = cursor.moveToLast();
			if (!availble) {
				// The first cursor is closed before the variable is reused, so it is not left
				// open. The full table is then read and its last row taken, so stepping back from
				// the first group wraps to the end.
				cursor.close();
				cursor = cr.query(LiveEpgContract.Group.CONTENT_URI, null, null, null, null);
				availble = cursor.moveToLast();
			}
			// The break makes this loop run at most once, reading only the chosen row; null comes
			// back only when the table is empty or a read fails.
			while (availble) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));

				VideoTypeTwo group = new VideoTypeTwo();
				group.setVideoTypeId(id);
				group.setVideoTypeName(name);
				group.setAreaCode(areaCode);
				result = group;

				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
     * 获取下一分组
     * 
     * @param groupId
     *            分组id
     * @return 分组数据
     */
	public VideoTypeTwo getNextGroup(String groupId) {
		VideoTypeTwo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// Mirror of getPrevGroup: the first row with a larger column_index, with no sort order
			// given. Example: positions 0, 1 and 2 with current 2; nothing is larger, so the full
			// table is read and its first row returned, wrapping to the start.
			cursor = cr.query(LiveEpgContract.Group.CONTENT_URI, null, "column_index > ?",
					new String[] { "" + getGroupRowId(groupId) }, null);
			boolean availble = cursor.moveToNext();
			if (!availble) {
				cursor.close();
				cursor = cr.query(LiveEpgContract.Group.CONTENT_URI, null, null, null, null);
				availble = cursor.moveToNext();
			}
			while (availble) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));

				VideoTypeTwo group = new VideoTypeTwo();
				group.setVideoTypeId(id);
				group.setVideoTypeName(name);
				group.setAreaCode(areaCode);
				result = group;

				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
     * 获取分组频道数量
     * 
     * @param groupId
     *            分组id
     * @return 频道数量
     */
	public int getChannelsCount(int groupId) {
		// Reads the channels column written by updateGroupChannels; the result is 0 when no group
		// row matches or the read fails.
		int result = 0;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			cursor = cr.query(LiveEpgContract.Group.CONTENT_URI, null, "_id = ?",
					new String[] { "" + groupId }, null);

			while (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("channels"));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 更新分组频道数量
     * 
     * @param groupId
     *            分组id
     * @param channels
     *            频道数量
     */
	public void updateGroupChannels(final int groupId, final int channels) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					ContentValues cv = new ContentValues();
					// Only the channels column is written, through update on the row whose _id
					// matches.
					cv.put("channels", channels);
					BaseApplication.getContext().getContentResolver()
							.update(LiveEpgContract.Group.CONTENT_URI, cv,
									"_id = ?", new String[] { "" + groupId });
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 添加频道数据
     * 
     * @param response
     *            频道回复包
     * @param groupId
     *            分组id
     */
	public void insertChannels(GetIepgChannelsResponse response, String groupId) {
		// Unlike insertGroups, this makes no existence check, so every channel in the response is
		// queued. Each channel gets its position in this response as column_index and is tied to
		// groupId.
		List<ChannelInfo> channels = response.getChannelInfo();
		for (int i = 0; i < channels.size(); i++) {
			insertChannel(i, channels.get(i), groupId);
		}
	}
	
	/**
     * 添加频道数据
     * 
     * @param i
     *            位置下标
     * @param channel
     *            频道信息
     * @param groupId
     *            分组id
     */
	private void insertChannel(final int i, final ChannelInfo channel, final String groupId) {
		// Posted like every other write, so the channel appears to readers only after the
		// background thread reaches this task.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					ContentValues cv = new ContentValues();
					cv.put("column_index", i);
					cv.put("_id", channel.getChannelID());
					cv.put("name", channel.getChannelName());
					cv.put("channelCode", channel.getChannelCode());
					// Posters are stored as JSON text. The channel readers rebuild
					// List<PosterInfo> through a Gson TypeToken, because a generic list type
					// cannot be given as a class literal.
					cv.put("poster", JsonUtil.getInstance().toJson(channel.getPoster()));
					cv.put("groupId", groupId);
					// customTypes is stored here, but only getChannel(int) reads it back; the
					// other channel readers leave it unset.
					cv.put("customTypes", channel.getCustomTypes());
					BaseApplication.getContext().getContentResolver().insert(LiveEpgContract.Channel.CONTENT_URI, cv);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 删除所有频道
     */
	public void deleteChannels() {
		// Removes every channel row, including the play URLs stored by updateChannelUrls.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					BaseApplication.getContext().getContentResolver().delete(LiveEpgContract.Channel.CONTENT_URI, null,
							null);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 删除指定频道
     * 
     * @param channelId
     *            频道id
     */
	public void deleteChannel(final String channelId) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					BaseApplication.getContext().getContentResolver().delete(LiveEpgContract.Channel.CONTENT_URI,
							"_id = ?", new String[] { "" + channelId });
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 获取指定分组频道数据
     * 
     * @param groupId
     *            分组id
     * @return 频道列表
     */
	public List<ChannelInfo> getChannels(int groupId) {
		List<ChannelInfo> result = new ArrayList<ChannelInfo>();
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// The six-argument overload is called with a null sort order and a null cancellation
			// signal, so rows come in the provider's default order rather than by column_index.
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, "groupId = ?",
					new String[] { "" + groupId }, null, null);

			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String channelcode = cursor.getString(cursor.getColumnIndex("channelCode"));
				String poster = cursor.getString(cursor.getColumnIndex("poster"));
				String group = cursor.getString(cursor.getColumnIndex("groupId"));
				Type type = new TypeToken<List<PosterInfo>>() {
				}.getType();
				List<PosterInfo> posters = JsonUtil.getInstance().fromJson(poster, type);

				ChannelInfo channel = new ChannelInfo();
				// Integer.parseInt throws on a null or non-numeric _id; the catch then returns the
				// channels collected before that row.
				channel.setChannelID(Integer.parseInt(id));
				channel.setChannelName(name);
				channel.setChannelCode(channelcode);
				channel.setPoster(posters);
				channel.setGroupID(group);
				result.add(channel);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 获取指定频道
     * 
     * @param channelId
     *            频道id
     * @return 频道信息
     */
	public ChannelInfo getChannel(int channelId) {
		ChannelInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, "_id = ?",
					new String[] { channelId + "" }, null);

			// With several matching rows the last one read wins.
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String channelcode = cursor.getString(cursor.getColumnIndex("channelCode"));
				String poster = cursor.getString(cursor.getColumnIndex("poster"));
				String group = cursor.getString(cursor.getColumnIndex("groupId"));
				String customTypes = cursor.getString(cursor.getColumnIndex("customTypes"));
				// The url column is filled by updateChannelUrls and parsed below as a JSON list of
				// PlayUrlInfo; this is the only reader that returns play URLs and customTypes.
				String urls = cursor.getString(cursor.getColumnIndex("url"));
				Type posterType = new TypeToken<List<PosterInfo>>() {
				}.getType();
				List<PosterInfo> posters = JsonUtil.getInstance().fromJson(poster, posterType);
				Type urlType = new TypeToken<List<PlayUrlInfo>>() {
				}.getType();
				List<PlayUrlInfo> urlList = JsonUtil.getInstance().fromJson(urls, urlType);

				ChannelInfo channel = new ChannelInfo();
				channel.setChannelID(Integer.parseInt(id));
				channel.setChannelName(name);
				channel.setChannelCode(channelcode);
				channel.setPoster(posters);
				channel.setGroupID(group);
				channel.setCustomTypes(customTypes);
				channel.setPlayURLList(urlList);
				result = channel;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 获取指定频道
     * 
     * @param channelCode
     *            频道code
     * @return 频道信息
     */
	public ChannelInfo getChannel(String channelCode) {
		ChannelInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null,
					"channelCode = ?", new String[] { channelCode + "" }, null);

			// Only the first matching row is used, even when several channels share the code.
			if (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String poster = cursor.getString(cursor.getColumnIndex("poster"));
				String group = cursor.getString(cursor.getColumnIndex("groupId"));
				Type posterType = new TypeToken<List<PosterInfo>>() {
				}.getType();
				List<PosterInfo> posters = JsonUtil.getInstance().fromJson(poster, posterType);

				ChannelInfo channel = new ChannelInfo();
				channel.setChannelID(Integer.parseInt(id));
				channel.setChannelName(name);
				// The code comes from the argument rather than the cursor; the selection has
				// already matched it against the stored value.
				channel.setChannelCode(channelCode);
				channel.setPoster(posters);
				channel.setGroupID(group);
				result = channel;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
     * 获取指定分组第一个频道
     * 
     * @param groupId
     *            分组id
     * @return 频道信息
     */
	public ChannelInfo getFirstChannel(String groupId) {
		ChannelInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// "First" is the first row the provider returns for the group, since no sort order is
			// passed; it is not chosen by column_index. getNextChannel(int, String) uses this when
			// it moves on to another group.
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, "groupId = ?",
					new String[] { groupId + "" }, null);

			if (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String channelcode = cursor.getString(cursor.getColumnIndex("channelCode"));
				String poster = cursor.getString(cursor.getColumnIndex("poster"));
				String group = cursor.getString(cursor.getColumnIndex("groupId"));
				Type type = new TypeToken<List<PosterInfo>>() {
				}.getType();
				List<PosterInfo> posters = JsonUtil.getInstance().fromJson(poster, type);

				ChannelInfo channel = new ChannelInfo();
				channel.setChannelID(Integer.parseInt(id));
				channel.setChannelName(name);
				channel.setChannelCode(channelcode);
				channel.setPoster(posters);
				channel.setGroupID(group);
				result = channel;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
     * 获取指定分组最后一个频道
     * 
     * @param groupId
     *            分组id
     * @return 频道信息
     */
	public ChannelInfo getLastChannel(String groupId) {
		ChannelInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, "groupId = ?",
					new String[] { groupId + "" }, null);

			// Same lookup as getFirstChannel but reading the last returned row;
			// getPrevChannel(int, String) uses it when it moves back a group.
			if (cursor.moveToLast()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String channelcode = cursor.getString(cursor.getColumnIndex("channelCode"));
				String poster = cursor.getString(cursor.getColumnIndex("poster"));
				String group = cursor.getString(cursor.getColumnIndex("groupId"));
				Type type = new TypeToken<List<PosterInfo>>() {
				}.getType();
				List<PosterInfo> posters = JsonUtil.getInstance().fromJson(poster, type);

				ChannelInfo channel = new ChannelInfo();
				channel.setChannelID(Integer.parseInt(id));
				channel.setChannelName(name);
				channel.setChannelCode(channelcode);
				channel.setPoster(posters);
				channel.setGroupID(group);
				result = channel;
			}

		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
     * 获取下一频道
     * 
     * @param channelId
     *            频道id
     * @return 频道信息
     */
	public ChannelInfo getNextChannel(int channelId) {
		ChannelInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// Steps by _id across all groups and ignores column_index. Example: stored ids 5, 8
			// and 12 with current 8 gives 12; from 12 nothing is greater, so the full table sorted
			// by _id is read and 5 is returned.
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, "_id > ?",
					new String[] { channelId + "" }, "_id");
			boolean availble = cursor.moveToNext();
			if (!availble) {
				// The empty cursor is closed before the variable is reused for the wrap-around
				// query.
				cursor.close();
				cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, null, null, "_id");
				availble = cursor.moveToNext();
			}
			// The break limits this to the single chosen row; null means the table is empty or the
			// read failed.
			while (availble) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String channelcode = cursor.getString(cursor.getColumnIndex("channelCode"));
				String poster = cursor.getString(cursor.getColumnIndex("poster"));
				String group = cursor.getString(cursor.getColumnIndex("groupId"));
				Type type = new TypeToken<List<PosterInfo>>() {
				}.getType();
				List<PosterInfo> posters = JsonUtil.getInstance().fromJson(poster, type);

				ChannelInfo channel = new ChannelInfo();
				channel.setChannelID(Integer.parseInt(id));
				channel.setChannelName(name);
				channel.setChannelCode(channelcode);
				channel.setPoster(posters);
				channel.setGroupID(group);
				result = channel;

				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
     * 获取上一频道
     * 
     * @param channelId
     *            频道id
     * @return 频道
     */
	public ChannelInfo getPrevChannel(int channelId) {
		ChannelInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// Mirror of getNextChannel(int): an ascending _id sort with moveToLast picks the
			// largest id below channelId. From the smallest id it wraps to the largest. Example:
			// ids 5, 8 and 12 with current 5 gives 12.
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, "_id < ?",
					new String[] { channelId + "" }, "_id");
			boolean availble = cursor.moveToLast();
			if (!availble) {
				cursor.close();
				cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, null, null, "_id");
				availble = cursor.moveToLast();
			}
			while (availble) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String channelcode = cursor.getString(cursor.getColumnIndex("channelCode"));
				String poster = cursor.getString(cursor.getColumnIndex("poster"));
				String group = cursor.getString(cursor.getColumnIndex("groupId"));
				Type type = new TypeToken<List<PosterInfo>>() {
				}.getType();
				List<PosterInfo> posters = JsonUtil.getInstance().fromJson(poster, type);

				ChannelInfo channel = new ChannelInfo();
				channel.setChannelID(Integer.parseInt(id));
				channel.setChannelName(name);
				channel.setChannelCode(channelcode);
				channel.setPoster(posters);
				channel.setGroupID(group);
				result = channel;

				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
     * 获取指定频道在分组中的位置
     * 
     * @param channelId
     *            频道id
     * @param groupId
     *            分组id
     */
	public int getChannelRowId(int channelId, String groupId) {
		// Because of the group filter, a channel that is cached under another group counts as
		// position 0, the same as a missing channel or a failed read.
		int result = 0;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			String selection = "_id = ? and groupId = ?";
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, new String[] { "column_index" },
					selection, new String[] { "" + channelId, groupId }, "_id");

			if (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("column_index"));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 获取下一频道
     * 
     * @param channelId
     *            频道id
     * @param groupId
     *            分组id
     * @return 频道信息
     */
	public ChannelInfo getNextChannel(int channelId, String groupId) {
		ChannelInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// Steps within one group. The ascending column_index sort makes the first row the next
			// position. Example: channels at positions 0 to 4 with the current one at 2 gives
			// position 3. An unknown channel counts as position 0, so it gives position 1.
			String selection = "column_index > ? and groupId = ?";
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, selection, new String[] { "" + getChannelRowId(channelId, groupId), groupId }, "column_index");
			boolean availble = cursor.moveToNext();
			// Past the last channel, the method moves to getNextGroup, which wraps, and returns
			// getFirstChannel of that group. With only one group this lands in the same group
			// again. If getNextGroup returns null, the call on it throws, the exception is logged
			// and null is returned.
			if (!availble) {
				VideoTypeTwo group = getNextGroup(groupId);
				result = getFirstChannel(group.getVideoTypeId());
			} else {
				// Runs once, because of the break, to read the row just reached.
				while (availble) {
					String id = cursor.getString(cursor.getColumnIndex("_id"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String channelcode = cursor.getString(cursor.getColumnIndex("channelCode"));
					String poster = cursor.getString(cursor.getColumnIndex("poster"));
					String group = cursor.getString(cursor.getColumnIndex("groupId"));
					Type type = new TypeToken<List<PosterInfo>>() {
					}.getType();
					List<PosterInfo> posters = JsonUtil.getInstance().fromJson(poster, type);

					ChannelInfo channel = new ChannelInfo();
					channel.setChannelID(Integer.parseInt(id));
					channel.setChannelName(name);
					channel.setChannelCode(channelcode);
					channel.setPoster(posters);
					channel.setGroupID(group);
					result = channel;

					break;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
     * 获取上一频道
     * 
     * @param channelId
     *            频道id
     * @param groupId
     *            分组id
     * @return 频道信息
     */
	public ChannelInfo getPrevChannel(int channelId, String groupId) {
		ChannelInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// Ascending column_index with moveToLast selects the largest position below the
			// current one, that is, the position just before it. Example: positions 0 to 4 with
			// current 3 gives 2.
			String selection = "column_index < ? and groupId = ?";
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, selection, new String[] { "" + getChannelRowId(channelId, groupId), groupId }, "column_index");
			boolean availble = cursor.moveToLast();
			// Before the first channel, including an unknown channel that counts as position 0,
			// the method takes getLastChannel of getPrevGroup. availble stays false, so the loop
			// below is skipped and that result is kept.
			if (!availble) {
				VideoTypeTwo group = getPrevGroup(groupId);
				result = getLastChannel(group.getVideoTypeId());
			}
			while (availble) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String channelcode = cursor.getString(cursor.getColumnIndex("channelCode"));
				String poster = cursor.getString(cursor.getColumnIndex("poster"));
				String group = cursor.getString(cursor.getColumnIndex("groupId"));
				Type type = new TypeToken<List<PosterInfo>>() {
				}.getType();
				List<PosterInfo> posters = JsonUtil.getInstance().fromJson(poster, type);

				ChannelInfo channel = new ChannelInfo();
				channel.setChannelID(Integer.parseInt(id));
				channel.setChannelName(name);
				channel.setChannelCode(channelcode);
				channel.setPoster(posters);
				channel.setGroupID(group);
				result = channel;

				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			try {
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		return result;
	}
	
	/**
     * 获取指定频道的分组id
     * 
     * @param channelId
     *            频道id
     * @return 分组id
     */
	public int getGroupId(int channelId) {
		// -1 stands for a channel that is not cached, a groupId that does not parse as an int, or
		// a failed read; with several matches the last one wins.
		int result = -1;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			cursor = cr.query(LiveEpgContract.Channel.CONTENT_URI, null, "_id = ?",
					new String[] { "" + channelId }, null);

			while (cursor.moveToNext()) {
				result = Integer.parseInt(cursor.getString(cursor.getColumnIndex("groupId")));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 更新频道地址
     * 
     * @param channelId
     *            频道id
     * @param urls
     *            频道地址
     */
	public void updateChannelUrls(final String channelId, final String urls) {

		// urls is stored as given and keyed by channelId as given; getChannel(int) later parses
		// this text as a JSON list of PlayUrlInfo.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					ContentValues cv = new ContentValues();
					cv.put("url", urls);
					BaseApplication.getContext().getContentResolver()
							.update(LiveEpgContract.Channel.CONTENT_URI, cv, "_id = ?",
									new String[] { channelId });
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 插入节目数据
     * 
     * @param response
     *            节目表回复包
     */
	public void insertPrograms(GetIepgChannelProgramResponse response) {
		// Each program is queued separately, with no existence check. The program's channel
		// resource code goes into the channelId column, which the program readers below match
		// against.
		List<ProgramInfo> programs = response.getProgram();
		for (int i = 0; i < programs.size(); i++) {
			insertProgram(programs.get(i));
		}
	}
	
	/**
     * 插入节目数据
     * 
     * @param program
     *            节目数据
     */
	private void insertProgram(final ProgramInfo program) {
		// Posted, so getPrograms or getCurrentProgram called right after insertPrograms may not
		// see these rows yet.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					ContentValues cv = new ContentValues();
					cv.put("_id", program.getProgramId());
					cv.put("name", program.getEventName());
					cv.put("eventDate", program.getEventDate());
					cv.put("beginTime", program.getBeginTime());
					cv.put("endTime", program.getEndTime());
					cv.put("channelId", program.getChannelResourceCode());
					BaseApplication.getContext().getContentResolver().insert(LiveEpgContract.Program.CONTENT_URI, cv);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 删除所有节目
     */
	public void deletePrograms() {
		// Removes every program row, whatever channel it belongs to.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					BaseApplication.getContext().getContentResolver().delete(LiveEpgContract.Program.CONTENT_URI, null,
							null);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 删除指定节目
     * 
     * @param programId
     *            节目id
     */
	public void deleteProgram(final String programId) {
		// Only the row whose _id equals programId is removed; concatenating with "" binds the text
		// "null" for a null id.
		mHandler.post(new Runnable() {
			public void run() {
				try {
					BaseApplication.getContext().getContentResolver().delete(LiveEpgContract.Program.CONTENT_URI,
							"_id = ?", new String[] { "" + programId });
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 获取指定频道在时间段内的节目
     * 
     * @param channelId
     *            频道id
     * @param beginTime
     *            开始时间
     * @param endTime
     *            结束时间
     * @return 节目列表
     */
	public List<ProgramInfo> getPrograms(int channelId, String beginTime, String endTime) {
		List<ProgramInfo> result = new ArrayList<ProgramInfo>();
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// Only programs lying wholly inside the window match. A program that starts before
			// beginTime or ends after endTime is left out even when it overlaps the window.
			String selection = "channelId = ? and beginTime >= ? and endTime <= ? ";
			cursor = cr.query(LiveEpgContract.Program.CONTENT_URI, null, selection, new String[] { channelId + "",
					beginTime, endTime }, null);

			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String channel_id = cursor.getString(cursor.getColumnIndex("channelId"));
				String event_date = cursor.getString(cursor.getColumnIndex("eventDate"));
				String begin_time = cursor.getString(cursor.getColumnIndex("beginTime"));
				String end_time = cursor.getString(cursor.getColumnIndex("endTime"));

				ProgramInfo program = new ProgramInfo();
				program.setProgramId(Integer.parseInt(id));
				program.setEventName(name);
				// Here the channelId column goes into setChannelCode, whereas getCurrentProgram,
				// getNextProgram and getPrevProgram parse it into setChannelResourceCode.
				program.setChannelCode(channel_id);
				program.setEventDate(event_date);
				program.setBeginTime(begin_time);
				program.setEndTime(end_time);
				result.add(program);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 获取当前时间指定频道节目
     * 
     * @param channelId
     *            频道id
     * @param currentTime
     *            当前时间
     * @return 当前时间节目
     */
	public ProgramInfo getCurrentProgram(int channelId, String currentTime) {
		ProgramInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// The interval is half-open: a program is current when beginTime <= currentTime <
			// endTime. At the exact moment one program ends and the next begins, only the next one
			// matches. If several still match, the loop keeps the last row.
			cursor = cr.query(LiveEpgContract.Program.CONTENT_URI, null,
					"channelId = ? and beginTime <= ? and endTime > ? ", new String[] { channelId + "", currentTime,
					currentTime }, null);

			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
				String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
				String eventDate = cursor.getString(cursor.getColumnIndex("eventDate"));
				String channesResourceCode = cursor.getString(cursor
						.getColumnIndex("channelId"));

				ProgramInfo program = new ProgramInfo();
				program.setProgramId(Integer.parseInt(id));
				program.setEventName(name);
				program.setBeginTime(beginTime);
				program.setEndTime(endTime);
				program.setEventDate(eventDate);
				program.setChannelResourceCode(Integer.parseInt(channesResourceCode));
				result = program;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 获取指定时间节目的的下一个节目
     * 
     * @param channelId
     *            频道id
     * @param previous
     *            节目数据
     * @return 下一个节目
     */
	public ProgramInfo getNextProgram(int channelId, ProgramInfo previous) {
		ProgramInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// The next program is the one whose beginTime equals previous's endTime exactly, so a
			// gap between programs yields null. A null previous throws inside the try and also
			// gives null.
			cursor = cr.query(LiveEpgContract.Program.CONTENT_URI, null,
					"channelId = ? and beginTime = ? ", new String[] { channelId + "", previous.getEndTime() },
					null);

			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
				String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
				String eventDate = cursor.getString(cursor.getColumnIndex("eventDate"));
				String channesResourceCode = cursor.getString(cursor
						.getColumnIndex("channelId"));

				ProgramInfo program = new ProgramInfo();
				program.setProgramId(Integer.parseInt(id));
				program.setEventName(name);
				program.setBeginTime(beginTime);
				program.setEndTime(endTime);
				program.setEventDate(eventDate);
				program.setChannelResourceCode(Integer.parseInt(channesResourceCode));
				result = program;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 获取指定时间节目的上一个节目
     * 
     * @param channelId
     *            频道id
     * @param next
     *            节目数据
     * @return 上一个节目
     */
	public ProgramInfo getPrevProgram(int channelId, ProgramInfo next) {
		ProgramInfo result = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// Mirror of getNextProgram: matches the program whose endTime equals next's beginTime
			// exactly.
			cursor = cr.query(LiveEpgContract.Program.CONTENT_URI, null,
					"channelId = ? and endTime = ? ", new String[] { channelId + "", next.getBeginTime() },
					null);

			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
				String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
				String eventDate = cursor.getString(cursor.getColumnIndex("eventDate"));
				String channesResourceCode = cursor.getString(cursor
						.getColumnIndex("channelId"));

				ProgramInfo program = new ProgramInfo();
				program.setProgramId(Integer.parseInt(id));
				program.setEventName(name);
				program.setBeginTime(beginTime);
				program.setEndTime(endTime);
				program.setEventDate(eventDate);
				program.setChannelResourceCode(Integer.parseInt(channesResourceCode));
				result = program;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 插入版本数据
     * 
     * @param type
     *            类型
     * @param version
     *            版本号
     * @param id
     *            id
     */
	public void insertVersion(String type, String version, String id) {
		// Example of the key: type KEY_VERSION_CHANNEL with id "101" gives "4_101", so one table
		// holds the versions of all four kinds.
		final String key = type + "_" + id;
		// The arguments are copied into final locals so the anonymous Runnable can capture them.
		final String key1 = version;
		mHandler.post(new Runnable() {
			public void run() {
				try {
					ContentValues cv = new ContentValues();
					cv.put("_id", key);
					cv.put("version", key1);
					BaseApplication.getContext().getContentResolver()
							.insert(LiveEpgContract.Version.CONTENT_URI, cv);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 更新版本数据
     * 
     * @param type
     *            类型
     * @param version
     *            版本号
     * @param id
     *            id
     */
	public void updateVersion(String type, String version, String id) {
		// Uses the same type + "_" + id key as insertVersion and getVersion; the row is matched on
		// the key it is written under, so in effect only version changes.
		final String key = type + "_" + id;
		final String key1 = version;
		mHandler.post(new Runnable() {
			public void run() {
				try {
					String where = "_id = ?";
					ContentValues cv = new ContentValues();
					cv.put("_id", key);
					cv.put("version", key1);
					BaseApplication.getContext().getContentResolver()
							.update(LiveEpgContract.Version.CONTENT_URI, cv, where, new String[] { key });
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 获取版本号
     * 
     * @param type
     *            类型
     * @param id
     *            id
     * @return 版本号
     */
	public String getVersion(String type, String id) {
		// An empty string means no version is stored.
		String result = "";
		Cursor cursor = null;
		String where = "_id = ?";
		String key = type + "_" + id;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// Only version is projected; if several rows share the key, the last one read wins.
			cursor = cr.query(LiveEpgContract.Version.CONTENT_URI, new String[] {"version"}, where, new String[] {
				key}, null);

			while (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("version"));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 检查更新指定数据
     * 
     * @param type
     *            类型
     * @param version
     *            服务器版本号
     * @param id
     *            id
     */
	public void updateVersions(String type, String version, String id) {
		// getVersion reads now, while the deletes and the version write below are posted in that
		// order to the one handler thread, so the deletes run before the new version is stored.
		// Two calls made before the first version write runs both read the old value.
		String localVersion = getVersion(type, id);
		// Nothing is deleted or stored when the local version equals the server version. A missing
		// or changed local version drops the cached data and records the server version. A null
		// server version throws here.
		if (!version.equals(localVersion)) {
			// A type that matches none of the four constants deletes nothing but still has its
			// version written below.
			if (KEY_VERSION_GROUP.equals(type)) {
				// Only the row whose _id equals id is removed from its own table; deleting a group
				// does not remove the channels stored under it.
				deleteGroup(id);
			} else if (KEY_VERSION_CHANNEL.equals(type)) {
				deleteChannel(id);
			} else if (KEY_VERSION_PROGRAM.equals(type)) {
				deleteProgram(id);
			} else if (KEY_VERSION_AREA.equals(type)) {
				// An area change clears all three tables, whatever the id is.
				deleteGroups();
				deleteChannels();
				deletePrograms();
			}
			// TextUtils.isEmpty covers both the empty default from getVersion and a null stored
			// value. It chooses insert when there is no row and update when one exists.
			if (TextUtils.isEmpty(localVersion)) {
				insertVersion(type, version, id);
			} else {
				updateVersion(type, version, id);
			}
		}
	}
	
	/**
     * 获取频道观看历史
     * 
     * @return 频道观看历史
     */
	public EpgInfo getHistory() {
		EpgInfo info = null;
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// The table is read whole, with no filter; the last row's JSON wins, and null means no
			// history is stored or the read failed.
			cursor = cr.query(LiveEpgContract.History.CONTENT_URI, null, null, null, null);

			while (cursor.moveToNext()) {
				String history = cursor.getString(cursor.getColumnIndex("history"));
				info = JsonUtil.getInstance().fromJson(history, EpgInfo.class);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return info;
	}
	
	/**
	 * Fixed _id under which the history row is written and updated.
	 */
	final private static String key = "key";

	/**
     * 更新频道观看历史
     * 
     * @param info
     *            频道观看历史
     */
	public void updateHistory(final EpgInfo info) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					// The existence check and the insert or update happen inside the same queued
					// task, so no other write from this class can run between them.
					EpgInfo history = getHistory();
					if (history == null) {
						// setHistory writes here on the background thread, so any task queued
						// after this one already sees the row.
						setHistory(info);
					} else {
						ContentValues cv = new ContentValues();
						cv.put("_id", key);
						cv.put("history", JsonUtil.getInstance().toJson(info));
						BaseApplication.getContext().getContentResolver()
								.update(LiveEpgContract.History.CONTENT_URI, cv,
										"_id = ?", new String[] { key });
					}
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 设置频道观看历史
     * 
     * @param info
     *            频道观看历史
     */
	private void setHistory(final EpgInfo info) {
		// Runs on the calling thread rather than being posted. Its only caller here is the task in
		// updateHistory, which already runs on the background thread.
		ContentValues cv = new ContentValues();
		cv.put("_id", key);
		cv.put("history", JsonUtil.getInstance().toJson(info));
		BaseApplication.getContext().getContentResolver().insert(LiveEpgContract.History.CONTENT_URI, cv);
	}
	
	/**
     * 获取频道收藏列表
     * 
     * @return 收藏频道列表
     */
	public List<EpgInfo> getFavourites() {
		List<EpgInfo> list = new ArrayList<EpgInfo>();
		Cursor cursor = null;
		try {
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			// Sorted by favourite count, highest first; updateFavourite(EpgInfo) relies on this
			// order to decide which entries to trim.
			cursor = cr.query(LiveEpgContract.Favourite.CONTENT_URI, null, null, null,
					"favourite desc");

			while (cursor.moveToNext()) {
				String history = cursor.getString(cursor.getColumnIndex("info"));
				EpgInfo info = JsonUtil.getInstance().fromJson(history, EpgInfo.class);
				list.add(info);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	/**
     * 获取指定频道收藏数
     * 
     * @return 收藏数
     */
	private int getFavourite(EpgInfo info) {
		int result = 0;
		Cursor cursor = null;
		try {
			// The channel key from getChannelInfo().getKey() is the favourite row's _id; a result
			// of 0 means there is no row, which the private updateFavourite treats as a new
			// favourite.
			String channelCode = info.getChannelInfo().getKey();
			ContentResolver cr = BaseApplication.getContext().getContentResolver();
			cursor = cr.query(LiveEpgContract.Favourite.CONTENT_URI, null, "_id = ?", new String[]{channelCode}, null);

			while (cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndex("favourite"));
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}
	
	/**
     * 取消频道收藏
     * 
     * @param info
     *            频道收藏
     */
	private void deleteFavourite(EpgInfo info) {
		// Deletes at once on the caller's thread instead of posting, so it runs before the
		// increment that updateFavourite(EpgInfo) queues afterwards.
		try {
			String channelCode = info.getChannelInfo().getKey();
			BaseApplication.getContext().getContentResolver()
					.delete(LiveEpgContract.Favourite.CONTENT_URI, "_id = ?",
							new String[]{channelCode});
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}
	
	/**
     * 添加频道收藏
     * 
     * @param info
     *            频道观看历史
     * @param favorite
     *            收藏数
     */
	private void updateFavourite(final EpgInfo info, final int favorite) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					// A non-zero favorite is taken as the current count without reading the table;
					// 0 makes the task read the stored count. Example: a stored count of 3 is
					// updated to 4, while a channel with no row reads 0 and is inserted with count
					// 1.
					int count = favorite;
					if(count == 0) {
						count = getFavourite(info);
					}
					String channelCode = info.getChannelInfo().getKey();
					String history = JsonUtil.getInstance().toJson(info);
					ContentValues cv = new ContentValues();
					cv.put("_id", channelCode);
					cv.put("info", history);
					cv.put("favourite", count + 1);
					// Insert only when the count is 0, otherwise update by key. The info JSON is
					// rewritten on every call, so the row holds the latest EpgInfo for that
					// channel.
					if(count == 0) {
						BaseApplication.getContext().getContentResolver()
						.insert(LiveEpgContract.Favourite.CONTENT_URI, cv);
					} else {
						BaseApplication.getContext().getContentResolver()
						.update(LiveEpgContract.Favourite.CONTENT_URI, cv, "_id = ?", new String [] {channelCode});
					}
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		});
	}
	
	/**
     * 更新频道收藏
     * 
     * @param info
     *            频道观看历史
     */
	public void updateFavourite(EpgInfo info) {
		// The list comes back ordered by count, highest first, so its tail holds the least-used
		// favourites.
		List<EpgInfo> list = getFavourites();
		for(int i = 0; i < list.size(); i++) {
			// i > 10 keeps positions 0 to 10, the eleven highest counts, and deletes the rest
			// unless the entry is the channel being added. Example: with 14 favourites, positions
			// 11, 12 and 13 are removed, leaving 11 before the increment below.
			if(i > 10) {
				EpgInfo favourite = list.get(i);
				if(favourite.getChannelInfo().getChannelID() != info.getChannelInfo().getChannelID()) {
					deleteFavourite(favourite);
				}
			}
		}
		// The count is read and incremented inside the queued task, so a new channel enters with
		// count 1. On a later call for a different channel, it can itself fall at position 11 or
		// beyond and be trimmed.
		updateFavourite(info, 0);
	}
}
