/*
 * Runs the member login screen: it checks the typed phone number as it changes, restores a
 * remembered user name, toggles password masking, and sends the credentials through LoginManager.
 * The JSON reply decides the route: status "1" either opens VerificationActivity when "needbind"
 * is "1" or saves preferences, returns RESULT_OK and rebuilds contacts, while status "0" shows the
 * server message. After a successful verification, onActivityResult calls attemptLogin again with
 * the current field values. progressDialog is shared by attemptLogin, the reply callback and
 * onDestroy, and each of them tolerates it being null.
 */
package com.lanvavio.android.hk591new.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.android.material.textfield.TextInputLayout
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.baselib.util.SharedPrefs
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseActivity
import com.lanvavio.android.hk591new.widget2.ToastUtils
import com.lanvavio.android.hk591new.filter.LoginManager
import com.lanvavio.android.hk591new.util.AnalyticsTracker
import com.lanvavio.android.hk591new.util.JsonUtils
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.lanvavio.android.hk591new.ui.contact.ContactDao
import java.util.regex.Pattern

class UserLoginActivity : BaseActivity() {
    private lateinit var context: Context
    private lateinit var prefs: SharedPrefs
    private lateinit var contactDbHelper: ContactDao
    private var progressDialog: ProgressDialog? = null
    /**
     * True means the next click on the eye icon reveals the password, so the first click shows it;
     * the flag flips after every click.
     */
    private var passwordVisible = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_user_login)
        context = this
        contactDbHelper = ContactDao(context)
        // The "is_pass_word_remember" and "user_name" keys read in setupListeners are written into
        // this same store only after a login succeeds without binding.
        prefs = SharedPrefs(context, "hk591new")
        setupListeners()
        AnalyticsTracker.trackLogin("登錄界面", "進入界面")
    }

    private fun setupListeners() {
        // The watcher reads the field again instead of using the editable. Clearing the field
        // removes any error, so an empty box is never flagged.
        findViewById<EditText>(R.id.et_user_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                val name = findViewById<EditText>(R.id.et_user_name).text.toString()
                if (TextUtils.isEmpty(name)) {
                    findViewById<TextInputLayout>(R.id.til_user_name).error = null
                } else {
                    if (!matchesPhonePattern(name)) {
                        findViewById<TextInputLayout>(R.id.til_user_name).error = "請檢查手機號碼是否正確"
                    } else {
                        findViewById<TextInputLayout>(R.id.til_user_name).error = null
                    }
                    // The counter limit follows the length, so "12345678" gets a limit of 8 and
                    // "123456789" gets 11.
                    if (name.length > 8) {
                        findViewById<TextInputLayout>(R.id.til_user_name).counterMaxLength = 11
                    } else {
                        findViewById<TextInputLayout>(R.id.til_user_name).counterMaxLength = 8
                    }
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // The default is "1", so on first launch the box is checked and a stored user name, if
        // any, is filled in.
        val isRemember = prefs.getString("is_pass_word_remember", "1")
        if (isRemember == "1") {
            val userName = prefs.getString("user_name", "")
            if (!TextUtils.isEmpty(userName)) {
                findViewById<EditText>(R.id.et_user_name).setText(userName)
                // Focus moves to the password field only when a name was restored, so the user can
                // type the password at once.
                findViewById<EditText>(R.id.et_pass_word).requestFocus()
                findViewById<EditText>(R.id.et_pass_word).setSelection(0)
            }
            findViewById<CheckBox>(R.id.cb_pass_word_remember).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.cb_pass_word_remember).isChecked = false
        }
        findViewById<ImageView>(R.id.head_left_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
                AnalyticsTracker.trackLogin("登錄界面", "退出界面")
            }
        })
        findViewById<ImageView>(R.id.iv_pw_mode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (passwordVisible) {
                    findViewById<EditText>(R.id.et_pass_word).transformationMethod = HideReturnsTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_pw_mode).setImageResource(R.drawable.user_password_show)
                    AnalyticsTracker.trackLogin("登錄操作", "顯示密碼")
                } else {
                    findViewById<EditText>(R.id.et_pass_word).transformationMethod = PasswordTransformationMethod.getInstance()
                    findViewById<ImageView>(R.id.iv_pw_mode).setImageResource(R.drawable.user_password_hide)
                    AnalyticsTracker.trackLogin("登錄操作", "隱藏密碼")
                }
                passwordVisible = !passwordVisible
                // The field is redrawn because changing the transformation method alone may not
                // refresh the masked text.
                findViewById<EditText>(R.id.et_pass_word).postInvalidate()
                // keep the cursor at the end after switching the transformation
                val pwd = findViewById<EditText>(R.id.et_pass_word).text
                if (pwd is Spannable) Selection.setSelection(pwd, pwd.length)
            }
        })
        findViewById<Button>(R.id.btn_user_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                attemptLogin()
                AnalyticsTracker.trackLogin("登錄操作", "會員登錄")
            }
        })
        findViewById<TextView>(R.id.tv_user_reg).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Registration replaces this screen, while the forgot-password screen below is
                // stacked on top and Back returns here.
                startActivity(Intent(this@UserLoginActivity, UserRegActivity::class.java))
                finish()
                AnalyticsTracker.trackLogin("登錄操作", "免費註冊")
            }
        })
        findViewById<TextView>(R.id.tv_user_forget).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@UserLoginActivity, UserForgetActivity::class.java))
                AnalyticsTracker.trackLogin("登錄操作", "忘記密碼")
            }
        })
    }

    private fun attemptLogin() {
        // The network check comes before any field is read, so an offline user sees the network
        // toast even when the fields are empty.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShort(context!!, resources.getString(R.string.sys_network_error), 2)
            return
        }
        val userName = findViewById<EditText>(R.id.et_user_name).text.toString()
        val userPwd = findViewById<EditText>(R.id.et_pass_word).text.toString()
        // The checkbox state is captured at click time, and it is only saved when the login fully
        // succeeds.
        val isRemember = if (findViewById<CheckBox>(R.id.cb_pass_word_remember).isChecked) "1" else "0"
        if (isRemember == "1") {
            AnalyticsTracker.trackLogin("登錄操作", "記住賬密")
        } else {
            AnalyticsTracker.trackLogin("登錄操作", "忘記賬密")
        }
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
            // The dialog is cancelable, but cancelling does not stop the request. The callback
            // still calls dismissProgressDialog, which handles a dialog that is already gone.
            progressDialog = ProgressDialog.show(context, "", context!!.resources.getString(R.string.user_login_text_login_loading), true)
            progressDialog?.setCancelable(true)
            val loginManager = LoginManager.getInstance(context!!)
            loginManager.login(userName, userPwd, object : LoginManager.LoginCallback {
                override fun onResult(result: String?) {
                    dismissProgressDialog()
                    // A null or empty reply only removes the dialog, with no toast. A status other
                    // than "1" or "0" is ignored in the same silent way.
                    if (TextUtils.isEmpty(result)) return
                    val result_json = JsonUtils.toJsonObject(result!!)
                    val status = JsonUtils.getString(result_json, "status")
                    if (status == "1") {
                        val data = JsonUtils.getJsonObject(result_json, "data")
                        val needbind = JsonUtils.getString(data, "needbind")
                        if (needbind == "1") {
                            // the phone number has to be verified before the login completes
                            val intent = Intent()
                            // The number is read from the field again here rather than taken from
                            // userName, so edits made while the request was running are passed on.
                            intent.putExtra("tel", findViewById<EditText>(R.id.et_user_name).text.toString())
                            intent.setClass(context!!, VerificationActivity::class.java)
                            // Request code 200 is the one onActivityResult checks before it
                            // retries the login.
                            startActivityForResult(intent, 200)
                        } else {
                            // The user name is stored even when isRemember is "0". setupListeners
                            // only restores it while the flag is "1", so it stays hidden.
                            prefs!!.putString("is_pass_word_remember", isRemember)
                            prefs!!.putString("user_name", userName)
                            prefs!!.commit()
                            ToastUtils.showShort(context!!, context!!.resources.getString(R.string.user_login_tip_login_success), 2)
                            val intent = Intent()
                            setResult(Activity.RESULT_OK, intent)
                            // finish() only schedules the close, so the tracking and contact steps
                            // below still run in this callback.
                            finish()
                            AnalyticsTracker.trackLogin("登錄結果", "登錄成功")
                            // Existing contacts are cleared before syncAgents fills them again
                            // from the raw reply string.
                            contactDbHelper!!.clearContacts()
                            contactDbHelper!!.syncAgents(result)
                        }
                    } else if (status == "0") {
                        val data = JsonUtils.getJsonObject(result_json, "data")
                        val msg = JsonUtils.getString(data, "msg")
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.showShort(context!!, msg, 2)
                            AnalyticsTracker.trackLogin("登錄結果", "登錄失敗,原因:" + msg)
                        } else {
                            AnalyticsTracker.trackLogin("登錄結果", "登錄失敗,原因未知")
                        }
                    }
                }
            })
        } else if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(userPwd)) {
            // Both-empty is tested first so that one toast covers the case; the last branch is
            // reached only when just the password is missing.
            ToastUtils.showShort(context!!, context!!.resources.getString(R.string.user_login_tip_no_user_name_pass_word), 2)
        } else if (TextUtils.isEmpty(userName)) {
            ToastUtils.showShort(context!!, context!!.resources.getString(R.string.user_login_tip_no_user_name), 2)
        } else if (TextUtils.isEmpty(userPwd)) {
            ToastUtils.showShort(context!!, context!!.resources.getString(R.string.user_login_tip_no_pass_word), 2)
        }
    }

    // 11 digits starting with 13/14/15/18, or 8 digits starting with 4-9
    private fun matchesPhonePattern(text: String): Boolean {
        // The first pattern accepts 11 digits such as "13812345678", and the second accepts 8
        // digits such as "91234567". "12345678" fails both because it starts with 1 and is only 8
        // digits long, so the watcher flags it.
        val regExp = "^[1][3,4,5,8][0-9]{9}$"
        var p = Pattern.compile(regExp)
        var m = p.matcher(text)
        val elevenDigitMatch = m.matches()
        val hkRegExp = "^[4,5,6,7,8,9][0-9]{7}$"
        p = Pattern.compile(hkRegExp)
        m = p.matcher(text)
        return elevenDigitMatch || m.matches()
    }

    private fun dismissProgressDialog() {
        // Nothing is done once the activity is finishing; onDestroy then dismisses the dialog and
        // clears the field.
        if (!isFinishing) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
            progressDialog = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the result code and request code 200 must match, and the extra must be exactly
        // "success", or nothing happens.
        if (resultCode == Activity.RESULT_OK && requestCode == 200) {
            if (data?.getStringExtra("verify_result") == "success") {
                attemptLogin()
            }
        }
    }

    /**
     * Back is consumed completely. Only the first key-down finishes the screen and logs the exit,
     * while key-up and auto-repeat events return true without reaching super.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                finish()
                AnalyticsTracker.trackLogin("登錄界面", "退出界面")
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        // The dialog is closed before super.onDestroy so that it is not left attached to a
        // destroyed window.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        progressDialog = null
        super.onDestroy()
    }

    companion object
}
