/*
 * The two outcomes, success or error, that a utils Resource reports.
 */
package br.cdn.tv.br.stbnative.utils

enum class Status {
    SUCCESS,
    ERROR
}
