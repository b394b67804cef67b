/*
 * Checks payment inputs and reports the first problem as an "Error: ..." string, or
 * VALIDATION_SUCCESS when everything passes.
 */
@file:JvmName("ValidationsKt")

package com.daltemex.sdk.upi.provider

import com.daltemex.sdk.upi.model.IntentStringRequest

internal object Validations {
    // Required Fields:->
    val requiredFields = arrayOf("pa","pn","mc","tr","tr","am","mam","cu")

    //Response Codes:->
    //Success
    const val VALIDATION_SUCCESS = "SUCCESS"
}

/**
 * Fields are checked in this order, and only the first empty one is reported.
 */
internal fun IntentStringRequest.isValid():String{
    if(amount.isEmpty()){
        return "Error: required Amount"
    }
    if(currencyCode.isEmpty()){
        return "Error: required CurrencyCode"
    }
    if(custEmail.isEmpty()){
        return "Error: required Customer Email"
    }
    if(custPhone.isEmpty()){
        return "Error: required Customer Phone"
    }
    if(orderId.isEmpty()){
        return "Error: required OrderId"
    }
    if(payId.isEmpty()){
        return "Error: required PayId"
    }
    return  Validations.VALIDATION_SUCCESS
}

internal fun String.isValidUpiDeeplink():String{
    // A plain substring test: each parameter name must appear somewhere in the link, not
    // necessarily as a key.
    for(param in Validations.requiredFields){
        if(!this.contains(param)) return "Error: required $param"
    }

    return  Validations.VALIDATION_SUCCESS
}
