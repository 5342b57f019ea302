/*
 * Drives the account tab: it binds a large layout once, then on every resume and unhide redraws
 * the header and menus from the login state and the stored role, and fetches server data. onResume
 * starts one ApiClient2 task that gathers raw response strings for recommended houses and, when
 * logged in, user-centre data, a pop-up check and an ad; onResult hands each string to its own
 * handler, which writes views, preferences and fields such as the balance, house ids and ad link.
 * Clicks go through one onClick switch that builds intents and records events. A guest on resume
 * triggers an auto-login whose result redraws the UI, and logout clears stored session keys before
 * redrawing.
 */
package com.lanvavio.android.hk591new.ui.main.mine

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.activity.CheckCodeActivity
import com.lanvavio.android.hk591new.adapter.IHousePagerAdapter
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.common.account.session.AccountSession
import com.lanvavio.android.hk591new.util.WindowUtils
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.model.House
import com.lanvavio.android.hk591new.entity.HouseListItem
import com.lanvavio.android.hk591new.features.manage.ui.UserHouseActivity
import com.lanvavio.android.hk591new.interfaces.ActivityResultListener
import com.lanvavio.android.hk591new.kotlin.ui.account.view.ChildAccountActivity
import com.lanvavio.android.hk591new.filter.IconJsonParser
import com.lanvavio.android.hk591new.filter.LoginManager
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.lanvavio.android.hk591new.network.ApiClient2
import com.lanvavio.android.hk591new.network.callback.RequestCallback
import com.lanvavio.android.hk591new.popup.FloatingViewManager
import com.lanvavio.android.hk591new.popup.GiftDialog
import com.lanvavio.android.hk591new.ui.AgentAdsActivity
import com.lanvavio.android.hk591new.ui.BillDetailActivity
import com.lanvavio.android.hk591new.ui.BrowseRecordActivity
import com.lanvavio.android.hk591new.ui.BrowserActivity
import com.lanvavio.android.hk591new.ui.BuyPointsActivity
import com.lanvavio.android.hk591new.ui.CommonBrowserActivity
import com.lanvavio.android.hk591new.ui.HousePostKindActivity
import com.lanvavio.android.hk591new.ui.LottieAnimActivity
import com.lanvavio.android.hk591new.ui.PrepaidActivity
import com.lanvavio.android.hk591new.ui.UserInfoActivity
import com.lanvavio.android.hk591new.ui.UserReviewActivity
import com.lanvavio.android.hk591new.ui.contact.ContactCache
import com.lanvavio.android.hk591new.ui.contact.ContactManagementActivity
import com.lanvavio.android.hk591new.ui.details.HouseDetailActivity
import com.lanvavio.android.hk591new.ui.detailsList.HouseDetailListActivity
import com.lanvavio.android.hk591new.ui.detailsList.DetailStateStore
import com.lanvavio.android.hk591new.ui.favorites.view.FavoritesActivity
import com.lanvavio.android.hk591new.ui.login.UserVerifyLoginActivity
import com.lanvavio.android.hk591new.ui.main.ihouse.PostChoiceFragment
import com.lanvavio.android.hk591new.ui.main.message.MessageActivity
import com.lanvavio.android.hk591new.ui.main.message.UnreadMessageManager
import com.lanvavio.android.hk591new.ui.pay.GooglePayActivity
import com.lanvavio.android.hk591new.ui.receipt.UserReceiptActivity
import com.lanvavio.android.hk591new.util.ActivityLauncher
import com.lanvavio.android.hk591new.util.AppConfig
import com.lanvavio.android.hk591new.util.AppInfo
import com.lanvavio.android.hk591new.util.BadgeUtil
import com.lanvavio.android.hk591new.util.EventTracker
import com.lanvavio.android.hk591new.util.ImageLoader
import com.lanvavio.android.hk591new.util.LinkInterceptor
import com.lanvavio.android.hk591new.util.LoginSession
import com.lanvavio.android.hk591new.util.SessionCleaner
import com.lanvavio.android.hk591new.util.TrackerUtil
import com.lanvavio.android.hk591new.widget.MsgView
import com.lanvavio.android.hk591new.widget.UpMarqueeTextView
import com.lanvavio.customview.view.graphics.CirclePoint
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.valtavik.fast.utils.JsonUtils
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.valtavik.fast.utils.ScreenUtils
import com.valtavik.fast.utils.ToastUtils
import com.valtavik.fast.utils.prefs.CacheManager
import com.valtavik.fast.utils.prefs.Prefs
import com.lanvavio.android.baselib.util.JsonParser
import com.android.baselib.util.SpUtils
import org.json.JSONObject

/**
 * Fragment that is also the click listener for most of its rows and buttons; onClick routes them
 * by view id.
 */
class MineFragment : Fragment(), View.OnClickListener {

    private var topDots: LinearLayout? = null
    private var topPager: ViewPager? = null
    private var topDotViews: MutableList<ImageView>? = null
    private var topViews: MutableList<View>? = null
    private var topAdapter: IHousePagerAdapter? = null
    private var guestHint: LinearLayout? = null
    /**
     * Message code BannerHandler reacts to; other codes are ignored, and this one is rescheduled
     * every 5000 ms once the handler has received it.
     */
    private val rotateWhat = 100
    /**
     * Last x seen in an ACTION_MOVE on the bottom pager; on ACTION_UP it is compared with downX to
     * tell a tap from a swipe.
     */
    private var lastX: Float = 0.toFloat()
    private val bannerHandler = BannerHandler()
    /**
     * Entries cycled by BannerHandler into the marquee; index is the next entry to show and wraps
     * back to 0 at the end of the list.
     */
    private val bannerList = ArrayList<JSONObject>()
    private var index: Int = 0
    private var downX: Float = 0.toFloat()
    /**
     * Host activity captured once in initData during onCreate; most launches dereference it with
     * !!, so they assume the fragment is attached.
     */
    private var activity: Activity? = null
    /**
     * Request code for the login screen; onActivityResult forwards only results carrying this code
     * and RESULT_OK.
     */
    private val loginRequestCode = 1001
    private var couponCount: TextView? = null
    private var couponLayout: LinearLayout? = null
    private var badgeWait: MsgView? = null
    /**
     * Runs the resume-time fetch; onResume skips a new run while one is still running, and
     * onDestroy cancels it.
     */
    private var pollingManager: ApiClient2? = null
    private var badgeOpen: MsgView? = null
    private var badgeDeal: MsgView? = null
    /**
     * Id list and record count from the last recommended-house response, passed on to the detail
     * screen when a recommended house is tapped.
     */
    private var houseIdList = ""
    private var houseRecords = ""
    /**
     * Gift and balance strings from the gift and user-data responses, combined into the points
     * text by updateCoinDisplay; a gift of "0" means no gift part is shown.
     */
    private var giftMoney = "0"
    private var userMoney = "0"
    private var pointsText: TextView? = null
    private var pointsBadge: TextView? = null
    private var bottomAdapter: IHousePagerAdapter? = null
    private var loadingDialog: ProgressDialog? = null
    /**
     * Set in initData; refreshUserUi and setRoleVisibility read sale_id from it, so neither may
     * run before onCreate.
     */
    private lateinit var prefs: Prefs
    private var msgDot: CirclePoint? = null
    private var nameText: TextView? = null
    private var profileLayout: LinearLayout? = null
    private var planLayout: LinearLayout? = null
    private var roleLayout: LinearLayout? = null
    private var agentRow: RelativeLayout? = null
    private var planRow: RelativeLayout? = null
    private var agentLabel: TextView? = null
    private var receiptLabel: TextView? = null
    private var extraBlockOne: LinearLayout? = null
    private var guestLayout: LinearLayout? = null
    private var companyLayout: LinearLayout? = null
    private var agentLayout: LinearLayout? = null
    private var sectionLayout: LinearLayout? = null
    private var saleIdLayout: LinearLayout? = null
    private var orderLayout: LinearLayout? = null
    private var logoutLayout: LinearLayout? = null
    private var topContainer: LinearLayout? = null
    private var marqueeView: UpMarqueeTextView? = null
    /**
     * Bound with "1" in initData and used by handleUserData to show the expiry or refresh-package
     * notice.
     */
    private var marqueeHelper: MarqueeHelper? = null
    private var resultListener: ActivityResultListener? = null
    /**
     * Emptied on a successful logout.
     */
    private var contactCache: ContactCache? = null
    private var adAdapter: IHousePagerAdapter? = null
    private var bottomViews: MutableList<View>? = null
    private var adViews: MutableList<View>? = null
    private var adPager: ViewPager? = null
    private var bottomPager: ViewPager? = null
    private var bottomDotViews: MutableList<ImageView>? = null
    private var bannerItems: MutableList<String>? = null
    private var bannerTitles: MutableList<String>? = null
    private var marqueeLayout: LinearLayout? = null
    private var adContainer: LinearLayout? = null
    private var receiptTopUpLayout: LinearLayout? = null
    private var topUpLabel: TextView? = null
    private var pointsValue: TextView? = null
    private var adBannerLayout: LinearLayout? = null
    private var adImage: ImageView? = null
    /**
     * Link from the last successful ad response; when empty, an ll_ad click falls back to a fixed
     * sale page built in onClick.
     */
    private var adJumpUrl = ""
    private var rewardIcon: LottieAnimationView? = null
    private var rewardAmount: TextView? = null
    private var rewardLayout: RelativeLayout? = null
    /**
     * Copy of user_money used only to choose between the receipt and top-up labels in
     * updateCoinDisplay.
     */
    private var pointsAmount = "0"


    /**
     * Redraws the header and menu sections from BaseApplication's login state and stored role,
     * then rebuilds the bottom ad pager for that role level. It is called from onResume,
     * onHiddenChanged, after a successful auto-login, after user data arrives and after logout, so
     * every branch sets each section it owns to a definite visibility rather than relying on the
     * previous state.
     */
    private fun refreshUserUi() {
        val userLevel: String
        if (BaseApplication.getInstance().isLogin()) {
            val userInfo = BaseApplication.getInstance().getUserInfo()
            userLevel = userInfo.getRole()
            var role = ""
            // Roles "1" to "4" each get a label and their own visibility set through
            // setRoleVisibility; planLayout's weightSum is 2 for role "2" and 4 for roles "3" and
            // "4". Any other role value falls to the else branch, which shows the guest-style
            // layout but keeps the order menu visible.
            when (userInfo.getRole()) {
                "1" -> {
                    nameText?.textSize = 16f
                    role = "租客"
                    setRoleVisibility("1")
                }
                "2" -> {
                    planLayout?.weightSum = 2f
                    nameText?.textSize = 13f
                    role = "業主"
                    setRoleVisibility("2")
                }
                "3" -> {
                    planLayout?.weightSum = 4f
                    nameText?.textSize = 13f
                    role = "香港代理人"
                    setRoleVisibility("3")
                }
                "4" -> {
                    planLayout?.weightSum = 4f
                    nameText?.textSize = 13f
                    role = "海外代理人"
                    setRoleVisibility("4")
                }
                else -> {
                    agentLayout?.visibility = View.GONE
                    agentLabel?.visibility = View.GONE
                    companyLayout?.visibility = View.GONE
                    guestLayout?.visibility = View.VISIBLE
                    planLayout?.visibility = View.GONE
                    guestHint?.visibility = View.VISIBLE
                    orderLayout?.visibility = View.VISIBLE
                    // sale_id is stored by handleUserData; an empty or non-numeric value parses to
                    // 0, so the sub-account row shows only for a positive number, e.g. "12" shows
                    // it and "" hides it.
                    val saleId = try {
                        Integer.parseInt(prefs.getString("sale_id", "")!!)
                    } catch (_: Exception) {
                        0
                    }
                    if (saleId > 0) {
                        saleIdLayout?.visibility = View.VISIBLE
                    } else {
                        saleIdLayout?.visibility = View.GONE
                    }
                }
            }
            // With no role label only the real name is shown. Otherwise the label is appended in
            // brackets after the real name, or after the user name when the real name is empty or
            // the literal string "null".
            if (TextUtils.isEmpty(role)) {
                nameText?.text = userInfo.getRealName()
            } else {
                if (TextUtils.isEmpty(userInfo.getRealName()) || userInfo.getRealName() == "null") {
                    nameText?.text = userInfo.getUserName() + " [" + role + "]"
                } else {
                    nameText?.text = userInfo.getRealName() + " [" + role + "]"
                }
            }
            sectionLayout?.visibility = View.VISIBLE
            logoutLayout?.visibility = View.VISIBLE
        } else {
            // Logged out: every member section, the coupon row, the ad banner and the reward float
            // are hidden, and the header shows the login prompt at the larger text size.
            nameText?.textSize = 16f
            nameText?.text = "請登錄"
            agentLayout?.visibility = View.GONE
            agentLabel?.visibility = View.GONE
            companyLayout?.visibility = View.GONE
            guestLayout?.visibility = View.VISIBLE
            planLayout?.visibility = View.GONE
            orderLayout?.visibility = View.GONE
            sectionLayout?.visibility = View.GONE
            logoutLayout?.visibility = View.GONE
            saleIdLayout?.visibility = View.GONE
            guestHint?.visibility = View.VISIBLE
            couponLayout?.visibility = View.GONE
            adBannerLayout?.visibility = View.GONE
            rewardIcon?.visibility = View.GONE
            rewardAmount?.visibility = View.GONE
            rewardLayout?.visibility = View.GONE
            // "0" is the level passed to getIconList for guests. A logged-in user passes the role
            // string.
            userLevel = "0"
        }
        // The unread dot follows UnreadMessageManager's total count; any exception from it is
        // swallowed and leaves the dot as it was.
        try {
            if (msgDot != null) {
                if (UnreadMessageManager.getInstance(activity).getTotalUnreadCount2() > 0) {
                    msgDot?.visibility = View.VISIBLE
                } else {
                    msgDot?.visibility = View.GONE
                }
            }
        } catch (_: Exception) {
        }
        // Runs after the visibility changes above because refreshBottomBanner reads
        // adBannerLayout's visibility to decide whether its own container may show.
        refreshBottomBanner(userLevel)
    }

    /**
     * initData runs here, before any view exists, so prefs, the fetch client and the marquee
     * helper are ready by the time onCreateView and onResume use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    /**
     * Inflates without attaching to the container, as a Fragment view must be, and binds fields
     * and listeners before returning the root.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = inflater.inflate(R.layout.fragment_mine, container, false)
        if (view != null) {
            bindViews(view)
        }
        return view
    }

    /**
     * Creates the per-fragment helpers. MarqueeHelper receives the activity through !!, so this
     * throws if the fragment is created while detached.
     */
    private fun initData() {
        activity = getActivity()
        prefs = CacheManager.getSharedPreferences("hk591new")
        contactCache = ContactCache(activity)
        pollingManager = ApiClient2()
        marqueeHelper = MarqueeHelper(activity!!)
        marqueeHelper?.bind(getActivity(), "1")
    }

    /**
     * Shows PostChoiceFragment as a dialog and hands it this fragment through setMineFragment;
     * returns quietly when there is no fragment manager.
     */
    private fun showPopFragment() {
        val manager: FragmentManager = getFragmentManager() ?: return
        val popFragment = PostChoiceFragment.newInstance()
        popFragment.setMineFragment(this)
        popFragment.show(manager, "dialog")
    }

    /**
     * Looks up every view the fragment uses, registers this fragment as click listener for the
     * menu rows, and sets up three pagers: a recommended-house pager with a dot indicator, a
     * role-based ad pager, and a bottom pager whose taps open a link. The ad pager and the single
     * ad image are both resized to the screen width less twice the dp_15 margin, with height equal
     * to that width divided by 3.6.
     */
    private fun bindViews(view: View) {
        val statusBarSpace: View = view.findViewById(R.id.statusBar)
        // On API 21 and above the spacer is given the status bar height; below that it is removed
        // from layout.
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarSpace.visibility = View.VISIBLE
            WindowUtils.applyStatusBarHeight(getContext(), statusBarSpace)
        } else {
            statusBarSpace.visibility = View.GONE
        }
        nameText = view.findViewById(R.id.tv_name)
        profileLayout = view.findViewById(R.id.ll_user)
        profileLayout?.setOnClickListener(this)
        msgDot = view.findViewById(R.id.cpoint)
        val messages: View = view.findViewById(R.id.txt_msg)
        messages.setOnClickListener(this)
        agentLayout = view.findViewById(R.id.ll_agent)
        agentLabel = view.findViewById(R.id.tv_agent)
        planLayout = view.findViewById(R.id.ll_package)
        planRow = view.findViewById(R.id.rl_package)
        agentRow = view.findViewById(R.id.rl_agent)
        planRow?.setOnClickListener(this)
        agentRow?.setOnClickListener(this)
        val rentPost: View = view.findViewById(R.id.rl_send_rent)
        rentPost.setOnClickListener(this)
        val salePost: View = view.findViewById(R.id.rl_send_sale)
        salePost.setOnClickListener(this)
        val manageList: View = view.findViewById(R.id.ll_manager_list)
        manageList.setOnClickListener(this)
        val browseRecord: View = view.findViewById(R.id.ll_hoting_list)
        browseRecord.setOnClickListener(this)
        val billDetail: View = view.findViewById(R.id.ll_bill_detail)
        billDetail.setOnClickListener(this)
        badgeWait = view.findViewById(R.id.txt_badge_zero)
        badgeOpen = view.findViewById(R.id.txt_badge_one)
        badgeDeal = view.findViewById(R.id.txt_badge_two)
        val btnHousePost: TextView = view.findViewById(R.id.btn_house_post)
        btnHousePost.setOnClickListener(this)
        val btnOneClick: TextView = view.findViewById(R.id.btn_one_click)
        btnOneClick.setOnClickListener(this)
        // The quick-post flag from AppConfig picks which of the two post buttons shows; exactly
        // one of them is visible.
        if (AppConfig.getInstance().getQuickPostFlag() == "1") {
            btnHousePost.visibility = View.GONE
            btnOneClick.visibility = View.VISIBLE
        } else {
            btnHousePost.visibility = View.VISIBLE
            btnOneClick.visibility = View.GONE
        }
        roleLayout = view.findViewById(R.id.my_custom_guest)
        val guestLoginBtn: View = view.findViewById(R.id.btn_guest_login)
        guestLoginBtn.setOnClickListener(this)
        val guestFav: View = view.findViewById(R.id.txt_guest_cutsomer)
        guestFav.setOnClickListener(this)
        val guestSub: View = view.findViewById(R.id.txt_guest_support)
        guestSub.setOnClickListener(this)
        val guestRefresh: View = view.findViewById(R.id.txt_guest_refresh)
        guestRefresh.setOnClickListener(this)
        companyLayout = view.findViewById(R.id.ll_company)
        val companyInfo: View = view.findViewById(R.id.txt_branch)
        companyInfo.setOnClickListener(this)
        receiptLabel = view.findViewById(R.id.txt_receipt)
        receiptLabel?.setOnClickListener(this)
        topUpLabel = view.findViewById(R.id.tv_top_up)
        topUpLabel?.setOnClickListener(this)
        val moneyLabel: TextView = view.findViewById(R.id.tv_money)
        // The money label shows only for pay channels "1" and "2", the same two channels onClick's
        // tv_money branch acts on.
        val payChannel = AppConfig.getInstance().getPayChannel()
        if (payChannel != "1" && payChannel != "2") {
            moneyLabel.visibility = View.GONE
        } else {
            moneyLabel.visibility = View.VISIBLE
        }
        moneyLabel.setOnClickListener(this)
        val billDetailAlt: View = view.findViewById(R.id.txt_bill_detail)
        billDetailAlt.setOnClickListener(this)
        val favItem: View = view.findViewById(R.id.rl_myfavorite)
        favItem.setOnClickListener(this)
        val browseItem: View = view.findViewById(R.id.rl_browse_msg)
        browseItem.setOnClickListener(this)
        val reviewItem: View = view.findViewById(R.id.rl_mycomment)
        reviewItem.setOnClickListener(this)
        val appealItem: View = view.findViewById(R.id.rl_appeal)
        appealItem.setOnClickListener(this)
        val customerService: View = view.findViewById(R.id.rl_customer)
        customerService.setOnClickListener(this)
        val customerServiceAlt: View = view.findViewById(R.id.rl_help)
        customerServiceAlt.setOnClickListener(this)
        val contactManage: View = view.findViewById(R.id.rl_contact)
        contactManage.setOnClickListener(this)
        guestLayout = view.findViewById(R.id.ll_msg_house)
        val tutorialPost: View = view.findViewById(R.id.rl_send_tutorial)
        tutorialPost.setOnClickListener(this)
        val tutorialRent: View = view.findViewById(R.id.rl_rent_tutorial)
        tutorialRent.setOnClickListener(this)
        val feePayment: View = view.findViewById(R.id.rl_feepayment)
        feePayment.setOnClickListener(this)
        val chargeStandard: View = view.findViewById(R.id.rl_fee_standard)
        chargeStandard.setOnClickListener(this)
        saleIdLayout = view.findViewById(R.id.ll_sale_id)
        saleIdLayout?.setOnClickListener(this)
        sectionLayout = view.findViewById(R.id.ll_packet)
        val versionInfo: View = view.findViewById(R.id.rl_myPacket)
        versionInfo.setOnClickListener(this)
        val phoneService: View = view.findViewById(R.id.rl_lookPhone)
        phoneService.setOnClickListener(this)
        orderLayout = view.findViewById(R.id.ll_other_menu)
        val contactItem: View = view.findViewById(R.id.rl_contant_manage)
        contactItem.setOnClickListener(this)
        val hotlineItem: View = view.findViewById(R.id.rl_service_tel)
        hotlineItem.setOnClickListener(this)
        logoutLayout = view.findViewById(R.id.ll_logout)
        val logoutBtn: View = view.findViewById(R.id.btn_logout)
        logoutBtn.setOnClickListener(this)
        topDots = view.findViewById(R.id.indicator)
        guestHint = view.findViewById(R.id.my_custom_role)
        topContainer = view.findViewById(R.id.lin_h_list_top_vp_rl)
        topContainer?.visibility = View.GONE
        topPager = view.findViewById(R.id.top_viewpager)
        // topViews backs topAdapter; handleHouseList fills it with one page per pair of houses,
        // and onResume requests the list only while it is empty.
        topViews = ArrayList()
        topAdapter = IHousePagerAdapter(topViews)
        topPager?.adapter = topAdapter
        // Marks the dot at the selected position as current and resets the others; the size check
        // skips the update when dots and pages are out of step.
        topPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                if (topDotViews != null && topDotViews!!.size > position) {
                    for (i in 0 until topDotViews!!.size) {
                        topDotViews!![i].setImageResource(R.drawable.indicator_circle_not_current)
                    }
                    topDotViews!![position].setImageResource(R.drawable.indicator_circle_current)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        adPager = view.findViewById(R.id.ad_pager)
        try {
            // Worked example: a 1080 px screen with dp_15 at 45 px gives width 990 and height 990
            // / 3.6 = 275 px. Layout params change only for a positive height, and any exception,
            // such as params that are not LinearLayout params, leaves the XML size in place.
            val screenWidth = (ScreenUtils.getScreenWidth() - resources.getDimension(R.dimen.dp_15) * 2).toDouble()
            val calculatedHeight = screenWidth / 3.6
            if (calculatedHeight > 0) {
                val bannerLayoutParams: LinearLayout.LayoutParams = adPager!!.layoutParams as LinearLayout.LayoutParams
                bannerLayoutParams.width = screenWidth.toInt()
                bannerLayoutParams.height = calculatedHeight.toInt()
                adPager?.layoutParams = bannerLayoutParams
            }
        } catch (_: Exception) {
        }
        adViews = ArrayList()
        adAdapter = IHousePagerAdapter(adViews)
        adPager?.adapter = adAdapter
        adContainer = view.findViewById(R.id.banner_container)
        marqueeLayout = view.findViewById(R.id.lin_ml_banner)
        marqueeLayout?.visibility = View.GONE
        extraBlockOne = view.findViewById(R.id.ll_up_info)
        extraBlockOne?.visibility = View.GONE
        bottomPager = view.findViewById(R.id.viewpager_adv)
        bottomViews = ArrayList()
        bottomAdapter = IHousePagerAdapter(bottomViews)
        bottomPager?.adapter = bottomAdapter
        // Same dot handling as the top pager, against bottomDotViews.
        bottomPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                if (bottomDotViews != null && bottomDotViews!!.size > position) {
                    for (i in 0 until bottomDotViews!!.size) {
                        bottomDotViews!![i].setImageResource(R.drawable.indicator_circle_not_current)
                    }
                    bottomDotViews!![position].setImageResource(R.drawable.indicator_circle_current)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // A short horizontal movement counts as a tap and opens the current page's link
        bottomPager?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> downX = event.x
                MotionEvent.ACTION_UP -> {
                    // Example: down at x 300 with the last move at 310 gives 10, under 24, so the
                    // current page's link opens; a move to 200 gives 100 and only the swipe
                    // happens. The url and title come from bannerItems and bannerTitles at the
                    // pager's current item, and any failure, such as a missing entry, is
                    // swallowed.
                    if (Math.abs(downX - lastX) < 24) {
                        try {
                            val intent1 = Intent()
                            intent1.setClass(activity!!, BrowserActivity::class.java)
                            val bundle1 = Bundle()
                            bundle1.putString("url", bannerItems?.get(bottomPager!!.currentItem))
                            bundle1.putString("title", bannerTitles?.get(bottomPager!!.currentItem))
                            intent1.putExtras(bundle1)
                            startActivity(intent1)
                        } catch (_: Exception) {
                        }
                    }
                }
                MotionEvent.ACTION_MOVE -> lastX = event.x
            }
            // Returning false leaves the event to the pager, so swiping keeps working alongside
            // the tap handling.
            false
        }
        marqueeView = view.findViewById(R.id.txt_marquuee)
        val pointsContainer: RelativeLayout? = view.findViewById(R.id.rl_points)
        pointsText = view.findViewById(R.id.points)
        pointsBadge = view.findViewById(R.id.txt_points)
        receiptTopUpLayout = view.findViewById(R.id.ll_receipt)
        pointsValue = view.findViewById(R.id.tv_points)
        val supportIcon: ImageView? = view.findViewById(R.id.ding_support_icon)
        // Shows the support layout as a floating view for 5000 ms; onPause dismisses it early if
        // the fragment pauses.
        supportIcon?.setOnClickListener {
            activity?.let {
                val supportView =
                    LayoutInflater.from(it).inflate(R.layout.layout_support, null)
                FloatingViewManager.getInstance().show(supportView, 5000L)
            }
        }
        couponCount = view.findViewById(R.id.tv_count)
        couponLayout = view.findViewById(R.id.ll_coupon)
        couponLayout?.setOnClickListener(this)
        adBannerLayout = view.findViewById(R.id.ll_ad)
        adBannerLayout?.setOnClickListener(this)
        adImage = view.findViewById(R.id.ad_image)
        try {
            // Same sizing as the ad pager above, applied to the single ad image so both banners
            // share one shape.
            val screenWidth = (ScreenUtils.getScreenWidth() - resources.getDimension(R.dimen.dp_15) * 2).toDouble()
            val calculatedHeight = screenWidth / 3.6
            if (calculatedHeight > 0) {
                val bannerLayoutParams: LinearLayout.LayoutParams = adImage!!.layoutParams as LinearLayout.LayoutParams
                bannerLayoutParams.width = screenWidth.toInt()
                bannerLayoutParams.height = calculatedHeight.toInt()
                adImage?.layoutParams = bannerLayoutParams
            }
        } catch (_: Exception) {
        }
        rewardIcon = view.findViewById(R.id.lottie_reward)
        rewardAmount = view.findViewById(R.id.tv_reward_amount)
        rewardLayout = view.findViewById(R.id.rl_point_count)
        // Opens the update-pack page in CommonBrowserActivity in mode 1 with the header hidden and
        // a JavaScript interface named "webkit", then records the click with both EventTracker and
        // TrackerUtil.
        rewardLayout?.setOnClickListener {
            val rewardPage = Intent()
            rewardPage.setClass(activity!!, CommonBrowserActivity::class.java)
            val rewardBundle = Bundle()
            rewardBundle.putString("url", "https://m.homesite.example/sale-update-pack")
            rewardBundle.putString("title", "")
            rewardBundle.putInt("mode", 1)
            rewardBundle.putBoolean("is_show_head", false)
            rewardBundle.putBoolean("is_app_adapter_liu_hai_screen", false)
            rewardBundle.putString("java_script_interface_name", "webkit")
            rewardPage.putExtras(rewardBundle)
            startActivity(rewardPage)
            EventTracker.trackEvent(activity, "事件点击", "event_click", "點擊更新包浮標新")
            TrackerUtil.track("5")
        }
        //智能客服
        val onlinesupport: ImageView = view.findViewById(R.id.iv_onlinesupport)
        // Opens the online service page in CommonBrowserActivity, putting the url, mode and title
        // straight on the intent rather than through a bundle.
        onlinesupport.setOnClickListener {
            val webPage = Intent()
            webPage.setClass(activity!!, CommonBrowserActivity::class.java)
            webPage.putExtra("url", "https://www.homesite.example/home/onlineService")
            webPage.putExtra("mode", 1)
            webPage.putExtra("title", "智能客服")
            startActivity(webPage)
        }

    }

    /**
     * Requests the user's coupon list. With status "1" and a non-empty data array the coupon row
     * shows with the count, e.g. 3 items give "3張"; an empty array hides it. An empty response or
     * another status leaves the row as it was.
     */
    private fun loadMarquee() {
        HttpRequestManager.getInstance().getAsync(ApiUrls.USER_COUPON_LIST) { json ->
            if (!TextUtils.isEmpty(json)) {
                val root = JsonUtils.parseObject(json)
                val status = JsonUtils.getJSONValue(root, "status")
                if (status == "1") {
                    val items = JsonUtils.getJSONArray(root, "data")
                    if (items != null && items.length() > 0) {
                        val count = items.length()
                        couponCount?.text = count.toString() + "張"
                        couponLayout?.visibility = View.VISIBLE
                    } else {
                        couponLayout?.visibility = View.GONE
                    }
                }
            }
        }
    }


    /**
     * Turns raw list maps into HouseListItem entries of type 2 wrapping a House. Missing keys
     * default to empty strings, except isvip to "0" and ownerid to "-1"; present values are cast
     * to String, so a non-string value throws ClassCastException, which handleHouseList catches.
     * Null or empty input returns an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun parseHouses(data: List<HashMap<String, Any>>?): List<HouseListItem> {
        val result = ArrayList<HouseListItem>()
        if (data == null || data.isEmpty()) {
            return result
        }

        for (map in data) {
            val item = House()
            val houseId = if (map.containsKey("houseid")) map["houseid"] as String else ""
            item.setHouseId(houseId)
            val price = if (map.containsKey("money")) map["money"] as String else ""
            item.setPrice(price)
            val priceUnit = if (map.containsKey("price_unit")) map["price_unit"] as String else ""
            item.setPriceUnit(priceUnit)
            val title = if (map.containsKey("title")) map["title"] as String else ""
            item.setTitle(title)
            val area = if (map.containsKey("area")) map["area"] as String else ""
            item.setArea(area)
            val address = if (map.containsKey("address")) map["address"] as String else ""
            item.setAddress(address)
            val image = if (map.containsKey("cover_src")) map["cover_src"] as String else ""
            item.setCoverSrc(image)
            val oversease = if (map.containsKey("oversease_extension")) map["oversease_extension"] as String else ""
            item.setOverseasExtension(oversease)
            val isVip = if (map.containsKey("isvip")) map["isvip"] as String else "0"
            item.setIsVip(isVip)
            val ownerId = if (map.containsKey("ownerid")) map["ownerid"] as String else "-1"
            item.setOwnerId(ownerId)
            // All three tag slots start as empty strings so unfilled slots never read as null.
            item.setTag1("")
            item.setTag2("")
            item.setTag3("")
            val tags = if (map.containsKey("tagArr")) map["tagArr"] as ArrayList<String> else null
            if (tags != null) {
                // Only non-blank tags take a slot, in order
                var tagCount = 0
                for (tagIndex in tags.indices) {
                    val tagText = tags[tagIndex]
                    if (!TextUtils.isEmpty(tagText)) {
                        // A tag made only of whitespace or control characters is skipped without
                        // taking a slot, while the untrimmed tag is what gets stored. Example:
                        // ["A", " ", "B", "C", "D"] sets tag1 A, tag2 B, tag3 C; D is counted but
                        // dropped.
                        val text = tagText.trim { it <= ' ' }.toString()
                        if (text != "") {
                            if (tagCount == 0) {
                                item.setTag1(tagText)
                            } else if (tagCount == 1) {
                                item.setTag2(tagText)
                            } else if (tagCount == 2) {
                                item.setTag3(tagText)
                            }
                            tagCount++
                        }
                    }
                }
            }
            val houseItem = HouseListItem()
            houseItem.setType(2)
            houseItem.setHouse(item)
            result.add(houseItem)
        }
        return result
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleHouseList(json: String?) {
        if (TextUtils.isEmpty(json)) {
            return
        }
        try {
            val root = JsonParser.parseToMap(json)
            if (root == null || !root.containsKey("status")) {
                return
            }
            val status = root["status"] as String
            if (status != "1") {
                return
            }
            val data = root["data"] as HashMap<String, Any>
            val rawList = data["items"] as List<HashMap<String, Any>>
            // ids and records are kept for HouseClickListener, which passes them to the detail
            // screen.
            houseIdList = if (data.containsKey("ids")) data["ids"] as String else ""
            houseRecords = if (data.containsKey("records")) data["records"] as String else ""
            // "-1" marks a missing has_mail_paper, so the stored preference is overwritten only
            // when the server sends the field; likewise mail_paper_text is stored only when
            // non-empty.
            val hasSubscription =
                if (data.containsKey("has_mail_paper")) data["has_mail_paper"] as String else "-1"
            if (hasSubscription != "-1") {
                prefs.putString("is_has_subscription", hasSubscription)
            }
            val subscriptionCondition =
                if (data.containsKey("mail_paper_text")) data["mail_paper_text"] as String else ""
            if (!TextUtils.isEmpty(subscriptionCondition)) {
                prefs.putString("subscription_condition", subscriptionCondition)
            }
            val houseList = parseHouses(rawList)
            // Existing pages are cleared only when new houses arrived, so an empty list keeps the
            // previous pages on screen.
            if (houseList.isNotEmpty()) {
                topViews!!.clear()
                val inflater = activity!!
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                var currentView: View? = null
                for (idx4 in houseList.indices) {
                    val holder = houseList[idx4]
                    // Even indices inflate a new page and fill its left half; odd indices fill the
                    // right half of that page and add it. Example: 5 houses give pages (0,1),
                    // (2,3) and (4), the last with its right half hidden; 4 houses give two full
                    // pages.
                    if ((idx4 % 2) == 0) {
                        currentView = inflater.inflate(R.layout.my_guest_favorite_top_vp, null)
                        val img1 = currentView!!.findViewById<ImageView>(R.id.img_left)
                        val title1 = currentView.findViewById<TextView>(R.id.tv_title_left)
                        val price1 = currentView.findViewById<TextView>(R.id.tv_price_left)
                        val type1 = currentView.findViewById<TextView>(R.id.tv_type_left)
                        val stamp1 = currentView.findViewById<TextView>(R.id.tv_stamp_left)
                        val overseas1 =
                            currentView.findViewById<TextView>(R.id.tv_overseas_extension)
                        val imageContainer1 =
                            currentView.findViewById<RelativeLayout>(R.id.rl_left_cover_flag)
                        val linkContainer1 =
                            currentView.findViewById<LinearLayout>(R.id.ll_topselect_left)
                        linkContainer1.tag = holder.getHouse()
                        // The House is stored as the view's tag for HouseClickListener to read
                        // back on tap.
                        linkContainer1.setOnClickListener(HouseClickListener())
                        if (holder.getType() == 2) {
                            val model = holder.getHouse()
                            ImageLoader.getInstance().loadUrlOrDefault(model.getCoverSrc(), img1)
                            title1.text = model.getTitle()
                            price1.text = model.getAddress()
                            type1.text = model.getArea()
                            stamp1.text = model.getPrice()
                            overseas1.text = model.getPriceUnit()
                            if (model.getIsMvip() == "1") {
                                imageContainer1.setBackgroundResource(R.drawable.shape_left_selected_bg)
                            } else {
                                imageContainer1.setBackgroundResource(R.drawable.shape_top_select)
                            }
                        }
                        // A last house at an even index has no partner, so its right slot is made
                        // invisible, keeping the layout width, and the page is added here instead
                        // of in the odd branch.
                        if (idx4 == houseList.size - 1) {
                            val lastContainer =
                                currentView.findViewById<LinearLayout>(R.id.ll_topselect_right)
                            lastContainer.visibility = View.INVISIBLE
                            topViews!!.add(currentView)
                        }
                    } else {
                        val img2 = currentView!!.findViewById<ImageView>(R.id.img_right)
                        val title2 = currentView.findViewById<TextView>(R.id.tv_title_right)
                        val price2 = currentView.findViewById<TextView>(R.id.tv_price_right)
                        val type2 = currentView.findViewById<TextView>(R.id.tv_type_right)
                        val stamp2 = currentView.findViewById<TextView>(R.id.tv_stamp_right)
                        val overseas2 =
                            currentView.findViewById<TextView>(R.id.tv_overseas_extension_right)
                        val imageContainer2 =
                            currentView.findViewById<RelativeLayout>(R.id.rl_right_cover_flag)
                        val linkContainer2 =
                            currentView.findViewById<LinearLayout>(R.id.ll_topselect_right)
                        linkContainer2.tag = holder.getHouse()
                        linkContainer2.setOnClickListener(HouseClickListener())
                        if (holder.getType() == 2) {
                            val model = holder.getHouse()
                            ImageLoader.getInstance().loadUrlOrDefault(model.getCoverSrc(), img2)
                            title2.text = model.getTitle()
                            price2.text = model.getAddress()
                            type2.text = model.getArea()
                            stamp2.text = model.getPrice()
                            overseas2.text = model.getPriceUnit()
                            if (model.getIsMvip() == "1") {
                                imageContainer2.setBackgroundResource(R.drawable.shape_left_selected_bg)
                            } else {
                                imageContainer2.setBackgroundResource(R.drawable.shape_top_select)
                            }
                        }
                        topViews?.add(currentView)
                    }
                }
                // After the pages change the dots are rebuilt: one per page, with the first marked
                // current.
                topAdapter?.notifyDataSetChanged()
                topDots?.removeAllViews()
                topDotViews = ArrayList()
                for (idx5 in topViews!!.indices) {
                    val img = ImageView(activity)
                    if (idx5 == 0) {
                        img.setImageResource(R.drawable.indicator_circle_current)
                    } else {
                        img.setImageResource(R.drawable.indicator_circle_not_current)
                    }
                    topDotViews?.add(img)
                    topDots?.addView(img)
                }
            }
            // The container shows only with at least two pages, so a single house, which makes one
            // page, leaves it hidden.
            if (topViews != null && topViews!!.size > 1) {
                topContainer?.visibility = View.VISIBLE
            } else {
                topContainer?.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Handles the response fetched by requestGift. On status "1" it stores gift_money, redraws the
     * points text with the gift part and, when the activity is set, shows GiftDialog with the
     * link, message, action and bidding URL. Any other status toasts the server message; an empty
     * response toasts the no-network string only when the device is offline, and is otherwise
     * silent.
     */
    private fun handleGiftResult(json: String?) {
        if (!TextUtils.isEmpty(json)) {
            val root = JsonUtils.parseObject(json)
            val status = JsonUtils.getJSONValue(root, "status")
            val data = JsonUtils.getJSONObject(root, "data")
            val message = JsonUtils.getJSONValue(data, "msg")
            if (status == "1") {
                giftMoney = JsonUtils.getJSONValue(data, "gift_money")
                val linkUrl = JsonUtils.getJSONValue(data, "link_url")
                val biddingUrl = JsonUtils.getJSONValue(data, "bidding_url")
                val action = JsonUtils.getJSONValue(data, "action")
                updateCoinDisplay(true)
                if (activity != null) {
                    val dialog = GiftDialog(activity!!)
                    dialog.setLinkUrl(linkUrl)
                    dialog.setMessageText(message)
                    dialog.setAction(action)
                    dialog.setBiddingUrl(biddingUrl)
                    dialog.showDialog()
                }
            } else {
                ToastUtils.show(message)
            }
        } else if (!NetworkUtils.isConnected()) {
            ToastUtils.showMessageRes(R.string.no_network)
        }
    }

    /**
     * Only a successful result from the login screen started with loginRequestCode reaches
     * resultListener; other request codes and cancellations are dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == loginRequestCode) {
            resultListener?.onResult(data)
        }
    }

    /**
     * Routes every click registered in bindViews by view id. A fresh Intent and Bundle are built
     * per click, ids sharing a branch open the same screen, and most branches then record a click
     * event with EventTracker.
     */
    override fun onClick(v: View) {
        val intent = Intent()
        val bundle = Bundle()
        when (v.id) {
            R.id.btn_logout -> {
                showLogoutDialog()
                EventTracker.trackEvent(activity, "事件点击", "event_click", "登出")
            }

            R.id.txt_msg -> {
                intent.setClass(activity!!, MessageActivity::class.java)
                bundle.putString("fromWhere", "i_house")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "消息")
            }

            // Both ids open the bill detail screen; only the event label tells them apart.
            R.id.txt_branch,
            R.id.txt_bill_detail -> {
                startActivity(Intent(activity, BillDetailActivity::class.java))
                if (v.id == R.id.txt_bill_detail) {
                    EventTracker.trackEvent(activity, "事件点击", "event_click", "消费明细")
                } else {
                    EventTracker.trackEvent(activity, "事件点击", "event_click", "账户点数")
                }
            }

            // The imported UserHouseActivity branches differ only in the position extra: "0" for
            // btn_house_post, "1" for ll_hoting_list, "2" for ll_manager_list, "3" here and "4"
            // for btn_one_click.
            R.id.ll_bill_detail -> {
                intent.setClass(activity!!, UserHouseActivity::class.java)
                bundle.putString("position", "3")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "已成交")
            }

            R.id.rl_mycomment,
            R.id.rl_feepayment -> {
                intent.setClass(activity!!, BrowserActivity::class.java)
                // The web-page branches append device, app version and the user's access token as
                // query parameters to a fixed page address.
                bundle.putString("url", "https://www.homesite.example/home/help/rentcharge?device=android&version=" + AppInfo.getInstance().getVersion() + "&access_token=" +
                        BaseApplication.getInstance().getUserInfo().getAccessToken())
                bundle.putString("title", "收費標準")
                bundle.putString("browse_from", "2")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "收费标准")
            }

            R.id.rl_browse_msg,
            R.id.rl_rent_tutorial -> {
                intent.setClass(activity!!, BrowserActivity::class.java)
                bundle.putString("url", "https://help.homesite.example/category/29/%E4%BB%98%E6%AC%BE%E6%95%99%E5%AD%B8.html?device=android&version=" +
                        AppInfo.getInstance().getVersion() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken())
                bundle.putString("title", "如何繳費")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "如何缴费")
            }

            R.id.ll_sale_id -> {
                intent.setClass(activity!!, ChildAccountActivity::class.java)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "分配子账户")
            }

            // Uses adJumpUrl from showAd when set, else a fixed sale page built with the version
            // and access token plus share=1; no click event is recorded in this branch.
            R.id.ll_ad -> {
                val saleUrl =
                    "https://www.homesite.example/act-saleBargainAct.html?device=android&version=" + AppInfo.getInstance()
                        .getVersion() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&share=1"
                if (!TextUtils.isEmpty(adJumpUrl)) {
                    bundle.putString("url", adJumpUrl)
                } else {
                    bundle.putString("url", saleUrl)
                }
                ActivityLauncher.launch(activity!!, BrowserActivity::class.java, bundle)
            }

            R.id.ll_coupon -> {
                intent.setClass(activity!!, BrowserActivity::class.java)
                bundle.putString("url", "https://m.homesite.example/member/coupon?device=android&version=" + AppInfo.getInstance().getVersion() + "&access_token=" +
                        BaseApplication.getInstance().getUserInfo().getAccessToken())
                bundle.putString("title", "我的優惠卷")
                intent.putExtras(bundle)
                startActivity(intent)
            }

            // Logged-in users go to their profile; others get the login screen for a result, which
            // onActivityResult then forwards to resultListener.
            R.id.ll_user,
            R.id.rl_myPacket -> {
                if (BaseApplication.getInstance().isLogin()) {
                    startActivity(Intent(activity, UserInfoActivity::class.java))
                    EventTracker.trackEvent(activity, "事件点击", "event_click", "个人信息")
                } else {
                    startActivityForResult(Intent(activity, UserVerifyLoginActivity::class.java), loginRequestCode)
                    EventTracker.trackEvent(activity, "事件点击", "event_click", "登陆")
                }
            }

            // These guest list branches open the ui package's UserHouseActivity rather than the
            // imported one, with listId "03" here and "02" for the customer branch; the favourites
            // branch uses FavoritesActivity with "01".
            R.id.rl_help, R.id.txt_guest_support -> {
                intent.setClass(activity!!, com.lanvavio.android.hk591new.ui.UserHouseActivity::class.java)
                bundle.putString("listId", "03")
                intent.putExtras(bundle)
                startActivity(intent)
            }

            R.id.rl_appeal, R.id.rl_fee_standard, R.id.btn_guest_login -> {
                intent.setClass(activity!!, FavoritesActivity::class.java)
                bundle.putString("listId", "01")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "心水楼盘")
            }

            R.id.rl_customer, R.id.txt_guest_cutsomer -> {
                intent.setClass(activity!!, com.lanvavio.android.hk591new.ui.UserHouseActivity::class.java)
                bundle.putString("listId", "02")
                intent.putExtras(bundle)
                startActivity(intent)
            }

            R.id.rl_contact, R.id.txt_guest_refresh -> {
                startActivity(Intent(activity, UserReviewActivity::class.java))
            }

            R.id.ll_hoting_list -> {
                intent.setClass(activity!!, UserHouseActivity::class.java)
                bundle.putString("position", "1")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "刊登中")
            }

            R.id.rl_myfavorite,
            R.id.rl_send_tutorial -> {
                intent.setClass(activity!!, BrowserActivity::class.java)
                bundle.putString("url", "https://help.homesite.example/index.php?action=artikel&cat=29&id=173&artlang=tw&device=android&version=" + AppInfo.getInstance().getVersion() + "&access_token=" +
                        BaseApplication.getInstance().getUserInfo().getAccessToken())
                bundle.putString("title", "刊登教學")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "刊登教学")
            }

            R.id.ll_manager_list -> {
                intent.setClass(activity!!, UserHouseActivity::class.java)
                bundle.putString("position", "2")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "未开启")
            }

            R.id.rl_package -> {
                intent.setClass(activity!!, PrepaidActivity::class.java)
                bundle.putString("url", "https://www.homesite.example/home/member/newplan?device=android&version=" + AppInfo.getInstance().getVersion() + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken() + "&type=1")
                bundle.putString("title", "儲值購買")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "购买方案")
            }

            R.id.rl_agent -> {
                intent.setClass(activity!!, AgentAdsActivity::class.java)
                bundle.putString("channelId", "1")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "我的方案")
            }

            R.id.rl_send_rent -> {
                intent.setClass(activity!!, HousePostKindActivity::class.java)
                bundle.putString("postTypeId", "1")
                bundle.putBoolean("is_trace", true)
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "刊登租盘")
            }

            R.id.rl_send_sale -> {
                intent.setClass(activity!!, HousePostKindActivity::class.java)
                bundle.putString("postTypeId", "2")
                bundle.putBoolean("is_trace", true)
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "刊登售盘")
            }

            R.id.btn_house_post -> {
                intent.setClass(activity!!, UserHouseActivity::class.java)
                bundle.putString("position", "0")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "全部楼盘")
            }

            R.id.rl_lookPhone -> {
                startActivity(Intent(activity, BrowseRecordActivity::class.java))
                EventTracker.trackEvent(activity, "事件点击", "event_click", "浏览记录")
            }

            R.id.rl_contant_manage -> {
                startActivity(Intent(activity, ContactManagementActivity::class.java))
                EventTracker.trackEvent(activity, "事件点击", "event_click", "联络人管理")
            }

            R.id.rl_service_tel -> {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                startActivity(Intent("android.intent.action.DIAL", Uri.parse("tel:12345678")))
                EventTracker.trackEvent(activity, "事件点击", "event_click", "客服电话")
            }

            // Channels "1" and "2" can both reach BuyPointsActivity carrying the cached userMoney;
            // for channel "1" Play services availability is checked first. Any other channel opens
            // nothing, but the click is still recorded.
            R.id.tv_money -> {
                val channelCheck = AppConfig.getInstance().getPayChannel()
                if (channelCheck == "1") {
                    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext()) == ConnectionResult.SUCCESS
                        && "hua_wei" == "google_play"
                    ) {
                        startActivity(Intent(activity, GooglePayActivity::class.java))
                    } else {
                        val pointsIntent = Intent(activity, BuyPointsActivity::class.java)
                        val pointsBundle = Bundle()
                        pointsBundle.putString("user_money", userMoney)
                        pointsIntent.putExtras(pointsBundle)
                        startActivity(pointsIntent)
                    }
                } else if (channelCheck == "2") {
                    val pointsIntent = Intent(activity, BuyPointsActivity::class.java)
                    val pointsBundle = Bundle()
                    pointsBundle.putString("user_money", userMoney)
                    pointsIntent.putExtras(pointsBundle)
                    startActivity(pointsIntent)
                }
                EventTracker.trackEvent(activity, "事件点击", "event_click", "过数")
            }

            R.id.txt_receipt, R.id.tv_top_up -> {
                startActivity(Intent(activity, UserReceiptActivity::class.java))
                EventTracker.trackEvent(activity, "事件点击", "event_click", "缴费回执")
            }

            R.id.btn_one_click -> {
                intent.setClass(activity!!, UserHouseActivity::class.java)
                bundle.putString("position", "4")
                intent.putExtras(bundle)
                startActivity(intent)
                EventTracker.trackEvent(activity, "事件点击", "event_click", "一鍵刊登")
            }
        }
    }

    /**
     * Redraws from the login state, then, only when online, starts the shared fetch unless one is
     * already running, and for a guest shows a progress dialog while LoginManager attempts an
     * auto-login whose callback is handleUserLogin.
     */
    override fun onResume() {
        super.onResume()
        refreshUserUi()
        val network = NetworkUtils.isConnected()
        if (network) {
            if (pollingManager != null && !pollingManager!!.isRunning()) {
                pollingManager!!.execute(object : RequestCallback {
                    // Collects raw response strings keyed by name: the recommended list only while
                    // topViews is empty, and the user-centre, pop-up check and ad responses only
                    // when logged in. Keys that were not requested are simply absent from the
                    // returned map.
                    override fun loadInBackground(): HashMap<String, String> {
                        val result = HashMap<String, String>()
                        if (topViews != null && topViews!!.size <= 0) {
                            val url = HttpRequestManager.getInstance().doGet(ApiUrls.HK_HOUSE_RECOMMENDED) // 推荐楼盘
                            result["house_recommend"] = url
                        }
                        if (BaseApplication.getInstance().isLogin()) {
                            val uParams = HashMap<String, String>()
                            uParams["access_token"] = BaseApplication.getInstance().getUserInfo().getAccessToken()
                            uParams["device"] = "android"
                            uParams["version"] = AppInfo.getInstance().getVersion()
                            uParams["from"] = "user"
                            val url1 = HttpRequestManager.getInstance().request(ApiUrls.DO_USER_I_HOUSE_NEW, uParams) // 用户中心数据
                            result["user_data"] = url1

                            val rushUrl =
                                "https://www.homesite.example/Api/user/whetherNeedPop?device=android&version=" + AppInfo.getInstance().getVersion() + "&sdk=" + Build.VERSION.SDK + "&access_token=" + BaseApplication.getInstance().getUserInfo().getAccessToken()
                            val url3 = HttpRequestManager.getInstance().doGet(rushUrl)
                            result["whether_need_pop"] = url3
                            val regUrl = HttpRequestManager.getInstance().doGet(ApiUrls.USER_JOINED_SALE_ONE_ACT)
                            result["user_joined_sale_one_act"] = regUrl
                        }
                        return result
                    }

                    // Each handler starts with a TextUtils.isEmpty check, which is true for null
                    // as well as empty, so a part that was not fetched changes nothing. Login is
                    // checked again here before the login-only handlers run.
                    override fun onResult(data: HashMap<String, String>?) {
                        if (data != null) {
                            val listData = JsonUtils.getMapValue(data, "house_recommend")
                            handleHouseList(listData)
                            if (BaseApplication.getInstance().isLogin()) {
                                val userData = JsonUtils.getMapValue(data, "user_data")
                                handleUserData(userData)
                                val regData = JsonUtils.getMapValue(data, "whether_need_pop")
                                handlePopCheck(regData)
                                val adData = JsonUtils.getMapValue(data, "user_joined_sale_one_act")
                                showAd(adData)
                            }
                        }
                    }
                })
            }
            if (!BaseApplication.getInstance().isLogin()) {
                // The dialog is cancelable, and handleUserLogin dismisses it when the auto-login
                // result arrives.
                loadingDialog = ProgressDialog.show(activity, "", "帳號登入中...", true)
                loadingDialog?.setCancelable(true)
                LoginManager.getInstance(activity).autoLogin { json -> handleUserLogin(json) }
            }
        }
    }

    /**
     * Closes the login progress dialog unless the activity is finishing, then on status "1"
     * redraws the UI, stores mobile_certify with SpUtils and, when it is "1", opens
     * CheckCodeActivity with the mobile number and check code for mobile verification. An empty or
     * "null" response does nothing further, and parse errors are swallowed.
     */
    private fun handleUserLogin(json: String?) {
        if (!activity!!.isFinishing && loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        }
        if (!TextUtils.isEmpty(json) && json != "null") {
            try {
                val root = JsonUtils.parseObject(json)
                val status = JsonUtils.getJSONValue(root, "status")
                if (status == "1") {
                    refreshUserUi()
                    val data = JsonUtils.getJSONObject(root, "data")
                    val certifyFlag = JsonUtils.getJSONValue(data, "mobile_certify")
                    SpUtils.putValue(activity!!, "is_mobile_certify", certifyFlag)
                    if (certifyFlag == "1") {
                        val mobile = JsonUtils.getJSONValue(data, "mobile")
                        val code = JsonUtils.getJSONValue(data, "checkcode")
                        val checkIntent = Intent()
                        checkIntent.setClass(activity!!, CheckCodeActivity::class.java)
                        val checkBundle = Bundle()
                        checkBundle.putString("mobile", mobile)
                        checkBundle.putString("checkcode", code)
                        checkBundle.putString(
                            "checkType",
                            CheckCodeActivity.CheckType.mobileCheck.getValue()
                        )
                        checkIntent.putExtras(checkBundle)
                        startActivity(checkIntent)
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Applies the user-centre response: balance, role, real name and mobile go into the user info
     * before refreshUserUi runs, so the layout follows the server's role. It then sets the three
     * house-count badges, reloads coupons, stores company and push fields in preferences, and
     * picks one marquee or animation notice plus the reward float. A status of "0" triggers a
     * fresh auto-login with no callback.
     */
    private fun handleUserData(json: String?) {
        if (!TextUtils.isEmpty(json)) {
            val root = JsonUtils.parseObject(json)
            val status = JsonUtils.getJSONValue(root, "status")
            if (status == "1") {
                val data = JsonUtils.getJSONObject(root, "data")
                val waitOpen = JsonUtils.getJSONValue(data, "house_wait_open")
                val house_deal = JsonUtils.getJSONValue(data, "house_deal")
                val house_open = JsonUtils.getJSONValue(data, "house_open")
                val role = JsonUtils.getJSONValue(data, "role")
                val sale_id = JsonUtils.getJSONValue(data, "sale_id")
                val agent_num = JsonUtils.getJSONValue(data, "agent_num")
                val company_name = JsonUtils.getJSONValue(data, "company_name")
                val company_num = JsonUtils.getJSONValue(data, "company_num")
                val company_address = JsonUtils.getJSONValue(data, "company_address")
                val links_support = JsonUtils.getJSONValue(data, "links_support")
                val ml_staff = JsonUtils.getJSONValue(data, "ml_staff")
                val mobile = JsonUtils.getJSONValue(data, "mobile")
                val real_name = JsonUtils.getJSONValue(data, "real_name")
                val user_money = JsonUtils.getJSONValue(data, "user_money")
                userMoney = user_money
                pointsAmount = user_money
                // updateCoinDisplay(true) runs first, but refreshUserUi then calls
                // setRoleVisibility, which for role "2" redraws the points with the gift part
                // hidden.
                updateCoinDisplay(true)
                val userInfo = BaseApplication.getInstance().getUserInfo()
                userInfo.setRole(role)
                userInfo.setRealName(real_name)
                userInfo.setMobile(mobile)
                BaseApplication.getInstance().setUserInfo(userInfo)
                refreshUserUi()
                // A missing or non-numeric count is treated as 0 and hides the badge; e.g. "3"
                // shows the badge with 3.
                if ((waitOpen?.toIntOrNull() ?: 0) > 0) {
                    badgeWait?.visibility = View.VISIBLE
                    BadgeUtil.setBadgeCount(badgeWait, Integer.parseInt(waitOpen))
                } else {
                    badgeWait?.visibility = View.GONE
                }
                if ((house_open?.toIntOrNull() ?: 0) > 0) {
                    badgeOpen?.visibility = View.VISIBLE
                    BadgeUtil.setBadgeCount(badgeOpen, Integer.parseInt(house_open))
                } else {
                    badgeOpen?.visibility = View.GONE
                }
                // house_deal is checked for empty before parsing. The two counts above fall back
                // to 0 when missing or non-numeric.
                if (!TextUtils.isEmpty(house_deal) && Integer.parseInt(house_deal) > 0) {
                    badgeDeal?.visibility = View.VISIBLE
                    BadgeUtil.setBadgeCount(badgeDeal, Integer.parseInt(house_deal))
                } else {
                    badgeDeal?.visibility = View.GONE
                }
                loadMarquee()
                // sale_id written here is what refreshUserUi and setRoleVisibility parse.
                // handleLogout clears is_qual, link, msg, ml_staff and is_show_director, but not
                // the company and contact fields stored just below.
                val appPrefs = CacheManager.getSharedPreferences("hk591new")
                appPrefs.putString("sale_id", sale_id)
                appPrefs.putString("agent_num", agent_num)
                appPrefs.putString("company_name", company_name)
                appPrefs.putString("company_num", company_num)
                appPrefs.putString("company_address", company_address)
                appPrefs.putString("user_mobile ", mobile)
                appPrefs.putString("links_support", links_support)
                val salePush = JsonUtils.getJSONObject(data, "sale_push")
                val isQualified = JsonUtils.getJSONValue(salePush, "is_qual")
                val pushLink = JsonUtils.getJSONValue(salePush, "link")
                val pushMsg = JsonUtils.getJSONValue(salePush, "msg")
                val showDirector = JsonUtils.getJSONValue(salePush, "is_show_director")
                appPrefs.putString("is_qual", isQualified)
                appPrefs.putString("link", pushLink)
                appPrefs.putString("msg", pushMsg)
                appPrefs.putString("ml_staff", ml_staff)
                appPrefs.putString("is_show_director", showDirector)
                val saleRefresh = JsonUtils.getJSONObject(data, "sale_refresh")
                val giveReward = JsonUtils.getJSONValue(saleRefresh, "is_give")
                val refreshPackage = JsonUtils.getJSONValue(saleRefresh, "is_refresh_package")
                val remnantNum = JsonUtils.getJSONValue(saleRefresh, "remnant_num")
                val refreshText = JsonUtils.getJSONValue(saleRefresh, "text")
                val showGif = JsonUtils.getJSONValue(saleRefresh, "is_show_gif")
                val timesExpiry = JsonUtils.getJSONObject(data, "times_expiry_alert")
                val needRemind = JsonUtils.getJSONValue(timesExpiry, "need_remind")
                val remindText = JsonUtils.getJSONValue(timesExpiry, "text")
                // Only one notice is chosen, in priority order: the expiry reminder when
                // need_remind is "1"; then the refresh-package text when remnant_num is non-empty
                // and not "0" with is_refresh_package "1"; otherwise the full-screen animation
                // activity when is_show_gif is "1". The two marquee cases pass different flags to
                // show.
                if (!TextUtils.isEmpty(needRemind) && needRemind == "1") {
                    marqueeHelper?.setText(remindText)
                    marqueeHelper?.setShowGif(showGif)
                    marqueeHelper?.show(true)
                } else if (!TextUtils.isEmpty(remnantNum) && remnantNum != "0" && refreshPackage == "1") {
                    marqueeHelper?.setText(refreshText)
                    marqueeHelper?.setShowGif(showGif)
                    marqueeHelper?.show(false)
                } else if (showGif == "1") {
                    val animIntent = Intent(activity, LottieAnimActivity::class.java)
                    animIntent.putExtras(Bundle())
                    activity?.startActivity(animIntent)
                }
                // With is_give "1" the reward float shows its animation while the count text, e.g.
                // "5次" for remnant_num 5, is filled in but kept hidden.
                if (giveReward == "1") {
                    rewardAmount?.text = "$remnantNum" + "次"
                    rewardIcon?.visibility = View.VISIBLE
                    rewardAmount?.visibility = View.GONE
                    rewardLayout?.visibility = View.VISIBLE
                } else {
                    rewardIcon?.visibility = View.GONE
                    rewardAmount?.visibility = View.GONE
                    rewardLayout?.visibility = View.GONE
                }
            } else if (status == "0") {
                LoginManager.getInstance(activity).autoLogin(null)
            }
        }
    }

    /**
     * Shows the ad banner only when both the outer status and data.status are "1", storing
     * jump_url for the ll_ad click and hiding the role-based ad container so the two ad areas
     * never show together. Any other response leaves the current visibility unchanged.
     */
    private fun showAd(json: String?) {
        if (!TextUtils.isEmpty(json)) {
            val root = JsonUtils.parseObject(json)
            val status = JsonUtils.getJSONValue(root, "status")
            if (status == "1") {
                val data = JsonUtils.getJSONObject(root, "data")
                val state = JsonUtils.getJSONValue(data, "status")
                if (state == "1") {
                    adBannerLayout?.visibility = View.VISIBLE
                    val img = JsonUtils.getJSONValue(data, "img")
                    val jumpUrl = JsonUtils.getJSONValue(data, "jump_url")
                    adJumpUrl = jumpUrl
                    ImageLoader.getInstance().loadUrlWithDefault(img, adImage)
                    adContainer?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Shows the post-choice dialog when the pop-up check returns status "1"; an unparseable
     * response or one without a status ends here with nothing shown.
     */
    private fun handlePopCheck(json: String?) {
        if (!TextUtils.isEmpty(json)) {
            val root = JsonParser.parseToMap(json)
            if (root == null || !root.containsKey("status")) {
                return
            }
            val status = root["status"] as String
            if (status == "1") {
                showPopFragment()
            }
        }

    }

    /**
     * Sets section visibility per role code. "1" keeps the guest menus and hides the member
     * sections; "2" shows the company and agent sections but hides the plan and agent rows and
     * shows points without the gift part; "3" and "4" show every member section with the gift
     * part, plus the sub-account row when the stored sale_id is positive. Other codes change
     * nothing.
     */
    private fun setRoleVisibility(role: String) {
        when (role) {
            "1" -> {
                guestLayout?.visibility = View.VISIBLE
                companyLayout?.visibility = View.GONE
                agentLayout?.visibility = View.GONE
                agentLabel?.visibility = View.GONE
                planLayout?.visibility = View.GONE
                guestHint?.visibility = View.VISIBLE
                nameText?.textSize = 16f
                saleIdLayout?.visibility = View.GONE
                orderLayout?.visibility = View.GONE
            }
            "2" -> {
                roleLayout?.visibility = View.GONE
                guestLayout?.visibility = View.GONE
                companyLayout?.visibility = View.VISIBLE
                agentLayout?.visibility = View.VISIBLE
                agentLabel?.visibility = View.VISIBLE
                planRow?.visibility = View.GONE
                agentRow?.visibility = View.GONE
                planLayout?.visibility = View.VISIBLE
                guestHint?.visibility = View.GONE
                saleIdLayout?.visibility = View.GONE
                orderLayout?.visibility = View.VISIBLE
                updateCoinDisplay(false)
            }
            "3", "4" -> {
                roleLayout?.visibility = View.GONE
                guestLayout?.visibility = View.GONE
                companyLayout?.visibility = View.VISIBLE
                agentLayout?.visibility = View.VISIBLE
                agentLabel?.visibility = View.VISIBLE
                planRow?.visibility = View.VISIBLE
                agentRow?.visibility = View.VISIBLE
                planLayout?.visibility = View.VISIBLE
                guestHint?.visibility = View.GONE
                orderLayout?.visibility = View.VISIBLE
                updateCoinDisplay(true)
                val saleCode = try {
                    Integer.parseInt(prefs.getString("sale_id", "")!!)
                } catch (_: Exception) {
                    0
                }
                if (saleCode > 0) {
                    saleIdLayout?.visibility = View.VISIBLE
                } else {
                    saleIdLayout?.visibility = View.GONE
                }
            }
            else -> {}
        }
    }

    /**
     * Rebuilds the role-based ad pager from IconJsonParser's userCenterPic list for the given
     * level, "0" for guests. Each entry becomes an ImageView carrying its map as a tag, and an
     * exposure event is recorded per banner on every call, so each redraw counts again.
     */
    private fun refreshBottomBanner(user: String?) {
        adViews?.clear()
        val banners = IconJsonParser.getIconList(activity, "userCenterPic", user)
        for (idx in banners.indices) {
            val entry = LayoutInflater.from(activity).inflate(R.layout.item_ad_img, null)
            val banner = entry.findViewById<ImageView>(R.id.img_ad)
            val url = banners[idx]["pic_url"]
            EventTracker.trackEvent(
                activity,
                "事件点击",
                "event_click",
                "广告曝光_" + banners[idx]["title"]
            )
            ImageLoader.getInstance().loadUrlWithPlaceholder(url, banner, R.drawable.img_web_no_use)
            // The tag is keyed by the view's own id, which onAdClick uses to read the map back.
            banner.setTag(banner.id, banners[idx])
            banner.setOnClickListener { v -> onAdClick(v) }
            adViews?.add(banner)
        }
        // The container shows only when banners exist and the single ad banner from showAd is
        // hidden. adBannerLayout is dereferenced with !!, so this needs bindViews to have run
        // first.
        if (adViews != null) {
            if (adViews!!.size > 0) {
                if (adBannerLayout!!.visibility == View.GONE)
                    adContainer?.visibility = View.VISIBLE
                else adContainer?.visibility = View.GONE
            } else {
                adContainer?.visibility = View.GONE
            }
        }
        adAdapter?.notifyDataSetChanged()
    }

    /**
     * Reads the banner's map back from its tag and, for a non-empty jump_url, lets LinkInterceptor
     * try it first; only when that returns false does BrowserActivity open with the link and
     * title. The click event is recorded either way, and errors such as a wrong tag type are
     * swallowed.
     */
    private fun onAdClick(view: View) {
        try {
            @Suppress("UNCHECKED_CAST")
            val data = view.getTag(view.id) as Map<String, String>
            val link = data["jump_url"]
            if (!TextUtils.isEmpty(link)) {
                if (!LinkInterceptor.handle(activity, link)) {
                    val extras = Bundle()
                    extras.putString("url", link)
                    extras.putString("title", data["title"])
                    ActivityLauncher.launch(activity!!, BrowserActivity::class.java, extras)
                }
                EventTracker.trackEvent(
                    activity,
                    "事件点击",
                    "event_click",
                    "广告点击_" + data["title"]
                )
            }
        } catch (_: Exception) {
        }

    }

    /**
     * Public entry that fetches the gift info asynchronously and passes the response to
     * handleGiftResult.
     */
    fun requestGift() {
        HttpRequestManager.getInstance().getAsync(ApiUrls.GIFT_INFO) { json -> handleGiftResult(json) }
    }

    /**
     * Cycles bannerList into the marquee: each message shows the entry at index if it is in range,
     * advances index, wraps it to 0 at the end and queues the next message 5000 ms later, removing
     * any pending one first so only one stays queued. With 3 entries the order is 0, 1, 2, 0 and
     * so on. onDestroyView clears the queue.
     */
    inner class BannerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == rotateWhat) {
                if (bannerList.size > index && index >= 0) {
                    showMarquee(bannerList[index])
                }
                index++
                if (index == bannerList.size) {
                    index = 0
                }
                bannerHandler.removeMessages(rotateWhat)
                bannerHandler.sendEmptyMessageDelayed(rotateWhat, 5000)
            }
        }
    }

    /**
     * Formats one entry as time, then company and user name joined by a dash, then the business
     * text, with two spaces between parts; e.g. time "5m", company "X", name "Y" and text "T" give
     * "5m  X-Y  T".
     */
    private fun showMarquee(data: JSONObject) {
        val name = JsonUtils.getJSONValue(data, "username")
        val company = JsonUtils.getJSONValue(data, "company")
        val bizText = JsonUtils.getJSONValue(data, "business_txt")
        val time = JsonUtils.getJSONValue(data, "recent_time")
        marqueeView?.showText("$time  $company-$name  $bizText", true)
    }

    /**
     * Writes the balance text: with showGift and a gift that is non-empty and not "0", e.g.
     * userMoney "120" and giftMoney "30", it shows "120點+30點" with the badge; otherwise just
     * "120點" with the badge hidden.
     */
    private fun updateCoinDisplay(showGift: Boolean) {
        if (showGift && !TextUtils.isEmpty(giftMoney) && "0" != giftMoney) {
            pointsText?.text = userMoney + "點+" + giftMoney + "點"
            pointsBadge?.visibility = View.VISIBLE
        } else {
            pointsText?.text = userMoney + "點"
            pointsBadge?.visibility = View.GONE
        }
        // A non-empty, non-zero points amount swaps the receipt label for the top-up label and
        // shows its row; the balance itself shows once, in pointsText above.
        if (pointsAmount != "" && pointsAmount != "0") {
            receiptLabel?.visibility = View.GONE
            topUpLabel?.visibility = View.VISIBLE
            receiptTopUpLayout?.visibility = View.VISIBLE
        } else {
            receiptLabel?.visibility = View.VISIBLE
            topUpLabel?.visibility = View.GONE
            receiptTopUpLayout?.visibility = View.GONE
        }
    }

    /**
     * Asks for confirmation; only the positive button calls BaseApplication.logout, whose result
     * goes to handleLogout, and the negative button just closes the dialog.
     */
    private fun showLogoutDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("提示信息").setMessage("您確定要登出會員嗎？").setPositiveButton("確定") { _, _ ->
            BaseApplication.getInstance().logout { result ->
                handleLogout(result)
            }
        }.setNegativeButton("取消") { _, _ ->

        }.create().show()
    }

    /**
     * On status "1" clears the stored push fields, the listed session keys, the login and account
     * sessions and the quick-publish agreement, then redraws the UI, reloads coupons and empties
     * the contact cache. The server message is toasted for any non-empty response; an empty one
     * gives a network toast when offline and a generic failure toast otherwise.
     */
    private fun handleLogout(json: String?) {
        if (!TextUtils.isEmpty(json)) {
            val root = JsonUtils.parseObject(json)
            val status = JsonUtils.getJSONValue(root, "status")
            val data = JsonUtils.getJSONObject(root, "data")
            val message = JsonUtils.getJSONValue(data, "msg")
            if (status == "1") {
                val appPrefs = CacheManager.getSharedPreferences("hk591new")
                appPrefs.putString("is_qual", "")
                appPrefs.putString("link", "")
                appPrefs.putString("msg", "")
                appPrefs.putString("ml_staff", "")
                appPrefs.putString("is_show_director", "")
                SessionCleaner.getInstance(activity)
                    .remove(
                        "user.userId",
                        "user.passWord",
                        "user.accessToken",
                        "user.expireTime",
                        "user.realName",
                        "user.userName",
                        "user.linkMan",
                        "user.userCoin",
                        "user.userAvatar",
                        "user.userMobile",
                        "user.userTel",
                        "user.agentnum",
                        "user.companyname",
                        "user.sex",
                        "user.email",
                        "user.whatsapp",
                        "user.isChatReg",
                        "user.userChatPw",
                        "user.verifyToken"
                    )
                LoginSession.getInstance().clear()

                CacheManager.getSharedPreferences("hk591new").putString("quick_publish_is_agree", "")

                AccountSession.getInstance().setLoggedIn(false)
                AccountSession.getInstance().reset()

                refreshUserUi()
                loadMarquee()
                contactCache?.clear()
            }
            ToastUtils.show(message)
        } else {
            if (!NetworkUtils.isConnected()) {
                ToastUtils.show("網絡異常，請檢查網絡設置")
            } else {
                ToastUtils.show("賬號登出失敗，請稍後重試！")
            }
        }
    }

    /**
     * Public entry that opens the rent posting flow with the same extras as the rl_send_rent
     * click, but records no event.
     */
    fun openRentPost() {

        val postIntent = Intent()
        val postBundle = Bundle()

        postIntent.setClass(
            activity!!,
            HousePostKindActivity::class.java
        )

        postBundle.putString("postTypeId", "1")
        postBundle.putBoolean("is_trace", true)
        postIntent.putExtras(postBundle)
        startActivity(postIntent)
    }

    /**
     * Public entry that opens the sale posting flow with the same extras as the rl_send_sale
     * click, but records no event.
     */
    fun openSalePost() {
        val salePostIntent = Intent()
        val salePostExtras = Bundle()

        salePostIntent.setClass(activity!!, HousePostKindActivity::class.java)
        salePostExtras.putString("postTypeId", "2")
        salePostExtras.putBoolean("is_trace", true)

        salePostIntent.putExtras(salePostExtras)
        startActivity(salePostIntent)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels the fetch client created in initData when the fragment itself is destroyed.
        pollingManager?.cancel()

    }

    /**
     * Receives the login result data forwarded by onActivityResult; passing null stops the
     * forwarding.
     */
    fun setResultListener(listener: ActivityResultListener?) {
        this.resultListener = listener
    }

    /**
     * Opens a tapped recommended house from the House stored in the view's tag: bay-area houses
     * ("1") open a web detail page by house id, others open the detail list or the single detail
     * screen depending on DetailStateStore, with the id list and record count from the last
     * response. Errors, such as a tag that is not a House, are swallowed.
     */
    private inner class HouseClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            try {
                val item = v.tag as House
                if (item.getIsBayArea() == "1") {
                    val overseasIntent = Intent()
                    val overseasBundle = Bundle()

                    overseasBundle.putString("url", "https://m.homesite.example/bayarea/detail/" + item.getHouseId())
                    overseasIntent.putExtras(overseasBundle)
                    overseasIntent.setClass(activity!!, CommonBrowserActivity::class.java)
                    startActivity(overseasIntent)
                } else {
                    val detailIntent = Intent()
                    detailIntent.setClass(
                        activity!!, if (DetailStateStore.getInstance(activity).isJumpDetailList()) HouseDetailListActivity::class.java
                        else HouseDetailActivity::class.java
                    )
                    val detailBundle = Bundle()

                    detailBundle.putString("ids", houseIdList)
                    detailBundle.putString("list_url", "")
                    detailBundle.putSerializable("house", item)
                    detailBundle.putString("item_total", houseRecords)

                    detailIntent.putExtras(detailBundle)
                    startActivity(detailIntent)
                }
                EventTracker.trackEvent(activity, "事件点击", "event_click", "推荐楼盘")
            } catch (_: Exception) {
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops all pending BannerHandler messages so the rotation stops together with the view.
        bannerHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Redraws when the fragment is shown again, because a hide and show transaction does not run
     * onResume.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshUserUi()
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes any floating support view opened from the support icon.
        FloatingViewManager.getInstance().dismiss()
    }
}
