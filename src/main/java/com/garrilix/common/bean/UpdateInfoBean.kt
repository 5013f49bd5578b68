/*
 * Update details: a numeric version, name, notes and a url.
 */
package com.garrilix.common.bean

class UpdateInfoBean(val version: Int, val name: String, val notes: String, val url: String)
