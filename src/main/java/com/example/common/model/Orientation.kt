/*
 * Enumerates exactly two axis values: horizontal and vertical.
 */
package com.example.common.model

enum class Orientation {
    HORIZONTAL,
    VERTICAL
}
