package com.rensavan.feature.share.link

/** resolve 之后落地的展示决定。 */
sealed interface ShareNavDecision {
    /** 无效，或缺少目标类型。 */
    data object Invalid : ShareNavDecision

    /** 可直接导航到目标页。 */
    data class Navigate(val route: String) : ShareNavDecision

    /** 游客打开需登录才能查看的内容。 */
    data class NeedLogin(val route: String) : ShareNavDecision

    /** resolve 请求本身失败。 */
    data object NetworkError : ShareNavDecision

    /** 有效但没有可导航的目标页（类型未知或 id 为空）。 */
    data object NoTarget : ShareNavDecision
}
