// The app's backend replacement for tests and local runs: meetup gift insurance. A grant is for
// one chat (matchOrderId = the conversation id) the user belongs to, once, and needs L2 (and a
// face check in REAL_PERSON kyc mode). The insurer's broker is not reachable from here, so a
// grant stays PENDING_RETRY without a policy.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** InsuranceGrantDto, InsurancePoliciesResponse, GrantInsuranceRequest. */
@Serializable
class InsuranceGrant(
    val grantId: String, val status: String, val policyRef: String?, val broker: String?, val grantedAt: Long?,
    @Transient val matchOrderId: String = "",
)
@Serializable class InsurancePolicies(val grants: List<InsuranceGrant>)
@Serializable class GrantBody(val matchOrderId: String? = null)

/** User id → the user's grants, oldest first. */
val insuranceGrants = ConcurrentHashMap<String, MutableList<InsuranceGrant>>()

private fun notEligible(reason: String, message: String) =
    ApiError(HttpStatusCode.Forbidden, "INS_NOT_ELIGIBLE", message, extra = mapOf("reason" to reason))

fun Route.insuranceRoutes() {
    get("insurance/policies") {
        call.ok(InsurancePolicies(insuranceGrants[call.user().id].orEmpty().reversed()))
    }
    post("insurance/grants") {
        val user = call.user()
        val orderId = call.body<GrantBody>().matchOrderId?.takeIf { it.isNotBlank() } ?: throw invalid("缺少 matchOrderId", "matchOrderId")
        if (user.verifyLevel < "L2") throw notEligible("NOT_L2", "完成实名认证后可领取赠险")
        if (Kyc.mode == "REAL_PERSON" && Kyc.records[user.id]?.method != "THIRD_PARTY") {
            throw ApiError(HttpStatusCode.Forbidden, "KYC_REAL_PERSON_REQUIRED", "完成人脸核验后可领取赠险")
        }
        if (Hub.conversations[orderId]?.contains(user.id) != true) throw notEligible("NO_MATCH", "该匹配不存在")
        val grant = synchronized(user) {
            val list = insuranceGrants.computeIfAbsent(user.id) { CopyOnWriteArrayList() }
            if (list.any { it.matchOrderId == orderId }) {
                throw ApiError(HttpStatusCode.Conflict, "INS_ALREADY_CLAIMED", "本次匹配的赠险已领取")
            }
            InsuranceGrant(Ids.next("ins"), "PENDING_RETRY", null, null, null, orderId).also { list += it }
        }
        call.ok(grant)
    }
}
