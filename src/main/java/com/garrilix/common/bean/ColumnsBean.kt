/*
 * Nested response shape for a column page, where each Col pairs a name with a targetid.
 */
package com.garrilix.common.bean

/** A page of columns (sound or video): data.data.cols. */
class ColumnsBean(val data: Data) {
    class Data(val data: Columns)

    class Columns(val cols: List<Col>)

    class Col(val name: String, val targetid: String)
}
