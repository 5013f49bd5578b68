// Stand-in for XPopup's PopupAnimation (com.lxj.xpopup.enums), written from this project's calls.
package com.lxj.xpopup.enums

/**
 * This stub has only one value. XPopup's enum has many more.
 */
enum class PopupAnimation { ScaleAlphaFromLeftTop }
