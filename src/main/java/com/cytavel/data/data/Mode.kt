/*
 * Lists the selection states; Node starts in HIDDEN, and copy carries the state over.
 */
package com.cytavel.data.data

enum class Mode {
    ACTIVE, INACTIVE, GROUP, HIDDEN
}
