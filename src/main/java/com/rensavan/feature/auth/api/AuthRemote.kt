/*
 * Wraps the authentication, profile and device-token HTTP calls around one injected Ktor
 * HttpClient, with no other shared state. Each method sends a single request, reads the response
 * as text and decodes it with the shared SbJson instance into an ApiEnvelope, returning only its
 * data field. Calls with no result accept an empty body and decode the envelope only when text is
 * present. Every method is open, so a subclass can override any single call.
 */
package com.rensavan.feature.auth.api

import com.rensavan.core.network.ApiEnvelope
import com.rensavan.core.network.SbJson
import com.rensavan.feature.auth.api.dto.DeviceTokenUpsertRequest
import com.rensavan.feature.auth.api.dto.LogoutRequest
import com.rensavan.feature.auth.api.dto.OperatorLoginRequest
import com.rensavan.feature.auth.api.dto.OperatorLoginResponse
import com.rensavan.feature.auth.api.dto.ProfileDto
import com.rensavan.feature.auth.api.dto.ProfileEditRequest
import com.rensavan.feature.auth.api.dto.ProfilePatchRequest
import com.rensavan.feature.auth.api.dto.SmsCodeSendRequest
import com.rensavan.feature.auth.api.dto.SmsCodeSendResponse
import com.rensavan.feature.auth.api.dto.SmsLoginRequest
import com.rensavan.feature.auth.api.dto.SmsLoginResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString

/** Авторизация и профиль. */
open class AuthRemote(private val client: HttpClient) {

    /**
     * The response is decoded as ApiEnvelope<OperatorLoginResponse>, so a body of any other shape
     * makes decodeFromString throw instead of returning partial data.
     */
    open suspend fun operatorLogin(req: OperatorLoginRequest): OperatorLoginResponse {
        val r = client.post("auth/operator-login") {
            // Marks the body as JSON before setBody, so the client encodes req as JSON.
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<OperatorLoginResponse>>(r.bodyAsText()).data
    }

    /**
     * Same post-and-unwrap steps as operatorLogin, aimed at the code-sending endpoint.
     */
    open suspend fun sendSmsCode(req: SmsCodeSendRequest): SmsCodeSendResponse {
        val r = client.post("auth/sms-code/send") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<SmsCodeSendResponse>>(r.bodyAsText()).data
    }

    /**
     * Same post-and-unwrap steps, taking an SmsLoginRequest and returning the unwrapped
     * SmsLoginResponse.
     */
    open suspend fun smsLogin(req: SmsLoginRequest): SmsLoginResponse {
        val r = client.post("auth/sms-login") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        return SbJson.instance.decodeFromString<ApiEnvelope<SmsLoginResponse>>(r.bodyAsText()).data
    }

    /** Выход из сессии на сервере. */
    open suspend fun logout(req: LogoutRequest) {
        // The result is Unit, so the response matters only as a check that the call went through.
        val r = client.post("auth/logout") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        val body = r.bodyAsText()
        // A blank body counts as success; non-blank text must still parse as an envelope, or
        // decoding throws.
        if (body.isNotBlank()) {
            // The data value is discarded; decoding runs only to check the envelope's shape.
            SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(body).data
        }
    }

    /**
     * A GET with no request body; the profile comes from the data field of the decoded envelope.
     */
    open suspend fun getMe(): ProfileDto =
        SbJson.instance.decodeFromString<ApiEnvelope<ProfileDto>>(client.get("users/me").bodyAsText()).data

    /**
     * Удаление профиля на сервере.
     * Тело ответа может быть пустым, поэтому конверт разбирается
     * только при наличии тела.
     */
    open suspend fun deleteAccount() {
        // Same blank-body rule as logout: "" or whitespace returns normally, any other text must
        // be a valid envelope.
        val r = client.delete("users/me")
        val body = r.bodyAsText()
        if (body.isNotBlank()) {
            SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(body).data
        }
    }

    /** Частичное обновление профиля. */
    open suspend fun patchProfile(req: ProfilePatchRequest): ProfileDto =
        SbJson.instance.decodeFromString<ApiEnvelope<ProfileDto>>(
            client.patch("users/me/profile") {
                // Only the fields carried by ProfilePatchRequest are sent; the updated profile is
                // returned from the envelope.
                contentType(ContentType.Application.Json)
                setBody(req)
            }.bodyAsText(),
        ).data

    /** Редактирование базовой анкеты (PATCH /users/me/profile/basic). */
    open suspend fun editProfile(req: ProfileEditRequest): ProfileDto =
        SbJson.instance.decodeFromString<ApiEnvelope<ProfileDto>>(
            client.patch("users/me/profile/basic") {
                // Same flow as patchProfile but on the basic-profile path, also returning a full
                // ProfileDto.
                contentType(ContentType.Application.Json)
                setBody(req)
            }.bodyAsText(),
        ).data

    /** Регистрация push-токена устройства. */
    open suspend fun upsertDeviceToken(req: DeviceTokenUpsertRequest) {
        // PUT registers or replaces the token; the response follows the blank-body rule.
        val r = client.put("devices/tokens") {
            contentType(ContentType.Application.Json)
            setBody(req)
        }
        val body = r.bodyAsText()
        if (body.isNotBlank()) {
            SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(body).data
        }
    }

    /** Отзыв push-токена устройства. */
    open suspend fun deleteDeviceToken(deviceId: String) {
        // deviceId is interpolated directly as the last path segment, so its text forms the URL as
        // given.
        val r = client.delete("devices/tokens/$deviceId")
        val body = r.bodyAsText()
        if (body.isNotBlank()) {
            SbJson.instance.decodeFromString<ApiEnvelope<Unit>>(body).data
        }
    }
}
