package com.freshchat.consumer.sdk;

/**
 * Stand-in for the Freshchat SDK's configuration (see Freshchat): it keeps the app id and domain;
 * the chat screen's options change nothing, as the stand-in shows no chat screen.
 */
public class FreshchatConfig {
    private final String appId;
    private String domain;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setCameraCaptureEnabled(boolean enabled) {
    }

    public void setGallerySelectionEnabled(boolean enabled) {
    }

    public void setResponseExpectationEnabled(boolean enabled) {
    }

    public void setTeamMemberInfoVisible(boolean visible) {
    }

    public void setUserEventsTrackingEnabled(boolean enabled) {
    }

    public void setFileSelectionEnabled(boolean enabled) {
    }
}
