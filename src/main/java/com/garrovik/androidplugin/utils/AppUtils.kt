package com.garrovik.androidplugin.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.widget.Toast
import com.garrovik.androidplugin.PluginInterface
import java.io.File

class AppUtils {

    companion object{

        /**
         * Get the path to the external files directory provided by the Context.
         * This directory is app-specific and is deleted whenever the app is uninstalled.
         *
         * @param context The application context.
         * @return The path to the external files directory, or an empty string if it's not available.
         */
         private fun getExternalFilesDirPath(context: Context): String {
            // getExternalFilesDir returns null when shared storage is not mounted, so callers must
            // handle the empty-string result.
            val externalFilesDir: File? = context.getExternalFilesDir(null)
            return externalFilesDir?.absolutePath ?: ""
        }

        /**
         * Get the local log file path as a string.
         *
         * @param context The application context.
         * @return The local log file path as a string.
         */
        fun getLocalLogFilePath(context: Context): String {
            // With no external dir this gives a bare root-relative path such as
            // "/Aneva_Plugin_Local_Log.txt"; otherwise
            // "<externalFilesDir>/Aneva_Plugin_Local_Log.txt".
            return getExternalFilesDirPath(context) + File.separator + "Aneva_Plugin_Local_Log" + ".txt"
        }

        fun getCFTokenApiURL(): String {
            // Plain concatenation: API_BASE_URL must end with "/" for these endpoint paths to join
            // correctly.
            return PluginInterface.API_BASE_URL + PluginInterface.API_ENDPOINT_CREATE_ORDER
        }

        fun getPaymentUpdateApiURL(): String {
            return PluginInterface.API_BASE_URL + PluginInterface.API_ENDPOINT_PAYMENT_UPDATE
        }

        fun getPgTypeURL(): String {
            return PluginInterface.API_BASE_URL + PluginInterface.API_ENDPOINT_PAYMENT_TYPE
        }

        fun getStageParam(): String {
            // Stage text follows IS_PRODUCTION only; anything other than true gives "TEST".
            return if (PluginInterface.IS_PRODUCTION) "PROD" else "TEST"
        }


        fun showAlertDialog(
            context: Context?,
            title: String?,
            message: String?,
            positiveText: String?,
            negativeText: String?,
            positiveButtonCallback: DialogInterface.OnClickListener?,
            negativeButtonCallback: DialogInterface.OnClickListener?
        ) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(message)
            // Not cancelable, so back press and outside taps don't close it; only a shown button
            // does.
            builder.setCancelable(false)

            // A button is added only for non-null, non-empty text; its callback is optional.
            if (!TextUtils.isEmpty(positiveText)) {
                builder.setPositiveButton(positiveText) { dialog, which ->
                    if (positiveButtonCallback != null) {
                        positiveButtonCallback.onClick(dialog, which)
                    }
                    // Dismiss runs after the caller's callback, even when no callback was given.
                    dialog.dismiss()
                }
            }

            if (!TextUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(negativeText) { dialog, which ->
                    if (negativeButtonCallback != null) {
                        negativeButtonCallback.onClick(dialog, which)
                    }
                    dialog.dismiss()
                }
            }

            builder.show()
        }

        fun showToast(context: Context, message:String){
            Toast.makeText(context,message, Toast.LENGTH_SHORT).show()
        }

    }
}
