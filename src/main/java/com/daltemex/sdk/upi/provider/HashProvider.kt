/*
 * Gson conversions and hex digests used to sign request objects: getHash flattens an object into a
 * Gson map, joins its entries in key order, appends the client secret and returns the uppercase
 * SHA-256 hex.
 */
package com.daltemex.sdk.upi.provider

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Round-trips through JSON, so O gets only what Gson writes for I, matched by name.
 */
inline fun <reified I, reified O> I.convert(): O {
    val gson = Gson()

    val jsonString = gson.toJson(this)

    // Deserialize the JSON string into type O
    return gson.fromJson(jsonString, object : TypeToken<O>() {}.type)
}


fun <T> T.serializeToMap(): Map<String, Any?> {
    val gson = Gson()
    return gson.fromJson(
        gson.toJson(this),
        (object : TypeToken<Map<String, Any?>>() {}).type
    )
}

@Throws(NoSuchAlgorithmException::class)
fun String.md5(): String {
    val digest = MessageDigest.getInstance("MD5")
    val hashBytes = digest.digest(this.toByteArray(Charsets.UTF_8))
    // Hex from a positive BigInteger drops leading zeros, so padStart restores the fixed width.
    return BigInteger(1, hashBytes).toString(16).padStart(32, '0')
}


fun String.sha256(): String {
    val digest = MessageDigest.getInstance("SHA-256")
    val hashBytes = digest.digest(this.toByteArray(Charsets.UTF_8))
    return BigInteger(1, hashBytes).toString(16).padStart(64, '0')
}



fun <T> getHash(clientSecret:String, t: T):String{
    var str = ""
    // A plain Gson drops null fields and reads numbers back as Double; for example {orderId=A,
    // amount=10} gives "amount=10.0~orderId=A" before the secret is appended.
    t.serializeToMap().toSortedMap().forEach{
        if(it.key != "HASH"){
            println("${it.key} = ${it.value}")
            str += "${it.key}=${it.value}~"
        }
    }
    str = str.dropLast(1)
    str += clientSecret
    return str.trim().sha256().uppercase()
}
