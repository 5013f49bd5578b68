/*
 * Video list beans. VideoItem is Serializable, so it can be put in a Bundle.
 */
package com.garrilix.common.bean

import java.io.Serializable

/** One page of a column's videos. */
class VideoListBean(val list: List<VideoItem>, val has_more: Boolean)

class VideoItem(val title: String, val cover: String, val url: String) : Serializable
