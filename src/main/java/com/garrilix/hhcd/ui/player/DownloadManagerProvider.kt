/*
 * Lazily builds one ExoPlayer DownloadManager and keeps it in the object's field, so later calls
 * return the same instance. It combines an ExoDatabaseProvider, the shared cache from
 * CacheProvider and an HTTP data source whose user agent includes the app name; the executor
 * passed in runs each task directly on the thread that submits it.
 */
package com.garrilix.hhcd.ui.player

import android.content.Context
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.garrilix.hhcd.R
import java.util.concurrent.Executor

internal object DownloadManagerProvider {

    private var downloadManager: DownloadManager? = null

    fun getDownloadManager(context: Context): DownloadManager {
        // The application context is used so the cached manager does not hold on to an Activity.
        val appCtx = context.applicationContext
        var localDownloadManager = downloadManager
        if (localDownloadManager == null) {
            val databaseProvider = ExoDatabaseProvider(appCtx)

            // The `!!` below throws if CacheProvider returns no cache.
            val downloadCache = CacheProvider.getCache(appCtx)

            // Create a factory for reading the data from the network.
            var dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(appCtx,context.getString(R.string.app_name)))

            // Create the download manager.
            localDownloadManager = DownloadManager(
                appCtx,
                databaseProvider,
                downloadCache!!,
                dataSourceFactory, Executor(Runnable::run)
            )
            // Downloads are processed one at a time.
            localDownloadManager.setMaxParallelDownloads(1)
            downloadManager = localDownloadManager
        }
        return localDownloadManager
    }
}
