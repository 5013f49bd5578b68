// Part of the stand-in for the app's server (StubServer.kt): the video endpoints (paged videos of a column).
package com.garrilix.stub

object VideoApi : Feature {
    private val data = StubServer.data("video")

    override fun routes(): Map<String, (Call) -> Any?> = mapOf(
        "api/video/list" to { call ->
            val videos = data["videos"].asJsonObject[call.param("targetid")]?.asJsonArray?.map { it.asJsonObject }
                ?: throw ApiError(404, "没有这个栏目")
            val page = call.intParam("page")
            val size = call.intParam("pagesize")
            if (page < 1 || size < 1) throw ApiError(400, "页码和页大小从 1 起")
            val from = (page - 1) * size
            mapOf(
                "list" to videos.drop(from).take(size).map {
                    mapOf(
                        "title" to it["title"].asString,
                        "cover" to call.link(it["cover"].asString),
                        "url" to call.link(it["url"].asString)
                    )
                },
                "has_more" to (videos.size > from + size)
            )
        }
    )
}
