/*
 * Runs the launch screen: it shows a start picture chosen for the user's role with a countdown
 * that ticks through the Handler and then opens MainActivity, and a tap on the picture or the skip
 * button ends the countdown early. Before that, onCreate checks a stored "pass" flag and two
 * emulator checks. If all of them hold, it only uploads device info and waits for the server's
 * answer before moving on. Otherwise it records launch statistics and, when online, sends
 * background requests that cache home, new-unit and common-phrase data. Countdown messages all use
 * tickMessageWhat, so removing that code cancels every pending tick.
 */
package com.lanvavio.android.hk591new.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import androidx.core.app.ActivityCompat
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lanvavio.android.baselib.util.SharedPrefs
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.base.BaseActivity
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.filter.IconJsonParser
import com.lanvavio.android.hk591new.filter.LoginManager
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.lanvavio.android.hk591new.callback2.ResponseCallback
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore
import com.lanvavio.android.hk591new.ui.main.MainActivity
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager
import com.lanvavio.android.hk591new.util.AnalyticsTracker
import com.lanvavio.android.hk591new.util.DensityUtil
import com.lanvavio.android.hk591new.util.DeviceIdUtils
import com.lanvavio.android.hk591new.util.EmulatorUtils
import com.lanvavio.android.hk591new.util.FileUtils
import com.lanvavio.android.hk591new.util.ImageLoader
import com.lanvavio.android.hk591new.util.AppInfo
import com.lanvavio.android.hk591new.util.JsonUtils
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.lanvavio.android.hk591new.util.NotificationPermissionChecker
import com.lanvavio.android.hk591new.util.WindowUtils
import com.lanvavio.android.hk591new.util.cache.ContactsMessageCache
import com.umeng.analytics.MobclickAgent

/**
 * 開屏頁：顯示啟動頁廣告並倒數後進入首頁，同時預先載入資料及上報統計。
 */
class SplashActivity : BaseActivity() {

    /**
     * Seconds left on screen. Each tick lowers it by one, and the tick after it reaches 0 opens
     * MainActivity.
     */
    private var countdown = 5
    /**
     * The only message code the handler reacts to. removeMessages with this value cancels any
     * pending tick.
     */
    private val tickMessageWhat = 1

    private lateinit var tvTime: TextView
    private lateinit var ivSplash: ImageView
    private lateinit var mPrefs: SharedPrefs
    private lateinit var mContext: Context
    /**
     * Read for pic_url, jump_url and title. It is assigned only on the non-emulator path of
     * onCreate.
     */
    private lateinit var mIconMap: Map<String, String>

    /**
     * Trace from 5: the first tick comes 1 s after onCreate and shows "4秒". Each later tick comes
     * 1 s apart until the count goes from 1 to 0 and "0秒" is shown. That tick schedules a final
     * one 200 ms later, which hides the label and opens MainActivity, about 5.2 s in all.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            // A tick still queued after a skip or a picture tap finds the activity finishing and
            // does nothing, so MainActivity is not started twice.
            if (msg.what != tickMessageWhat || this@SplashActivity.isFinishing) return
            if (countdown > 0) {
                countdown--
                tvTime.text = "${countdown}秒"
                tvTime.visibility = View.VISIBLE
                // The 1 s delay runs while seconds remain. Once the count reaches 0, a short 200
                // ms delay lets "0秒" show briefly before navigation.
                if (countdown > 0) {
                    sendEmptyMessageDelayed(tickMessageWhat, 1000)
                } else {
                    sendEmptyMessageDelayed(tickMessageWhat, 200)
                }
            } else {
                tvTime.visibility = View.GONE
                startActivity(Intent(this@SplashActivity.application, MainActivity::class.java))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView adds content, which is why it sits
        // here.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        WindowUtils.setCutoutMode(this, 1)
        setContentView(R.layout.activity_splash)
        mContext = this
        // The same preferences file holds pass, status, last_visit, home_data,
        // new_house_list_unit_data and banner_click.
        mPrefs = SharedPrefs(mContext, "hk591new")

        // ===== 模擬器且尚未通過驗證：隱藏跳過按鈕，上傳系統資訊後等待結果 =====
        val isEmulator = mPrefs.getString("pass", "0") == "0"
                && EmulatorUtils.isEmulatorEnvironment(mContext)
                && EmulatorUtils.isEmulatorEnvironment()
        // The conditions short-circuit. A stored pass other than "0" skips both emulator checks,
        // and a missing pass counts as "0".
        if (isEmulator) {
            findViewById<Button>(R.id.btn_jump).visibility = View.GONE
            uploadSystemInfo("1", true)
            AnalyticsTracker.trackEvent("模擬器", "啟動頁", "入口")
            // Returning here skips the countdown, the listeners and all preloading, and tvTime and
            // mIconMap stay unassigned. Only the upload callback, called with doJump true, can
            // leave this screen.
            return
        }

        // ===== 啟動統計 URL =====
        val url = (ApiUrls.appStartCountUrl
                + "&appId=" + DeviceIdUtils.getSoleId(mContext)
                + "&access_token=" + BaseApplication.getInstance().userInfo.accessToken
                + "&channel=" + "google_play")
        val prefs = mPrefs.getString("status", "")
        // An empty or "0" status maps to "isClosed"; any other value maps to "isOpening".
        val jpushState = if (prefs == "" || prefs == "0") "isClosed" else "isOpening"

        val notificationChecker = NotificationPermissionChecker()
        val enabled = notificationChecker.areNotificationsEnabled(mContext)
        if (enabled) {
            AnalyticsTracker.trackEvent("通知欄狀態", "權限狀態", "開啟狀態")
        } else {
            AnalyticsTracker.trackEvent("通知欄狀態", "權限狀態", "關閉狀態")
        }

        // registrationId is sent empty. The URL is requested only further down, when the network
        // is available.
        val url2 = "$url&isNotificationEnabled=$enabled&registrationId=&jpStatus=$jpushState"

        // ===== 啟動頁廣告 =====
        val countdownTv = findViewById<TextView>(R.id.tv_time)
        ivSplash = findViewById(R.id.iv_splash)
        val splashImg = ivSplash
        val btnJump = findViewById<Button>(R.id.btn_jump)
        // tvTime must be assigned before any tick is posted, because handleMessage writes to it.
        tvTime = countdownTv
        tvTime.text = "${countdown}秒"
        tvTime.visibility = View.VISIBLE

        val app = BaseApplication.getInstance()
        val userInfoForBanner = app.userInfo

        // 取得啟動頁廣告設定（pic_url / jump_url / title）
        IconJsonParser.getIconInfoByRole(mContext, "startPic", userInfoForBanner.role).let { startMap ->
            mIconMap = startMap
        }

        // A missing key yields null, which the empty checks below treat the same as an empty
        // string.
        val picUrl = mIconMap["pic_url"]
        val jumpUrl = mIconMap["jump_url"]
        val title = mIconMap["title"]

        // With a picture, the first tick is posted 1 s from now. Without one, the screen jumps
        // straight to MainActivity. finish() does not stop onCreate, so the statistics and
        // preloading below still run in both cases.
        if (!picUrl.isNullOrEmpty()) {
            // 有廣告圖：開始倒數並顯示廣告
            handler?.sendEmptyMessageDelayed(tickMessageWhat, 1000)
            btnJump.visibility = View.VISIBLE

            val icon = splashImg
            icon.scaleType = ImageView.ScaleType.CENTER_CROP
            val loader = ImageLoader.getInstance()
            loader.loadUrlWithPlaceholder(
                picUrl, icon,
                R.drawable.drawable_splash_bg
            )
            // title.toString() sends the text "null" when the config has no title.
            AnalyticsTracker.trackEvent("啟動頁廣告", "廣告曝光", title.toString())
        } else {
            // 無廣告圖：直接進入首頁
            btnJump.visibility = View.GONE
            cancelCountdownAndGoMain()
            splashImg.scaleType = ImageView.ScaleType.FIT_XY
        }

        // A tap does nothing when jumpUrl is empty, and then the countdown keeps running.
        splashImg.setOnClickListener {
            if (!jumpUrl.isNullOrEmpty()) {
                // If the activity is already finishing, for example because the countdown just
                // ended, MainActivity is not started again, but the browser page below still
                // opens.
                if (!isFinishing) {
                    handler?.removeMessages(tickMessageWhat)
                    // 先進入首頁，再開啟廣告頁
                    startActivity(Intent(this@SplashActivity.application, MainActivity::class.java))
                    finish()
                    SystemClock.sleep(100)
                }
                val intent = Intent()
                val bundle = Bundle()
                // URLs containing this path open CommonBrowserActivity with ApiUrls.bayAreaListUrl
                // and fixed display options instead of jumpUrl. Any other URL opens
                // BrowserActivity with jumpUrl and title.
                if (jumpUrl.contains("m.rentals.example/bayarea/list")) {
                    intent.setClass(this@SplashActivity, CommonBrowserActivity::class.java)
                    bundle.putString("url", ApiUrls.bayAreaListUrl)
                    bundle.putBoolean("is_show_head", false)
                    bundle.putBoolean("is_app_adapter_liu_hai_screen", false)
                    bundle.putString("java_script_interface_name", "webkit")
                    bundle.putString("ga_first_level_name", "大灣區內嵌頁")
                    bundle.putInt("mode", 1)
                } else {
                    intent.setClass(this@SplashActivity, BrowserActivity::class.java)
                    bundle.putString("url", jumpUrl)
                    bundle.putString("title", title)
                }
                intent.putExtras(bundle)
                startActivity(intent)
                AnalyticsTracker.trackEvent("啟動頁廣告", "廣告點擊", title.toString())
            }
        }

        // Repeated taps are harmless because cancelCountdownAndGoMain returns early once the
        // activity is finishing.
        btnJump.setOnClickListener {
            cancelCountdownAndGoMain()
            MobclickAgent.onEvent(this@SplashActivity, "App_Global_Data", "jump")
        }

        // 記錄最後造訪時間
        val lastVisitTime = "" + System.currentTimeMillis()
        mPrefs.putString("last_visit", lastVisitTime)
        // commit() follows every put in this class, so values are written before the next read.
        mPrefs.commit()

        // All network work below is skipped when offline, and the caches then stay as they were.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            // 上報啟動統計
            HttpRequestManager.getInstance().get(url2)

            // 下載圖示 JSON 並存檔
            HttpRequestManager.getInstance().get(
                ApiUrls.getNewIconPicUrl + "&role=" + (application as BaseApplication).userInfo.role,
                object : ResponseCallback {
                    override fun onResult(result: String?) {
                        // The raw response is written to /icon_json without a status check.
                        FileUtils.writeString(mContext, result, "/icon_json")
                    }
                }
            )

            // 預先載入首頁等資料
            preloadData()

            // 上傳系統資訊
            if (EmulatorUtils.isEmulatorEnvironment(mContext) && EmulatorUtils.isEmulatorEnvironment()) {
                uploadSystemInfo("1", false)
            } else {
                uploadSystemInfo("0", false)
            }

            // 自動登入
            LoginManager.getInstance(mContext).autoLogin(null)
        }

        // 未讀訊息數歸零
        UnreadMessageManager.getInstance(mContext).updateBadge(0)

        DetailStateStore.getInstance(mContext).fetchDetailConfig()

        DeviceIdUtils.persistSoleId(mContext)

        // 啟動及登入狀態事件統計
        MobclickAgent.onEvent(mContext, "App_Global_Data", "start")
        // Umeng events record a start and whether a user is already logged in.
        if (BaseApplication.getInstance().isLoggedIn) {
            MobclickAgent.onEvent(mContext, "AppLogin", "already_login")
        } else {
            MobclickAgent.onEvent(mContext, "AppLogin", "no_login")
        }
    }

    /**
     * 取消倒數並進入首頁。
     */
    private fun cancelCountdownAndGoMain() {
        // Guards against a second navigation when the countdown, a picture tap or the skip button
        // has already finished the activity.
        if (isFinishing) return
        // Pending ticks are removed so the handler cannot open MainActivity again.
        handler?.removeMessages(tickMessageWhat)
        startActivity(Intent(application, MainActivity::class.java))
        finish()
    }

    /**
     * 首頁及新盤列表資料無快取時預先下載，並取得常用語。
     */
    private fun preloadData() {
        // 首頁資料
        if (TextUtils.isEmpty(mPrefs.getString("home_data", ""))) {
            // The screen size in pixels is sent with the home-data request.
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val screenWidth = metrics.widthPixels
            val screenHeight = metrics.heightPixels

            // When banner_click is absent, the default is a fixed zero prefix, the app version
            // name and ".0".
            val bannerPopClickTime = mPrefs.getString(
                "banner_click",
                "00000000000000." + AppInfo.getInstance().versionName + ".0"
            )

            val url = (ApiUrls.getNewIndexInfoUrl
                    + "&access_token=" + BaseApplication.getInstance().userInfo.accessToken
                    + "&appId=" + DeviceIdUtils.getSoleId(mContext)
                    + "&appPopClick=" + bannerPopClickTime
                    + "&size=" + AppInfo.getInstance().screenSize
                    + "&role=" + (application as BaseApplication).userInfo.role
                    + "&screen_width=" + screenWidth
                    + "&screen_height=" + screenHeight)
            HttpRequestManager.getInstance().get(url, object : ResponseCallback {
                override fun onResult(result: String?) {
                    // Only non-empty responses are cached. An empty result leaves the key empty,
                    // so the data is fetched again on the next launch.
                    if (!TextUtils.isEmpty(result)) {
                        mPrefs.putString("home_data", result)
                        mPrefs.commit()
                    }
                }
            })
        }

        // 新盤列表資料
        if (TextUtils.isEmpty(mPrefs.getString("new_house_list_unit_data", ""))) {
            // Requests page 1 with status 2 and empty keywords.
            val url = ApiUrls.unitListUrl + "&status=2" +
                    "&keywords=" + "&page=1" +
                    "&app_id=" + DeviceIdUtils.getSoleId(mContext)
            HttpRequestManager.getInstance().get(url, object : ResponseCallback {
                override fun onResult(result: String?) {
                    if (!TextUtils.isEmpty(result)) {
                        mPrefs.putString("new_house_list_unit_data", result)
                        mPrefs.commit()
                    }
                }
            })
        }

        // 常用語
        val commonTalkUrl = (ApiUrls.preloadUrl
                + "&access_token=" + BaseApplication.getInstance().userInfo.accessToken)
        // CommonTalkCallback is an object with no reference to this activity, so the response can
        // arrive after the activity has finished.
        HttpRequestManager.getInstance().get(commonTalkUrl, CommonTalkCallback)
    }

    /**
     * 解析常用語（common_talk）並存入快取。
     */
    private object CommonTalkCallback : ResponseCallback {
        /**
         * Returns without saving on an empty response, a status other than "1", or a missing
         * common_talk array. Items with empty content are dropped, so
         * [{"content":"A"},{"content":""}] saves ["A"] and an empty array saves an empty list.
         */
        override fun onResult(result: String?) {
            if (TextUtils.isEmpty(result)) return
            val json = JsonUtils.toJsonObject(result)
            if ("1" != JsonUtils.getString(json, "status")) return
            val data = JsonUtils.getJsonObject(json, "data")
            val array = JsonUtils.getJsonArray(data, "common_talk") ?: return
            val contents = ArrayList<String>()
            val count = array.length()
            for (i in 0 until count) {
                val item = JsonUtils.getJsonObjectAt(array, i)
                val content = JsonUtils.getString(item, "content")
                if (!TextUtils.isEmpty(content)) {
                    contents.add(content)
                }
            }
            ContactsMessageCache.getInstance().saveMessages(contents)
        }
    }

    /**
     * 上傳裝置系統資訊；doJump 為 true 且回傳 pass 為 "1" 時進入首頁。
     */
    private fun uploadSystemInfo(isEmulatorStr: String, doJump: Boolean) {
        try {
            // Converts bytes to MiB with integer division; 268435456 becomes 256.
            val maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024
            val brand = Build.BRAND
            val model = Build.MODEL
            val manufacturer = Build.MANUFACTURER
            val release = Build.VERSION.RELEASE
            val networkState = NetworkUtils.getNetworkType(
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            )
            var versionCode = 0
            var versionName = ""
            // If the package lookup throws, versionCode stays 0 and versionName is set to "0".
            try {
                val info = packageManager.getPackageInfo(packageName, 0)
                versionCode = info.versionCode
                versionName = info.versionName
            } catch (e: Exception) {
                e.printStackTrace()
                versionName = "0"
            }
            val width = DensityUtil.getScreenWidth(this)
            val height = DensityUtil.getScreenHeight(this)

            val permissionsBuilder = StringBuffer()
            // From API 23, runtime permissions are checked one by one, so camera and storage
            // granted give "camera+storage" and camera alone gives "camera+". Older versions
            // report "all".
            if (Build.VERSION.SDK_INT >= 23) {
                if (ActivityCompat.checkSelfPermission(this, "android.permission.CAMERA") ==
                    PackageManager.PERMISSION_GRANTED) {
                    permissionsBuilder.append("camera+")
                }
                if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") ==
                    PackageManager.PERMISSION_GRANTED) {
                    permissionsBuilder.append("location+")
                }
                if (ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") ==
                    PackageManager.PERMISSION_GRANTED) {
                    permissionsBuilder.append("storage")
                }
            } else {
                permissionsBuilder.append("all")
            }

            // Every value is sent as a string; string templates turn a null field into "null".
            val params = HashMap<String, String>()
            params["max_memory"] = "$maxMemory"
            params["network_state"] = "$networkState"
            params["brand"] = "$brand"
            params["model"] = "$model"
            params["manufacturer"] = "$manufacturer"
            params["release"] = "$release"
            params["version_code"] = "$versionCode"
            params["version_name"] = "$versionName"
            params["user_id"] = "${BaseApplication.getInstance().userInfo.userId}"
            params["simulator"] = "$isEmulatorStr"
            params["screen_size"] = "${width}x${height}"
            params["is_notification"] = "${NotificationPermissionChecker().areNotificationsEnabled(mContext)}"
            params["permissions"] = "${permissionsBuilder.toString()}"
            params["time"] = "${System.currentTimeMillis()}"

            HttpRequestManager.getInstance()
                .post("https://www.rentals.example/api/app/mobileSystemInfo", params, object : ResponseCallback {
                    override fun onResult(result: String?) {
                        if (TextUtils.isEmpty(result)) return
                        val json = JsonUtils.toJsonObject(result)
                        if ("1" != JsonUtils.getString(json, "status")) return
                        val data = JsonUtils.getJsonObject(json, "data")
                        val pass = JsonUtils.getString(data, "pass")
                        // The pass flag is stored on both paths. Any value other than "0" makes
                        // the next launch skip the emulator checks.
                        mPrefs.putString("pass", "$pass")
                        mPrefs.commit()
                        // Only the emulator path passes doJump true, and this navigation is not
                        // guarded by isFinishing.
                        if (doJump && pass == "1") {
                            startActivity(Intent(this@SplashActivity.application, MainActivity::class.java))
                            finish()
                        }
                    }
                })
        } catch (e: Exception) {
            // no-op
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending tick and clears the handler, so the later handler?. calls do
        // nothing.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
