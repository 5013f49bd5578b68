package com.garrilix.stub

/** The stand-in server's endpoints for the video pages' columns and videos. */
object VideoApi : Feature {
    override fun routes(): Map<String, (Call) -> Any?> = emptyMap()
}
