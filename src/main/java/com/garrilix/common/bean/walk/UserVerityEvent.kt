/*
 * Event whose only payload is the read-only isSuccess flag, fixed at construction.
 */
package com.garrilix.common.bean.walk

class UserVerityEvent(val isSuccess: Boolean)
