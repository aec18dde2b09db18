/*
 * Shows a four-page pager of file lists under a row of four tabs, with a toolbar search icon that
 * opens FileSearchActivity. Tapping a tab only sets the pager's current item. The pager's
 * page-change listener then stores the index in fileType and calls showSelect, so taps and swipes
 * both restyle the tabs by the same path. The initial page and its highlight are set once in
 * initViewpager, which initData calls.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Message
import android.view.View
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.valtavia.jyss.ProActivity
import com.wt.smallprint.R
import com.wt.smallprint.adapter.FilePageAdapter

import kotlinx.android.synthetic.main.activity_file_list.*

class FileActivity : ProActivity() {

    // Index of the selected pager page, 0 to 3. It is written only by onPageSelected and starts at
    // 0 to match the first page shown.
    var fileType = 0

    override fun initView() {
        toolbarTitle!!.text = "文档打印"
        setRightImagViewDrawable(R.mipmap.pic_search)
        toolbarRightImg!!.visibility = View.VISIBLE
    }

    override fun initData() {
        initViewpager()
    }

    override fun initListener() {
        toolbarRightImg!!.setOnClickListener {
            startActivity(
                Intent(this, FileSearchActivity::class.java)
            )
        }
        // Each tab's target index must match its case in showSelect (All 0, Word 1, TXT 2, PDF 3),
        // or the bold tab and the visible page will disagree.
        findViewById<LinearLayout>(R.id.layoutAll).setOnClickListener {
            viewpager.currentItem = 0
        }
        findViewById<LinearLayout>(R.id.layoutWord).setOnClickListener {
            viewpager.currentItem = 1
        }
        findViewById<LinearLayout>(R.id.layoutTXT).setOnClickListener {
            viewpager.currentItem = 2
        }
        findViewById<LinearLayout>(R.id.layoutPdf).setOnClickListener {
            viewpager.currentItem = 3
        }
    }

    private fun initViewpager() {
        val adapter = FilePageAdapter(supportFragmentManager, "")
        viewpager.adapter = adapter
        // A limit of 3 with four pages keeps every page alive. From page 0, pages 1 to 3 all lie
        // within three steps, so switching tabs never rebuilds a page.
        viewpager.offscreenPageLimit = 3
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                fileType = position
                showSelect(position)
            }
        })
        viewpager.currentItem = 0
        // The first tab is highlighted directly, so the initial styling does not depend on whether
        // onPageSelected fires for a page that is already current.
        showSelect(0)
    }

    // Highlights the tab of the selected page and resets the others
    private fun showSelect(position: Int) {
        tvAll.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tvWord.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tvTxt.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        tvPdf.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        ivLine1.visibility = View.INVISIBLE
        ivLine2.visibility = View.INVISIBLE
        ivLine3.visibility = View.INVISIBLE
        ivLine4.visibility = View.INVISIBLE
        // Any position outside 0 to 3 leaves every tab normal and every underline hidden.
        when (position) {
            0 -> {
                ivLine1.visibility = View.VISIBLE
                tvAll.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            1 -> {
                ivLine2.visibility = View.VISIBLE
                tvWord.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            2 -> {
                ivLine3.visibility = View.VISIBLE
                tvTxt.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            3 -> {
                ivLine4.visibility = View.VISIBLE
                tvPdf.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }

    override fun handler(msg: Message) {
    }

    override fun setContentView(): Int {
        return R.layout.activity_file_list
    }
}
