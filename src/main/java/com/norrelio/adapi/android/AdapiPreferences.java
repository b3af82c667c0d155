/*
 * Holds the string constants that name settings stores and the keys read and written inside them,
 * grouped by the comment above each block. ConfigAppFallback and ConfigAppStart open the
 * COMMON_SETTINGS store with getSharedPreferences and keep their JSON strings there under
 * PREF_APP_FALLBACK and PREF_APP_START.
 */
package com.norrelio.adapi.android;

public interface AdapiPreferences {

    /**
     * Store name that both config classes pass to getSharedPreferences; the keys listed under the
     * COMMON_SETTINGS heading below live in this store.
     */
    public static final String COMMON_SETTINGS = "adapi_servlet";
    public static final String MEDIA_LIST = "adapi_media_list";
    public static final String APP_SETTINGS_CONSOLE = "adapi_app_settings_key_com.norrelio.console";
    public static final String APP_SETTINGS_PLAYER = "adapi_app_settings_key_com.norrelio.player";
    public static final String APP_SETTINGS_EASYPLAY = "adapi_app_settings_key_com.norrelio.easyPlay";
    public static final String APP_SETTINGS_WEBPLAYER = "adapi_app_settings_key_com.automatic.webplayer";
    public static final String APP_SETTINGS_PUBLIC = "adapi_app_settings_key_public";
    /**
     * Per-app settings file names are this prefix plus an app key. For example,
     * "adapi_app_settings_key_" + "public" gives APP_SETTINGS_PUBLIC, and + "com.norrelio.console"
     * gives APP_SETTINGS_CONSOLE.
     */
    public static final String APP_SETTINGS_PREFIX = "adapi_app_settings_key_";
    public static final String AUTO_RECOVER = "recovery";
    public static final String HARDWARE_SETTINGS = "adapi_hardware_settings";
    public static final String IMPORT_CONFIG = "adapi_import_config";

    public static final String PREF_VERSION = "version";
    public static final long CURRENT_VERSION = 1;

    public static final String PREF_MEDIA_ID_DEFAULT = "default";

    // COMMON_SETTINGS
    public static final String PREF_APP_FALLBACK = "app_fallback";
    /**
     * Same scheme for ConfigAppStart: its apply writes the JSON text here, and its loader falls
     * back to "{}".
     */
    public static final String PREF_APP_START = "app_start";
    public static final String PREF_ENABLE_USB_SMIL_UPDATE = "enableUsbSmilUpdate";
    public static final String PREF_TEMPORAL_DISABLE_USB_SMIL_UPDATE = "temporalDisableUsbSmilUpdate";
    public static final String PREF_DISABLE_LOCK_TASK = "disableLockTask";
    public static final String PREF_DISABLE_AUTO_START = "disableAutoStart";
    public static final String PREF_DISABLE_TOUCH_SCREEN = "disableTouchScreen";
    public static final String PREF_HIDE_IP_ADDRESS = "hideIpAddress";
    public static final String PREF_AUTO_TIME_ENABLED = "autoTimeEnabled";
    public static final String PREF_AUTO_TIME_SERVER = "autoTimeServer";
    public static final String PREF_APP_UNLOCK_REGION = "unlockRegion";

    // EASYPLAY
    public static final String PREF_EASYPLAY_INTERVAL = "interval";
    /**
     * Has the same value "mode" as PREF_RECOVERY_MODE, so the two keys only stay apart when they
     * are kept in different stores.
     */
    public static final String PREF_EASYPLAY_MODE = "mode";
    public static final String PREF_EASYPLAY_PATH = "path";
    public static final String PREF_EASYPLAY_SCHEDULE = "schedule";
    public static final String PREF_EASYPLAY_FIT = "fit";
    public static final String PREF_EASYPLAY_TRANSITION_IN = "transitionIn";

    // RECOVERY
    public static final String PREF_RECOVERY_ENABLED = "autorecoveryenabled";
    public static final String PREF_RECOVERY_TRIES = "tries";
    public static final String PREF_RECOVERY_MODE = "mode";

    /**
     * Keys are matched as exact strings, so this upper-case value must be used exactly as written.
     */
    public static final String PREF_REBOOT_SCHEDULE = "REBOOT_SCHEDULE";

    // HARDWARE_SETTINGS
    public static final String PREF_HARDWARE_SERIAL_PREFIX = "serial";
    public static final String PREF_RECOMMENDED_GLOBAL_PROXY = "recommendedGlobalProxy";

    // EXPANSION STORAGE
    public static final String PREF_EXPANSION_AUTOFORMAT = "autoformat";

    public static final String ACTION_NOTIFY = "com.norrelio.player.ACTION_NOTIFY";

    // PUBLIC VARS
    public static final String PREF_PUBLIC_PLAYER_NAME = "info.playerName";
    public static final String PREF_PUBLIC_PLAY_GROUP = "info.playGroup";
    public static final String PREF_PUBLIC_PLAY_GROUP_MASTER = "info.playGroupMaster";

    // HTML FIX
    public static final String PREF_HTML_BACKGROUND_ATTACHMENT_FIX = "htmlBodyBackgroundAttachmentFix";

    public static final String PREF_OEM_CERTS_READY = "oemCertsReady";

    // APP SETTINGS KEYS
    public static final String PREF_APP_SETTINGS_KEY_PUBLIC = "public";
    public static final String PREF_APP_SETTINGS_KEY_CONSOLE = "com.norrelio.console";

}
