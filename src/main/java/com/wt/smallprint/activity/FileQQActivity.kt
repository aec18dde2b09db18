/*
 * Lists documents from one of two download folders under external storage in a four-page
 * ViewPager, one page per document filter, with a tab row kept in step with the pager. The int
 * extra "type" read in initView picks the source: 1 selects the first folder and title, and any
 * other value selects the second. initViewpager then builds the absolute path and hands it to
 * FilePageAdapter. Tab taps and swipes both end in showSelect, so fileType and the highlighted tab
 * follow the current page.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Environment
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.valtavia.jyss.ProActivity
import com.wt.smallprint.R
import com.wt.smallprint.adapter.FilePageAdapter
import com.wt.weiutils.weight.MediumTextView

class FileQQActivity : ProActivity() {
    var fileType = 0  // 0=全部 1=word 2=txt 3=Pdf
    /**
     * Holds the folder given to the pager adapter; initViewpager overwrites it with an absolute
     * path for either source before it is used.
     */
    var weixin = "/Android/data/com.tencent.mm/MicroMsg/Download"
    var fileFrom = 1  // 1=微信  其他=qq
    override fun setContentView(): Int {
        return R.layout.activity_file_list
    }

    override fun initView() {
        // A missing extra defaults to 1, so the first source is used unless a caller passes
        // another value.
        fileFrom = intent.getIntExtra("type", 1)
        if (fileFrom == 1) {
            toolbarTitle!!.text = "来自微信的文档"
        } else {
            toolbarTitle!!.text = "来自QQ的文档"
        }
        // The right toolbar icon is made visible here; initListener wires it to open the search
        // screen.
        setRightImagViewDrawable(R.mipmap.pic_search)
        toolbarRightImg!!.visibility = View.VISIBLE
    }

    override fun initData() {
        initViewpager()
    }

    override fun initListener() {
        toolbarRightImg!!.setOnClickListener {
            startActivity(Intent(this@FileQQActivity, FileSearchActivity::class.java))
        }
        // Each tab maps to a fixed pager index 0–3, the same order showSelect styles. When the
        // index changes, setCurrentItem fires onPageSelected, which updates fileType and the tab
        // styling.
        findViewById<LinearLayout>(R.id.layoutAll).setOnClickListener {
            findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0)
        }
        findViewById<LinearLayout>(R.id.layoutWord).setOnClickListener {
            findViewById<ViewPager>(R.id.viewpager).setCurrentItem(1)
        }
        findViewById<LinearLayout>(R.id.layoutTXT).setOnClickListener {
            findViewById<ViewPager>(R.id.viewpager).setCurrentItem(2)
        }
        findViewById<LinearLayout>(R.id.layoutPdf).setOnClickListener {
            findViewById<ViewPager>(R.id.viewpager).setCurrentItem(3)
        }
    }

    /**
     * Must run before the tabs are tapped, because it installs the adapter and page listener that
     * the tab clicks rely on.
     */
    private fun initViewpager() {
        if (fileFrom == 1) {
            weixin = Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.tencent.mm/MicroMsg/Download"
        } else {
            weixin = Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv"
        }
        // Receives the absolute folder path chosen just above.
        val adapter = FilePageAdapter(supportFragmentManager, weixin)
        findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        // With four pages and a limit of 3 on each side, every page stays alive once created, so
        // switching tabs does not rebuild the others.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                fileType = position
                showSelect(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // showSelect(0) is called directly because selecting item 0 on a fresh pager already at 0
        // does not fire onPageSelected. Without it, the first tab would start unstyled.
        findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        showSelect(0)
    }

    /**
     * Resets all four tabs to normal weight and hides every underline, then bolds and underlines
     * only the tab for position. For example, position 2 shows ivLine3 and bolds tvTxt; a position
     * outside 0–3 leaves every tab unselected.
     */
    private fun showSelect(position: Int) {
        findViewById<MediumTextView>(R.id.tvAll).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        findViewById<MediumTextView>(R.id.tvWord).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        findViewById<MediumTextView>(R.id.tvTxt).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        findViewById<MediumTextView>(R.id.tvPdf).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        findViewById<ImageView>(R.id.ivLine1).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.ivLine2).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.ivLine3).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.ivLine4).visibility = View.INVISIBLE
        when (position) {
            0 -> {
                findViewById<ImageView>(R.id.ivLine1).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.tvAll).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            1 -> {
                findViewById<ImageView>(R.id.ivLine2).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.tvWord).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            2 -> {
                findViewById<ImageView>(R.id.ivLine3).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.tvTxt).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            3 -> {
                findViewById<ImageView>(R.id.ivLine4).visibility = View.VISIBLE
                findViewById<MediumTextView>(R.id.tvPdf).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }

    /**
     * Messages sent to this activity are ignored.
     */
    override fun handler(msg: Message) {}
}
