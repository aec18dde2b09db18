/*
 * Contract through which ProDialog.onRequestAction reports a POST request's outcome.
 */
package com.valtavia.ftm.callback

import com.valtavia.jyss.base.callback.IProCallback

interface IRequestCallback : IProCallback {

    fun onRequestSuccess(msg: String, response: String)

    fun onRequestError(response: String)

    fun onRequestFinish()
}
