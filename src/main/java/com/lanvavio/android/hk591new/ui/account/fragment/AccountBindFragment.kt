/*
 * Manages a list of mobile-number rows for binding sub-accounts and sends the entered numbers to
 * the server. On first view creation it requests the currently bound numbers and shows them as
 * read-only rows, while the add button appends editable empty rows up to a cap. On confirm, the
 * distinct non-empty numbers from every row are posted to the registration check. If any number
 * comes back with is_registered "0", its row hint is shown and nothing is submitted; otherwise the
 * same params are submitted. A successful submit reloads the list, which rebuilds all rows from
 * the response.
 */
package com.lanvavio.android.hk591new.ui.account.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.base.BaseApplication
import com.lanvavio.android.hk591new.api.ApiUrls
import com.lanvavio.android.hk591new.network.ApiRequester
import com.lanvavio.android.hk591new.network.callback.ResponseCallback
import com.valtavik.fast.utils.c
import com.valtavik.fast.utils.e_2
import com.valtavik.fast.utils.l

class AccountBindFragment : Fragment() {

    /**
     * The inflated view is kept across onCreateView calls, so the setup below runs only once per
     * fragment instance and the same rows are returned when the view is recreated.
     */
    private var rootView: View? = null
    private var rowContainer: LinearLayout? = null
    private var loadingView: LinearLayout? = null
    /**
     * Holds one entry per row added through addMobileRow: the row's initial value, so "" for each
     * button-added row. The 20-row cap checks its size, each delete removes one matching entry,
     * and loadBoundMobiles clears it before rebuilding.
     */
    private val addedMobiles = mutableListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.acc_bind_fragment, container, false)
            loadingView = rootView!!.findViewById(R.id.bind_loading_layout)
            rowContainer = rootView!!.findViewById(R.id.id_mobile_container)
            val addButton = rootView!!.findViewById<RelativeLayout>(R.id.add_mobile)
            addButton.setOnClickListener {
                // The cap counts addedMobiles, not rowContainer children; at 20 entries the button
                // only passes the limit message to l.g.
                if (addedMobiles.size < 20) {
                    if (rowContainer != null) {
                        addMobileRow(rowContainer!!, "", true)
                    }
                } else {
                    l.g("僅支持添加20個子賬戶")
                }
            }

            val confirmButton: TextView? = rootView!!.findViewById(R.id.id_bind_account)
            confirmButton?.setOnClickListener {
                if (c.c()) {
                    collectMobiles()
                } else {
                    l.g("網絡異常，請檢查網絡設置")
                }
            }

            // Runs inside the null check, so the bound list is requested once per fragment
            // instance rather than on every view recreation.
            loadBoundMobiles()
        }

        return rootView
    }

    /**
     * Inflates one row, fills it with mobileValue and stores its input and hint views in a map
     * tagged under the row's own id. collectMobiles and markRegisteredMobiles reach those views
     * only through that tag. Server rows are passed isEditable false, so only button-added rows
     * accept typing.
     */
    private fun addMobileRow(container: LinearLayout, mobileValue: String, isEditable: Boolean) {
        val inflater = LayoutInflater.from(BaseApplication.getAppContext())
        val mobileItem = inflater.inflate(R.layout.account_item_manager, null)

        val mobileHint = mobileItem.findViewById<View>(R.id.id_account_tips) as TextView
        val mobileInput = mobileItem.findViewById<View>(R.id.id_item_mobile) as EditText
        mobileInput.setText(mobileValue)
        mobileInput.isEnabled = isEditable
        val viewMap = HashMap<String, View>()
        viewMap["view_input"] = mobileInput
        viewMap["view_hint"] = mobileHint
        mobileItem.setTag(mobileItem.id, viewMap)

        val deleteImg = mobileItem.findViewById<View>(R.id.mobile_img_del) as ImageView
        // The listener captures the initial mobileValue, not the current text, so deleting a
        // button-added row removes one "" entry even after a number has been typed into it.
        deleteImg.setOnClickListener {
            addedMobiles.remove(mobileValue)
            container.removeView(mobileItem)
        }

        addedMobiles.add(mobileValue)
        container.addView(mobileItem)
    }

    /**
     * Builds a de-duplicated list of non-empty input texts in row order, read-only server rows
     * included; for example rows "111", "", "222", "111" give ["111", "222"].
     */
    private fun collectMobiles() {
        val mobileSet = mutableListOf<String>()
        if (rowContainer != null) {
            for (i in 0 until rowContainer!!.childCount) {
                val child = rowContainer!!.getChildAt(i)
                val viewMap = child.getTag(child.id)
                if (viewMap != null && viewMap is HashMap<*, *>) {
                    if (viewMap.containsKey("view_input")) {
                        val inputView = viewMap["view_input"] as View?
                        if (inputView != null && inputView is EditText) {
                            val mobileStr = "${inputView.text}"
                            if (!TextUtils.isEmpty(mobileStr) && !mobileSet.contains(mobileStr)) {
                                mobileSet.add(mobileStr)
                            }
                        }
                    }
                }
            }
        }

        // Joins with commas and no trailing separator, so ["111", "222"] becomes "111,222" for the
        // registration check. With no numbers at all, the check is skipped and an empty mobile_str
        // is submitted directly.
        if (mobileSet.size > 0) {
            val mobileStringBuilder = StringBuffer()
            for (i in 0 until mobileSet.size) {
                val mobileStr = mobileSet[i]
                if (i == 0) {
                    mobileStringBuilder.append(mobileStr)
                } else {
                    mobileStringBuilder.append(",$mobileStr")
                }
            }

            val params = HashMap<String, String>()
            params["mobile_str"] = "${mobileStringBuilder}"
            checkRegistration(params)
        } else {
            val params = HashMap<String, String>()
            params["mobile_str"] = ""
            submitBind(params)
        }
    }

    private fun loadBoundMobiles() {
        // Hides the loading view on every callback, even when the result is empty. Rows are
        // replaced only when status is "1" and data.mobile has at least one element; otherwise the
        // existing rows and addedMobiles stay as they are.
        ApiRequester.getInstance().get(ApiUrls.ACCOUNT_BIND_LIST, object : ResponseCallback() {
            override fun onResponse(result: String?) {
                if (loadingView != null) {
                    loadingView!!.visibility = View.GONE
                }
                if (!TextUtils.isEmpty(result)) {
                    val mainObj = e_2.j(result)
                    val status = e_2.n(mainObj, "status")
                    if ("1" == status) {
                        val dataObj = e_2.l(mainObj, "data")
                        val mobileArr = e_2.i(dataObj, "mobile")
                        if (mobileArr != null && mobileArr.length() > 0) {
                            if (rowContainer != null) {
                                rowContainer!!.removeAllViews()
                            }
                            // rows are rebuilt from the response, so the tracked list starts over
                            addedMobiles.clear()
                            for (j in 0 until mobileArr.length()) {
                                val mobileItem = e_2.k(mobileArr, j)
                                val mobileStr = e_2.n(mobileItem, "mobile")
                                if (rowContainer != null) {
                                    addMobileRow(rowContainer!!, mobileStr, false)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun checkRegistration(params: HashMap<String, String>) {
        // Acts only on status "1". Each number with is_registered "0" is collected once. If any
        // are found, params are not submitted: rows are marked and the user must confirm again
        // after editing.
        ApiRequester.getInstance().post(ApiUrls.ACCOUNT_BIND_CHECK, params, object : ResponseCallback() {
            override fun onResponse(result: String?) {
                if (!TextUtils.isEmpty(result)) {
                    val mainObj = e_2.j(result)
                    val status = e_2.n(mainObj, "status")
                    if ("1" == status) {
                        val dataArr = e_2.i(mainObj, "data")
                        val noRegisterList = mutableListOf<String>()
                        if (dataArr != null && dataArr.length() > 0) {
                            for (i in 0 until dataArr.length()) {
                                val dataObj = e_2.k(dataArr, i)
                                val mobile = e_2.n(dataObj, "mobile")
                                val isRegistered = e_2.n(dataObj, "is_registered")
                                if ("0" == isRegistered) {
                                    if (!noRegisterList.contains(mobile)) {
                                        noRegisterList.add(mobile)
                                    }
                                }
                            }
                        }
                        if (noRegisterList.size > 0) {
                            // 顯示未註冊提示
                            markRegisteredMobiles(noRegisterList)
                        } else {
                            // 直接提交綁定
                            submitBind(params)
                        }
                    }
                }
            }
        })
    }

    /**
     * Shows the hint on each row whose current text is in mobileList, so every row holding a
     * duplicate of a listed number is marked. Hints that are already visible are left visible.
     */
    private fun markRegisteredMobiles(mobileList: MutableList<String>) {
        if (rowContainer != null) {
            for (i in 0 until rowContainer!!.childCount) {
                val child = rowContainer!!.getChildAt(i)
                val viewMap = child.getTag(child.id)
                if (viewMap != null && viewMap is HashMap<*, *>) {
                    if (viewMap.containsKey("view_input")) {
                        val inputView = viewMap["view_input"] as View?
                        if (inputView != null && inputView is EditText) {
                            val mobileStr = "${inputView.text}"
                            if (!TextUtils.isEmpty(mobileStr) && mobileList.contains(mobileStr) && viewMap.containsKey("view_hint")) {
                                val hintView = viewMap["view_hint"] as View?
                                if (hintView != null) {
                                    hintView.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun submitBind(params: HashMap<String, String>) {
        // On status "1" the bound list is reloaded, which rebuilds the rows. For any non-empty
        // result, whatever its status, the msg inside data is passed to l.g.
        ApiRequester.getInstance().post(ApiUrls.ACCOUNT_BIND_SUBMIT, params, object : ResponseCallback() {
            override fun onResponse(result: String?) {
                if (!TextUtils.isEmpty(result)) {
                    val mainObj = e_2.j(result)
                    val status = e_2.n(mainObj, "status")
                    if ("1" == status) {
                        // 刷新數據
                        loadBoundMobiles()
                    }

                    val dataObj = e_2.l(mainObj, "data")
                    val msg = e_2.n(dataObj, "msg")
                    l.g(msg)
                }
            }
        })
    }
}
