/*
 * Stages of an export sent through result channels: in progress, succeeded or failed.
 */
package app.poster.export

enum class SaveStatus {

    SUCCESS, FAILURE, RUNNING
}
