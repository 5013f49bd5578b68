/*
 * Shows one web page in a WebView under a title bar whose text, background and URL come from the
 * extras that start puts in the intent. Back, from the bar or the system, first steps back through
 * the page history and closes the activity only when there is none.
 */
package com.garrilix.common.webview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.garrilix.hhcd.R

class WebViewActivity : AppCompatActivity() {

    companion object {
        const val WEB_URL = "web_url"
        const val WEB_TITLE = "web_title"
        const val WEB_TITLE_BAR_ALPHA = "web_titlebar_bg_is_alpha"

        fun start(context: Context, url: String?, title: String?, titleBarAlpha: Boolean) {
            context.startActivity(Intent(context, WebViewActivity::class.java)
                .putExtra(WEB_URL, url).putExtra(WEB_TITLE, title).putExtra(WEB_TITLE_BAR_ALPHA, titleBarAlpha))
        }
    }

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        if (intent.getBooleanExtra(WEB_TITLE_BAR_ALPHA, false)) {
            findViewById<View>(R.id.webTitleBar).setBackgroundColor(Color.TRANSPARENT)
        }
        val title = findViewById<TextView>(R.id.tvWebTitle)
        title.text = intent.getStringExtra(WEB_TITLE)
        findViewById<View>(R.id.ivWebBack).setOnClickListener { onBackPressed() }
        webView = findViewById(R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Fills the title from the page only while it is still empty, so a title passed to
                // start wins, and the first page's title then stays through later pages.
                if (title.text.isNullOrEmpty()) title.text = view.title
            }
        }
        // A null URL leaves the WebView blank.
        intent.getStringExtra(WEB_URL)?.let(webView::loadUrl)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
