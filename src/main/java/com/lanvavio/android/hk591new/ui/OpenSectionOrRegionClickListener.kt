/*
 * Click handler on the posting form that hides the soft keyboard and opens one of two pickers,
 * both told to fill R.id.address_tv under postKey "address". When the current post kind is "7" it
 * goes straight to HousePostSectionActivity with a preset region; otherwise it opens
 * HousePostRegionActivity with the constructor's type. Both are started with startActivity, so no
 * result comes back through this listener, and each Context is taken from
 * HousePublishActivity.getCurrent().
 */
package com.lanvavio.android.hk591new.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.ui.publish.view.HousePublishActivity

class OpenSectionOrRegionClickListener(private val type: String?) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = HousePublishActivity.getCurrent()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        // Only when getCurrentPostKind() returns exactly "7" does it skip the region list.
        if (HousePublishActivity.getCurrentPostKind() != null && HousePublishActivity.getCurrentPostKind() == "7") {
            val intent = Intent()
            val context1: Context = HousePublishActivity.getCurrent()
            intent.setClass(context1, HousePostSectionActivity::class.java)
            val bundle = Bundle()
            bundle.putString("postKey", "address")
            bundle.putInt("postTvId", R.id.address_tv)
            // This path presets regionId and regionName in place of a region choice and passes no
            // type.
            bundle.putString("regionId", "5")
            bundle.putString("regionName", "海外")
            intent.putExtras(bundle)
            val context2 = HousePublishActivity.getCurrent()
            context2.startActivity(intent)
        } else {
            val intent = Intent()
            val context1: Context = HousePublishActivity.getCurrent()
            intent.setClass(context1, HousePostRegionActivity::class.java)
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("postKey", "address")
            bundle.putInt("postTvId", R.id.address_tv)
            intent.putExtras(bundle)
            val context2 = HousePublishActivity.getCurrent()
            context2.startActivity(intent)
        }
    }
}
