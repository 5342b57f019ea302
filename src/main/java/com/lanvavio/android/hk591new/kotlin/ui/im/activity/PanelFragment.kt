/*
 * Provides a chat input panel that switches among keyboard, record and emoji panels, and that
 * offers a paged emoji grid and a wheel of quick phrases. onCreateView only binds views;
 * onViewCreated then builds the wheel and the emoji pager. Emoji taps and phrase picks write into
 * the EditText that the host returns from InputCallback.getEditText. Until setCallback is called,
 * tool clicks, emoji taps and phrase picks do nothing. The phrase list is loaded lazily from
 * ContactsMessageCache and shared by the wheel adapter and the scroll listener.
 */
package com.lanvavio.android.hk591new.kotlin.ui.im.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lanvavio.android.hk591new.R
import com.lanvavio.android.hk591new.adapter.BaseViewPagerAdapter
import com.lanvavio.android.hk591new.util.cache.ContactsMessageCache
import com.lanvavio.android.hk591new.kotlin.ui.im.adapter.EmojiGridAdapter
import com.lanvavio.android.hk591new.kotlin.ui.im.emoji.EmojiItem
import com.lanvavio.android.hk591new.kotlin.ui.im.emoji.EmojiManager
import com.lanvavio.android.hk591new.kotlin.ui.im.emoji.EmojiUtils
import com.lanvavio.android.hk591new.ui.main.home.widget.FixedGridView
import com.lanvavio.android.hk591new.view.HackyViewPager
import kankan.wheel.widget.WheelView
import kankan.wheel.widget.OnWheelScrollListener
import kotlin.math.roundToInt

class PanelFragment : Fragment(), View.OnClickListener {

    /**
     * Lets the host handle the two tool buttons and supply the target field; when getEditText
     * returns null, emoji and phrase input are dropped.
     */
    interface InputCallback {
        fun onFirstToolClick()
        fun onSecondToolClick()
        fun getEditText(): EditText?
    }

    private var callback: InputCallback? = null
    private var firstToolLayout: LinearLayout? = null
    private var secondToolLayout: LinearLayout? = null
    private var emojiPanelLayout: RelativeLayout? = null
    private var keyboardPanelLayout: RelativeLayout? = null
    private var recordPanelLayout: RelativeLayout? = null
    private var viewPager: HackyViewPager? = null
    private var cursorImage: ImageView? = null
    private var dotContainer: LinearLayout? = null
    private var dotLayout: RelativeLayout? = null
    private var wheelView: WheelView? = null
    /**
     * Horizontal distance in pixels that the cursor image moves per page; it is 0 until
     * setupViewPager sets it to twice the dot size.
     */
    private var pageWidth: Int = 0
    /**
     * Page index applied to the pager when its adapter is installed.
     */
    private var currentPage: Int = 0

    /**
     * The companion object implements a function type, so it can be passed straight to lazy as the
     * initializer that loads the cached messages.
     */
    private companion object WordsSupplier : () -> ArrayList<String> {
        override fun invoke(): ArrayList<String> = ContactsMessageCache.getInstance().loadMessages()
    }

    /**
     * Loaded on first access, which is the getWords call in setupWheel; it stays a mutable list so
     * default phrases can be appended.
     */
    private val words by lazy(WordsSupplier)
    private fun getWords(): List<String> = words

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_li_im_panel, container, false)
        firstToolLayout = view.findViewById(R.id.first_tool_layout)
        firstToolLayout?.setOnClickListener(this)
        secondToolLayout = view.findViewById(R.id.second_tool_layout)
        secondToolLayout?.setOnClickListener(this)
        emojiPanelLayout = view.findViewById(R.id.emoji_panel_layout)
        keyboardPanelLayout = view.findViewById(R.id.keyboard_panel_layout)
        recordPanelLayout = view.findViewById(R.id.record_panel_layout)
        viewPager = view.findViewById(R.id.view_pager)
        cursorImage = view.findViewById(R.id.cursor_image)
        dotContainer = view.findViewById(R.id.dot_container)
        wheelView = view.findViewById(R.id.side_wheel_view)
        dotLayout = view.findViewById(R.id.dot_layout)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWheel()
        setupViewPager()
    }

    fun setCallback(cb: InputCallback) {
        callback = cb
    }

    /**
     * Each show method makes exactly one of the three panels visible and hides the other two.
     */
    fun showKeyboardPanel() {
        recordPanelLayout?.setVisibility(View.GONE)
        keyboardPanelLayout?.setVisibility(View.VISIBLE)
        emojiPanelLayout?.setVisibility(View.GONE)
    }

    fun showRecordPanel() {
        recordPanelLayout?.setVisibility(View.VISIBLE)
        keyboardPanelLayout?.setVisibility(View.GONE)
        emojiPanelLayout?.setVisibility(View.GONE)
    }

    fun showEmojiPanel() {
        recordPanelLayout?.setVisibility(View.GONE)
        keyboardPanelLayout?.setVisibility(View.GONE)
        emojiPanelLayout?.setVisibility(View.VISIBLE)
    }

    /**
     * Returns false before onCreateView, because a null layout never equals VISIBLE.
     */
    fun isKeyboardPanelVisible(): Boolean = keyboardPanelLayout?.visibility == View.VISIBLE

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.first_tool_layout -> callback?.onFirstToolClick()
            R.id.second_tool_layout -> callback?.onSecondToolClick()
        }
    }

    private fun setupViewPager() {
        viewPager?.apply {
            setCanScroll(true)
            setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, offset: Float, pixelOffset: Int) {
                    // 指示器跟随页面滑动
                    val crossPageDistance = pageWidth * offset
                    // Worked example: if pageWidth is 20, position 2 and offset 0.5 give 40 + 10 =
                    // 50 px of left margin, halfway between dots 2 and 3.
                    val marginLeft = (position * pageWidth + crossPageDistance).roundToInt()
                    cursorImage?.let { cursor ->
                        val lp = cursor.layoutParams as RelativeLayout.LayoutParams
                        lp.leftMargin = marginLeft
                        cursor.layoutParams = lp
                    }
                }
                override fun onPageSelected(p: Int) {}
                override fun onPageScrollStateChanged(s: Int) {}
            })
        }

        // Seven fixed pages, each built from one EmojiManager page list, in pager order.
        val emojiView1 = createEmojiPage(EmojiManager.getInstance().getFirstPageEmojis())
        val emojiView2 = createEmojiPage(EmojiManager.getInstance().getSecondPageEmojis())
        val emojiView3 = createEmojiPage(EmojiManager.getInstance().getThirdPageEmojis())
        val emojiView4 = createEmojiPage(EmojiManager.getInstance().getFourthPageEmojis())
        val emojiView5 = createEmojiPage(EmojiManager.getInstance().getFifthPageEmojis())
        val emojiView6 = createEmojiPage(EmojiManager.getInstance().getSixthPageEmojis())
        val emojiView7 = createEmojiPage(EmojiManager.getInstance().getSeventhPageEmojis())
        val pages = ArrayList<View>().apply {
            add(emojiView1)
            add(emojiView2)
            add(emojiView3)
            add(emojiView4)
            add(emojiView5)
            add(emojiView6)
            add(emojiView7)
        }

        if (pages.size > 0) {
            val pageSize = pages.size
            val ivSize: Int = resources.getDimension(R.dimen.dot_image_size).toInt()
            dotContainer?.removeAllViews()
            // Each dot is ivSize wide and every dot after the first gets an ivSize left margin, so
            // dot i starts at i*2*ivSize. That spacing is why pageWidth is ivSize*2.
            for (i in 0 until pageSize) {
                val iv = ImageView(requireContext())
                iv.setImageResource(R.drawable.dot_pressed)
                val params = LinearLayout.LayoutParams(ivSize, ivSize)
                if (i != 0) {
                    params.leftMargin = ivSize
                }
                iv.layoutParams = params
                dotContainer?.addView(iv)
            }

            pageWidth = ivSize * 2
            // Hides the indicator when there is one page or none.
            dotLayout?.visibility = if (pageSize <= 1) View.GONE else View.VISIBLE

            try {
                val emojiAdapter = BaseViewPagerAdapter()
                emojiAdapter.addPages(pages)
                viewPager?.adapter = emojiAdapter
                viewPager?.currentItem = currentPage
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Builds one grid page. A tap on the item named "DEL" deletes backward from the cursor; any
     * other item inserts its code point at the cursor.
     */
    private fun createEmojiPage(emojiItems: List<EmojiItem>): View {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.emoji_grid, null)
        val emojiGridView = view.findViewById<FixedGridView>(R.id.emoji_grid_view)
        val adapter3 = EmojiGridAdapter(requireContext()).apply {
            setData(emojiItems)
        }
        emojiGridView.adapter = adapter3
        emojiGridView.setOnItemClickListener { parent: AdapterView<*>?, view2: View?, position: Int, id: Long ->
            try {
                val item = adapter3.getItem(position)
                if (item != null) {
                    val editText = callback?.getEditText()
                    if (editText != null) {
                        if (item.name == "DEL") {
                            // 删除光标前的一个字符，表情则一次删除两个字符
                            val location = editText.selectionStart
                            if(location > 0){
                                // Takes the text from one character before the cursor to the end
                                // and asks EmojiUtils whether it is an emoji, which selects a
                                // two-char or a one-char deletion.
                                val before = editText.text.subSequence(location - 1, editText.text.length).toString()
                                if (EmojiUtils.isEmoji(before)) {
                                    // Deletes nothing when an emoji is detected but fewer than two
                                    // chars precede the cursor.
                                    if (location >= 2) {
                                        editText.text.delete(location - 2, location)
                                    }
                                } else {
                                    editText.text.delete(location - 1, location)
                                }
                            }
                        } else {
                            // Character.toChars yields one char or, for code points above 0xFFFF,
                            // a surrogate pair of two chars; this is why the DEL branch removes
                            // two chars for an emoji.
                            editText.text.insert(editText.selectionStart, kotlin.text.String(Character.toChars(item.code)))
                        }
                    }
                }
            } catch (_: Exception) {
            }
        }
        return view
    }

    private fun setupWheel() {
        // When the cache returns no phrases, six defaults are appended to the same list that the
        // adapter and listener read.
        if (getWords().size <= 0) {
            words.add("有否單位詳情？")
            words.add("可否約得睇樓？")
            words.add("是否仍然在售？")
            words.add("是否仍然出租？")
            words.add("有否議價空間？")
            words.add("有沒有其他類似樓盤？")
        }

        wheelView?.apply {
            setWheelBackground(R.color.transparent)
            setWheelForeground(R.color.transparent)
            setWheelForeground(R.drawable.wheel_val)
            setShadowColor(-0x1, -0x77000001, 0xFFFFFF)
            // Shows three rows at a time, with the selected phrase in the middle.
            setVisibleItems(3)
            setViewAdapter(WordsWheelAdapter(requireContext(), getWords()))
            // The listener gets the wheel and the fragment so it can read words and reach
            // callback.
            addScrollingListener(WordPickListener(this, this@PanelFragment))
        }
    }

    /**
     * Declared inner so getItem can read the fragment's wheelView and highlight the current row.
     */
    private inner class WordsWheelAdapter(context: Context, private val words: List<String>) :
        kankan.wheel.widget.adapters.AbstractWheelTextAdapter(context, R.layout.item_li_word, 0) {
        init {
            setItemTextResource(R.id.li_word)
        }

        /**
         * Equal to words.size; an empty list gives zero rows.
         */
        override fun getItemsCount(): Int = if (words.size > 0) words.size else 0

        override fun getItem(index: Int, convertView: View?, parent: ViewGroup?): View? {
            val view = super.getItem(index, convertView, parent)!!
            val textview = view.findViewById<TextView>(R.id.li_word)
            // The current row gets one text color and every other row gets the other; rows are
            // recolored whenever the wheel rebuilds them.
            if (wheelView != null && index == wheelView!!.getCurrentItem()) {
                textview.setTextColor(Color.parseColor("#000000"))
            } else {
                textview.setTextColor(Color.parseColor("#808080"))
            }
            return view
        }

        /**
         * Returns an empty string for an index past the end of the list.
         */
        override fun getItemText(index: Int): CharSequence = if (words.size > index) words[index] else ""
    }

    // 滚动停止后把选中的常用语填入输入框
    private class WordPickListener(private val wheelView: WheelView, private val fragment: PanelFragment) : OnWheelScrollListener {

        override fun onScrollingStarted(wheel: WheelView) {}

        /**
         * Runs once scrolling stops and copies the phrase under the wheel's current item into the
         * input field.
         */
        override fun onScrollingFinished(wheel: WheelView) {
            // Forces a redraw so WordsWheelAdapter recolors rows for the new current item.
            wheelView.invalidate()
            val cur = wheelView.getCurrentItem()
            // An out-of-range index gives an empty string, which the isEmpty check below then
            // skips.
            val wordContent: String = if (fragment.getWords().size > cur) fragment.getWords()[cur] else ""
            if (!TextUtils.isEmpty(wordContent)) {
                val editText = fragment.callback?.getEditText()
                if (editText != null) {
                    // Replaces the whole field's text rather than inserting, then puts the cursor
                    // at the end, e.g. at 7 for a seven-char phrase.
                    editText.setText(wordContent)
                    editText.setSelection(wordContent.length)
                    editText.setCursorVisible(true)
                }
            }
        }
    }

}
