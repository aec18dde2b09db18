/*
 * Lists doc, docx, txt and pdf files, filtered by type, in a pull-to-refresh RecyclerView, and
 * opens a tapped file in FileOpenToImgAct. On each refresh, getAllDocx waits 100 ms and clears
 * fileData. It then starts background doSearch walks over either two fixed directories under
 * external storage or fileDic. Only when fileDic is empty does it also append MediaStore rows that
 * match the type's extensions. Worker threads hand each match to handler, and each doSearch call
 * and the MediaStore pass send message 1, which ends loading and redraws the list; initData must
 * run first because handler dereferences adapter.
 */
package com.wt.smallprint.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bagua.forum.ui.listener.ItemClickListener
import com.valtavia.jyss.base.ProV4Fragment
import com.wt.smallprint.R
import com.wt.smallprint.activity.FileOpenToImgAct
import com.wt.smallprint.activity.FileQQActivity
import com.wt.smallprint.adapter.PrintFileListAdapter
import com.wt.smallprint.utils.PDFUtil
import kotlinx.android.synthetic.main.fragment_file.*
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * type picks the extension filter: 0 for all four, 1 for doc/docx, 2 for txt, 3 for pdf. An empty
 * fileDic means the default sources are scanned instead of one fixed directory.
 */
class FileFragment(val type: Int, val fileDic:String) : ProV4Fragment() {

    /**
     * Backs the adapter; it is cleared at the start of each refresh and filled by the MediaStore
     * loop and by doSearch posts.
     */
    var fileData=ArrayList<File>()
    var adapter: PrintFileListAdapter?=null
    /**
     * Message 1 arrives many times per refresh (once per directory visited plus once after
     * MediaStore), and each one redraws the whole list.
     */
    override fun handler(msg: Message) {
        if (msg.what == 1){
            hideLoading()
            refreshLayout.finishRefresh()
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The shortcut row is shown only for the all-types tab with no fixed directory.
        layoutWenxinQQ.visibility=if(type==0&&fileDic.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun initData() {
        rvFile.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter= PrintFileListAdapter(context!!, fileData)
        adapter!!.setListener(object :ItemClickListener{
            override fun onItemClick(position: Int) {
                val intent = Intent(
                    context!!,
                    FileOpenToImgAct::class.java
                )
                // position indexes fileData directly, so the list must not change between display
                // and tap.
                intent.putExtra("filePath", fileData[position].path)
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {
            }

        })
        rvFile.adapter = adapter
        getAllDocx()
        refreshLayout.setOnRefreshListener{
            // Pull-to-refresh repeats the full clear-and-scan, not an incremental update.
            getAllDocx()
        }
        refreshLayout.setEnableLoadMore(false)
        ivWeixin.setOnClickListener {
            // Both buttons open FileQQActivity and differ only in the type extra, 1 here and 2
            // below.
            var it=Intent(context!!,FileQQActivity::class.java)
            it.putExtra("type",1)
            startActivity(it)
        }
        ivQQ.setOnClickListener {
            var it=Intent(context!!,FileQQActivity::class.java)
            it.putExtra("type",2)
            startActivity(it)
        }
    }

    /**
     * 通知相册刷新
     */
    private fun scanMedia(path: String) {
        val file = File(path)
        val uri = Uri.fromFile(file)
        val scannerIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        activity!!.sendBroadcast(scannerIntent)
    }

    private fun getAllDocx() {
        // Handler() with no argument binds to the calling thread's Looper, so this runnable,
        // including the MediaStore query, runs there after 100 ms.
        Handler().postDelayed({
            // Cleared before the search threads start so this refresh begins from an empty list.
            fileData.clear()
            if(fileDic.isEmpty()){
                Thread(Runnable {
                    // Each directory gets its own thread, so additions from the two walks may
                    // interleave in any order.
                    doSearch(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.tencent.mm/MicroMsg/Download/")
                }).start()
                Thread(Runnable {
                    doSearch(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/")
                }).start()
            }else{
                Thread(Runnable {
                    doSearch(fileDic)
                }).start()
            }


            //获取media数据源
            var columns = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA
            )
            // Any type other than 1 to 3 falls to the else branch with all four extensions; for
            // example, type 5 queries everything here.
            val typeSelection=when(type){
                1-> "("+MediaStore.Files.FileColumns.DATA+" LIKE '%.doc'" +" OR "+MediaStore.Files.FileColumns.DATA+" LIKE '%.docx'" +" OR "+
                        MediaStore.Files.FileColumns.DATA+" LIKE '%.DOC'" +" OR "+MediaStore.Files.FileColumns.DATA+" LIKE '%.DOCX')"
                2->"("+MediaStore.Files.FileColumns.DATA+" LIKE '%.txt'" +" OR "+MediaStore.Files.FileColumns.DATA+" LIKE '%.TXT')"
                3-> "("+MediaStore.Files.FileColumns.DATA+" LIKE '%.pdf'" +" OR "+MediaStore.Files.FileColumns.DATA+" LIKE '%.PDF')"
                else->
                "("+MediaStore.Files.FileColumns.DATA+" LIKE '%.docx'" +" OR "+MediaStore.Files.FileColumns.DATA+" LIKE '%.doc'" +" OR "+
                 MediaStore.Files.FileColumns.DATA+" LIKE '%.pdf'" +" OR "+ MediaStore.Files.FileColumns.DATA+" LIKE '%.txt'"+" OR "+
                 MediaStore.Files.FileColumns.DATA+" LIKE '%.DOCX'" +" OR "+MediaStore.Files.FileColumns.DATA+" LIKE '%.DOC'" +" OR "+
               MediaStore.Files.FileColumns.DATA+" LIKE '%.PDF'" +" OR "+ MediaStore.Files.FileColumns.DATA+" LIKE '%.TXT')"
            }
            //获取media数据源

            if(fileDic.isEmpty()) {
                // Rows come newest-added first and are appended in that order after any doSearch
                // posts already applied.
                val cursor = activity!!.getContentResolver().query(
                    MediaStore.Files.getContentUri("external"),
                    columns,
                    typeSelection,
                    null,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
                )
                var columnIndexOrThrow = 0
                if (cursor != null) {
                    // DATA is in the projection, so this lookup finds the column instead of
                    // throwing.
                    columnIndexOrThrow = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
                }
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val path = cursor.getString(columnIndexOrThrow)
                        val file = PDFUtil.getFileInfoFromFile(File(path))
                        val docFile = File(path)
                        // File.length() returns 0 for a missing file, so rows whose file is gone,
                        // empty files and directories are all skipped.
                        if (!docFile.isDirectory && docFile.length() > 0)
                                fileData.add(File(path))
                        Log.d("FileFragment", " path： $path")
                        Log.d("FileFragment", " FileName " + file.fileName)

                    }
                }

                cursor?.close()
                Log.d("FileFragment", "1534   count" + fileData.size)

                val msg = Message()
                msg.what = 1
                msg.obj = ""
                // The final message hides loading once MediaStore rows are in fileData.
                handler!!.sendMessage(msg)
            }
        }, 100)

    }

    /**
     * This walks path recursively and has the main thread append matches to fileData, where the
     * adapter reads it and the MediaStore rows are added. A missing or non-directory path
     * adds nothing but still sends the refresh message. A null listFiles returns before sending
     * one. Types outside 0 to 3 match nothing here.
     */
    fun doSearch(path:String) {
        val file1 = File(path)
        if (file1.exists() && file1.isDirectory) {
            val files = file1.listFiles() ?: return

            for (file in files) {
                // 因为区分大小写的原因，我同时考虑大小写的情况
                if (file.isDirectory) {
                    // Every recursive call sends its own message 1; a folder with two subfolders
                    // yields three refreshes.
                    doSearch(file.path)
                } else {
                    when(type){
                        // endsWith is case-sensitive, so only all-lower or all-upper extensions
                        // match; ".Pdf" is skipped.
                        0-> if (file.name.endsWith(".pdf")
                            || file.name.endsWith(".docx")||file.name.endsWith(".txt")
                            ||file.name.endsWith(".doc")||file.name.endsWith(".PDF")
                            || file.name.endsWith(".DOCX")||file.name.endsWith(".TXT")
                            ||file.name.endsWith(".DOC")){
                            try {
                                // The add is posted rather than done here so fileData is only
                                // changed on handler's thread, not on this worker thread.
                                handler!!.post { fileData.add(file) }
                                val `in` = FileInputStream(file)
                                val sdf=SimpleDateFormat("yyyy-MM-dd")
                                val date= Date(file.lastModified())
                                val fileName = sdf.format(date)
                                println("文件名称：" + file.name)
                                `in`.close()
                            } catch (e1: FileNotFoundException) {
                                e1.printStackTrace()
                            }
                        }
                        1-> if (file.name.endsWith(".docx")||file.name.endsWith(".doc")
                                ||file.name.endsWith(".DOCX")||file.name.endsWith(".DOC")){
                            try {
                                handler!!.post { fileData.add(file) }
                            } catch (e1: FileNotFoundException) {
                                e1.printStackTrace()
                            }
                        }
                        2-> if (file.name.endsWith(".txt")||file.name.endsWith(".TXT")){
                            try {
                                handler!!.post { fileData.add(file) }
                            } catch (e1: FileNotFoundException) {
                                e1.printStackTrace()
                            }
                        }
                        3-> if (file.name.endsWith(".pdf")||file.name.endsWith(".PDF")){
                            try {
                                handler!!.post { fileData.add(file) }
                            } catch (e1: FileNotFoundException) {
                                e1.printStackTrace()
                            }
                        }
                    }

                }
            }
        }
        val msg = Message()
        msg.what = 1
        msg.obj = ""
        handler!!.sendMessage(msg)
    }

    /**
     * java获取文件名，去除后缀
     */
    fun getFileName(pathandname: String): String? {
        // For "/sdcard/a/report.pdf" the last '/' and last '.' bracket "report". For
        // "/sdcard/a.b/readme" the dot comes before the slash, so the result is null; a path with
        // no '/' also gives null.
        var start = pathandname.lastIndexOf("/")
        var end = pathandname.lastIndexOf(".")
        return if (start != -1 && end > start) {
            pathandname.substring(start + 1, end)
        } else null
    }

    /**
     * java获取文件名，带后缀
     */
    fun getFileNameWithSuffix(pathandname: String): String? {

        // For "/x/y.txt" this returns "y.txt". For "y.txt" with no slash it returns null, and for
        // "/x/" it returns an empty string.
        var start = pathandname.lastIndexOf("/")
        return if (start != -1) {
            pathandname.substring(start + 1)
        } else null
    }

    override fun processLogic(savedInstanceState: Bundle?) {
    }

    /**
     * This layout supplies rvFile, refreshLayout, layoutWenxinQQ, ivWeixin and ivQQ, which the
     * synthetic import reaches by id.
     */
    override fun getRootLayoutResID(): Int {
        return R.layout.fragment_file
    }
}
