package com.rensavan.feature.square.drift

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// SquareDrift —— 漂移网的纯逻辑:只负责"播种 + 撞墙步进",
// 帧时间由调用方传入。
//
// 几何模型:N 个节点在 width x height 的平面里匀速直线运动,速度方向用随机角、
// 模长用小范围随机,撞到边界就反弹。节点之间不互相碰撞。

/**
 * 用种子 [seed] 把 [count] 个节点随机播撒到 [width]x[height] 的画布内
 * (同一 seed 时结果完全一致);
 *
 * 速度方向随机、模长在 [8, 20) 之间,单位 px/s。
 */
fun seedNodes(
    count: Int,
    width: Float,
    height: Float,
    nodeSize: Float,
    seed: Int,
): List<DriftNode> {
    val rng = Random(seed)
    // nodeSize is subtracted so the whole node fits; if the canvas is smaller than nodeSize, every
    // coordinate is 0.
    val usableW = (width - nodeSize).coerceAtLeast(0f)
    val usableH = (height - nodeSize).coerceAtLeast(0f)
    // Each node draws speed, angle, x and y in this order, so reordering the draws changes the
    // layout for the same seed.
    return List(count) {
        val speed = 8f + rng.nextFloat() * 12f // 8~20 px/s
        val angle = rng.nextFloat() * 2f * PI.toFloat()
        DriftNode(
            x = rng.nextFloat() * usableW,
            y = rng.nextFloat() * usableH,
            vx = cos(angle) * speed,
            vy = sin(angle) * speed,
        )
    }
}

/**
 * 单节点一步:[dtSec] 秒的直线运动 + 边界反弹。
 *
 *  - 越界时把坐标镜像回画布内并翻转对应速度分量;
 *  - 可用范围为画布尺寸减去 nodeSize,避免节点超出 Canvas。
 */
fun stepNode(
    node: DriftNode,
    dtSec: Float,
    width: Float,
    height: Float,
    nodeSize: Float,
): DriftNode {
    val usableW = (width - nodeSize).coerceAtLeast(0f)
    val usableH = (height - nodeSize).coerceAtLeast(0f)
    var nx = node.x + node.vx * dtSec
    var ny = node.y + node.vy * dtSec
    var nvx = node.vx
    var nvy = node.vy
    if (nx < 0f) { nx = -nx; nvx = -nvx }
    // Mirror back across the far edge: with usableW 100 and nx 105, nx becomes 95 and vx flips.
    if (nx > usableW) { nx = 2f * usableW - nx; nvx = -nvx }
    if (ny < 0f) { ny = -ny; nvy = -nvy }
    if (ny > usableH) { ny = 2f * usableH - ny; nvy = -nvy }
    // 二次防线:即使 dtSec 特别大导致反弹后仍越界,用 coerceIn 兜回画布内。
    nx = nx.coerceIn(0f, usableW)
    ny = ny.coerceIn(0f, usableH)
    return node.copy(x = nx, y = ny, vx = nvx, vy = nvy)
}
