/*
 * Entry points a host app calls into the plugin: starting the payment screen, installing an APK,
 * capturing and sharing logcat output, and driving Freshchat support chat.
 * openPaymentGatewayActivity stores its arguments in public static fields before launching
 * AnevaAndroidPluginActivity, so readers see only the values from the most recent call. The APK
 * and log-sharing methods both expose files through a FileProvider whose authority is the package
 * name plus ".provider". initializeFreshChat configures the shared Freshchat instance that the
 * user and conversation methods then act on.
 */
package com.garrovik.androidplugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.garrovik.androidplugin.activity.AnevaAndroidPluginActivity;
import com.garrovik.androidplugin.utils.AppUtils;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.io.File;
import java.io.IOException;

public class PluginInterface {
    public static final String API_ENDPOINT_PAYMENT_TYPE = "payment_gateway/active";
    public static final String API_ENDPOINT_CREATE_ORDER = "payment_gateway/order/create";
    public static final String API_ENDPOINT_PAYMENT_UPDATE = "payment_gateway/order/status";


    public static PluginCallBack PLUGIN_CALLBACK = null;
    public static String X_API_TOKEN = null;
    public static String USER_API_TOKEN = null;
    public static String API_BASE_URL = null;
    /**
     * Deposit amount as a whole int; it stays 0 until a payment screen is opened.
     */
    public static int AMOUNT_TO_BE_DEPOSITED = 0;
    public static String APP_NAME;
    public static boolean IS_PRODUCTION = false;

    public static void openPaymentGatewayActivity(Context context , boolean is_production, int amount, String appName, String xApiToken, String userApiToken, String baseUrl, PluginCallBack pluginCallBack){

        // All fields are assigned before startActivity, so the activity finds them already set
        // when it starts.
        IS_PRODUCTION = is_production;
        AMOUNT_TO_BE_DEPOSITED = amount;
        APP_NAME = appName;
        X_API_TOKEN = xApiToken;
        USER_API_TOKEN = userApiToken;
        API_BASE_URL = baseUrl;
        PLUGIN_CALLBACK = pluginCallBack;

        Intent paymentIntent = new Intent(context, AnevaAndroidPluginActivity.class);
        context.startActivity(paymentIntent);

    }

    public static void installAPKFromPath(Context context, String path) {
        Log.e("ABC","Package Name : "+context.getPackageName());
        File file = new File(path);


        // getUriForFile throws IllegalArgumentException if no provider has this authority or the
        // file lies outside the paths that provider declares.
        Uri contentUri = FileProvider.getUriForFile(
                context,
                context.getPackageName()+".provider",
                file);

        Intent intent = new Intent(Intent.ACTION_VIEW,contentUri);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        // The constructor set only the data, so setDataAndType adds the package-archive MIME type
        // that routes the intent to the installer.
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        // setFlags replaces all flags, so the read grant must come afterwards through addFlags;
        // NEW_TASK lets the installer start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);

    }

    public static void startWritingLogcat(Context context) {
        // Runs logcat as a separate process that writes every tag at verbose level, with
        // timestamps, to the local log file. The returned process is not kept, so it runs
        // independently of this call.
        String cmd = "logcat -f " + AppUtils.Companion.getLocalLogFilePath(context) + " -v time *:V";
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            // An exec failure is only printed, so the caller gets no signal that logging did not
            // start.
            e.printStackTrace();
        }
    }

    public static void shareLocalLogFile(Context context) {
        File shareFile = new File(AppUtils.Companion.getLocalLogFilePath(context));
        // Returns silently when no log file has been written yet.
        if (!shareFile.exists()) return;

        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", shareFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The read grant on the content URI lets the chosen receiving app open the file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "Share Log File"));
    }

    public static void initializeFreshChat(Context context, String appId, String appKey, String domain){
        FreshchatConfig freshchatConfig = new FreshchatConfig(appId, appKey);
        freshchatConfig.setDomain(domain);
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        freshchatConfig.setResponseExpectationEnabled(true);
        freshchatConfig.setTeamMemberInfoVisible(true);
        freshchatConfig.setUserEventsTrackingEnabled(true);

        freshchatConfig.setFileSelectionEnabled(true);
        freshchatConfig.setUserEventsTrackingEnabled(true);


        Freshchat.getInstance(context).init(freshchatConfig);
    }

    public static void setFreshChatUserInfo(Context context, String name, String phone, String token){
        Freshchat freshchat = Freshchat.getInstance(context);
        freshchat.setPushRegistrationToken(token);
        FreshchatUser freshchatUser = freshchat.getUser();
        freshchatUser.setFirstName(name);
        // The fixed "+91" prefix is passed as the country code for every phone number.
        freshchatUser.setPhone("+91", phone);
        try {
            freshchat.setUser(freshchatUser);
        } catch (MethodNotAllowedException e) {
            // Freshchat's checked exception is rethrown unchecked, so a rejected call crashes the
            // caller instead of being ignored.
            throw new RuntimeException(e);
        }
        try {
            // The name doubles as the external id, and no restore id is supplied.
            freshchat.identifyUser(name, null);
        } catch (MethodNotAllowedException e) {
            throw new RuntimeException(e);
        }
    }

    public static void resetFreshChatUserInfo(Context context){
        Freshchat.resetUser(context);
    }

    public static void openFreshChat(Context context){
        Freshchat.showConversations(context);
    }
}
