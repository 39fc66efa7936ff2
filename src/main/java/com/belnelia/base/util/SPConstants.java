/*
 * Holds the key strings used to store and read preference values as compile-time constants, so
 * every reader and writer uses the same spelling. A top-level group of keys covers versions,
 * service URLs, messaging settings and flags, and two nested interfaces hold DALSARIA credential
 * keys and live data keys. Changing a value orphans anything already saved under the old key.
 */
package com.belnelia.base.util;

/**
 * SharedPreferences存取字段key的名字
 */
public class SPConstants {
  /**
   * Each constant's value, not its name, is what gets persisted, so renaming a field is harmless
   * but editing the string is not.
   */
  public static final String KEY_VERSION_NAME = "version_name";
  public static final String KEY_VERSION_CODE = "version_code";
  public static final String KEY_PLAYERSO_VERSION = "so_version";
  public static final String KEY_AREA_CODE = "area_code";
  public static final String KEY_AREA_INFO = "area_info";
  public static final String KEY_POWER_ON = "power_on";
  public static final String KEY_SYSTEM_MESSAGE = "system_message";
  public static final String KEY_INSTALL_PLUGIN = "install_remote_plugin";
  public static final String KEY_EVENT_START = "event_start";
  public static final String KEY_EVENT_EXIT = "event_exit";
  public static final String KEY_EVENT_LIVE = "event_live";

  /**
   * Keys under which service endpoint addresses are stored; the values are kept in lower case.
   */
  public static final String KEY_IEPG_URL = "iepg_url";
  public static final String KEY_DEPG_URL = "depg_url";
  public static final String KEY_IDC_URL = "idc_url";

  public static final String KEY_UPDATE_REQUEST_URL = "update_request_url";
  public static final String KEY_UPDATE_FILE_URL = "update_url";
  public static final String KEY_MES_URL = "mes_url";
  public static final String KEY_UMS_URL = "ums_url";
  public static final String KEY_YNM_URL = "ynm_url";
  public static final String KEY_UPGRADE_URL = "upgrade_url";
  public static final String KEY_AD_URL = "ad_url";
  public static final String KEY_APP_URL = "app_url";
  public static final String KEY_XMPP_URL = "xmpp_url";
  public static final String KEY_BACKGROUND_URL = "background_url";
  /**
   * Unlike its neighbours, this value is upper case; keys are case-sensitive, so lookups must go
   * through the constant.
   */
  public static final String KEY_IDC_ONTIME_URL = "IDC_ONTIME_URL";
  public static final String KEY_FUC_URL = "fuc_url";

  /**
   * The stored key succInterval does not follow the constant's name, so a guessed string will not
   * match.
   */
  public static final String KEY_UPDATE_INTERVAL = "succInterval";
  public static final String KEY_XMPP_DOMAIN = "xmpp_domain";
  public static final String KEY_SEARCH_URL = "search_url";
  public static final String KEY_XMPP_RELOGIN_INTERVAL = "xmpp_relogin_interval";//离线重新上线间隔时间
  public static final String KEY_MES_PORT = "mes_port";
  public static final String KEY_MES_HOST = "mes_host";
  public static final String KEY_LOG_TAIL = "log_tail";
  public static final String KEY_BACKDOOR_LOG = "backdoor_log";

  public static final String KEY_QRCODE_REQUEST_URL = "qrcode_request_url";//二维码请求地址
  public static final String KEY_QRCODE_PHONE_DL_URL = "qrcode_phone_dl_url";//手机端下载地址

  public static final String KEY_LIBRARY_DECODE_URL = "library_video_decode_url";//视频转码地址

  public static final String KEY_BAIDUYUNPAN_PLAYURL = "key_baiduyunpan_playurl";
  public static final String KEY_MES_LINKCODE = "mes_linkcode";
  public static final String KEY_SHOW_HINT = "show_hint";
  public static final String KEY_CANCEL_BY_USER="cancel_by_user";

  //当贝 盒子 关闭广告
  public static final String KEY_DALSARIA_AD_OFF="dalsaria_ad_off";

  /**
   * Interface fields are implicitly public static final, so these are referenced as
   * SPConstants.DALSARIA.appKey and SPConstants.DALSARIA.secret.
   */
  public interface DALSARIA{
    String appKey="appKey";
    String secret="secret";
  }
  /**
   * Channels, groups and programs each have a data key and a matching _version key, along with
   * interval and minimum-time keys for live use.
   */
  public interface LIVE{
    String KEY_LIVE_CHANNELS = "live_channels";
    String KEY_LIVE_GROUPS = "live_groups";
    String KEY_LIVE_PROGRAMS = "live_programs";
    String KEY_LIVE_CHANNELS_VERSION = "live_channels_version";
    String KEY_LIVE_GROUPS_VERSION = "live_groups_version";
    String KEY_LIVE_PROGRAMS_VERSION = "live_programs_version";
    String INTERVALONTIME="intervalOnTime";
    String LIVE_RECORDE_INTERVAL_TIME="live_recorde_interval_time";
    String MIN_LIVE_RECORD_TIME="min_live_record_time";

  }
}
