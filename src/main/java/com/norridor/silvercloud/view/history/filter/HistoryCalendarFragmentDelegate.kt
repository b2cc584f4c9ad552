/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.norridor.silvercloud.view.history.filter

interface HistoryCalendarFragmentDelegate {
}
