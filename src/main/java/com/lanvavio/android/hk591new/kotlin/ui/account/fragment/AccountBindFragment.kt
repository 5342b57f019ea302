/*
 * Manages a form of sub-account phone numbers: it loads the numbers already bound from the server,
 * lets the user add editable rows up to 20, and submits the distinct non-empty entries. Each row
 * stores its EditText and hint view in a tag map keyed by the row's id, and submitPhoneNumbers and
 * markRegisteredNumbers read that map back. Submission runs in order: the joined numbers go to the
 * check endpoint, and only when no number comes back with is_registered "0" are they posted to the
 * bind endpoint. A successful bind then reloads the list, while phoneNumbers mirrors the rows for
 * the 20-row limit.
 */
package com.lanvavio.android.hk591new.kotlin.ui.account.fragment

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
import com.lanvavio.android.hk591new.network.HttpRequestManager
import com.valtavik.fast.utils.JsonUtils
import com.lanvavio.android.hk591new.util.NetworkUtils
import com.valtavik.fast.utils.ToastUtils

class AccountBindFragment : Fragment() {
    
    /**
     * Cached so that a later onCreateView returns the same view, without setting up the listeners
     * or the initial load again.
     */
    private var rootView: View? = null
    private var inputContainer: LinearLayout? = null
    private var progressLayout: LinearLayout? = null
    /**
     * Holds each row's initial number (blank for user-added rows), not its edited text; its size
     * enforces the 20-row limit.
     */
    private val phoneNumbers: MutableList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_account_bind, container, false)
            progressLayout = rootView?.findViewById(R.id.fragment_account_bind_progress_layout)
            inputContainer = rootView?.findViewById(R.id.fragment_account_bind_container)
            rootView!!.findViewById<RelativeLayout>(R.id.fragment_account_bind_add_layout).setOnClickListener {
                // The limit counts entries in phoneNumbers, which grows in addPhoneRow and shrinks
                // when a row's clear button is pressed.
                if (phoneNumbers.size < 20) {
                    inputContainer?.let { addPhoneRow(it, "", true) }
                } else {
                    ToastUtils.show("僅支持添加20個子賬戶")
                }
            }
            rootView?.findViewById<TextView>(R.id.fragment_account_bind_sure_tv)?.setOnClickListener {
                if (NetworkUtils.isConnected()) {
                    submitPhoneNumbers()
                } else {
                    ToastUtils.show("網絡異常，請檢查網絡設置")
                }
            }
            loadBoundPhoneNumbers()
        }
        return rootView
    }

    /**
     * The progress layout is hidden on any response. Rows are replaced only when status is "1" and
     * the mobile array is non-empty; otherwise the existing rows stay. Rows from the server are
     * added with input disabled.
     */
    private fun loadBoundPhoneNumbers() {
        val client = HttpRequestManager.getInstance()
        client.get(ApiUrls.ACCOUNT_BIND_LIST) { response ->
            progressLayout?.visibility = View.GONE
            if (!TextUtils.isEmpty(response)) {
                val root = JsonUtils.toJsonObject(response)
                val status = JsonUtils.getString(root, "status")
                if (status == "1") {
                    val data = JsonUtils.getJsonObject(root, "data")
                    val mobiles = JsonUtils.getJsonArray(data, "mobile")
                    if (mobiles != null && mobiles.length() > 0) {
                        inputContainer?.removeAllViews()
                        phoneNumbers.clear()
                        for (j in 0 until mobiles.length()) {
                            val mobile = JsonUtils.getString(JsonUtils.getJsonObjectAt(mobiles, j), "mobile")
                            // Each entry must carry a mobile string, since it is dereferenced with
                            // !!.
                            inputContainer?.let { addPhoneRow(it, mobile!!, false) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates a row without a parent and stores the tag map under the row root's own id; readers
     * fetch it with the same view.id key.
     */
    private fun addPhoneRow(layout: LinearLayout, phone: String, canInput: Boolean) {
        val rootView = LayoutInflater.from(BaseApplication.o())
            .inflate(R.layout.item_account_bind_layout, null)
        val tipsView: TextView? = rootView?.findViewById(R.id.item_account_bind_item_hint)
        val inputView = rootView?.findViewById<EditText>(R.id.item_account_bind_numberTv)
        inputView?.setText(phone)
        inputView?.isEnabled = canInput
        // The row keeps its input and hint views in its tag for later lookup
        val viewMap = HashMap<String, View?>()
        viewMap["view_input"] = inputView
        viewMap["view_hint"] = tipsView
        rootView?.setTag(rootView.id, viewMap)
        rootView?.findViewById<ImageView>(R.id.item_account_bind_clear_img)?.setOnClickListener {
            // Removes by the value captured when the row was created. With several blank rows, one
            // blank entry goes, which keeps the count in step with the rows.
            phoneNumbers.remove(phone)
            layout.removeView(rootView)
        }
        phoneNumbers.add(phone)
        layout.addView(rootView)
    }

    /**
     * Collects the distinct numbers the server reports with is_registered "0". If there are any,
     * their rows are flagged and nothing is bound; if there are none, the same params go on to
     * bindPhoneNumbers.
     */
    private fun checkRegistration(postParams: HashMap<String, String>) {
        val client = HttpRequestManager.getInstance()
        client.post(ApiUrls.ACCOUNT_BIND_CHECK, postParams) { response ->
            if (!TextUtils.isEmpty(response)) {
                val root = JsonUtils.toJsonObject(response)
                val status = JsonUtils.getString(root, "status")
                if (status == "1") {
                    val data = JsonUtils.getJsonArray(root, "data")
                    val list: MutableList<String> = ArrayList()
                    if (data != null && data.length() > 0) {
                        for (p in 0 until data.length()) {
                            val `object` = JsonUtils.getJsonObjectAt(data, p)
                            val phone = JsonUtils.getString(`object`, "mobile")
                            val isRegistered = JsonUtils.getString(`object`, "is_registered")
                            if (isRegistered == "0" && !list.contains(phone)) {
                                list.add(phone!!)
                            }
                        }
                    }
                    if (list.size > 0) {
                        markRegisteredNumbers(list)
                    } else {
                        bindPhoneNumbers(postParams)
                    }
                }
            }
        }
    }

    /**
     * Shows the hint view on each row whose current input text is in the list. Rows without a tag
     * map, or without an EditText under view_input, are skipped. This method only makes hints
     * visible and does not hide them.
     */
    private fun markRegisteredNumbers(list: List<String>) {
        for (p in 0 until (inputContainer?.childCount ?: 0)) {
            val view = inputContainer!!.getChildAt(p)
            val viewMap = view.getTag(view.id)
            if (viewMap !is HashMap<*, *>) {
                continue
            }
            val objectHashMap = viewMap
            if (viewMap.containsKey("view_input")) {
                val view_input = viewMap["view_input"]
                if (view_input !is EditText) {
                    continue
                }
                val phone = view_input.text.toString()
                if (!TextUtils.isEmpty(phone) && list.contains(phone)) {
                    if (viewMap.containsKey("view_hint")) {
                        val view_hint = objectHashMap["view_hint"] as View?
                        view_hint?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun bindPhoneNumbers(postParams: HashMap<String, String>) {
        val client = HttpRequestManager.getInstance()
        client.post(ApiUrls.ACCOUNT_BIND_SUBMIT, postParams) { response ->
            if (!TextUtils.isEmpty(response)) {
                val root = JsonUtils.toJsonObject(response)
                val status = JsonUtils.getString(root, "status")
                // The reload runs only on success, but the toast below shows data.msg whatever the
                // status.
                if (status == "1") {
                    loadBoundPhoneNumbers()
                }
                val data = JsonUtils.getJsonObject(root, "data")
                val msg = JsonUtils.getString(data, "msg")
                ToastUtils.show(msg)
            }
        }
    }

    /**
     * Reads the current text of each tagged row, including disabled ones, and skips blanks and
     * duplicates. Rows "911", "", "911", "922" yield mobile_str "911,922", which goes through the
     * registration check. With no numbers at all, an empty mobile_str is posted straight to the
     * bind endpoint.
     */
    private fun submitPhoneNumbers() {
        val numbers: MutableList<String> = ArrayList()
        val childCount = inputContainer?.childCount ?: 0
        for (i in 0 until childCount) {
            val view = inputContainer!!.getChildAt(i)
            val viewMap = view.getTag(view.id)
            if (viewMap !is HashMap<*, *>) {
                continue
            }
            val objectHashMap = viewMap
            if (viewMap.containsKey("view_input")) {
                val inputView = objectHashMap["view_input"]
                if (inputView !is EditText) {
                    continue
                }
                val number = inputView.text.toString()
                if (!TextUtils.isEmpty(number) && !numbers.contains(number)) {
                    numbers.add(number)
                }
            }
        }
        if (numbers.size > 0) {
            val stringBuffer = StringBuffer()
            for (j in numbers.indices) {
                val number = numbers[j]
                if (j == 0) {
                    stringBuffer.append(number)
                } else {
                    stringBuffer.append(",$number")
                }
            }
            val postParams = HashMap<String, String>()
            postParams["mobile_str"] = stringBuffer.toString()
            checkRegistration(postParams)
        } else {
            val postParams = HashMap<String, String>()
            postParams["mobile_str"] = ""
            bindPhoneNumbers(postParams)
        }
    }

    
}
