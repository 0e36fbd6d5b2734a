/*
 * Describes one permission group. The icon, name and description can only be filled by parsing.
 * key, choose and must have setters, so code can tag an entry and record whether it is selected
 * and whether it is required.
 */
package com.pritatix.sdk.bean;

/**
 * 隐私权限说明，配置于 assets/privacy_permission.json，按权限组名（如 PHONE）索引
 */
public class PrivacyPermissionBean {

    private String mIcon;
    private String mPerName;
    private String mPerDesc;
    private String key;
    private boolean choose;
    private boolean must;

    public String getmIcon() {
        return mIcon;
    }

    public String getmPerName() {
        return mPerName;
    }

    public String getmPerDesc() {
        return mPerDesc;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public boolean isMust() {
        return must;
    }

    public void setMust(boolean must) {
        this.must = must;
    }
}
