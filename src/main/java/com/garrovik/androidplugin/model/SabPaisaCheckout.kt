/*
 * Builds a payment-gateway checkout URL from transaction and payer fields. generateUrl joins the
 * fields into a query string, encrypts it with AES-CBC under authKey and authIV, Base64-encodes
 * it, and prefixes spDomain. generateUrl overwrites spURL on every call, so any value given to the
 * constructor is replaced. decrypt reverses encrypt when given the same key and IV.
 */
package com.garrovik.androidplugin.model

import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.apache.commons.codec.binary.Base64

class SabPaisaCheckout(
    var spURL: String? = "",
    var spDomain: String,
    var username: String,
    var password: String,
    var txnId: String,
    var clientCode: String,
    var authKey: String,
    var authIV: String,
    var txnAmt: String,
    var URLsuccess: String?=null,
    var URLfailure: String?=null,
    var payerFirstName: String,
    var payerLastName: String,
    var payerContact: String,
    var payerEmail: String,
    var payerAddress: String,
    var auth: Boolean
) {
    override fun toString(): String {
        return "SabPaisaCheckout{" +
                "spURL='" + spURL + '\'' +
                ", spDomain='" + spDomain + '\'' +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", txnId='" + txnId + '\'' +
                ", clientCode='" + clientCode + '\'' +
                ", authKey='" + authKey + '\'' +
                ", authIV='" + authIV + '\'' +
                ", txnAmt='" + txnAmt + '\'' +
                ", URLsuccess='" + URLsuccess + '\'' +
                ", URLfailure='" + URLfailure + '\'' +
                ", payerFirstName='" + payerFirstName + '\'' +
                ", payerLastName='" + payerLastName + '\'' +
                ", payerContact='" + payerContact + '\'' +
                ", payerEmail='" + payerEmail + '\'' +
                ", payerAddress='" + payerAddress + '\'' +
                ", auth=" + auth +
                '}'
    }

    /**
     * The key and IV are the raw UTF-8 bytes of the strings, so the key must be 16, 24 or 32 bytes
     * and the IV 16 bytes. Otherwise init throws, the catch block runs and the result is null.
     */
    private fun encrypt(data: String?, secretKey: String, iv: String): String? {
        try {
            val i = IvParameterSpec(iv.toByteArray(Charset.forName("UTF-8"))) //Initialization vector
            val k = SecretKeySpec(secretKey.toByteArray(Charset.forName("UTF-8")), "AES")
            val c = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            c.init(Cipher.ENCRYPT_MODE, k, i)
            // A null data value makes doFinal throw, so the method returns null.
            val encVal = c.doFinal(data?.toByteArray())
            return Base64.encodeBase64String(encVal)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    fun decrypt(encrypted: String, key: String, initVector: String): String? {
        try {
            val i =
                IvParameterSpec(initVector.toByteArray(Charset.forName("UTF-8"))) //Initialization vector
            val k =
                SecretKeySpec(key.toByteArray(Charset.forName("UTF-8")), "AES")
            val c = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            c.init(Cipher.DECRYPT_MODE, k, i)
            // The input must be plain Base64 as produced by encrypt. A value taken from
            // generateUrl must first have each %2B turned back into '+'.
            val decodedValue = Base64.decodeBase64(encrypted)
            val decValue = c.doFinal(decodedValue)

            return String(decValue, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun generateUrl(): String {
        spURL = "?clientName=$clientCode&usern=$username&pass=$password&amt=$txnAmt&txnId=$txnId&firstName=$payerFirstName&lstName=$payerLastName&contactNo=$payerContact&Email=$payerEmail&Add=$payerAddress&ru=$URLsuccess&failureURL=$URLfailure"
        // If encrypt returns null, toString yields the text "null", and the URL is still built
        // with query=null.
        spURL = encrypt(spURL, authKey, authIV).toString()
        // Standard Base64 output can contain '+', which a query string reads as a space, so it is
        // percent-encoded. The characters '/' and '=' are left unchanged.
        spURL = spURL!!.replace("+", "%2B")
        // clientCode is sent in clear next to the encrypted query.
        spURL = "?query=$spURL&clientName=$clientCode"
        spURL = "$spDomain$spURL"
        println("==abc generate URL : $spURL")

        return spURL!!
    }
}
