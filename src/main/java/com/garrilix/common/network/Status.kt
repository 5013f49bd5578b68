/*
 * The two outcomes a NetworkResult carries; apiCall produces ERROR on every failure path.
 */
package com.garrilix.common.network

enum class Status { SUCCESS, ERROR }
