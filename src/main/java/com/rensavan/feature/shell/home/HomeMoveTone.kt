package com.rensavan.feature.shell.home

/** 首页运动入口卡的色调；[homeMoveTone] 按卡片 id 选取。 */
enum class HomeMoveTone { Primary, Sage, Mist, Sand }
