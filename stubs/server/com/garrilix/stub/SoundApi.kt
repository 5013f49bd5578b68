// Part of the stand-in for the app's server (StubServer.kt): the sound endpoints (columns, paged sounds, hot words, search).
package com.garrilix.stub

import com.google.gson.JsonObject

object SoundApi : Feature {
    private val data = StubServer.data("sound")
    private val columns = data["columns"].asJsonArray.map { it.asJsonObject }

    /** Every sound links to the one placeholder file, told apart by its id. */
    private fun sounds(call: Call, column: JsonObject) = column["sounds"].asJsonArray.mapIndexed { i, name ->
        mapOf("title" to name.asString, "audiourl" to call.link("media/sound.mp3?id=${column["targetid"].asString}-$i"))
    }

    private fun list(sounds: List<Map<String, String>>, hasMore: Boolean) =
        mapOf("data" to mapOf("data" to sounds, "has_more" to hasMore))

    override fun routes(): Map<String, (Call) -> Any?> = mapOf(
        "api/sound/columns" to { call ->
            val size = call.intParam("size")
            val cols = columns.drop(call.intParam("page") * size).take(size)
            mapOf("data" to mapOf("data" to mapOf("cols" to cols.map { mapOf("name" to it["name"].asString, "targetid" to it["targetid"].asString) })))
        },
        "api/sound/list" to { call ->
            val column = columns.firstOrNull { it["targetid"].asString == call.param("type") } ?: throw ApiError(404, "没有这个栏目")
            val size = call.intParam("size")
            val from = (call.intParam("page") - 1) * size
            val all = sounds(call, column)
            list(all.drop(from).take(size), from + size < all.size)
        },
        "api/sound/hot" to { data["hot"].asJsonArray.map { it.asString } },
        "api/sound/search" to { call ->
            val keyword = call.param("keyword").trim()
            list(columns.flatMap { sounds(call, it) }.filter { it.getValue("title").contains(keyword, ignoreCase = true) }, false)
        }
    )
}
