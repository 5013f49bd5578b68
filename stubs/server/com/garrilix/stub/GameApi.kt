package com.garrilix.stub

/** The stand-in server's endpoints for the 1000-answer game. */
object GameApi : Feature {
    override fun routes(): Map<String, (Call) -> Any?> = emptyMap()
}
