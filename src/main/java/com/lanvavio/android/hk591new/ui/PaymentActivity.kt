/*
 * Shows a checkout screen for an amount passed in the launch extras, lets the user pick one of
 * five payment rows, and then asks the server whether the payment may go ahead. Each row stores a
 * method code in payMethod, which onClick later passes to startPayment. On a success status that
 * code picks the next screen, and the 7-11 code takes a second request through request711Payment
 * first. The payEnabled flag is shared by all three steps: it is cleared when payment starts and
 * set back on each handled outcome, so the pay button cannot fire twice while a request is
 * pending.
 */
package com.lanvavio.android.hk591new.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.filter.LoginManager
import com.lanvavio.android.hk591new.activity.Pay711ResultActivity
import com.lanvavio.android.hk591new.activity.PayBankActivity
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.valtavik.fast.utils.JsonUtils
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.valtavik.fast.utils.ToastUtils
import com.lanvavio.android.hk591new.util.AppInfo

class PaymentActivity : BaseAppCompatActivity(), View.OnClickListener {

    /**
     * Read from the "pay_money" extra and 0 when missing, which then gives the lowest surcharge
     * and keeps the 7-11 row visible.
     */
    private var payMoney: Int = 0
    /**
     * Starts as "4" to match the PayPal row that setupViews marks as selected by default, so the
     * two must be changed together.
     */
    private var payMethod: String = "4"
    /**
     * Set once in setupViews and added only to the displayed total when the 7-11 row is chosen.
     */
    private var surcharge: Int = 0
    /**
     * Cleared when the pay button starts a request and set back by each result branch, so a second
     * tap while a request is in flight does nothing.
     */
    private var payEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fast_activity_payment_layout)

        // 获取传入的支付金额
        payMoney = JsonUtils.getInt(intent.extras, "pay_money", 0)

        // setupViews reads payMoney, so the extra must be loaded before it runs.
        setupViews()
        reportPageView()
    }

    private fun setupViews() {
        tvOrderMoney.setText(payMoney.toString())
        tvPayMoney.setText(payMoney.toString())

        // 设置点击监听
        ivLeft.setOnClickListener(this)
        llPayVisa.setOnClickListener(this)
        llPayPal.setOnClickListener(this)
        llPay711.setOnClickListener(this)
        llPayBank.setOnClickListener(this)
        llFpsNumber.setOnClickListener(this)
        btnUserPay.setOnClickListener(this)

        // 默认选择PayPal
        selectPaymentMethod(ivPayPal)

        // 根据金额隐藏7-11支付
        if (payMoney > 4993) {
            llPay711.visibility = View.GONE
        } else {
            llPay711.visibility = View.VISIBLE
        }

        // 计算附加费
        surcharge = when {
            payMoney >= 2995 -> 7
            payMoney >= 1497 -> 6
            else -> 4
        }
    }

    override fun onClick(v: View?) {
        // Each payment row shows only its own check mark, stores its method code and refreshes the
        // shown total. Only the 7-11 row adds the surcharge, so 2000 shows 2006, and picking
        // another row sets it back to 2000.
        when (v?.id) {
            R.id.llPayVisa -> {
                selectPaymentMethod(ivPayVisa)
                payMethod = "1"
                tvPayMoney.setText(payMoney.toString())
            }
            R.id.llPayPal -> {
                selectPaymentMethod(ivPayPal)
                payMethod = "4"
                tvPayMoney.setText(payMoney.toString())
            }
            R.id.llPay711 -> {
                selectPaymentMethod(ivPay711)
                payMethod = "6"
                tvPayMoney.setText((payMoney + surcharge).toString())
            }
            R.id.llPayBank -> {
                selectPaymentMethod(ivPayBank)
                payMethod = "5"
                tvPayMoney.setText(payMoney.toString())
            }
            R.id.llFpsNumber -> {
                selectPaymentMethod(ivFpsNumber)
                payMethod = "9"
                tvPayMoney.setText(payMoney.toString())
            }
            R.id.btnUserPay -> {
                // The flag blocks repeat taps until startPayment or request711Payment sets it
                // back.
                if (payEnabled) {
                    payEnabled = false
                    startPayment(payMoney, payMethod)
                }
            }
            R.id.ivLeft -> finish()
        }
    }

    /**
     * Checks the network, then posts the method code and amount to the pay-check endpoint with
     * android_check "1". The callback branches on status: "1" routes by method code, and any other
     * value reads msg and error_code from data.
     */
    private fun startPayment(payMoney: Int, payMethod: String) {
        if (NetworkUtils.isNetworkAvailable()) {
            val params = HashMap<String, String>()
            params["bankStyle"] = payMethod
            params["money"] = payMoney.toString()
            params["android_check"] = "1"
            params["access_token"] = BaseApplication.getInstance().userInfo.accessToken

            HttpRequestManager.getInstance().request(ApiUrls.PAY_CHECK_URL, params) { result ->
                if (!TextUtils.isEmpty(result)) {
                    val jsonObject = JsonUtils.toJsonObject(result)
                    val status = JsonUtils.getString(jsonObject, "status")
                    if (status == "1") {
                        // Codes "1" and "4" open a browser page built from the same amount and
                        // token with android_check "0". Codes "5" and "9" pass the amount as a
                        // string to their own screens, and "6" needs a second server call before
                        // anything opens.
                        when (payMethod) {
                            "1", "4" -> {
                                payEnabled = true
                                val intent = Intent().apply {
                                    setClass(this@PaymentActivity, BrowserActivity::class.java)
                                    Bundle().let {
                                        it.putString("url",
                                            ApiUrls.PAY_PAGE_URL + "&bankStyle=" + payMethod + "&money="
                                                    + payMoney + "&android_check=0&access_token="
                                                    + BaseApplication.getInstance().userInfo.accessToken)
                                        it.putString("title", "信用卡繳費")
                                        putExtras(it)
                                    }
                                }
                                startActivity(intent)
                            }
                            "5" -> {
                                payEnabled = true
                                val intent = Intent().apply {
                                    setClass(this@PaymentActivity, PayBankActivity::class.java)
                                    Bundle().let {
                                        it.putString("payMoney", payMoney.toString())
                                        putExtras(it)
                                    }
                                }
                                startActivity(intent)
                            }
                            "6" -> request711Payment(payMoney)
                            "9" -> {
                                payEnabled = true
                                val intent = Intent().apply {
                                    setClass(this@PaymentActivity, FpsNumberActivity::class.java)
                                    Bundle().let {
                                        it.putString("payMoney", payMoney.toString())
                                        putExtras(it)
                                    }
                                }
                                startActivity(intent)
                            }
                        }
                    } else {
                        val jsonObject2 = JsonUtils.getJSONObject(jsonObject, "data")
                        val message = JsonUtils.getString(jsonObject2, "msg")
                        val errorCode = JsonUtils.getString(jsonObject2, "error_code")
                        // A server message takes precedence over the error code. For "nologin" the
                        // flag is restored only inside the autoLogin callback, so the button stays
                        // blocked until that call reports back.
                        when {
                            !TextUtils.isEmpty(message) -> {
                                payEnabled = true
                                ToastUtils.show(message)
                            }
                            errorCode == "nologin" -> {
                                LoginManager.getInstance(mContext).autoLogin {
                                    payEnabled = true
                                    ToastUtils.show("支付失敗，請稍後重試")
                                }
                            }
                            else -> {
                                payEnabled = true
                                ToastUtils.show("支付失敗，請稍後重試")
                            }
                        }
                    }
                } else {
                    payEnabled = true
                    ToastUtils.show("支付失敗，請稍後重試")
                }
            }
        } else {
            // Nothing is sent without a network, so the flag is restored right away.
            payEnabled = true
            ToastUtils.show(getString(R.string.network_break_warning))
        }
    }

    /**
     * Asks the 7-11 endpoint for a payment url using the device, app version, token and amount.
     * Pay711ResultActivity opens only when status is "1" and the url is non-empty; other responses
     * show the failure toast.
     */
    private fun request711Payment(moneyPrice: Int) {
        val params = HashMap<String, String>()
        params["device"] = "android"
        params["version"] = AppInfo.getInstance().version
        params["access_token"] = BaseApplication.getInstance().userInfo.accessToken
        params["actual_amt"] = moneyPrice.toString()

        val apiUrl = "https://www.property-portal.example/Api/seven/request?"

        HttpRequestManager.getInstance().request(apiUrl, params) { result ->
            if (!TextUtils.isEmpty(result)) {
                val jsonObject = JsonUtils.toJsonObject(result)
                val status = JsonUtils.getString(jsonObject, "status")
                if (status == "1") {
                    val paramsJSONObject = JsonUtils.getJSONObject(jsonObject, "data")
                    val url = JsonUtils.getString(paramsJSONObject, "url")
                    if (!TextUtils.isEmpty(url)) {
                        payEnabled = true
                        val intent = Intent().apply {
                            setClass(this@PaymentActivity, Pay711ResultActivity::class.java)
                            Bundle().let {
                                it.putString("url", url)
                                putExtras(it)
                            }
                        }
                        startActivity(intent)
                    } else {
                        payEnabled = true
                        ToastUtils.show("支付失敗，請稍後重試")
                    }
                } else {
                    payEnabled = true
                    ToastUtils.show("支付失敗，請稍後重試")
                }
            } else {
                // An empty response only re-enables the button and shows no message.
                payEnabled = true
            }
        }
    }

    /**
     * Hides every check mark before showing the chosen one, so exactly one row appears selected.
     */
    private fun selectPaymentMethod(selectedView: ImageView) {
        // 重置所有选中状态
        ivPayVisa.visibility = View.GONE
        ivPayPal.visibility = View.GONE
        ivPay711.visibility = View.GONE
        ivPayBank.visibility = View.GONE
        ivFpsNumber.visibility = View.GONE

        // 设置选中状态
        selectedView.visibility = View.VISIBLE
    }

    /**
     * Sends a one-off stats report when the screen opens, tagged with type 99, browse_from 3, the
     * user id and the current time in milliseconds.
     */
    private fun reportPageView() {
        val sb = StringBuilder()
        sb.append(ApiUrls.BROWSE_STATS_URL)
            .append("&type=")
            .append(99)
            .append("&browse_from=")
            .append(3)
            .append("&user_id=")
            .append(BaseApplication.getInstance().userInfo.userId)
            .append("&client_time=")
            .append(System.currentTimeMillis())
        HttpRequestManager.getInstance().report(sb.toString())
    }

}
