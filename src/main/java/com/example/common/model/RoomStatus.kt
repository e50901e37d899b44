/*
 * Three room phases, declared in the order lobby, racing, finished.
 */
package com.example.common.model

enum class RoomStatus {
    LOBBY,
    RACING,
    FINISHED
}
