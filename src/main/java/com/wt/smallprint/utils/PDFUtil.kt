package com.wt.smallprint.utils

import java.io.File

object PDFUtil {

    /** What the lists show of a document. */
    class FileInfo(val fileName: String)

    fun getFileInfoFromFile(file: File): FileInfo = FileInfo(file.name)
}
