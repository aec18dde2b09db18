/*
 * Searches the device's media index for .docx, .doc, .pdf and .txt files whose name contains the
 * typed text, and lists the matches. Pressing the keyboard's search action shows a loading
 * indicator and runs getAllDocx. getAllDocx refills fileData from a MediaStore query and posts
 * message 1, on which handler hides the loading indicator, shows the cancel button and gives the
 * trimmed text to the adapter as searchKey. Tapping a result opens FileOpenToImgAct with that
 * file's path.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.os.Message
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bagua.forum.ui.listener.ItemClickListener
import com.valtavia.jyss.ProActivity
import com.wt.smallprint.R
import com.wt.smallprint.adapter.PrintFileListAdapter
import com.wt.smallprint.utils.PDFUtil

import java.io.File

class FileSearchActivity : ProActivity() {
    protected override fun setContentView(): Int {
        return R.layout.activity_file_search
    }

    /**
     * Results list handed to the adapter in initData; it is cleared and refilled in place, and the
     * adapter is notified afterwards.
     */
    var fileData: ArrayList<File> =  ArrayList()
    var adapter: PrintFileListAdapter? = null

    override fun initView() {
        hideToolbar()
    }

    override fun initData() {
        findViewById<RecyclerView>(R.id.rvFile).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = PrintFileListAdapter(context!!, fileData)
         adapter!!.setListener(object: ItemClickListener{
            // position indexes fileData directly, so this relies on the adapter listing the same
            // items in the same order.
            override fun onItemClick(position: Int) {
                val intent = Intent(this@FileSearchActivity, FileOpenToImgAct::class.java)
                intent.putExtra("filePath", fileData[position].path)
                startActivity(intent)
            }
            // Long presses do nothing.
            override fun onLongClick(position: Int){

            }
        })
        findViewById<RecyclerView>(R.id.rvFile).adapter = adapter
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        // Cancel clears both the results and the adapter's searchKey, and hides itself until the
        // next search completes.
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            fileData.clear()
           findViewById<EditText>(R.id.editSearch).setText("")
            adapter!!.searchKey = ""
             findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            adapter!!.notifyDataSetChanged()
        }
        findViewById<EditText>(R.id.editSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; returning false for any other action leaves
                // the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showLoading("")
                    getAllDocx()
                    return true
                }
                return false
            }
        })
    }

    override fun handler(msg: Message) {
        when (msg.what) {
            1 -> {
                hideLoading()
                findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
                // The key is read from the field again, trimmed the same way as the filter in
                // getAllDocx, so it matches the text the results were filtered on unless the field
                // changed in between.
                adapter!!.searchKey = findViewById<EditText>(R.id.editSearch).text.toString().trim()
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    fun doSearch(path: String) {
        val d = File(path)
        if (d.exists()) {
            if (d.isDirectory) {
                val files = d.listFiles()
                for (file in files) {
                    if (file.isDirectory) {
                        doSearch(file.path)
                    } else {
                        if ((file.name.endsWith(".pdf") || file
                                .name.endsWith(".docx") || file.name.endsWith(".txt") || file.name.endsWith(".doc"))
                        ) {
                            if (file.name.contains(findViewById<EditText>(R.id.editSearch).text.toString().trim())) {
                                fileData.add(file)
                                println("文件名称：" + file.name)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Queries the external Files table for rows whose DATA path ends in one of four extensions,
     * newest added first. It keeps those whose name, as reported by PDFUtil.getFileInfoFromFile,
     * contains the trimmed search text. For example, with the text "report", a row for
     * /sdcard/a/report_v2.pdf is kept and /sdcard/a/notes.txt is dropped.
     */
    private fun getAllDocx(){
        fileData.clear()
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.DATA
        )

        // Only .docx, .doc, .pdf and .txt files
        val selection = ("(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.docx' OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.doc' OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.pdf' OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE '%.txt')" )

        val sortOrder = "${MediaStore.Files.FileColumns.DATE_ADDED} DESC"

        val queryUri = MediaStore.Files.getContentUri("external")

        val myCursor = contentResolver.query(
            queryUri,
            projection,
            selection,
            null, // Selection args (none).
            sortOrder  // Sort order.
        )

        // If the query returns null, column 0 is used, but the loop below never runs because use
        // is skipped on a null cursor.
        val dataColumn = myCursor?.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA) ?: 0

        myCursor?.use { cursor ->
            while (cursor.moveToNext()) {
                val pathstr = cursor.getString(dataColumn)
                val info = PDFUtil.getFileInfoFromFile(File(pathstr))
                val fileNameStr = info.fileName
                // contains is case-sensitive here, so the text "Report" does not match a file
                // named report.pdf.
                if (fileNameStr.contains(findViewById<EditText>(R.id.editSearch).text.toString().trim())) {
                    fileData.add(File(pathstr))
                }
            }
        }
        myCursor?.close()
        // The list is refreshed right away; message 1 then lets handler finish the screen update
        // with the search key and the cancel button.
        adapter!!.notifyDataSetChanged()
        handler.sendEmptyMessage(1)
    }

}
