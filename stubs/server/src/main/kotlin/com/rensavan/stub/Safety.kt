// The app's backend replacement for tests and local runs: the safety center — each user's
// emergency contacts (at most 3) and SOS alerts, which are recorded and, as the SMS gateway's
// stand-in, printed to stdout with the contacts they would be sent to.
package com.rensavan.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** EmergencyContactDto, EmergencyContactsResponse, CreateContactRequest, SosRequest, SosResponse. */
@Serializable class EmergencyContact(val id: String, val name: String, val phone: String, val sortOrder: Int)
@Serializable class EmergencyContacts(val contacts: List<EmergencyContact>)
@Serializable class ContactBody(val name: String? = null, val phone: String? = null)
@Serializable class SosBody(val latitude: Double? = null, val longitude: Double? = null, val locationText: String? = null)
@Serializable class SosAnswer(val id: String, val createdAt: Long)

object Safety {
    const val MAX_CONTACTS = 3
    /** User id → contacts in the order they were added (sortOrder is the position). */
    val contacts = ConcurrentHashMap<String, MutableList<Pair<String, ContactBody>>>()

    class Sos(val id: String, val userId: String, val body: SosBody, val contacts: List<EmergencyContact>, val createdAt: Long)
    val sos = CopyOnWriteArrayList<Sos>()

    fun of(userId: String): List<EmergencyContact> =
        contacts[userId].orEmpty().mapIndexed { i, (id, c) -> EmergencyContact(id, c.name!!, c.phone!!, i) }
}

fun Route.safetyRoutes() {
    get("me/emergency-contacts") { call.ok(EmergencyContacts(Safety.of(call.user().id))) }
    post("me/emergency-contacts") {
        val user = call.user()
        val b = call.body<ContactBody>()
        val name = b.name?.trim()?.takeIf { it.length in 1..20 } ?: throw invalid("请填写联系人姓名（最多 20 个字）", "name")
        val phone = b.phone?.filter { it.isDigit() || it == '+' }?.takeIf { it.length in 3..20 }
            ?: throw invalid("请填写正确的联系电话", "phone")
        val id = Ids.next("ec")
        synchronized(user) {
            val list = Safety.contacts.computeIfAbsent(user.id) { mutableListOf() }
            if (list.size >= Safety.MAX_CONTACTS) {
                throw ApiError(HttpStatusCode.Conflict, "EMERGENCY_CONTACT_LIMIT", "紧急联系人最多 ${Safety.MAX_CONTACTS} 位")
            }
            list += id to ContactBody(name, phone)
        }
        call.ok(Safety.of(user.id).first { it.id == id })
    }
    delete("me/emergency-contacts/{id}") {
        val user = call.user()
        val id = call.parameters["id"]!!
        val removed = synchronized(user) { Safety.contacts[user.id]?.removeIf { it.first == id } == true }
        if (!removed) throw notFound("紧急联系人不存在")
        call.okEmpty()
    }
    post("me/sos") {
        val user = call.user()
        val b = call.body<SosBody>()
        val sos = Safety.Sos(Ids.next("sos"), user.id, b, Safety.of(user.id), now())
        Safety.sos += sos
        val where = listOfNotNull(b.locationText, b.latitude?.let { "$it,${b.longitude}" }).joinToString(" ").ifEmpty { "位置未知" }
        // The alert reaches no contact here: this stub only prints it to stdout, together with the
        // contacts' phone numbers, whereas the real safety center sends it to those contacts by
        // SMS.
        println("SOS from ${user.phone} at $where to ${sos.contacts.joinToString { it.phone }.ifEmpty { "no contacts" }}")
        System.out.flush()
        call.ok(SosAnswer(sos.id, sos.createdAt))
    }
}
