package com.garrilix.stub

/** The stand-in server's endpoints for the wallet page. */
object WalletApi : Feature {
    override fun routes(): Map<String, (Call) -> Any?> = emptyMap()
}
