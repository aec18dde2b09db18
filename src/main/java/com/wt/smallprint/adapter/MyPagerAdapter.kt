package com.wt.smallprint.adapter

/** Named only as the type of the print previews' unused pager field; nothing builds one. */
class MyPagerAdapter
