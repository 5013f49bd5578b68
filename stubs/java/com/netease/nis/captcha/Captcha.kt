// Stand-in for the NetEase Yidun captcha service client (com.netease.nis.captcha), written from this
// project's calls: no service is reached; validate() passes at once with a made-up validate token.
package com.netease.nis.captcha

import android.content.Context

interface CaptchaListener {
    fun onReady()
    fun onValidate(result: String, validate: String, msg: String)
    fun onError(code: Int, msg: String)
    fun onClose(closeType: Captcha.CloseType)
}

class CaptchaConfiguration private constructor(internal val captchaId: String, internal val listener: CaptchaListener?) {
    enum class ModeType { MODE_CAPTCHA, MODE_INTELLIGENT_NO_SENSE }

    class Builder {
        private var captchaId = ""
        private var listener: CaptchaListener? = null

        fun captchaId(captchaId: String?) = apply { this.captchaId = captchaId.orEmpty() }

        fun size(size: String) = this

        fun mode(mode: ModeType) = this

        fun listener(listener: CaptchaListener?) = apply { this.listener = listener }

        fun timeout(timeout: Long) = this

        fun debug(debug: Boolean) = this

        fun build(context: Context?) = CaptchaConfiguration(captchaId, listener)
    }
}

class Captcha private constructor() {
    enum class CloseType { USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE }

    private var configuration: CaptchaConfiguration? = null

    fun init(configuration: CaptchaConfiguration) = apply { this.configuration = configuration }

    /**
     * This stub shows no captcha: the listener hears onReady, a passing onValidate and onClose at
     * once, on the calling thread. NetEase's SDK reports only after the user has done the check.
     */
    fun validate() {
        val config = configuration ?: return
        val listener = config.listener ?: return
        listener.onReady()
        listener.onValidate("true", "${config.captchaId}-${System.currentTimeMillis()}", "")
        listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE)
    }

    fun destroy() {
        configuration = null
    }

    companion object {
        private val instance = Captcha()

        @JvmStatic
        fun getInstance() = instance
    }
}
