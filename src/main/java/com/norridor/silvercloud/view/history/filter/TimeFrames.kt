/*
 * Declares three constants whose ordinals follow declaration order: TODAY 0, YESTERDAY 1,
 * SELECTDAY 2.
 */
package com.norridor.silvercloud.view.history.filter

enum class TimeFrames {
    TODAY, YESTERDAY, SELECTDAY
}
