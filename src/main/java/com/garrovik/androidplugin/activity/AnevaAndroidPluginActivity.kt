/*
 * Runs one deposit payment from start to end. It checks the static inputs in PluginInterface, asks
 * the server which payment route applies, creates an order, and then starts one of several gateway
 * flows chosen by the pg_type string in the token response: an SDK drop-in checkout, a UPI SDK, a
 * WebView pay page, or a UPI app intent. Each gateway's result callback calls
 * onPaymentCompleteFromGateway, which starts a countdown that polls the server's payment-update
 * endpoint and shows the status panel once a settled state comes back or time runs out. mOrderId
 * links these stages and must be set by the chosen init method before any gateway result arrives.
 */
package com.garrovik.androidplugin.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garrovik.androidplugin.PluginInterface
import com.garrovik.androidplugin.R
import com.garrovik.androidplugin.model.ApiError
import com.garrovik.androidplugin.model.BaseResponse
import com.garrovik.androidplugin.model.CFTokenResponse
import com.garrovik.androidplugin.model.PaymentUpdateResponse
import com.garrovik.androidplugin.model.PgTypeResponse
import com.garrovik.androidplugin.model.SabPaisaCheckout
import com.garrovik.androidplugin.retrofit.ApiClient
import com.garrovik.androidplugin.utils.AppUtils
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.CFTheme
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.exception.CFException
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.ui.api.CFDropCheckoutPayment
import com.cashfree.pg.ui.api.CFPaymentComponent
import com.daltemex.sdk.upi.DaltemexConstants
import com.daltemex.sdk.upi.DaltemexUpiPay
import com.daltemex.sdk.upi.callbacks.DaltemexResultReceiver
import com.daltemex.sdk.upi.model.IntentStringRequest
import com.daltemex.sdk.upi.model.PaymentResult
import com.google.gson.Gson

import java.text.DecimalFormat

import kotlin.math.ceil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also serves as the click listener for its own buttons and as the checkout callback registered in
 * init, so drop-in checkout results come back to onPaymentVerify and onPaymentFailure on this
 * instance.
 */
class AnevaAndroidPluginActivity : AppCompatActivity(), View.OnClickListener, CFCheckoutResponseCallback {

    /**
     * Total polling window in milliseconds; onPaymentCompleteFromGateway uses it as the countdown
     * length, with one tick per second.
     */
    private val WAIT_TIME_MS = 30000L
    /**
     * Assigned in initIds rather than lazily, so init must call initIds before touching it;
     * onDestroy sets it back to null.
     */
    private var mWebView: WebView? = null
    private val mProgressBar by lazy { findViewById<ProgressBar>(R.id.progressBar) }
    private val rlPaymentComplete by lazy { findViewById<RelativeLayout>(R.id.rlPaymentComplete) }
    private val ivPaymentStatus by lazy { findViewById<ImageView>(R.id.ivPayment) }
    private val tvPaymentMessage by lazy { findViewById<TextView>(R.id.tvPaymentMessage) }
    private val tvPaymentDesc by lazy { findViewById<TextView>(R.id.tvPaymentDescription) }
    private val btnExit by lazy { findViewById<Button>(R.id.btnExit) }
    private val llUPIAppsContainer by lazy { findViewById<LinearLayout>(R.id.llUPIAppsContainer) }
    private val rlNoUpiAppsFound by lazy { findViewById<RelativeLayout>(R.id.rlNoUpiAppsFound) }
    private val btnExitPhonePe by lazy { findViewById<Button>(R.id.btnExitPhonePe) }
    private val cvPhonePeSimulator by lazy { findViewById<CardView>(R.id.cvPhonePeSimulator) }
    private val ivBack by lazy { findViewById<ImageView>(R.id.ivBack) }
    private val llPaymentStatus by lazy { findViewById<LinearLayout>(R.id.llPaymentStatus) }
    private val tvTimer by lazy { findViewById<TextView>(R.id.tvTimer) }
    /**
     * Created anew by each onPaymentCompleteFromGateway call; updateUiByPaymentStatus and
     * onDestroy cancel it to stop further polls.
     */
    private var mCountDownTimer: CountDownTimer? = null
    /**
     * Holds the most recent successful poll result; onClick reads its wallet values, so it stays
     * null on every failure path.
     */
    private var mPaymentUpdateResponse: PaymentUpdateResponse? = null
    /**
     * Kept after initSabPaisaPayment so the WebView client can decrypt the callback query with the
     * same authKey and authIV.
     */
    private var mSabPaisaCheckout: SabPaisaCheckout? = null
    /**
     * Copy of pg_type from the last token response; updateUiByPaymentStatus hides the WebView only
     * when it equals "3".
     */
    private var mActivePaymentType: String? = null
    /**
     * Set either by a UPI app click or by the simulator card, then read by initPhonePePgSDK to
     * pick the target package and URL form.
     */
    private var selectedPackageName: String? = null
    /**
     * Cleared at the start of each createOrder and set by every init method from order_id; all
     * completion callbacks read it with a non-null assertion.
     */
    internal var mOrderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aneva_android_plugin)
        // Bad inputs end the activity before any view setup or network call, so init never runs
        // with an empty token or base URL.
        if (!validatePluginInputs()) {
            Toast.makeText(this, "Invalid Inputs!", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        init()
    }

    private fun validatePluginInputs(): Boolean {
        // All five checks must pass: the amount must be above zero and each string must be
        // non-null and non-empty.
        if (PluginInterface.AMOUNT_TO_BE_DEPOSITED <= 0) return false
        if (PluginInterface.APP_NAME.isNullOrEmpty()) return false
        if (PluginInterface.X_API_TOKEN.isNullOrEmpty()) return false
        if (PluginInterface.USER_API_TOKEN.isNullOrEmpty()) return false
        if (PluginInterface.API_BASE_URL.isNullOrEmpty()) return false
        return true
    }

    private fun init() {
        // Must come first because mWebView is only assigned inside initIds and is dereferenced on
        // the next line.
        initIds()
        mWebView!!.visibility = View.GONE
        rlPaymentComplete.visibility = View.GONE
        llUPIAppsContainer.visibility = View.GONE
        llPaymentStatus.visibility = View.GONE
        // Registering the callback before doGetPGType means it is in place before any drop-in
        // checkout can start; a CFException here is only printed, and the flow continues.
        try {
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this)
        } catch (e: CFException) {
            e.printStackTrace()
        }
        doGetPGType()
    }

    private fun initIds() {
        mWebView = findViewById(R.id.webView)
        ivBack.setOnClickListener(this)
        btnExit.setOnClickListener(this)
        btnExitPhonePe.setOnClickListener(this)
        cvPhonePeSimulator.setOnClickListener(this)
    }

    /**
     * The progress bar shown here is hidden either in this callback or after createOrder finishes,
     * so the window does not stay untouchable.
     */
    private fun doGetPGType() {
        showLoaderProgressBar(true)
        ApiClient.getApiInterface().getPGType().enqueue(object : Callback<BaseResponse<PgTypeResponse>> {
            override fun onResponse(
                call: Call<BaseResponse<PgTypeResponse>>, response: Response<BaseResponse<PgTypeResponse>>
            ) {
                // Only a pg_type of 4 shows the UPI app list first and waits for the user's
                // choice. Any other value, and also an unsuccessful response, goes straight to
                // createOrder with an empty target_app.
                if (response.isSuccessful && response.body() != null
                    && response.body()!!.response!!.pg_type == 4
                ) {
                    showLoaderProgressBar(false)
                    showUpiAppsList(response.body()!!.response!!.pg_type)
                } else {
                    createOrder(PluginInterface.AMOUNT_TO_BE_DEPOSITED, "")
                }
            }

            // A transport failure here never creates an order; the message depends on whether
            // isNetworkAvailable finds a usable network.
            override fun onFailure(call: Call<BaseResponse<PgTypeResponse>>, t: Throwable) {
                showLoaderProgressBar(false)
                if (isNetworkAvailable())
                    updateFailureUI()
                else
                    updateFailureUI("No Internet connection found. check your connection or try again later. ", false)
            }
        })
    }

    /**
     * Sends amount and target_app to the token endpoint. target_app is empty for the direct path
     * and holds the chosen UPI app's package name otherwise. The progress bar stays visible on
     * success because the init method it routes to decides when to hide it.
     */
    private fun createOrder(amount: Int, packageName: String) {
        mOrderId = null
        showLoaderProgressBar(true)
        val body = HashMap<String, Any>()
        body["amount"] = amount
        body["target_app"] = packageName
        ApiClient.getApiInterface().getCFToken(AppUtils.getCFTokenApiURL(), body)
            .enqueue(object : Callback<BaseResponse<CFTokenResponse>> {
                override fun onResponse(
                    call: Call<BaseResponse<CFTokenResponse>>,
                    response: Response<BaseResponse<CFTokenResponse>>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        val cfTokenRes = response.body()!!.response
                        // Stored before routing so that updateUiByPaymentStatus can later tell
                        // which gateway ran.
                        mActivePaymentType = cfTokenRes!!.pg_type
                        initPaymentByPgType(cfTokenRes)
                    } else {
                        showLoaderProgressBar(false)
                        // The error body is converted with ApiClient's converter inside
                        // runCatching, so a missing or unreadable body falls back to the generic
                        // failure text in updateFailureUI.
                        val apiError: ApiError? =
                            if (response.errorBody() != null) runCatching { ApiClient.getConverter()!!.convert(response.errorBody()!!) }.getOrNull() else null
                        updateFailureUI(apiError?.message ?: "", true)
                    }
                }

                override fun onFailure(call: Call<BaseResponse<CFTokenResponse>>, t: Throwable) {
                    showLoaderProgressBar(false)
                    if (isNetworkAvailable())
                        updateFailureUI(t.message ?: "")
                    else
                        updateFailureUI("No Internet connection found. check your connection or try again later. ", false)
                }
            })
    }

    private fun initPaymentByPgType(cfTokenResponse: CFTokenResponse) {
        // Each pg_type string maps to exactly one init method; any unlisted value, including null,
        // shows the generic failure panel.
        when (cfTokenResponse.pg_type) {
            "1" -> initCashFreePayment(cfTokenResponse)
            "3" -> initSabPaisaPayment(cfTokenResponse)
            "2" -> initDalteMexPayment(cfTokenResponse)
            "4" -> initPhonePePgSDK(cfTokenResponse)
            "8" -> initSPIPgSDK(cfTokenResponse)
            else -> {
                showLoaderProgressBar(false)
                updateFailureUI()
            }
        }
    }

    /**
     * Uses the cashfree block and order_id from the token response; IS_PRODUCTION alone chooses
     * between the production and sandbox environments.
     */
    private fun initCashFreePayment(cfTokenResponse: CFTokenResponse) {
        mOrderId = cfTokenResponse.order_id
        val cashfree = cfTokenResponse.cashfree!!
        val paymentSessionId = cashfree.payment_session_id
        val cfEnvironment: CFSession.Environment
        if (PluginInterface.IS_PRODUCTION) {
            cfEnvironment = CFSession.Environment.PRODUCTION
        } else {
            cfEnvironment = CFSession.Environment.SANDBOX
        }
        try {
            val cfSession =
                CFSession.CFSessionBuilder().setEnvironment(cfEnvironment).setPaymentSessionID(paymentSessionId)
                    .setOrderId(mOrderId!!).build()
            // Only the card and UPI modes are added, so the drop-in checkout offers just those
            // two.
            val cfComponents = CFPaymentComponent.CFPaymentComponentBuilder()
                .add(CFPaymentComponent.CFPaymentModes.CARD)
                .add(CFPaymentComponent.CFPaymentModes.UPI)
                .build()
            val cfTheme = CFTheme.CFThemeBuilder()
                .setNavigationBarBackgroundColor("#6A3FD3")
                .setNavigationBarTextColor("#FFFFFF")
                .setButtonBackgroundColor("#6A3FD3")
                .setButtonTextColor("#FFFFFF")
                .setPrimaryTextColor("#000000")
                .setSecondaryTextColor("#000000")
                .build()
            val cfDropCheckoutPayment =
                CFDropCheckoutPayment.CFDropCheckoutPaymentBuilder().setSession(cfSession)
                    .setCFNativeCheckoutUITheme(cfTheme).build()
            // The outcome arrives later through onPaymentVerify or onPaymentFailure, because init
            // registered this activity as the checkout callback.
            CFPaymentGatewayService.getInstance().doPayment(this@AnevaAndroidPluginActivity, cfDropCheckoutPayment)
        } catch (e: CFException) {
            showLoaderProgressBar(false)
            updateFailureUI()
        }
    }

    /**
     * Posts mOrderId from createOrder rather than the orderID argument; the argument only goes
     * into the JSON as {"response": orderID}.
     */
    override fun onPaymentVerify(orderID: String) {
        val response = HashMap<String, Any>()
        response["response"] = orderID
        onPaymentCompleteFromGateway(mOrderId!!, Gson().toJson(response))
    }

    /**
     * The whole error object is serialized with Gson and sent as the client response, so the
     * server sees the gateway's error fields.
     */
    override fun onPaymentFailure(cfErrorResponse: CFErrorResponse, orderID: String) {
        onPaymentCompleteFromGateway(mOrderId!!, Gson().toJson(cfErrorResponse))
    }

    /**
     * Created lazily on first use, so the same receiver instance serves every pay call from
     * initDalteMexPayment.
     */
    private val dalteMexResultReceiver: DaltemexResultReceiver by lazy {
        object : DaltemexResultReceiver {
            override fun onPaymentSuccess(result: PaymentResult) {
                showLoaderProgressBar(false)
                val strResult = Gson().toJson(result)
                onPaymentCompleteFromGateway(mOrderId!!, strResult)
            }

            override fun onPaymentFailure(errorMessage: String?) {
                showLoaderProgressBar(false)
                val error = HashMap<String, Any>()
                // A null message is replaced by a fixed text, so the JSON sent for polling always
                // has an "error" key.
                error["error"] = errorMessage ?: "Payment Failed, Please try again later."
                onPaymentCompleteFromGateway(mOrderId!!, Gson().toJson(error))
            }
        }
    }

    private fun initDalteMexPayment(cfTokenResponse: CFTokenResponse) {
        mOrderId = cfTokenResponse.order_id
        // The environment is always set to production, whatever IS_PRODUCTION says.
        DaltemexUpiPay.setEnvironment(DaltemexConstants.ENV_PROD)
        // The amount is multiplied by 100 before it is turned into text for the request.
        val amount = (cfTokenResponse.amount!! * 100).toString()
        val dalteMex = cfTokenResponse.daltemex!!
        val payId = dalteMex.pay_id
        val secureKey = dalteMex.client_salt

        // Transaction Details
        val mobileNumber = cfTokenResponse.user_phone!!
        val email = cfTokenResponse.user_email!!

        val intentStringRequest = IntentStringRequest(
            amount, "356",
            email, null, null, mobileNumber,
            null, null, null, null,
            null, null, mOrderId!!, payId
        )
        // The secure key comes from client_salt; results come back through dalteMexResultReceiver,
        // which needs mOrderId set a few lines above.
        DaltemexUpiPay(this).pay(secureKey, intentStringRequest, dalteMexResultReceiver)
    }


    /**
     * Shows the WebView with JavaScript enabled, builds a SabPaisaCheckout from the token
     * response's credentials and user details, and loads the URL it generates. The result is
     * detected by watching page loads for the callback URL.
     */
    private fun initSabPaisaPayment(cfTokenResponse: CFTokenResponse) {
        mWebView!!.visibility = View.VISIBLE
        val webSettings: WebSettings = mWebView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.builtInZoomControls = true
        mWebView!!.isVerticalScrollBarEnabled = false
        mWebView!!.isHorizontalScrollBarEnabled = false
        mOrderId = cfTokenResponse.order_id
        // Transaction Url
        val transactionUrl = if (PluginInterface.IS_PRODUCTION) {
            "https://securepay.sabpaisa.in/SabPaisa/sabPaisaInit"
        } else {
            "https://uatsp.sabpaisa.in/SabPaisa/sabPaisaInit"
        }
        // Client credentials
        val sabPaisa = cfTokenResponse.subpaisa!!
        val clientCode = sabPaisa.client_code
        val authKey = sabPaisa.auth_key
        val authIV = sabPaisa.auth_iv
        val username = sabPaisa.username
        val password = sabPaisa.password

        // Transaction Details
        val mobileNumber = cfTokenResponse.user_phone!!
        val email = cfTokenResponse.user_email!!
        val firstName = cfTokenResponse.user_name!!
        val amount = cfTokenResponse.amount.toString()
        val transClientCode = mOrderId!!
        // The same callback URL is passed for both callback parameters below, and onPageStarted
        // matches page loads against this exact text.
        val callbackUrl = "http://localhost:8080/response.html" // Any dummy values here

        // Constructing paypage
        mSabPaisaCheckout = SabPaisaCheckout(
            null,
            transactionUrl,
            username,
            password,
            transClientCode,
            clientCode,
            authKey,
            authIV,
            amount,
            callbackUrl,
            callbackUrl,
            firstName,
            "",
            mobileNumber,
            email,
            "",
            true
        )

        // Setting WebViewClient
        mWebView!!.webViewClient = object : WebViewClient() {
            // Every page start hides the loader; only a URL containing the callback address is
            // parsed as a payment result.
            override fun onPageStarted(view: WebView, pageURL: String, icon: Bitmap?) {
                super.onPageStarted(view, pageURL, icon)
                showLoaderProgressBar(false)
                if (pageURL.contains("http://localhost:8080/response.html")) {
                    // Keeps the text after the first "query=" and before the next "&". For
                    // example, "...?query=ab%2Bcd&x=1" gives "ab+cd" once the next replace runs.
                    var response = pageURL.split("query=".toRegex(), limit = 2).toTypedArray()[1]
                    response = response.split("&".toRegex()).toTypedArray()[0]
                    println(response)
                    // Only the encoded plus sign is restored before decrypting; no other
                    // percent-encoding is decoded.
                    response = response.replace("%2B".toRegex(), "+")
                    val decryptedResponse = mSabPaisaCheckout!!.decrypt(
                        response,
                        mSabPaisaCheckout!!.authKey,
                        mSabPaisaCheckout!!.authIV
                    )
                    println("Response : $decryptedResponse")
                    // The decrypted text is HTML-escaped before it is placed in the page shown in
                    // the WebView.
                    val html =
                        "<html><body><h1>${TextUtils.htmlEncode(decryptedResponse.toString())}</h1></body></html>"
                    // The decrypted "key=value&..." text is turned into a map and sent as JSON to
                    // start polling before the WebView shows the local result page.
                    onPaymentCompleteFromGateway(mOrderId!!, Gson().toJson(getSabPaisaResponseByKeyValueHashmap(decryptedResponse!!)))
                    mWebView!!.loadDataWithBaseURL(
                        "file:///android_asset/response.html",
                        html,
                        "text/html",
                        "UTF-8",
                        null
                    )
                }
            }
        }

        // Generate URL and Load in Webview
        val url: String = mSabPaisaCheckout!!.generateUrl()
        mWebView!!.loadUrl(url)
    }

    /**
     * Splits on "&" and then on "=", so "status=OK&id=7" becomes {status=OK, id=7}. A repeated key
     * keeps its last value. Each pair must contain "="; for "a=b=c" only "b" is kept.
     */
    private fun getSabPaisaResponseByKeyValueHashmap(response: String): HashMap<String, String> {
        val parts = response.split("&").toTypedArray()
        val result = HashMap<String, String>()
        for (partValue in parts) {
            val subParts = partValue.split("=").toTypedArray()
            result[subParts[0]] = subParts[1]
        }
        return result
    }

    private fun showUpiAppsList(pGType: Int) {
        val rvUpiApps = findViewById<RecyclerView>(R.id.rvUPIApps)
        llUPIAppsContainer.visibility = View.VISIBLE
        // The only caller passes pg_type 4, so in practice the simulator card depends only on
        // IS_PRODUCTION being false.
        if (pGType == 4 && !PluginInterface.IS_PRODUCTION) {
            cvPhonePeSimulator.visibility = View.VISIBLE
        } else {
            cvPhonePeSimulator.visibility = View.GONE
        }
        val items: ArrayList<UpiModel> = ArrayList()
        val uri: Uri = Uri.Builder().scheme("upi").authority("pay").build()
        val upiIntent = Intent()
        upiIntent.data = uri
        val pm: PackageManager = application.packageManager
        val installedUpiApps: MutableList<ResolveInfo> =
            pm.queryIntentActivities(upiIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in installedUpiApps) {
            val packageName = resolveInfo.activityInfo.packageName
            val appName = resolveInfo.loadLabel(pm).toString()
            val icon = resolveInfo.loadIcon(pm)
            items.add(UpiModel(packageName, appName, icon))
        }
        // Check No Apps Found
        if (items.size == 0) {
            rlNoUpiAppsFound.visibility = View.VISIBLE
            ivBack.visibility = View.GONE
            rvUpiApps.visibility = View.GONE
            return
        } else {
            rvUpiApps.visibility = View.VISIBLE
            ivBack.visibility = View.VISIBLE
            rlNoUpiAppsFound.visibility = View.GONE
        }
        rvUpiApps.layoutManager = LinearLayoutManager(this)
        rvUpiApps.adapter = PaymentUPIOptionsAdapter(items, object : PaymentUPIOptionsAdapter.UpiOptionClick {

            // Hides the list and creates the order with the picked app's package name as
            // target_app; the token response then routes to an init method, normally
            // initPhonePePgSDK.
            override fun onClickUpiAppOptions(upiModel: UpiModel) {
                llUPIAppsContainer.visibility = View.GONE
                selectedPackageName = upiModel.packageName
                createOrder(PluginInterface.AMOUNT_TO_BE_DEPOSITED, upiModel.packageName)
            }

        })
    }

    private fun initPhonePePgSDK(cfTokenResponse: CFTokenResponse) {
        mOrderId = cfTokenResponse.order_id
        showLoaderProgressBar(false)
        try {
            val intoPhonePe = Intent()
            intoPhonePe.action = Intent.ACTION_VIEW
            val phonePe = cfTokenResponse.phonepe!!
            var pgIntentUrl = phonePe.url
            // For any app other than the simulator, "ppesim" in the URL becomes "upi" and the
            // intent is bound to the chosen package. The simulator gets the URL unchanged and an
            // unbound intent.
            if (!selectedPackageName.equals("com.phonepe.simulator")) {
                pgIntentUrl = pgIntentUrl.replace("ppesim", "upi")
                intoPhonePe.setPackage(selectedPackageName)
            }
            intoPhonePe.data = Uri.parse(pgIntentUrl)
            // Both intent flows use the same request code, so onActivityResult handles their
            // returns in one place.
            startActivityForResult(intoPhonePe, PAYMENT_REQUEST_CODE_UPI_INTENT_PAYMENT)
        } catch (e: Exception) {
            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    private fun initSPIPgSDK(cfTokenResponse: CFTokenResponse) {
        mOrderId = cfTokenResponse.order_id
        showLoaderProgressBar(false)
        try {
            // The intent is not bound to any package, so the system picks an app that can open the
            // qr_string URI.
            val spiPayment = cfTokenResponse.spi!!
            val qrString = spiPayment.qr_string
            val uri = Uri.parse(qrString)
            val appLinkIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivityForResult(appLinkIntent, PAYMENT_REQUEST_CODE_UPI_INTENT_PAYMENT)
        } catch (e: Exception) {
            Toast.makeText(this, e.message.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode and data are not read: any return with this code posts "Success" and leaves
        // the real outcome to the server poll.
        if (requestCode == PAYMENT_REQUEST_CODE_UPI_INTENT_PAYMENT) {
            llUPIAppsContainer.visibility = View.GONE
            val response = HashMap<String, Any>()
            response["response"] = "Success"
            onPaymentCompleteFromGateway(mOrderId!!, Gson().toJson(response))
        }
    }

    internal fun onPaymentCompleteFromGateway(orderID: String, response: String) {
        llPaymentStatus.visibility = View.VISIBLE
        // With a 30000 ms window and 1000 ms ticks, each tick rounds up the remaining seconds. For
        // example, 24990 ms gives 25, which is a multiple of 5, so it polls. This gives polls near
        // 30, 25, 20, 15, 10 and 5 seconds, then a final poll in onFinish.
        mCountDownTimer = object : CountDownTimer(WAIT_TIME_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                runOnUiThread {
                    val seconds = ceil(millisUntilFinished / 1000.0)
                    // The pattern prints at least two digits followed by "s", so 5 seconds shows
                    // as "05s".
                    tvTimer.text = DecimalFormat("00" + "s").format(seconds)
                    // Let call payment update status every 5 seconds until 30 seconds.
                    if (seconds % 5 == 0.0) {
                        paymentUpdateFromServer(orderID, response, false)
                    }
                }
            }

            override fun onFinish() {
                tvTimer.text = DecimalFormat("00" + "s").format(0)
                paymentUpdateFromServer(orderID, response, true)
            }
        }
        mCountDownTimer!!.start()
    }

    /**
     * Sends order_id and the gateway's raw JSON response. isFinalCall decides whether an
     * incomplete answer may end the flow: earlier polls act only on a settled status.
     */
    private fun paymentUpdateFromServer(orderID: String, response: String, isFinalCall: Boolean) {
        val body = HashMap<String, String>()
        body["order_id"] = orderID
        body["pg_client_response"] = response
        ApiClient.getApiInterface().paymentUpdate(AppUtils.getPaymentUpdateApiURL(), body)
            .enqueue(object : Callback<BaseResponse<PaymentUpdateResponse>> {
                override fun onResponse(
                    call: Call<BaseResponse<PaymentUpdateResponse>>,
                    response: Response<BaseResponse<PaymentUpdateResponse>>
                ) {
                    showLoaderProgressBar(false)
                    if (response.isSuccessful) {
                        // Asserts a non-null body and response on any successful HTTP code; the
                        // stored value is what onClick later reports.
                        mPaymentUpdateResponse = response.body()!!.response!!
                        if (!isFinalCall) {
                            // Before the last poll a "PENDING" status is ignored and the countdown
                            // continues; any other status cancels the timer through
                            // updateUiByPaymentStatus.
                            if (!mPaymentUpdateResponse!!.transactionStatus.equals("PENDING"))
                                updateUiByPaymentStatus()
                        } else {
                            updateUiByPaymentStatus()
                        }
                    } else {
                        // Non-successful HTTP replies before the last poll are ignored, so only
                        // the final one can show the failure panel.
                        if (isFinalCall) {
                            val apiError: ApiError? =
                                if (response.errorBody() != null) runCatching { ApiClient.getConverter()!!.convert(response.errorBody()!!) }.getOrNull() else null
                            updateFailureUI(apiError?.message ?: "", true)
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponse<PaymentUpdateResponse>>, t: Throwable) {
                    showLoaderProgressBar(false)
                    // A failed poll before the last one is not the outcome: the countdown goes on.
                    if (!isFinalCall) return
                    if (isNetworkAvailable())
                        updateFailureUI()
                    else
                        updateFailureUI("No Internet connection found. check your connection or try again later. ", false)
                }
            })
    }

    private fun updateUiByPaymentStatus() {
        // Cancelling first stops the ticks from firing more polls after the result is shown.
        mCountDownTimer!!.cancel()
        llPaymentStatus.visibility = View.GONE
        val message: String
        val textColor: String
        // Starts as the failure icon so that an unknown status, handled in the else branch, still
        // shows it.
        var iconId = R.drawable.ic_payment_failure
        when (mPaymentUpdateResponse!!.transactionStatus) {
            "SUCCESS" -> {
                iconId = R.drawable.ic_payment_success_
                message = "PAYMENT SUCCESS"
                textColor = "#3bb54a"
                tvPaymentDesc.text = "Your payment is successful. Wallet amount is updated with deposit of \u20b9" + mPaymentUpdateResponse!!.transactionAmount
            }

            "FAILED" -> {
                iconId = R.drawable.ic_payment_failure
                message = "PAYMENT FAILED"
                textColor = "#d52437"
                tvPaymentDesc.text = "Your payment has been failed. Try to pay again using same or other method."
            }

            "PENDING" -> {
                iconId = R.drawable.ic_payment_pending
                message = "PAYMENT PENDING"
                textColor = "#ff7f16"
                tvPaymentDesc.text = "Your payment has been processed. It will be updated shortly."
            }

            else -> {
                message = "PAYMENT FAILED"
                textColor = "#d52437"
                tvPaymentDesc.text = "Something went wrong while making payment!"
            }
        }

        tvPaymentMessage.setTextColor(Color.parseColor(textColor))
        tvPaymentDesc.setTextColor(Color.parseColor("#FF4E4E4E"))
        tvPaymentMessage.text = message
        ivPaymentStatus.setImageResource(iconId)
        btnExit.backgroundTintList = ColorStateList.valueOf(Color.parseColor(textColor))
        rlPaymentComplete.visibility = View.VISIBLE
        // Only the WebView flow, pg_type "3", leaves the WebView visible, so it is hidden here to
        // reveal the result panel.
        if (mActivePaymentType.equals("3")) mWebView!!.visibility = View.GONE
    }

    /**
     * Shows the result panel in its error form. The no-internet icon is used when
     * isInternetConnection is false, and an empty message falls back to the default sentence. It
     * does not stop the countdown.
     */
    private fun updateFailureUI(
        errorMessage: String = "",
        isInternetConnection: Boolean = true
    ) {
        llUPIAppsContainer.visibility = View.GONE
        llPaymentStatus.visibility = View.GONE
        rlPaymentComplete.visibility = View.VISIBLE
        ivPaymentStatus.setImageResource(if (isInternetConnection) R.drawable.ic_payment_failure else R.drawable.ic_no_internet)
        tvPaymentDesc.setTextColor(Color.parseColor("#d52437"))
        tvPaymentMessage.text = "Oh no!\nSomething went wrong"
        btnExit.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#d52437"))
        tvPaymentDesc.text =
            if (TextUtils.isEmpty(errorMessage)) "We aren't able to process your payment. Please try again later." else errorMessage
    }

    /**
     * While loading, the window is marked untouchable; every true call needs a later false call,
     * or the screen ignores all touches.
     */
    internal fun showLoaderProgressBar(isShow: Boolean) {
        if (isShow) {
            mProgressBar.visibility = View.VISIBLE
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        } else {
            mProgressBar.visibility = View.GONE
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        // For 29 api or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            if (capabilities == null) {
                return false
            }
            when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> return true
            }
        }
        // For below 29 api
        else {
            // Older API levels use the connected state of the active network info; any exception
            // is swallowed and the result is false.
            try {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                    return true
                }
            } catch (e: Exception) {
            }
        }
        return false
    }

    /**
     * Same as picking a UPI app, but with the simulator package, so initPhonePePgSDK leaves the
     * intent URL unchanged.
     */
    private fun onClickPhonePeSimulatorV2() {
        llUPIAppsContainer.visibility = View.GONE
        selectedPackageName = "com.phonepe.simulator"
        createOrder(PluginInterface.AMOUNT_TO_BE_DEPOSITED, selectedPackageName!!)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            // The wallet values go to the plugin callback only when a status poll succeeded;
            // failure paths just close the screen.
            R.id.btnExit -> {
                if (PluginInterface.PLUGIN_CALLBACK != null && mPaymentUpdateResponse != null) {
                    PluginInterface.PLUGIN_CALLBACK!!.onPaymentSuccess(
                        mPaymentUpdateResponse!!.wallet, mPaymentUpdateResponse!!.walletWin
                    )
                }
                finish()
            }

            R.id.cvPhonePeSimulator -> onClickPhonePeSimulatorV2()
            R.id.btnExitPhonePe -> finish()
        }
    }

    /**
     * Clears the static plugin callback and cancels the timer, so no further polls or callbacks
     * run for this closed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mWebView = null
        mOrderId = null
        mPaymentUpdateResponse = null
        mSabPaisaCheckout = null
        mActivePaymentType = null
        PluginInterface.PLUGIN_CALLBACK = null
        if (mCountDownTimer != null) mCountDownTimer!!.cancel()
    }

    // Back press is ignored on this screen.
    override fun onBackPressed() {
    }

    companion object {
        /**
         * Shared by both intent-based flows so that onActivityResult can recognize their returns.
         */
        private const val PAYMENT_REQUEST_CODE_UPI_INTENT_PAYMENT = 777
    }
}
