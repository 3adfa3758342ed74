package com.rensavan.feature.activity.compose

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.core.network.SbJson
import com.rensavan.feature.common.auth.jwtSubjectOrNull
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.first

/**
 * Implementação de produção do [ActivityDraftStore].
 *
 * Guarda o rascunho num [DataStore] Preferences, serializado com o SbJson partilhado,
 * e estampa o `uid` da sessão activa (vem do JWT — veja [AuthStateHolder]) para que
 * um rascunho nunca apareça para outra conta.
 *
 * Fail-safe: toda a I/O está envolvida em try/catch e qualquer falha (excepto
 * cancelamento) degrada para “sem rascunho” — nunca atira para o chamador.
 *
 * Só regista o código curto via [DiagRecorder.err]; nunca o Throwable nem o conteúdo
 * do rascunho.
 */
class DataStoreActivityDraftStore(
    private val dataStore: DataStore<Preferences>,
    private val authState: AuthStateHolder,
) : ActivityDraftStore {

    /** Chave única do rascunho auto-guardado. */
    private val key = stringPreferencesKey("activity_compose_autosave_v1")

    /** Uid da conta activa, derivado do JWT (null se não autenticado). */
    private fun currentUid(): String? =
        (authState.state.value as? AuthState.Authenticated)
            ?.let { jwtSubjectOrNull(it.accessToken) }

    override suspend fun read(): ComposeForm? {
        // Falha de I/O ao ler as preferências: sem rascunho.
        val prefs = try {
            dataStore.data.first()
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so the coroutine stops instead of being treated as an empty
            // draft.
            throw ce
        } catch (t: Throwable) {
            DiagRecorder.err("AUTOSAVE_READ_FAILED", null)
            return null
        }
        return try {
            // A missing key returns null without a diagnostic; only failures are recorded.
            val raw = prefs[key] ?: return null
            // Um payload ilegível conta como ausente (recomeçar limpo, não falhar).
            val stored = runCatching {
                // Decode errors are swallowed here, so a corrupt payload records no diagnostic.
                SbJson.instance.decodeFromString(StoredActivityDraft.serializer(), raw)
            }.getOrNull()
            // Escopo por conta: um rascunho de outro uid é ignorado.
            if (stored == null || stored.uid != currentUid()) return null
            // Prefere o snapshot do formulário; sem `form` → fallback para a
            // projecção do rascunho.
            stored.form ?: stored.draft?.toForm()
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            DiagRecorder.err("AUTOSAVE_READ_FAILED", null)
            null
        }
    }

    override suspend fun write(form: ComposeForm) {
        try {
            // uid is null when signed out; read compares it with currentUid(), so such a draft
            // reappears only while signed out.
            val wrapper = StoredActivityDraft(uid = currentUid(), form = form)
            val serialized = SbJson.instance.encodeToString(StoredActivityDraft.serializer(), wrapper)
            // Grava o formulário completo, não a projecção do rascunho.
            dataStore.edit { prefs -> prefs[key] = serialized }
        } catch (ce: CancellationException) {
            // Rethrown so cancellation is not recorded as a write failure.
            throw ce
        } catch (t: Throwable) {
            // The failure is swallowed: the draft is silently not saved and the caller continues.
            DiagRecorder.err("AUTOSAVE_WRITE_FAILED", null)
        }
    }

    override suspend fun clear() {
        try {
            // Removes only this key; other preferences in the same DataStore stay.
            dataStore.edit { prefs -> prefs.remove(key) }
        } catch (ce: CancellationException) {
            throw ce
        } catch (t: Throwable) {
            DiagRecorder.err("AUTOSAVE_CLEAR_FAILED", null)
        }
    }
}
