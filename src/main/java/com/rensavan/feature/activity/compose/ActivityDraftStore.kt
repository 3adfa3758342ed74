/*
 * Reads, writes and clears the one locally kept ComposeForm draft.
 */
package com.rensavan.feature.activity.compose

/** 活动草稿的本地存取。 */
interface ActivityDraftStore {
  suspend fun read(): ComposeForm?

  suspend fun write(f: ComposeForm)

  suspend fun clear()
}
