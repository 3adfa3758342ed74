/*
 * Stores write requests in the pending-request table so they can be sent later. enqueue checks the
 * method and builds a row with a random UUID, the current time and the enum name; the other
 * methods hand straight through to the DAO.
 */
package com.rensavan.core.network.offline

import com.rensavan.core.data.db.dao.PendingRequestDao
import com.rensavan.core.data.db.entity.PendingRequest
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OfflineRequestQueue @Inject constructor(
    private val dao: PendingRequestDao,
) {
    suspend fun enqueue(
        method: String,
        path: String,
        bodyJson: String?,
        biz: QueueBiz,
        headers: Map<String, String> = emptyMap(),
    ) {
        require(method in setOf("POST","DELETE","PUT")) { "Only write methods allowed in offline queue (got $method)" }
        // Headers become comma-joined key=value text, e.g. A=1 and B=2 give "A=1,B=2", and an
        // empty map gives an empty string.
        dao.enqueue(
            PendingRequest(
                id = UUID.randomUUID().toString(),
                method = method,
                path = path,
                headersJson = headers.entries.joinToString(",") { "${it.key}=${it.value}" },
                bodyJson = bodyJson,
                createdAt = System.currentTimeMillis(),
                biz = biz.name,
            )
        )
    }

    suspend fun all(): List<PendingRequest> = dao.all()
    suspend fun bumpAttempt(id: String) = dao.bumpAttempt(id, System.currentTimeMillis())
    suspend fun remove(req: PendingRequest) = dao.remove(req)
    suspend fun clear() = dao.clear()
}
