package com.rensavan.feature.activity.compose

/**
 * Implementação noop do [ActivityDraftStore]: descarta escritas, não guarda nada e nunca
 * restaura um rascunho ([read] devolve null).
 */
object NoopActivityDraftStore : ActivityDraftStore {
    /**
     * Always null, so nothing is ever restored; writes and clears are no-ops.
     */
    override suspend fun read(): ComposeForm? = null
    override suspend fun write(form: ComposeForm) = Unit
    override suspend fun clear() = Unit
}
