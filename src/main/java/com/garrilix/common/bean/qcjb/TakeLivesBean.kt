/*
 * freeEnergy's reply; its Result has no fields, so only the envelope's code and msg count.
 */
package com.garrilix.common.bean.qcjb

import com.garrilix.common.network.ApiResponse

class TakeLivesBean : ApiResponse<TakeLivesBean.Result>() {
    class Result
}
