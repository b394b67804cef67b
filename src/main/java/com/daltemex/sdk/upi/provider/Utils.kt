package com.daltemex.sdk.upi.provider

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.appcompat.app.AppCompatActivity

/**
 * Takes the text after the first "key=", up to endDelimiter if present, else up to the next '&'.
 * Example: "pa=x@y&pn=Shop".getQueryParam("pa") gives "x@y"; a missing key gives an empty string.
 */
internal fun String.getQueryParam(startDelimiter:String,endDelimiter:String? = null):String{
    if(startDelimiter.isEmpty()) return ""
    val searchString = "$startDelimiter="
    return if(this.contains(searchString)){
        val subStr = this.substringAfter(searchString)
        if(endDelimiter != null && subStr.contains(endDelimiter)){
            subStr.substringBefore(endDelimiter)
        }else{
            if(subStr.contains("&")){
                subStr.substringBefore("&")
            }else{
                subStr
            }
        }
    }else{
        ""
    }
}



internal fun AppCompatActivity.getUpiReadyApps(): String{
    val uri =  Uri.parse("upi://pay")
    val upiIntent =  Intent(Intent.ACTION_VIEW, uri)
    val pManager = packageManager
    val activities = pManager.queryIntentActivities(upiIntent, 0)
    var log = " Supported Apps: "
    activities.forEach {

        log += "\n${it.activityInfo.packageName}"
    }

    return  log
}

internal fun isAppUpiReady(packageName:String,activity: AppCompatActivity): Boolean{

    val uri =  Uri.parse("upi://pay")
    val upiIntent =  Intent(Intent.ACTION_VIEW, uri)
    val pManager = activity.packageManager
    val activities = pManager.queryIntentActivities(upiIntent, 0)
    var isAppReady = false
    activities.forEach {
        if(it.activityInfo.packageName == packageName){
            isAppReady = true
        }
    }

    return  isAppReady
}


internal fun String.isValidHttpUrl(): Boolean {
    return if(this.isNotEmpty()){
        URLUtil.isValidUrl(this)
    }else{
        false
    }
}
