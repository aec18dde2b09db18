/*
 * Maps a tab position to the fragment shown for that tab.
 */
package com.wt.smallprint.base

import androidx.fragment.app.Fragment
import com.wt.smallprint.fragment.FileFragment

class FragmentFactory {

    fun createForMain(position: Int, type: String?): Fragment? {
        return null
    }

    /**
     * Positions 0 to 3 each get a new FileFragment, given that same position and directory. Any
     * other position returns null, so callers must handle a missing fragment.
     */
    fun createForFile(position: Int, fileDic: String): Fragment? {
        var fragment: Fragment? = null
        when (position) {
            0 -> {
                fragment = FileFragment(position, fileDic)
            }
            1 -> {
                fragment = FileFragment(position, fileDic)
            }
            2 -> {
                fragment = FileFragment(position, fileDic)
            }
            3 -> {
                fragment = FileFragment(position, fileDic)
            }

        }
        return fragment

    }

    fun createByLogin(resId: Int, id: String?, postion: Int, model: String?): Fragment? {
        return null
    }
}
