/*
 * Click handler on the posting form that hides the soft keyboard, then opens
 * HousePostCommunityActivity for a result with request code 0. The extras name the field to fill
 * (postKey "address", postTvId R.id.address_tv) and pass on the constructor's type. Each Context
 * comes from HousePublishActivity.getCurrent() and is cast to Activity, so a current posting form
 * has to exist when the click happens.
 */
package com.lanvavio.android.hk591new.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity

class OpenCommunityClickListener(private val type: String?) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = HousePublishActivity.getCurrent()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        val intent = Intent()
        val context1 = HousePublishActivity.getCurrent()
        intent.setClass(context1 as Activity, HousePostCommunityActivity::class.java)
        val bundle = Bundle()
        bundle.putString("postKey", "address")
        bundle.putString("type", type)
        bundle.putInt("postTvId", R.id.address_tv)
        intent.putExtras(bundle)
        val context2 = HousePublishActivity.getCurrent()
        (context2 as Activity).startActivityForResult(intent, 0)
    }
}
