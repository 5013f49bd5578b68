/*
 * Calls the network client's apiCall against the stub server and checks how replies map to a
 * result's status, data and message. It covers an update offered to an older version, no data for
 * the current version, a server error message passed through, and a fixed message when nothing is
 * listening.
 */
package com.garrilix.common.network

import com.garrilix.stub.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    private lateinit var base: String

    @Before
    fun startServer() {
        base = StubServer.start()
        System.setProperty("http.server", base)
    }

    @Test
    fun updateIsOfferedOnlyToOlderVersions() = runBlocking {
        // With version "1" the stub offers version 2, with a URL built on the stub's base. With
        // "2" the call still succeeds but carries no data.
        val update = apiCall { checkUpdate("1") }
        assertEquals(Status.SUCCESS, update.status)
        assertEquals(2, update.data!!.version)
        assertEquals(base + "media/update.apk", update.data!!.url)
        val none = apiCall { checkUpdate("2") }
        assertEquals(Status.SUCCESS, none.status)
        assertNull(none.data)
    }

    @Test
    fun serverErrorsAndAnUnreachableServerGiveErrorResults() = runBlocking {
        // A non-numeric version makes the server reply with an error, and its message reaches the
        // result unchanged.
        val bad = apiCall { checkUpdate("v1") }
        assertEquals(Status.ERROR, bad.status)
        assertEquals("参数 version_code 不是数字", bad.message)
        // A port just freed by closing its socket refuses connections, so the call fails at the
        // network level.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("http.server", "http://127.0.0.1:$port")
        val down = apiCall { mineInfo() }
        assertEquals(Status.ERROR, down.status)
        assertEquals("网络连接失败", down.message)
    }
}
