package com.rensavan.core.push

import cn.jpush.android.service.JCommonService

/**
 * Concrete [JCommonService] subclass for the JPush SDK.
 */
class SbJCommonService : JCommonService()
