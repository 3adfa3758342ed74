package com.rensavan.design.component

/** 骨架形状枚举。 */
enum class SkeletonShape { Card, Line, Avatar }
