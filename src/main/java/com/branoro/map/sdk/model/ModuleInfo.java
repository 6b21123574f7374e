/*
 * Module record as delivered by the server and stored by ModuleBean in ModuleTable. state is
 * persisted with the other fields, but ModuleBean changes it while downloading. tag and updatable
 * are transient, so Gson skips them, and having no @DatabaseField they are not stored by ORMLite
 * either; ModuleBean fills them while it lists and downloads modules.
 */
package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 微应用（模块）：后台下发的应用信息，存于用户数据库的 ModuleTable。
 * modType：0、1 网页应用，2 第三方 App，3 动作（foreignUrl 为 JSON）。
 */
@DatabaseTable(tableName = "ModuleTable")
public class ModuleInfo {
    /** 状态：3 正常，6 等待下载，5 下载中（进度在 tag 中），2 已下载待安装 */
    public static final int STATE_NORMAL = 3;
    public static final int STATE_WAITING = 6;
    public static final int STATE_DOWNLOADING = 5;
    public static final int STATE_DOWNLOADED = 2;

    /**
     * Primary key, also the key of ModuleBean's task maps and the name of the module's folder on
     * disk.
     */
    @DatabaseField(id = true)
    private String identifier;
    @DatabaseField
    private String name;
    @DatabaseField
    private String version;
    /** 安装包大小，单位 KB */
    @DatabaseField
    private long size;
    @DatabaseField
    private String releaseNote;
    /**
     * Starts as STATE_NORMAL; ModuleBean.update sets WAITING, start moves it to DOWNLOADING below
     * 100 and DOWNLOADED at 100, and finish returns it to NORMAL.
     */
    @DatabaseField
    private int state = STATE_NORMAL;
    @DatabaseField
    private boolean favorite;
    @DatabaseField
    private boolean deprecated;
    @DatabaseField
    private boolean hidden;
    @DatabaseField
    private int displayType;
    @DatabaseField
    private String taskCountUrl;
    @DatabaseField
    private String summary;
    @DatabaseField
    private boolean frequent;
    @DatabaseField
    private boolean cornerPicAvailable;
    @DatabaseField
    private String cornerPic;
    /**
     * ModuleBean treats 0 and 1 with a positive size as downloadable; other values need no
     * package.
     */
    @DatabaseField
    private int modType;
    @DatabaseField
    private String foreignUrl;
    @DatabaseField
    private String androidPackage;
    @DatabaseField
    private int taskCount;
    @DatabaseField
    private String h5GuideUrl;
    @DatabaseField
    private int seqShopping;
    @DatabaseField
    private String extras;
    @DatabaseField
    private boolean forceUpdate;

    /** 下载进度（Integer），不入库 */
    private transient Object tag;
    /** 已安装且版本低于后台版本，由 ModuleBean 填写 */
    private transient boolean updatable;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public long getSize() {
        return size;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getModType() {
        return modType;
    }

    public String getForeignUrl() {
        return foreignUrl;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * Holds the last progress Integer while a download runs; it is 0 on queueing and null after
     * finish.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Computed in ModuleBean.getModules: true when a package module has some version on disk but
     * none under its current version.
     */
    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
    }

    /** 等待、下载或安装中 */
    public boolean isBusy() {
        // DOWNLOADED counts as busy because ModuleBean sets it at progress 100, while the package
        // is still being unpacked.
        return state == STATE_WAITING || state == STATE_DOWNLOADING || state == STATE_DOWNLOADED;
    }
}
