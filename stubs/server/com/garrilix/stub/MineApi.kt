// Part of the stand-in for the app's server (StubServer.kt): the mine page's endpoints (the mine list and the update information).
package com.garrilix.stub

object MineApi : Feature {
    private val data = StubServer.data("mine")

    override fun routes(): Map<String, (Call) -> Any?> = mapOf(
        "api/user/mine" to { call ->
            mapOf(
                "avatar" to call.link(data["avatar"].asString),
                "my_list" to data["my_list"].asJsonArray.map { it.asJsonObject }.map {
                    mapOf("title" to it["title"].asString, "url" to call.link(it["url"].asString))
                }
            )
        },
        "api/app/update" to { call ->
            val latest = data["update"].asJsonObject
            if (latest["version"].asInt <= call.intParam("version_code")) null
            else mapOf(
                "version" to latest["version"].asInt,
                "name" to latest["name"].asString,
                "notes" to latest["notes"].asString,
                "url" to call.link(latest["url"].asString)
            )
        }
    )
}
