/*
 * Keeps per-chat text drafts in a Preferences DataStore, under keys built from the signed-in
 * subject and the chat key, with an in-memory map that can answer reads before disk writes finish.
 * save puts the text in the map first, then launches a write that runs under the mutex. That write
 * re-reads the map, so the newest text for a key is what gets stored. read checks the map and
 * falls back to the DataStore's first emission. Both paths rethrow cancellation and report any
 * other error through the diagnostics recorder instead of failing.
 */
package com.rensavan.feature.im.draft

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.diag.DiagRecorder
import com.rensavan.feature.common.auth.jwtSubjectOrNull
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 基于 DataStore Preferences 的草稿实现。
 * - 命名空间 key：以当前登录账号（JWT sub）+ chatKey 拼接，支持多账号并存、登出隔离。
 * - 写入在 [scope] 中异步执行，并用锁串行化，避免在调用方路径上同步访问磁盘。
 * - 读取优先命中内存快照，否则取 [DataStore.data].first()。
 *
 * 行为约束：
 * - 未登录或取不到账号标识时，使用 "anon" 命名空间，避免抛错；
 *   登录成功后会自然切换到自己的命名空间，旧数据保留但不会被新账号读到。
 * - 任何 IO 错误仅埋点 [DiagRecorder.err] 忽略，绝不影响消息发送主流程。
 */
class DataStoreChatDraftStore(
    private val dataStore: DataStore<Preferences>,
    private val authState: AuthStateHolder,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) : ChatDraftStore {

    /** 串行化磁盘写入，避免短时间内多次 save 之间乱序。 */
    private val lock = Mutex()

    /** 当前会话内最近一次 save 的草稿快照；命中后可免磁盘读。 */
    private val latest = MutableStateFlow<Map<String, String>>(emptyMap())

    override suspend fun read(chatKey: String): String? {
        val storageKey = storageKey(chatKey)
        // 内存快照优先
        val cached = latest.value[storageKey]
        // A blank cached entry means the draft was cleared this session, so this returns null
        // without reading disk, even while the old value may still be stored.
        if (cached != null) return cached.takeIf { it.isNotBlank() }
        return try {
            val preferences = dataStore.data.first()
            preferences[stringPreferencesKey(storageKey)]?.takeIf { it.isNotBlank() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            DiagRecorder.err("CHAT_DRAFT_READ_FAILED", null)
            null
        }
    }

    override fun save(chatKey: String, text: String) {
        val storageKey = storageKey(chatKey)
        // 立即更新内存快照，使随后 read 命中（即使 DataStore 写还在异步中）
        latest.update { it + (storageKey to text) }
        // storageKey is computed before launching, so a login change between save and the write
        // does not move the draft to another namespace.
        scope.launch {
            lock.withLock {
                try {
                    // 写入时取最新快照，连续多次 save 最终落盘的是最后一次的内容
                    val payload = latest.value[storageKey] ?: ""
                    dataStore.edit { preferences ->
                        if (payload.isBlank()) {
                            preferences.remove(stringPreferencesKey(storageKey))
                        } else {
                            preferences[stringPreferencesKey(storageKey)] = payload
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    DiagRecorder.err("CHAT_DRAFT_WRITE_FAILED", null)
                }
            }
        }
    }

    /**
     * 当前账号命名空间下的存储 key。未登录或取不到账号标识时使用 "anon"。
     * 这里同步取快照而非 collect。
     */
    private fun storageKey(chatKey: String): String {
        val authenticated = authState.state.value as? AuthState.Authenticated
        val subject = jwtSubjectOrNull(authenticated?.accessToken) ?: "anon"
        // Subject "u1" with chatKey "c9" gives "chatdraft_u1_c9".
        return "chatdraft_" + subject + "_" + chatKey
    }
}
