package com.torvodor.app;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.freestylelibre.app.es";
    public static final String BUILD_TYPE = "release";
    public static final String GIT_BRANCH = "HEAD";
    public static final String GIT_SHA = "0e1c9f9";
    public static final String BUILD_TIME = "2023-07-25T21:47Z";
    public static final boolean USE_LOCAL_DIST_CONFIG = Boolean.parseBoolean("false");
    public static final boolean CHECK_ALL_CONTENT_DESCRIPTIONS = Boolean.parseBoolean("false");
    public static final boolean ENABLE_LATE_JOIN_FOR_PUCKS = Boolean.parseBoolean("false");
    public static final boolean ENABLE_LOGCAT_LOGGING = Boolean.parseBoolean("false");
    public static final boolean ENABLE_ANALYTICS = Boolean.parseBoolean("true");
    public static final boolean ENABLE_CRASH_REPORTING = Boolean.parseBoolean("false");
    public static final boolean ENABLE_MULTIDEX = Boolean.parseBoolean("true");
    public static final boolean ENABLE_LOG_UPLOADS = Boolean.parseBoolean("true");
    public static final boolean DISABLE_MOCK = Boolean.parseBoolean("false");
    public static final boolean ENABLE_LICENSE_CHECK = Boolean.parseBoolean("true");
    public static final String SUPPORTED_LANGUAGES = "es_es,ru,zh_tw,it,ja,el,da,no,he,pt_br,nn,fr_ca,pl,sv,sl,sk,tr,iw,en_gb,fi,fr,es,hr,nl,cs_cz,nb,de,ko,ar,es_us,pt,zh";
    public static final int VERSION_CODE = 10406;
    public static final String VERSION_NAME = "2.10.1";
    
    public static final boolean STAGING_BUILD = Boolean.parseBoolean("false");
    public static final String JSON_CONFIG_FILE = "ES_bld_cfg.json";
    
    public static final String SAS_BUILD = "646";
    public static final String SAS_TYPE = "full";
    public static final String SAS_TAG = "sas_release_v2_1_51_730_2023-Jul-14_11-39-42.145";
}
