/*
 * Outcome of an SMS send: a success flag, with an optional error code and detail.
 */
package vn.ap.simport.node.service

data class SmsSendResult(val success: Boolean, val errorCode: String? = null, val errorDetail: String? = null)
