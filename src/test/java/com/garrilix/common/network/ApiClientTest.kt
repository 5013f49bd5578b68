package com.garrilix.common.network

import com.garrilix.stub.StubServer
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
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
    fun mineInfoLinksTheDataFilesMediaOnTheServer() = runBlocking {
        val result = apiCall { mineInfo() }.data!!
        assertEquals(base + "media/avatar.png", result.avatar)
        assertEquals(listOf("清理缓存", "检查更新", "关于我们", "用户协议", "隐私政策"), result.my_list.map { it.title })
        assertEquals(listOf("", "", "", base + "media/agreement.html", base + "media/privacy.html"), result.my_list.map { it.url })
        val png = ApiClient.okHttp.newCall(Request.Builder().url(result.avatar).build()).execute().body!!.bytes()
        assertArrayEquals(javaClass.getResourceAsStream("/media/avatar.png")!!.readBytes(), png)
    }

    @Test
    fun updateIsOfferedOnlyToOlderVersions() = runBlocking {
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
        val bad = apiCall { checkUpdate("v1") }
        assertEquals(Status.ERROR, bad.status)
        assertEquals("参数 version_code 不是数字", bad.message)
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("http.server", "http://127.0.0.1:$port")
        val down = apiCall { mineInfo() }
        assertEquals(Status.ERROR, down.status)
        assertEquals("网络连接失败", down.message)
    }
}
