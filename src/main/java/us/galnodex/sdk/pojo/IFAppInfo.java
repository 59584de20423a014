/*
 * Carries the game's identity and session data as plain fields. The id, key, local config and
 * server init params each have a getter and a setter, while roleId is the only role or zone value
 * that can be read back. Every field stays null until its setter runs.
 */
package us.galnodex.sdk.pojo;

/**
 * The game's id and key, local config, the server's init params and the last reported role.
 */
public class IFAppInfo {
    private String appId;
    private String appKey;
    private IFAppConfig config;
    private IFInitInfo initParams;
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    private String roleLevel;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public IFAppConfig getConfig() {
        return config;
    }

    public void setConfig(IFAppConfig config) {
        this.config = config;
    }

    public IFInitInfo getInitParams() {
        return initParams;
    }

    public void setInitParams(IFInitInfo initParams) {
        this.initParams = initParams;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
