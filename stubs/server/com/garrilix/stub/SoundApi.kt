package com.garrilix.stub

/** The stand-in server's endpoints for the sound pages' columns, sounds and search. */
object SoundApi : Feature {
    override fun routes(): Map<String, (Call) -> Any?> = emptyMap()
}
