/*
 * Builds the server's endpoint URLs once, when the companion is first used, and pairs each URL
 * with a distinct integer code from 1 to 6. Every URL is the base address followed by a fixed
 * path, so changing the base moves all the endpoints together. Both branches of the isDebug choice
 * yield the same default, so the flag does not change the address.
 */
package com.wt.smallprint.base

class Config {
    companion object {
        private var isDebug: Boolean = true
        val IP: String
        val PRINT_SAVE_URL: String
        val PRINT_DRAFT_BOX_URL: String
        val UPLOAD_IMAGE_URL: String
        val UPLOAD_FILE_URL: String
        val DRAFTBOX_DELETE_URL: String
        val VERSION_INFO_URL: String

        /**
         * The codes have private setters, so only the init block assigns them. They are not in URL
         * order: the file upload code is 5 and the draft delete code is 4.
         */
        var PRINT_SAVE_CODE: Int
            private set
        var PRINT_DRAFT_BOX_CODE: Int
            private set
        var UPLOAD_CODE: Int
            private set
        var UPLOAD_FILE_CODE: Int
            private set
        var DRAFTBOX_DELETE_CODE: Int
            private set
        var VERSION_INFO_CODE: Int
            private set

        init {
            isDebug = true
            // The system property "smallprint.server" points the app at another server (e.g. the
            // stand-in on this machine); the address below is the default.
            IP = System.getProperty("smallprint.server") ?: when {
                isDebug -> {
                    "http://www.printer.example/app"
                }
                else -> {
                    "http://www.printer.example/app"
                }
            }
            PRINT_SAVE_URL = IP + "/print_temp/add_print_data"
            PRINT_SAVE_CODE = 1
            PRINT_DRAFT_BOX_URL = IP + "/print_temp/drafts_list"
            PRINT_DRAFT_BOX_CODE = 2
            UPLOAD_IMAGE_URL = IP + "/upload/app_upload"
            UPLOAD_CODE = 3
            UPLOAD_FILE_URL = IP + "/Upload/upload_files"
            UPLOAD_FILE_CODE = 5
            DRAFTBOX_DELETE_URL = IP + "/print_temp/del_drafts"
            DRAFTBOX_DELETE_CODE = 4
            VERSION_INFO_URL = IP + "/index/check_version"
            VERSION_INFO_CODE = 6
        }
    }
}
