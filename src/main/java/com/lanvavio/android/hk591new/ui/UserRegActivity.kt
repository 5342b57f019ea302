/*
 * Runs a sign-up screen where the user picks one of three role tabs, enters a phone number,
 * password, SMS code and optional invite code, ticks the agreement and submits. Sending an SMS
 * code needs the phone number and the text of an image code loaded by refreshVerificationCode.
 * SendCodeTask posts them and, on success, starts SmsCountdown, which keeps the send button
 * disabled for 60 seconds. RegisterTask posts the form; on success it writes the returned profile
 * into the application's user record and shared preferences, starts a login with the typed
 * credentials and closes the screen. Both tasks share the progressDialog field: the click handler
 * shows it before execute and onPostExecute dismisses it. phoneWatcher decides when the send
 * button is enabled and how long the number field may grow.
 */
package com.lanvavio.android.hk591new.ui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.lanvavio.android.baselib.util.JsonParser
import com.lanvavio.android.baselib.util.SharedPrefs
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseActivity
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.filter.LoginManager
import com.lanvavio.android.hk591new.model.UserInfo2
import com.lanvavio.android.hk591new.util.CacheStore
import com.lanvavio.android.hk591new.util.ImageLoader
import com.lanvavio.android.hk591new.util.AppInfo
import com.lanvavio.android.hk591new.util.DeviceIdUtils as MobileUtil
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.lanvavio.android.hk591new.util.SignatureUtils
import com.lanvavio.android.hk591new.widget.CustomToast
import com.umeng.analytics.MobclickAgent

import java.util.HashMap
import java.util.regex.Pattern

/**
 * 用户注册界面
 *
 */
class UserRegActivity : BaseActivity() {
    /**
     * Set to this activity in onCreate. Every dialog, toast and span handler below uses it, so
     * nothing may touch it before onCreate runs.
     */
    private lateinit var context: Context
    /**
     * The application instance. Both tasks read its current user's access token, and RegisterTask
     * replaces its user record on success.
     */
    private lateinit var app: BaseApplication
    private lateinit var userRegBtn: Button
    private lateinit var headRightBtn: Button
    private lateinit var headLeftBtn: ImageButton
    /**
     * Shared by both network tasks. Each click handler replaces it with a new spinner before
     * calling execute, and the matching onPostExecute dismisses whichever spinner it holds at that
     * moment.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Must be ticked before registration is sent; its state becomes the agree parameter, 1 or 0.
     */
    private lateinit var agreeCheckBox: CheckBox

    // 用户注册信息
    private lateinit var userNameEt: EditText

    /**
     * Read twice: once for the request and again after a successful answer, when its current text
     * feeds the automatic login.
     */
    private lateinit var passwordEt: EditText
    /**
     * Its text is sent as verifycode; the register handler does not check it for emptiness.
     */
    private lateinit var checkCodeEt: EditText
    /**
     * Sent as invite_code even when empty.
     */
    private lateinit var inviteCodeEt: EditText

    // 短信验证码
    private lateinit var smsHelper: SmsCountdown
    /**
     * Disabled at start; phoneWatcher enables it for a matching number, and SmsCountdown disables
     * it again while counting down.
     */
    private lateinit var reSendBtn: Button
    /**
     * Receives the checkcode field of a successful send answer, or an empty string when the answer
     * has none.
     */
    private var checkCode = ""

    /** 选中的用户角色控件 id，-1 为未选择 */
    private var userRole = R.id.tv_user_role_1

    // 图形验证码
    private lateinit var verificationEt: EditText
    /**
     * Shows the image code; tapping it loads a new one.
     */
    private lateinit var verificationIv: ImageView
    /**
     * A second tap target that loads a new image code.
     */
    private lateinit var replaceTv: TextView

    private lateinit var pwModeIv: ImageView
    /**
     * True while the password is masked. showPassword sets it false at start, so the first tap of
     * pwModeIv masks the field.
     */
    private var passwordHidden = true

    /**
     * Order matters: the layout must be set before initViews looks up views, and
     * initPasswordToggle needs passwordEt and the eye icon from that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested before setContentView, because the framework requires window features to be
        // set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_user_reg2)

        context = this
        app = BaseApplication.getInstance()

        initViews()
        initPasswordToggle()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a spinner still showing when the activity ends, so the answer does not dismiss it
        // after its window is gone.
        if (progressDialog?.isShowing == true) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Looks up the views, wires every click handler, creates the SMS countdown and loads the first
     * image code. It must run once, after setContentView.
     */
    private fun initViews() {
        checkCodeEt = findViewById(R.id.et_check_code)
        inviteCodeEt = findViewById(R.id.et_invite_code)

        //加勾 - 您已仔細閱讀並明瞭「服務條款」、「隱私權聲明」、「免責聲明」等所載內容及其意義，茲同意該等條款規定，
        // 並願遵守網站現今、嗣後規範的各種規則。
        agreeCheckBox = findViewById(R.id.cb_is_agree)
        val tvIsAgree = findViewById<TextView>(R.id.tv_is_agree)
        tvIsAgree.text = buildAgreementText()
        // LinkMovementMethod routes taps on the text to the ClickableSpan objects built into it;
        // without it the three links would not respond.
        tvIsAgree.movementMethod = LinkMovementMethod.getInstance()

        // 返回
        headLeftBtn = findViewById(R.id.head_left_btn)
        // Asks for confirmation before leaving. The positive button finishes the activity, and the
        // negative one only closes the dialog.
        headLeftBtn.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    AlertDialog.Builder(context)
                        .setTitle(resources.getString(R.string.sys_dialog_default_title))
                        .setMessage(resources.getString(R.string.user_reg_dialog_reg_back))
                        .setPositiveButton(
                            resources.getString(R.string.sys_dialog_default_positivebutton),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(arg0: DialogInterface, arg1: Int) {
                                    finish()
                                }
                            }
                        )
                        .setNegativeButton(
                            resources.getString(R.string.sys_dialog_default_negativebutton),
                            ExitCancelListener
                        )
                        .create()
                        .show()
                }
            }
        )
        // 登录
        headRightBtn = findViewById(R.id.head_right_btn)
        // Uses the same confirmation message as the back button, but the positive answer opens the
        // login screen before finishing this one.
        headRightBtn.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    AlertDialog.Builder(context)
                        .setTitle(resources.getString(R.string.sys_dialog_default_title))
                        .setMessage(resources.getString(R.string.user_reg_dialog_reg_back))
                        .setPositiveButton(
                            resources.getString(R.string.sys_dialog_default_positivebutton),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(arg0: DialogInterface, arg1: Int) {
                                    val intent = Intent()
                                    intent.setClass(
                                        this@UserRegActivity,
                                        UserLoginActivity::class.java
                                    )
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        )
                        .setNegativeButton(
                            resources.getString(R.string.sys_dialog_default_negativebutton),
                            LoginCancelListener
                        )
                        .create()
                        .show()
                }
            }
        )
        // 用户注册信息
        userNameEt = findViewById(R.id.et_user_name)

        passwordEt = findViewById(R.id.et_password)
        userRegBtn = findViewById(R.id.btn_user_reg)
        //手机/港澳证
        userNameEt.addTextChangedListener(phoneWatcher)

        // The first tab starts selected, matching the initial value of userRole; the other two
        // start unselected.
        val tvRole1 = findViewById<TextView>(R.id.tv_user_role_1)
        val tvRole2 = findViewById<TextView>(R.id.tv_user_role_2)
        val tvRole3 = findViewById<TextView>(R.id.tv_user_role_3)
        styleRoleTab(tvRole1, "on")
        styleRoleTab(tvRole2, "off")
        styleRoleTab(tvRole3, "off")

        // 注册
        userRegBtn.setOnClickListener(
            object : View.OnClickListener {
                // Checks run in a fixed order and stop at the first failure with a toast: network,
                // role, name, password, uReal, then agreement. Only the first failing check is
                // reported.
                override fun onClick(view: View) {
                    // 网络是否正常
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        Toast.makeText(
                            context,
                            R.string.sys_network_error,
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    val uName = userNameEt.text.toString()
                    val uPwd = passwordEt.text.toString()
                    val uReal = userRegBtn.text.toString()
                    // Encoded as the string 1 or 0 because it is sent as a request parameter.
                    val uAgree: String = if (agreeCheckBox.isChecked) "1" else "0"
                    // 验证必填项
                    if (userRole == -1) {
                        Toast.makeText(
                            context,
                            resources.getString(R.string.user_reg_tip_error_user_role),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    if (TextUtils.isEmpty(uName)) {
                        Toast.makeText(
                            context,
                            resources.getString(R.string.user_reg_tip_error_user_name),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    if (TextUtils.isEmpty(uPwd)) {
                        Toast.makeText(
                            context,
                            resources.getString(R.string.user_reg_tip_error_pass_word),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    if (TextUtils.isEmpty(uReal)) {
                        Toast.makeText(
                            context,
                            resources.getString(R.string.user_reg_tip_error_real_name),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    if (uAgree == "0") {
                        Toast.makeText(
                            context,
                            resources.getString(R.string.user_reg_tip_error_is_agree),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    // Neither the SMS code nor the invite code must be non-empty to reach the
                    // request.
                    val uCheck = checkCodeEt.text.toString()
                    val uCode = inviteCodeEt.text.toString()

                    //获取用户角色信息
                    var uRole = "-1"
                    // Maps the selected tab id to the role code the request sends: tab 1 sends 2,
                    // tab 2 sends 3, tab 3 sends 1. The -1 default cannot reach the request,
                    // because the role check above has already returned.
                    when (userRole) {
                        R.id.tv_user_role_1 -> uRole = "2"
                        R.id.tv_user_role_2 -> uRole = "3"
                        R.id.tv_user_role_3 -> uRole = "1"
                    }

                    // These keys are the form fields. RegisterTask adds device, version, sdk and
                    // access_token to this same map before use.
                    val params = HashMap<String, String>()
                    params["user_role"] = uRole
                    params["mobile"] = uName
                    params["user_pwd"] = uPwd
                    params["user_realname"] = uReal
                    params["agree"] = uAgree
                    params["invite_code"] = uCode
                    // 短信验证码
                    params["verifycode"] = uCheck

                    // 创建请求参数(进度条)
                    progressDialog = ProgressDialog.show(
                        context,
                        "",
                        resources.getString(
                            R.string.user_reg_text_reg_laoding
                        ),
                        true
                    )
                    // A cancelable spinner can be closed by the user while the task keeps running;
                    // onPostExecute still calls dismiss on it later.
                    progressDialog!!.setCancelable(true)
                    // 请求任务
                    RegisterTask().execute(params)
                }
            }
        )
        //短信
        reSendBtn = findViewById(R.id.bt_re_send)
        //重发按钮，不可用
        reSendBtn.isEnabled = false
        //重新发送,时间(秒)
        val baseButtonString = "發送認證碼"
        // The countdown lasts 60 seconds and updates the label about once per second; SmsCountdown
        // sets the exact tick period.
        val seconds = 60
        val interval = 1
        // The helper keeps reSendBtn and the base label. startCountdown is called only from
        // SendCodeTask after a successful send.
        smsHelper = SmsCountdown(
            reSendBtn,
            baseButtonString, seconds, interval
        )
        //设置计时结束以后要执行的动作
        smsHelper.setListener(object : CountdownListener {
            override fun onCountdownFinished() {
                reSendBtn.text = "重新發送認證碼"
            }
        })
        // 重新发送
        reSendBtn.setOnClickListener(
            object : View.OnClickListener {
                // The number is not checked here. The button's enabled state is the only gate, and
                // phoneWatcher and SmsCountdown set it.
                override fun onClick(view: View) {
                    // 创建请求参数(进度条)
                    progressDialog = ProgressDialog.show(
                        context,
                        "",
                        resources.getString(
                            R.string.user_forget_text_send_laoding
                        ),
                        true
                    )
                    progressDialog!!.setCancelable(true)
                    // 请求
                    val params = HashMap<String, String>()
                    params["mobile"] = userNameEt.text.toString()
                    // 图形验证码
                    params["imgVerifyCode"] = verificationEt.text.toString()
                    // The same id also goes into refreshVerificationCode's image request, so both
                    // requests carry the same app_id.
                    val app_id = MobileUtil.getSoleId(context)
                    params["app_id"] = app_id
                    params["type"] = "7"
                    SendCodeTask().execute(params)
                }
            }
        )

        // 图形验证码
        verificationEt = findViewById(R.id.et_check_verification)
        verificationIv = findViewById(R.id.iv_verification)
        verificationIv.setOnClickListener {
            refreshVerificationCode()
        }

        replaceTv = findViewById(R.id.tv_replace)
        replaceTv.setOnClickListener {
            refreshVerificationCode()
        }

        // Loads the first image code once every view it uses is assigned.
        refreshVerificationCode()
    }


    /**
     * 显示密码
     */
    private fun initPasswordToggle() {
        pwModeIv = findViewById(R.id.iv_pw_mode)
        // Looks up the same view again; the result is the field initViews already stored.
        passwordEt = findViewById(R.id.et_password)
        pwModeIv.setOnClickListener {

            if (passwordHidden) {
                passwordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
                pwModeIv.setImageResource(R.drawable.user_password_show)

                // Records the direction of the toggle as an analytics event with item and action
                // attributes.
                val map = HashMap<String, String>()
                map["item"] = "hide_2_show"
                map["action"] = "click"
                MobclickAgent.onEvent(context, "User_Reg_PW_Switch", map)
            } else {
                passwordEt.transformationMethod = PasswordTransformationMethod.getInstance()
                pwModeIv.setImageResource(R.drawable.user_password_hide)

                val map = HashMap<String, String>()
                map["item"] = "show_2_hide"
                map["action"] = "click"
                MobclickAgent.onEvent(context, "User_Reg_PW_Switch", map)
            }
            // Flipped after the branch, so the branch always reads the state from before the tap.
            passwordHidden = !passwordHidden
            //刷新一下edittext
            passwordEt.postInvalidate()
            // Moves the cursor to the end of the text after the display mode changes, so typing
            // continues at the end.
            val charSequence: CharSequence = passwordEt.text
            if (charSequence is Spannable) {
                val spanText: Spannable = charSequence
                Selection.setSelection(spanText, charSequence.length)
            }
        }

        // 默认显示密码
        showPassword()
    }

    /**
     * Makes the password readable at start and keeps passwordHidden and the eye icon in step with
     * that, so the next tap masks the field.
     */
    private fun showPassword() {
        passwordHidden = false
        passwordEt.transformationMethod = HideReturnsTransformationMethod.getInstance()
        pwModeIv.setImageResource(R.drawable.user_password_show)
    }

    /**
     * Paints one role tab as selected or not, stores that state in the tab's tag and installs its
     * click handler. A tap on an unselected tab repaints all three as unselected, records this
     * tab's id in userRole and then repaints it as selected. A tap on the selected tab deselects
     * it and sets userRole to -1. As a result, at most one tab is selected at a time.
     */
    private fun styleRoleTab(tab: TextView, state: String) {
        val on = state == "on"
        tab.setBackgroundResource(if (on) R.drawable.list_search_more_select else R.drawable.list_search_more_default)
        // The same two colours are repeated in the click handler below, so a change to one pair
        // needs the other changed too.
        tab.setTextColor(if (on) 0xFFFF5400.toInt() else 0xFF282828.toInt())
        tab.tag = if (on) "on" else "off"
        tab.setOnClickListener {
            // A missing tag does not equal off, so a tap on an untagged tab deselects it.
            val newState = if ((it.tag as String?) == "off") "on" else "off"
            if (newState == "on") {
                val tv1 = findViewById<TextView>(R.id.tv_user_role_1)
                val tv2 = findViewById<TextView>(R.id.tv_user_role_2)
                val tv3 = findViewById<TextView>(R.id.tv_user_role_3)
                // This also overwrites the tapped tab's tag with off and reinstalls every tab's
                // listener; the tag assignment after the branch then sets it back to on.
                styleRoleTab(tv1, "off")
                styleRoleTab(tv2, "off")
                styleRoleTab(tv3, "off")
                userRole = tab.id
                tab.setBackgroundResource(R.drawable.list_search_more_select)
                tab.setTextColor(0xFFFF5400.toInt())
            } else {
                tab.setBackgroundResource(R.drawable.list_search_more_default)
                tab.setTextColor(0xFF282828.toInt())
                userRole = -1
            }
            tab.tag = newState
        }
    }

    // 注册接口
    inner class RegisterTask :
        AsyncTask<HashMap<String, String>, Void, HashMap<String, Any>>() {
        /**
         * Runs off the main thread. It builds the endpoint URL with device, version, sdk and
         * access_token in its query and copies the same four values into the parameter map. It
         * then passes both to SignatureUtils.signWithParams and hands that result to
         * JsonParser.parse. The parsed map, or null, goes to onPostExecute on the main thread.
         */
        override fun doInBackground(vararg maps: HashMap<String, String>): HashMap<String, Any>? {
            val version = AppInfo.getInstance().version
            val apiUrl = ("https://www.listing-portal.example/Api/user/doNewRegister?"
                    + "device=android"
                    + "&version="
                    + version
                    + "&sdk="
                    + Build.VERSION.SDK
                    + "&access_token="
                    + app.userInfo.accessToken)
            // This is the map built in the click handler, changed in place.
            val params = maps[0]
            params["device"] = "android"
            params["version"] = AppInfo.getInstance().version
            params["sdk"] = Build.VERSION.SDK
            // Reads whatever user record the application holds at the moment the task runs.
            params["access_token"] = app.userInfo.accessToken
            val signInfo = SignatureUtils.signWithParams(apiUrl, params)
            val result = JsonParser.parse(signInfo)
            return result
        }

        /**
         * Dismisses the spinner first, then reports the outcome. A null result shows the generic
         * failure toast. A result without status, or with a status other than 1 or 0, shows
         * nothing.
         */
        override fun onPostExecute(result: HashMap<String, Any>?) {
            progressDialog!!.dismiss()
            if (result == null) {
                Toast.makeText(
                    context,
                    resources.getString(R.string.user_reg_tip_reg_fail),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                if (result.containsKey("status")) {
                    val status = result["status"] as String
                    val data: HashMap<String, Any>
                    if (result.containsKey("data")) {
                        // Each value read from data below is cast to String, so the answer must
                        // carry strings for these keys. A missing data object becomes an empty
                        // map, and every field then takes its default.
                        data = result["data"] as HashMap<String, Any>
                    } else {
                        data = HashMap()
                    }
                    if (status == "1") {
                        //注册成功
                        CustomToast.createToast(context, "註冊成功，正在登入~~").show()

                        // The typed name and password are read again here rather than taken from
                        // the request map, so they reflect the fields' current text.
                        val uNmae = userNameEt.text.toString()
                        val uPassWord = passwordEt.text.toString()
                        val userInfo2 = UserInfo2()
                        userInfo2.userName = uNmae
                        userInfo2.passWord = uPassWord

                        // Each field falls back to an empty string when absent, except expire_time
                        // and user_coin, which fall back to 0.
                        val user_id = if (data.containsKey("user_id")) data["user_id"] as String else ""
                        val access_token = if (data.containsKey("access_token")) data["access_token"] as String else ""
                        val expire_time = if (data.containsKey("expire_time")) data["expire_time"] as String else "0"
                        val real_name = if (data.containsKey("real_name")) data["real_name"] as String else ""
                        val link_man = if (data.containsKey("link_man")) data["link_man"] as String else ""
                        val user_coin = if (data.containsKey("user_coin")) data["user_coin"] as String else "0"
                        val mobile = if (data.containsKey("mobile")) data["mobile"] as String else ""
                        val phone = if (data.containsKey("phone")) data["phone"] as String else ""
                        val user_avatar = if (data.containsKey("user_avatar")) data["user_avatar"] as String else ""
                        val sex = if (data.containsKey("sex")) data["sex"] as String else ""
                        val role = if (data.containsKey("role")) data["role"] as String else ""
                        val email = if (data.containsKey("email")) data["email"] as String else ""
                        val whatsapp = if (data.containsKey("whatsapp")) data["whatsapp"] as String else ""
                        val user_chat_pw = if (data.containsKey("chat_pw")) data["chat_pw"] as String else ""
                        val is_ling_chat_reg = if (data.containsKey("chat_reg")) data["chat_reg"] as String else ""
                        val jpush_tag = if (data.containsKey("jpush_tag")) data["jpush_tag"] as String else ""
                        val is_agentInfo = if (data.containsKey("is_agentInfo")) data["is_agentInfo"] as String else ""
                        val role_username = if (data.containsKey("role_username")) data["role_username"] as String else ""
                        // 经纪人信息
                        val agent_num = if (data.containsKey("agent_num")) data["agent_num"] as String else ""
                        val company_name = if (data.containsKey("company_name")) data["company_name"] as String else ""
                        val company_num = if (data.containsKey("company_num")) data["company_num"] as String else ""
                        val company_address = if (data.containsKey("company_address")) data["company_address"] as String else ""

                        // Agent, company, link man and mobile values go into the hk591new
                        // preferences; commit below writes them.
                        val sharedPrefs = SharedPrefs(context, "hk591new")
                        // 编辑存储对象的key和value 经纪人信息
                        sharedPrefs.putString("agent_num", agent_num)
                        sharedPrefs.putString("company_name", company_name)
                        sharedPrefs.putString("company_num", company_num)
                        sharedPrefs.putString("company_address", company_address)

                        // 编辑存储对象的key和value 当前用户的一些基本信息
                        sharedPrefs.putString("user_linkman", link_man)
                        // The key ends in a space as written, so any reader of this value must use
                        // that exact key.
                        sharedPrefs.putString("user_mobile ", mobile)

                        sharedPrefs.commit()

                        userInfo2.userId = user_id
                        userInfo2.accessToken = access_token
                        userInfo2.expireTime = expire_time
                        userInfo2.realName = real_name
                        userInfo2.linkMan = link_man
                        userInfo2.userCoin = user_coin
                        userInfo2.userMobile = mobile
                        userInfo2.userTel = phone
                        userInfo2.userAvatar = user_avatar
                        userInfo2.sex = sex
                        userInfo2.userAvatar = user_avatar
                        userInfo2.role = role
                        userInfo2.email = email
                        userInfo2.whatsapp = whatsapp
                        userInfo2.userChatPw = user_chat_pw
                        userInfo2.isChatReg = is_ling_chat_reg
                        userInfo2.jpushTag = jpush_tag
                        userInfo2.isAgentInfo = is_agentInfo
                        userInfo2.roleUsername = role_username

                        // Replaces the application's user record before the network check, so the
                        // record is set even when the check below stops the login.
                        app.userInfo = userInfo2
                        // If the network has dropped, the method returns here: no login is
                        // attempted and the screen stays open.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            Toast.makeText(
                                context,
                                R.string.sys_network_error,
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        // Login runs only with a non-empty name and password. EmptyLoginCallback
                        // discards its result, and the screen finishes right after starting it
                        // without waiting.
                        if (!TextUtils.isEmpty(uNmae) && !TextUtils.isEmpty(uPassWord)) {
                            LoginManager.getInstance(context).login(uNmae, uPassWord, EmptyLoginCallback)
                        }

                        this@UserRegActivity.finish()

                    } else if (status == "0") {
                        val regMsg = if (data.containsKey("msg")) {
                            data["msg"] as String
                        } else {
                            resources.getString(R.string.user_reg_tip_reg_fail)
                        }
                        Toast.makeText(context, regMsg, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Does nothing itself; AlertDialog closes the dialog after any of its buttons is clicked.
     */
    private object LoginCancelListener : DialogInterface.OnClickListener {
        override fun onClick(arg0: DialogInterface, arg1: Int) {}
    }

    /**
     * Behaves like LoginCancelListener, for the back-button dialog.
     */
    private object ExitCancelListener : DialogInterface.OnClickListener {
        override fun onClick(arg0: DialogInterface, arg1: Int) {}
    }

    // 短信验证码重发倒计时
    internal inner class SmsCountdown(
        private val button: Button,
        private val defaultString: String,
        seconds: Int,
        interval: Int
    ) {
        /**
         * Optional. It is set through setListener; when it is unset, the finish step skips it.
         */
        private var listener: CountdownListener? = null

        /**
         * Created once per SmsCountdown and reused by each startCountdown call. Its tick period is
         * interval seconds minus 10 ms, which is 990 ms for the values passed in. onTick shows the
         * remaining time plus 15 ms in whole seconds, so 59,990 ms remaining shows as 60 and
         * 58,985 ms as 59.
         */
        private val timer =
            object : CountDownTimer((seconds * 1000).toLong(), ((interval * 1000) - 10).toLong()) {
                override fun onTick(arg0: Long) {
                    val s = resources.getString(R.string.user_code_text_time_sms)
                    val h: String = java.lang.String.format(s, "" + ((arg0 + 15) / 1000))
                    button.text = h
                }

                // Restores the enabled look and the default label first, then calls the listener,
                // so a listener may overwrite the label.
                override fun onFinish() {
                    // reSendBtn and button are the same view here, since the only SmsCountdown is
                    // built with reSendBtn.
                    reSendBtn.setBackgroundResource(R.drawable.corner_border_user_sms_p)
                    // -0x1 is the ARGB int for opaque white.
                    reSendBtn.setTextColor(-0x1)
                    button.isEnabled = true
                    button.text = defaultString
                    listener?.onCountdownFinished()
                }
            }

        /**
         * Stores a single listener; a later call replaces it.
         */
        fun setListener(listener: CountdownListener) {
            this.listener = listener
        }

        /**
         * Greys and disables the button before starting, so it stays disabled until onFinish or
         * phoneWatcher enables it again.
         */
        fun startCountdown() {
            reSendBtn.setBackgroundResource(R.drawable.corner_border_user_sms_n)
            // -0x989899 is the ARGB int 0xFF676767, an opaque grey; phoneWatcher uses the same
            // pair of colours.
            reSendBtn.setTextColor(-0x989899)
            button.isEnabled = false
            timer.start()
        }
    }

    /**
     * Called by SmsCountdown once its timer finishes.
     */
    interface CountdownListener {
        fun onCountdownFinished()
    }

    /**
     * Empty handler for the cancel button of the dial dialog; the dialog closes itself.
     */
    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(arg0: DialogInterface, arg1: Int) {}
    }

    /**
     * Ignores the login result; RegisterTask finishes the screen without waiting for it.
     */
    private object EmptyLoginCallback : LoginManager.LoginCallback {
        override fun onResult(result: String) {}
    }

    /**
     * 短信验证码提交
     *
     */
    private inner class SendCodeTask :
        AsyncTask<HashMap<String, String>, Void, HashMap<String, Any>>() {
        /**
         * Handles the URL and parameters the same way as RegisterTask, but for the send-code
         * endpoint.
         */
        override fun doInBackground(vararg maps: HashMap<String, String>): HashMap<String, Any>? {
            val version = AppInfo.getInstance().version
            val apiUrl = ("https://www.listing-portal.example/Api/user/newSendMobileCode?"
                    + "device=android"
                    + "&version="
                    + version
                    + "&sdk="
                    + Build.VERSION.SDK
                    + "&access_token="
                    + app.userInfo.accessToken)
            val params = maps[0]
            params["device"] = "android"
            params["version"] = AppInfo.getInstance().version
            params["sdk"] = Build.VERSION.SDK
            params["access_token"] = app.userInfo.accessToken
            val signInfo = SignatureUtils.signWithParams(apiUrl, params)
            return JsonParser.parse(signInfo)
        }

        /**
         * A null result shows the send-failure toast. A missing status, or a status other than 1
         * or 0, leads to nothing beyond dismissing the spinner.
         */
        override fun onPostExecute(result: HashMap<String, Any>?) {
            progressDialog!!.dismiss()
            if (result == null) {
                Toast.makeText(
                    context,
                    resources.getString(R.string.user_forget_tip_fail),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                if (result.containsKey("status")) {
                    val status = result["status"] as String
                    val data: HashMap<String, Any>
                    if (result.containsKey("data")) {
                        data = result["data"] as HashMap<String, Any>
                    } else {
                        data = HashMap()
                    }
                    if (status == "1") {
                        val tip = if (data.containsKey("msg")) {
                            data["msg"] as String
                        } else {
                            resources.getString(R.string.user_forget_tip_success)
                        }
                        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show()
                        // Stores the checkcode from the answer, or an empty string, and only then
                        // starts the countdown that disables the send button.
                        val checkcode = if (data.containsKey("checkcode")) data["checkcode"] as String else ""
                        checkCode = checkcode
                        smsHelper.startCountdown()
                    } else if (status == "0") {
                        // Each failed send loads a new image code first, so the user sees a new
                        // image before retrying.
                        refreshVerificationCode()

                        // error_code selects the follow-up. A value of 1 offers password recovery
                        // or login, and 3 offers to dial the support line. Any other value shows
                        // the server's msg or the generic failure toast.
                        val errorCode = if (data.containsKey("error_code")) data["error_code"] as String else ""

                        when (errorCode) {
                            "1" -> {
                                // A screen left while the code was sent has no window left for the dialog.
                                if (isFinishing || isDestroyed) return
                                // Both buttons lead away, one to password recovery and the other
                                // to login, and each finishes this screen after starting the
                                // other.
                                AlertDialog.Builder(context)
                                    .setTitle(resources.getString(R.string.sys_dialog_default_title))
                                    .setMessage("手機號碼已被註冊")
                                    .setPositiveButton(
                                        "找回密碼",
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(arg0: DialogInterface, arg1: Int) {
                                                val intent = Intent()
                                                intent.setClass(
                                                    this@UserRegActivity,
                                                    UserForgetActivity::class.java
                                                )
                                                startActivity(intent)
                                                finish()
                                            }
                                        }
                                    )
                                    .setNegativeButton(
                                        "去登陸",
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(arg0: DialogInterface, arg1: Int) {
                                                val intent = Intent()
                                                intent.setClass(
                                                    this@UserRegActivity,
                                                    UserLoginActivity::class.java
                                                )
                                                startActivity(intent)
                                                finish()
                                            }
                                        }
                                    )
                                    .create()
                                    .show()
                            }
                            "3" -> {
                                // A screen left while the code was sent has no window left for the dialog.
                                if (isFinishing || isDestroyed) return
                                // Offers to dial the support number through callPhone; the cancel
                                // button only closes the dialog.
                                AlertDialog.Builder(context)
                                    .setTitle(resources.getString(R.string.sys_dialog_default_title))
                                    .setMessage("若收不到認證碼，或認證碼錯誤，請聯絡客服處理，客服電話：20001234")
                                    .setPositiveButton(
                                        "撥打",
                                        object : DialogInterface.OnClickListener {
                                            override fun onClick(arg0: DialogInterface, arg1: Int) {
                                                callPhone("20001234")
                                            }
                                        }
                                    )
                                    .setNegativeButton("取消", CancelDialogListener)
                                    .create()
                                    .show()
                            }
                            else -> {
                                val tip = if (data.containsKey("msg")) {
                                    data["msg"] as String
                                } else {
                                    resources.getString(R.string.user_forget_tip_fail)
                                }
                                Toast.makeText(context, tip, Toast.LENGTH_SHORT)
                                    .show()
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * 手机/港澳证手机验证逻辑
     */
    // 输入新手机号的监听事件处理
    private val phoneWatcher = object : TextWatcher {
        // Runs after every edit. A number of 11 or 8 characters that passes isValidAccount enables
        // and highlights the send button; anything else disables and greys it, and both branches
        // reset its label. It then caps the field at 11 characters for an isMobileNumber match, 8
        // for an isHkNumber match, and 11 otherwise. For example, typing 51234567 matches the
        // 8-character pattern and locks the field at 8 characters.
        override fun afterTextChanged(editable: Editable) {
            try {
                val phone = userNameEt.text.toString()
                // Both the length test and the pattern test must pass; the patterns themselves
                // only accept 11 or 8 characters.
                if (phone != null && (phone.length == 11 || phone.length == 8) && isValidAccount(
                        phone
                    )
                ) {
                    reSendBtn.setBackgroundResource(R.drawable.corner_border_user_sms_p)
                    reSendBtn.setTextColor(-0x1)
                    reSendBtn.text = "發送認證碼"
                    reSendBtn.isEnabled = true
                } else {
                    reSendBtn.setBackgroundResource(R.drawable.corner_border_user_sms_n)
                    reSendBtn.setTextColor(-0x989899)
                    reSendBtn.text = "發送認證碼"
                    reSendBtn.isEnabled = false
                }
                // Assigning filters replaces any earlier filter, so the limit follows whatever the
                // current text matches. Deleting a character from an 8-character match restores
                // the 11 limit.
                if (isMobileNumber(phone)) {
                    userNameEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                } else if (isHkNumber(phone)) {
                    userNameEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                } else {
                    userNameEt.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                }
            } catch (e: Exception) {
            }
        }

        // Left empty; TextWatcher requires all three callbacks.
        override fun beforeTextChanged(
            charSequence: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            arg0: CharSequence,
            arg1: Int,
            arg2: Int,
            arg3: Int
        ) {
        }
    }

    /**
     * 判断账号是否为手机号或港澳证
     *
     * @param mobiles 账号控件面内容
     * @return true 手机号码或港澳证 false 两者都不是
     */
    fun isValidAccount(mobiles: String): Boolean {
        // Accepts either of two patterns. The first is a leading 1, a second character from the
        // class [3,4,5,8] and nine digits, 11 in all. The second is a first character from
        // [4,5,6,7,8,9] and seven digits, 8 in all. For example, 13812345678 passes the first,
        // 91234567 passes the second, and 12345678 passes neither.
        val pattern =
            Pattern.compile("^[1][3,4,5,8][0-9]{9}$") // 验证手机号
        val m = pattern.matcher(mobiles)
        val pattern1 =
            Pattern.compile("^[4,5,6,7,8,9][0-9]{7}$") // 验证港澳证
        val m1 = pattern1.matcher(mobiles)
        return m.matches() || m1.matches()
    }

    /**
     * 判断是否为手机号码
     *
     * @param mobile 输入的号码
     * @return true 是手机号码 false 不是手机号码
     */
    fun isMobileNumber(mobile: String): Boolean {
        // Uses the same pattern as the first test in isValidAccount, so the two must change
        // together.
        val pattern =
            Pattern.compile("^[1][3,4,5,8][0-9]{9}$") // 验证手机号
        val m = pattern.matcher(mobile)
        val isMobile = m.matches()
        return isMobile
    }

    /**
     * 判断是否为港澳证
     *
     * @param hk 输入的港澳证
     * @return true 是港澳证 false 不是港澳证
     */
    fun isHkNumber(hk: String): Boolean {
        // Uses the same pattern as the second test in isValidAccount, so the two must change
        // together.
        val pattern =
            Pattern.compile("^[4,5,6,7,8,9][0-9]{7}$") // 验证港澳证
        val m = pattern.matcher(hk)
        val isHk = m.matches()
        return isHk
    }

    /**
     * Offsets count UTF-16 chars of the sentence. Range 10 to 14 covers the four characters inside
     * the first pair of corner brackets, 17 to 22 the five inside the second, and 25 to 29 the
     * four inside the third. Each end is exclusive, so the brackets stay unstyled. Every range
     * gets a click span and the same link colour, so editing the sentence means recomputing all
     * six ranges.
     */
    private fun buildAgreementText(): SpannableString {
        val spanString = SpannableString("我已仔細閱讀並明瞭「服務條款」、「隱私權聲明」、「免責聲明」等所載內容及其意義，茲同意該等條款規定，並願遵守網站現今、嗣後規範的各種規則")
        spanString.setSpan(serviceSpan, 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(privacySpan, 17, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(disclaimerSpan, 25, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanString.setSpan(
            ForegroundColorSpan(Color.parseColor("#026bd6")),
            10,
            14,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanString.setSpan(
            ForegroundColorSpan(Color.parseColor("#026bd6")),
            17,
            22,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanString.setSpan(
            ForegroundColorSpan(Color.parseColor("#026bd6")),
            25,
            29,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spanString
    }

    /**
     * Opens the bundled service terms page in BrowserActivity, with its title from resources and
     * isHideToolBar set to 1.
     */
    private val serviceSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent()
            intent.setClass(context, BrowserActivity::class.java)
            val bundle = Bundle()
            bundle.putString("url", "file:///android_asset/html/service.html")
            bundle.putString("title", context.resources.getString(R.string.service_header_title))
            bundle.putString("isHideToolBar", "1")
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
    /**
     * Works like serviceSpan, but for the bundled privacy page.
     */
    private val privacySpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent()
            intent.setClass(context, BrowserActivity::class.java)
            val bundle = Bundle()
            bundle.putString("url", "file:///android_asset/html/privacy.html")
            bundle.putString("title", context.resources.getString(R.string.privacy_header_title))
            bundle.putString("isHideToolBar", "1")
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Unlike the other two spans, this one loads a remote help page and uses a fixed title instead
     * of a string resource.
     */
    private val disclaimerSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent()
            intent.setClass(context, BrowserActivity::class.java)
            val bundle = Bundle()
            bundle.putString(
                "url",
                "http://help.listing-portal.example/index.php?action=artikel&cat=31&id=156&artlang=tw"
            )
            bundle.putString("title", "免責聲明")
            bundle.putString("isHideToolBar", "1")
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * Strips hyphens, then strips the extension marker 轉. The number is cut to its first 10
     * characters only when that marker was present. For example, 1234-5678轉901 becomes
     * 12345678轉901, then 12345678901 of 11 characters, then 1234567890. ACTION_DIAL opens the
     * dialer with the number filled in and does not place the call.
     */
    private fun callPhone(phoneNum: String) {
        var phoneOrigin = phoneNum.replace("-", "")
        val aphoneOrigin = phoneOrigin.length
        phoneOrigin = phoneOrigin.replace("轉", "")
        val bphoneOrigin = phoneOrigin.length
        // 去掉分机号后只保留前 10 位
        if (aphoneOrigin != bphoneOrigin) {
            if (bphoneOrigin > 10) phoneOrigin = phoneOrigin.substring(0, 10)
        }
        val uri = "tel:$phoneOrigin"
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(uri))
        startActivity(intent)
    }

    /**
     * 验证码刷新
     */
    private fun refreshVerificationCode() {
        CacheStore("591hk_cache_debug", BaseApplication.getInstance()).getString("is_open_debug_model")
        // Passed to the loader as the placeholder image for the verification view.
        val placeholder = R.drawable.icon_verify_code

        // The current time in milliseconds is appended as a bare query segment, so no two calls
        // request the same URL.
        val baseUrl = ("https://www.listing-portal.example/api/verifycode/index"
                + "?app_id="
                + MobileUtil.getSoleId(context) + "&" + System.currentTimeMillis())

        // 加载图形验证码
        ImageLoader.getInstance().loadUrlWithPlaceholder(
            baseUrl,
            verificationIv,
            placeholder
        )
    }

}
