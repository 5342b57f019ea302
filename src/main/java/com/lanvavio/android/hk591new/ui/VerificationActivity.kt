/*
 * Shows the phone number passed in the "tel" extra, lets the user ask the server to text a code to
 * it, then submits that code. The send button posts the number and, on status "1", starts
 * SendCodeTimer, which locks the button for 60 seconds. The confirm button posts the code with a
 * device id and the number, returns "success" or "fail" to the caller and closes. Both buttons
 * check connectivity and non-empty input first, and show the server's data.msg as a toast when
 * present.
 */
package com.lanvavio.android.hk591new.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.base.BaseAppCompatActivity
import com.lanvavio.android.hk591new.callback2.ResponseCallback
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.lanvavio.android.hk591new.util.DeviceIdUtils as MobileUtil
import com.lanvavio.android.hk591new.util.JsonUtils
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.lanvavio.android.hk591new.widget2.ToastUtils
import org.json.JSONObject

class VerificationActivity : BaseAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification)
        // If the extra is missing, string interpolation turns null into the text "null", so tel is
        // never null and is sent and displayed as is.
        val tel = "${intent.getStringExtra("tel")}"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val et_code = findViewById<EditText>(R.id.et_code)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkUtils.isNetworkAvailable(this@VerificationActivity)) {
                    var mobileCode = et_code.text.toString()
                    if (!TextUtils.isEmpty(mobileCode)) {
                        val map = HashMap<String, String>()
                        map.put("verifycode", mobileCode)
                        // The device id goes to the server as appId alongside the code, number and
                        // fixed version and class values.
                        val androidId = MobileUtil.getSoleId(this@VerificationActivity)
                        map.put("appId", androidId)
                        map.put("mobile", tel)
                        map.put("version", "android")
                        map.put("class", "bind")
                        HttpRequestManager.getInstance().post(ApiUrls.checkMobileBindUrl, map,
                            object : ResponseCallback {
                                override fun onResult(rspBody: String?) {
                                    // A null or empty body ends here with no result and no toast,
                                    // so the screen stays open.
                                    if (!TextUtils.isEmpty(rspBody)) {
                                        val obj = JsonUtils.toJsonObject(rspBody)
                                        val status = JsonUtils.getString(obj, "status")
                                        val intent = Intent()
                                        // Only the exact string "1" counts as success; a missing
                                        // status or any other value returns "fail".
                                        if ("1" == status) {
                                            intent.putExtra("verify_result", "success")
                                        } else {
                                            intent.putExtra("verify_result", "fail")
                                        }
                                        // RESULT_OK is set for both outcomes, so the caller must
                                        // read verify_result to tell them apart.
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                        // This still runs after finish(), which does not stop the
                                        // rest of the callback.
                                        val msg = JsonUtils.getString(JsonUtils.getJsonObject(obj, "data"), "msg")
                                        if (!TextUtils.isEmpty(msg)) {
                                            ToastUtils.showShort(this@VerificationActivity, msg, 2)
                                        }
                                    }
                                }
                            })
                    } else {
                        ToastUtils.showShort(this@VerificationActivity, "認證碼不能為空", 2)
                    }
                } else {
                    ToastUtils.showShort(this@VerificationActivity, "網絡異常，請檢查網絡設置", 2)
                }
            }
        })

        val tv_tel = findViewById<TextView>(R.id.tv_tel)
        tv_tel.text = tel

        // bt_send is shared by the click listener below and the timer built next, which takes its
        // durations in seconds (60 and 1).
        val bt_send = findViewById<Button>(R.id.bt_send)
        // 60 秒倒數，期間按鈕不可點擊，結束後恢復並顯示「重新發送認證碼」
        val sendCodeTimer = SendCodeTimer(bt_send, "重新發送認證碼", 60, 1)
        bt_send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (NetworkUtils.isNetworkAvailable(this@VerificationActivity)) {
                    // Reads the number back from tv_tel, which holds the same tel value set above.
                    val mobile = tv_tel.text.toString()
                    if (!TextUtils.isEmpty(mobile)) {
                        val map = HashMap<String, String>()
                        map.put("mobile", mobile)
                        HttpRequestManager.getInstance().post(ApiUrls.sendSmsCheckBindUrl, map,
                            object : ResponseCallback {
                                override fun onResult(rspBody: String?) {
                                    if (!TextUtils.isEmpty(rspBody)) {
                                        val jsonObj: JSONObject = JsonUtils.toJsonObject(rspBody)
                                        val status = JsonUtils.getString(jsonObj, "status")
                                        val data = JsonUtils.getJsonObject(jsonObj, "data")
                                        val msg = JsonUtils.getString(data, "msg")
                                        // The countdown starts only on success; on failure the
                                        // button stays enabled so the user can retry at once.
                                        if ("1" == status) {
                                            // 開始倒數計時
                                            sendCodeTimer.startCountdown()
                                        }
                                        // A server message takes precedence; the local success or
                                        // failure text appears only when data.msg is empty.
                                        if (!TextUtils.isEmpty(msg)) {
                                            ToastUtils.showShort(this@VerificationActivity, msg, 2)
                                        } else {
                                            if ("1" == status) {
                                                ToastUtils.showShort(this@VerificationActivity, "發送成功，請注意查收", 2)
                                            } else {
                                                ToastUtils.showShort(this@VerificationActivity, "發送失敗，請稍後重試", 2)
                                            }
                                        }
                                    }
                                }
                            })
                    } else {
                        ToastUtils.showShort(this@VerificationActivity, "手機號碼不能為空", 2)
                    }
                } else {
                    ToastUtils.showShort(this@VerificationActivity, "網絡異常，請檢查網絡設置", 2)
                }
            }
        })

        // Opens the contact screen without finishing this one, so back returns here.
        findViewById<TextView>(R.id.tv_not_receive).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@VerificationActivity, ContactStaffActivity::class.java))
            }
        })
    }

    /**
     * An inner class so that onTick can read the activity's mContext.
     */
    inner class SendCodeTimer {
        private val button: Button
        private val timer: CountDownTimer

        constructor(button:Button, defaultString: String, millisInFuture: Int, countDownInterval: Int) {
            this.button = button
            // Seconds become milliseconds: 60 gives 60000 ms in total, and an interval of 1 gives
            // 1000 - 10 = 990 ms between ticks.
            this.timer = object : CountDownTimer((millisInFuture * 1000).toLong(), (countDownInterval * 1000 - 10).toLong()) {
                override fun onTick(millisUntilFinished: Long) {
                    var string = mContext.resources.getString(R.string.user_code_text_time_sms)
                    // Adding 15 ms before dividing lets a value just under a whole second count as
                    // that second. For example, 58990 ms becomes 59005 / 1000 = 59 and is written
                    // into the resource's format string.
                    string = String.format(string, "" + ((millisUntilFinished + 15) / 1000).toString())
                    button.setText(string)
                }

                // Reverses everything startCountdown changed: the enabled state, text colour and
                // background, and puts back the default label.
                override fun onFinish() {
                    button.setEnabled(true)
                    button.setTextColor(Color.parseColor("#ffffff"))
                    button.setBackgroundResource(R.drawable.rectangle_click_bg)
                    button.setText(defaultString)
                }
            }
        }


        /**
         * Disabling the button blocks another send request while the timer runs, until onFinish
         * enables it again.
         */
        fun startCountdown() {
            // 設定點擊後變為不可點擊時背景
            button.isEnabled = false
            button.setTextColor(Color.parseColor("#ff676767"))
            button.setBackgroundResource(R.drawable.corner_border_user_sms_n)
            timer.start()
        }
    }

}
