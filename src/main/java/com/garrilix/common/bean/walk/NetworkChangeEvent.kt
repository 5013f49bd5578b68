/*
 * Event with no fields: receiving it is the whole message.
 */
package com.garrilix.common.bean.walk

class NetworkChangeEvent
