/*
 * Event holding a nullable code and a nullable position, and nothing else.
 */
package com.garrilix.common.bean.walk

class BindWXEvent(val code: String?, val position: String?)
