/*
 * Sends ACRA crash reports to a remote endpoint as an encrypted HTTP form POST. send first hands
 * the report to encryptReportData, which draws one AES key and one IV per report and AES-encrypts
 * every report value with them. It then adds a version field, plus the key and IV each wrapped
 * with RSA under the embedded public key. The resulting map becomes form fields, and any
 * encryption error, network error or non-2xx reply is raised as ReportSenderException.
 */
package com.ei.utils.acra

import android.content.Context
import android.os.Build

import com.ei.EIApplication
import com.ei.crypto.CryptoUtils
import com.ei.extensions.toHex
import com.ei.utils.Log
import com.ei.webservice.WebService

import java.io.IOException
import java.security.Key

import okhttp3.Call
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.acra.data.CrashReportData
import org.acra.sender.ReportSender
import org.acra.sender.ReportSenderException
import org.json.JSONObject

private val UNKNOWN = "N/A"
/**
 * url is the POST target and client executes the request; LogcrashSenderFactory supplies both.
 */
class LogcrashSender(val url: String, val client: OkHttpClient) : ReportSender {

    // PublicKey used for asymmetric encryption
    private val PUBLIC_KEY_LOG_CRASH =
        "-----BEGIN PUBLIC KEY-----" +
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA2etYtEXjtjEoRKSxJvDX\n" +
                "0bHxLOuFcL0sMTHUu7mezZJSAAYQHr1iO6fQ+snwmZUEZ1DwU0dNfQ01p9AHtJSd\n" +
                "XicZz1EW7HlA7R7/K6uw7n9If6MXF39/ElJinerSAeiyYlg62X6CqeOXtqV5ePmp\n" +
                "mdeR8o3k5raWRZq4EWgAxyGGk2U9lHaovpHM2wFhtRTJt0dhd1zcUKZwqN9u63PS\n" +
                "+KHDeOwp+mMaG6h0y3MuEayytsOYYgjb2ZHe+ZmyCWV2SntS34gFBQQQsVkKnmQ7\n" +
                "tx+J4wSZ6lxaBWxsYbUDJXoaTPRH/vy8ru6f2JlCAm6osOy29v6klwJA2/K7UYA+\n" +
                "GwIDAQAB\n" +
                "-----END PUBLIC KEY-----"



    /**
     * Extra form field names; their .name strings are what the server sees, so renaming a constant
     * changes the request.
     */
    enum class LogcrashAdditionalKey {
        _WSVERSION,
        AES_KEY,
        IV
    }


    /**
     * Builds a new report and leaves the input untouched; all values share one key and IV, so the
     * two RSA-wrapped fields are enough to decrypt every entry.
     */
    private fun encryptReportData(crashReportData: CrashReportData): CrashReportData {
        //Generate AES key
        val aesKey = getAesKey()

        //Generate IV vector
        val iv = getIv()

        //Create Encrypted CrashReportData
        val encryptedCrashReportData = CrashReportData()


        //For each entry in the report, we need to encrypt the entry.
        for ((key, value) in crashReportData.toMap()) {

            // JSONObject values are flattened to key=value lines before encryption, and other
            // values use toString().
            val encryptedValue = encryptAes(
                if (value is JSONObject) {
                    createCustomInfoString(value)
                } else {
                    value.toString()
                }
                    , aesKey, iv)

            encryptedCrashReportData.put(key,encryptedValue)

        }


        // Put after the loop, so this field is sent unencrypted.
        encryptedCrashReportData.put(LogcrashAdditionalKey._WSVERSION.name, EIApplication.getApplication().logCrashVersion)


        //Encrypt AES key and put it in the CrashReportData (encoded in base64)
        encryptedCrashReportData.put(LogcrashAdditionalKey.AES_KEY.name, encryptRsa(aesKey.encoded))

        //Putting IV Vector encoded in base64.
        encryptedCrashReportData.put(LogcrashAdditionalKey.IV.name, encryptRsa(iv))


        return encryptedCrashReportData
    }

    private fun getAesKey(): Key {
        return CryptoUtils.generateAesKey()
    }

    private fun getIv():ByteArray{
        return CryptoUtils.getIv("AES/CBC/PKCS5Padding")
    }

    /**
     * Line order follows JSONObject.keys(), and nested values use their toString(). Example:
     * {"a":1,"b":"x"} gives "a=1\nb=x\n", and an empty object gives "".
     */
    private fun createCustomInfoString(customParameters: JSONObject): String {
        val customInfo = StringBuilder()
        for (currentKey: String in customParameters.keys()) {
            val value = customParameters.get(currentKey)
            customInfo.append(currentKey)
            customInfo.append("=")
            customInfo.append(value.toString())
            customInfo.append("\n")
        }
        return customInfo.toString()
    }


    /**
     * Blocks until the server answers; ACRA treats a thrown ReportSenderException as a failed
     * send.
     */
    override fun send(context: Context, report: CrashReportData) {
        var reportData: CrashReportData
        val requestBuilder = Request.Builder().url(url)

        requestBuilder.addHeader("User-Agent", "AndroidVersion:${Build.VERSION.RELEASE};Model:${Build.MODEL}")
        requestBuilder.addHeader("Accept", "application/*")

        // Generate the object to send
        val formBuilder = FormBody.Builder()
        // Failures are logged and rethrown before any request is built, so nothing is posted.
        try {
            reportData = encryptReportData(report)
        } catch (e: Exception) {
            Log.e(e)
            throw ReportSenderException(e.message, e)
        }
        val  data = reportData.toMap()
        // Each value, including the version, key and IV fields, becomes a string form field under
        // its report key.
        data.forEach(){
            formBuilder.add(it.key, it.value.toString())
        }


        requestBuilder.method(WebService.HTTP_METHOD.POST.name, formBuilder.build())
        val call: Call = client.newCall(requestBuilder.build())
        val response: Response
        var isRequestSuccesfull: Boolean

        try {
            response = call.execute()
        } catch (e: IOException) {
            Log.e(e)
            throw ReportSenderException(e.message, e)
        }

        // isSuccessful holds only for HTTP 200–299, so a 500 reply, for example, is logged and
        // thrown.
        isRequestSuccesfull = response?.isSuccessful == true

        if (!isRequestSuccesfull) {
            Log.e("unexpected return code while sending ACRA report.")
            throw ReportSenderException("unexpected return code while sending ACRA report.", null)
        }else{
            Log.i("ACRA report sent successfully")
        }
    }

    /**
     * Encrypts the string's UTF-8 bytes, Base64-encodes the ciphertext, then applies toHex; the
     * mode matches the one passed to getIv.
     */
    private fun encryptAes(value: String, key: Key, iv:ByteArray): String {
        val valueBytes = value.toByteArray()
        return CryptoUtils.encodeBase64(CryptoUtils.encryptAES(valueBytes,key, iv, "AES/CBC/PKCS5Padding")).toHex()
    }

    /**
     * Parses the PEM key on every call, so each report parses it twice.
     */
    private fun encryptRsa(value: ByteArray): String {
        val publicKey = CryptoUtils.getPublicKey(PUBLIC_KEY_LOG_CRASH)
        return CryptoUtils.encodeBase64(CryptoUtils.encryptRSA(value, publicKey, "RSA/ECB/OAEPWithSHA-1AndMGF1Padding")).toHex()
    }
}
