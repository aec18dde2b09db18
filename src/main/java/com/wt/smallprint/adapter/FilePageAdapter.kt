package com.wt.smallprint.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.wt.smallprint.base.FragmentFactory

/**
 * The four pages of the document lists (all, Word, TXT, PDF), each a FileFragment over fileDic
 * (empty: the WeChat and QQ folders and the media store).
 */
class FilePageAdapter(fm: FragmentManager, val fileDic: String) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment = FragmentFactory().createForFile(position, fileDic)!!

    override fun getCount(): Int = 4
}
