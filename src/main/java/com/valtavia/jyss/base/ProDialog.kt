/*
 * Base dialog that adds session lookups, number formatting, a loading spinner and POST requests
 * tagged with the dialog. onRequestAction posts through OkGo, parses the JSON reply's code and
 * msg, and sends the result to an IRequestCallback. onCancelRequest cancels requests by that same
 * tag.
 */
package com.valtavia.jyss.base

import android.content.Context
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.valtavia.ftm.callback.IRequestCallback
import com.wt.smallprint.base.callback.BaseCallback
import com.wt.weiutils.HHLog
import com.wt.weiutils.R
import com.wt.weiutils.version.core.BaseDialog
import com.wt.weiutils.weight.LoadingDialog
import java.text.DecimalFormat
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

abstract class ProDialog constructor(context: Context) : BaseDialog(context) {

    /**
     * 获取用户id
     * @return
     */
     val uId: Int
        get() {
            // Each access reads through Share with the dialog's context, and nothing is cached
            // here.
            return Share.getUid(context)
        }

    /**
     * 获取token
     * @return
     */
     val token: String
        get() {
            return Share.getToken(context)
        }


    /**
     * String转换固定小数点位数
     * @param s
     * @return
     */
     fun stringToFormat(s: String): String {
        if (s.length == 0) {
            return "0.00"
        }
        return DecimalFormat("#0.00").format(s.toDouble())
    }


    /**
     * 转圈加载
     * @param msg
     */
     open fun showLoading(msg: String) {
        // Passes true for both flags; the three-argument overload sets them.
        LoadingDialog.show(context,
            msg,
            true,
            true)
    }

    /**
     * 转圈加载
     * @param msg
     */
    open fun showLoading(msg: String,
                    isTOuchOut: Boolean,
                    isCancel: Boolean) {
        LoadingDialog.show(context,
            msg,
            isTOuchOut,
            isCancel)
    }


    /**
     * 隐藏加载
     */
    open fun hideLoading() {
        LoadingDialog.dismiss(context)
    }


    /**
     * 发起请求
     *
     * @param url 链接
     * @param body
     * @param callback
     */
    open fun onRequestAction(url: String,
                        body: RequestBody?,
                        callback: IRequestCallback?) {
        // Tagging the request with this dialog lets onCancelRequest cancel it.
        OkGo.post<String>(url).tag(this).upRequestBody(body).execute(object : BaseCallback() {
            override fun onSuccess(response: Response<String>) {
                HHLog.e("onSuccess", url + ">>>result：" + response.body())
                // With a null callback the reply is only logged, and no toast appears even for a
                // failure code.
                if (callback != null) {
                    try {
                        val data = JSONObject(response.body())
                        val code = data.getInt("code")
                        val msg = data.getString("msg")
                        // Only code 200 reaches onRequestSuccess. Any other code shows msg as a
                        // toast, and the callback gets no success or error call. A reply that is
                        // not JSON, or lacks code or msg, ends in the catch with only a stack
                        // trace.
                        if (code == 200) {
                            //成功
                            callback.onRequestSuccess(msg, response.body())
                        } else {
                            showToast(msg)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onError(response: Response<String>) {
                HHLog.e("onError", url + ">>>onError：" + response.message())
                if (callback != null) {
                    //提示信息
                    if (response.body() == null) {
                        showToast(context.resources.getString(R.string.network_error))
                    } else {
                        callback.onRequestError(response.body())
                    }
                }
            }

            override fun onFinish() {
                if (callback != null) {
                    callback.onRequestFinish()
                }
            }
        })
    }


    /**
     * 取消该界面的请求
     */
    open fun onCancelRequest() {
        OkGo.getInstance().cancelTag(this)
    }
}
