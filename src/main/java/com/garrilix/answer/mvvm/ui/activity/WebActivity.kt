/*
 * WebActivity is another name for the common WebViewActivity; both denote one class.
 */
package com.garrilix.answer.mvvm.ui.activity

typealias WebActivity = com.garrilix.common.webview.WebViewActivity
