package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

/**
 * Stand-in for the Freshchat support-chat SDK, a chat service that is not rebuilt here: it keeps
 * what it is given (config, push token, user, identified user) in memory, clears the user on
 * resetUser, and notes that conversations were asked for instead of showing them.
 */
public class Freshchat {
    private static Freshchat instance;

    private FreshchatConfig config;
    private String pushRegistrationToken;
    private FreshchatUser user = new FreshchatUser();
    private String externalId;
    private boolean conversationsShown;

    public static Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatConfig getConfig() {
        return config;
    }

    public void setPushRegistrationToken(String token) {
        pushRegistrationToken = token;
    }

    public String getPushRegistrationToken() {
        return pushRegistrationToken;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public Freshchat setUser(FreshchatUser user) throws MethodNotAllowedException {
        requireInit();
        this.user = user;
        return this;
    }

    public void identifyUser(String externalId, String restoreId) throws MethodNotAllowedException {
        requireInit();
        this.externalId = externalId;
    }

    public String getExternalId() {
        return externalId;
    }

    public boolean isConversationsShown() {
        return conversationsShown;
    }

    public static void resetUser(Context context) {
        Freshchat freshchat = getInstance(context);
        freshchat.user = new FreshchatUser();
        freshchat.externalId = null;
    }

    public static void showConversations(Context context) {
        getInstance(context).conversationsShown = true;
    }

    private void requireInit() throws MethodNotAllowedException {
        if (config == null) {
            throw new MethodNotAllowedException("Freshchat is not initialized");
        }
    }
}
