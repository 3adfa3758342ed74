/*
 * Handles sign-in, profile and session lifecycle for the auth feature, turning remote responses
 * into app models and keeping three observable profile values in step. The operator one-tap and
 * SMS login paths call the remote API, store tokens through the auth state holder, then map the
 * profile and publish verify level, gender and city. Profile reads and edits refresh the same
 * values. Most public suspend calls return a Result whose failures are normalized to
 * SbErrorException by runCatchingSb. Logout and account deletion clear tokens, auth state,
 * operator cache and socket, then reset the flows to null, while startPushTokenSync reports the
 * push device id whenever a signed-in user has one.
 */
package com.rensavan.feature.auth.data

import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.common.error.SbError
import com.rensavan.core.common.util.SbLog
import com.rensavan.core.data.auth.AuthState
import com.rensavan.core.data.auth.AuthStateHolder
import com.rensavan.core.data.auth.TokenStore
import com.rensavan.core.network.interceptor.DeviceContext
import com.rensavan.core.network.ktor.SbHttpException
import com.rensavan.core.platform.epochMillis
import com.rensavan.core.push.PushService
import com.rensavan.core.socket.SocketClient
import com.rensavan.feature.auth.api.AuthRemote
import com.rensavan.feature.auth.api.dto.DeviceTokenUpsertRequest
import com.rensavan.feature.auth.api.dto.LogoutRequest
import com.rensavan.feature.auth.api.dto.OperatorLoginRequest
import com.rensavan.feature.auth.api.dto.ProfileDto
import com.rensavan.feature.auth.api.dto.ProfileEditRequest
import com.rensavan.feature.auth.api.dto.ProfilePatchRequest
import com.rensavan.feature.auth.api.dto.SmsCodeSendRequest
import com.rensavan.feature.auth.api.dto.SmsLoginRequest
import com.rensavan.feature.auth.data.model.AccountStatus
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.auth.data.model.LoginResult
import com.rensavan.feature.auth.data.model.SmsCodeSent
import com.rensavan.feature.auth.data.model.UserProfile
import com.rensavan.feature.auth.data.model.VerifyLevel
import com.rensavan.feature.auth.operator.OperatorAuth
import com.rensavan.feature.auth.operator.OperatorAuthException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Serves as a GenderSource by exposing the cached verify level and gender as read-only StateFlows.
 */
class AuthRepository(
    private val remote: AuthRemote,
    private val operator: OperatorAuth,
    private val push: PushService,
    private val tokenStore: TokenStore,
    private val authStateHolder: AuthStateHolder,
    private val deviceContextProvider: () -> DeviceContext,
    private val log: SbLog,
    private val socket: SocketClient,
    private val clientOs: String,
    private val onSessionEstablished: suspend () -> Unit = {},
) : GenderSource {

    // Holds the last verify level seen from login or a profile response; it is null before any
    // login and after the local session is cleared.
    private val _verifyLevel = MutableStateFlow<VerifyLevel?>(null)
    override val verifyLevel: StateFlow<VerifyLevel?> = _verifyLevel.asStateFlow()

    private val _gender = MutableStateFlow<Gender?>(null)
    override val gender: StateFlow<Gender?> = _gender.asStateFlow()

    private val _profileCity = MutableStateFlow<String?>(null)
    val profileCity: StateFlow<String?> = _profileCity.asStateFlow()

    // Returns the operator result unchanged and only logs a warning on failure, preferring the
    // exception content over its message.
    suspend fun operatorAvailability(): Result<Unit> = operator.checkAvailable().also { result ->
        result.exceptionOrNull()?.let { e ->
            val msg = (e as? OperatorAuthException)?.content ?: e.message
            log.w("Auth", "operator unavailable: $msg")
        }
    }

    suspend fun preLogin(): Result<Unit> = runCatchingSb { operator.preLogin().getOrThrow() }

    // Operator failures become AUTH_OPERATOR_FAILED. A stage of "cancelled" gets its own message;
    // otherwise the message comes from the content, then the exception message, then a fixed
    // fallback.
    suspend fun loginWithOperator(): Result<LoginResult> = runCatchingSb {
        val authToken = operator.loginAuth().getOrElse { e ->
            val msg = when (e) {
                is OperatorAuthException ->
                    if (e.stage == "cancelled") "用户取消一键登录" else e.content ?: e.message ?: "运营商认证失败"
                else -> e.message ?: "运营商认证失败"
            }
            throw SbErrorException(SbError(code = "AUTH_OPERATOR_FAILED", message = msg))
        }
        val deviceId = deviceContextProvider().deviceId
        val resp = remote.operatorLogin(
            OperatorLoginRequest(sdkToken = authToken, deviceId = deviceId),
        )
        // Tokens are stored before the profile is mapped, so a profile with an unknown enum value
        // returns a failure while the new session stays saved.
        persistSession(resp.accessToken, resp.refreshToken, resp.expiresIn)
        val result = resp.profile.toLoginResult(resp.isNewUser)
        // The flows are updated only after mapping succeeds, so a failed mapping leaves the
        // previous values in place.
        _verifyLevel.value = result.verifyLevel
        _gender.value = result.gender
        _profileCity.value = result.city
        result
    }

    suspend fun sendSmsCode(phone: String): Result<SmsCodeSent> = runCatchingSb {
        val resp = remote.sendSmsCode(SmsCodeSendRequest(phone))
        // Only the server's retryAfter value is passed on to the caller.
        SmsCodeSent(retryAfter = resp.retryAfter)
    }

    suspend fun loginWithSms(phone: String, code: String): Result<LoginResult> = runCatchingSb {
        val deviceId = deviceContextProvider().deviceId
        val resp = remote.smsLogin(
            SmsLoginRequest(phone = phone, code = code, deviceId = deviceId),
        )
        persistSession(resp.accessToken, resp.refreshToken, resp.expiresIn)
        val result = resp.profile.toLoginResult(resp.isNewUser)
        _verifyLevel.value = result.verifyLevel
        _gender.value = result.gender
        _profileCity.value = result.city
        result
    }

    // Any successful profile read also refreshes all three cached flows, so observers follow the
    // server's latest state.
    suspend fun getMe(): Result<UserProfile> = runCatchingSb {
        val p = remote.getMe().toUserProfile()
        _verifyLevel.value = p.verifyLevel
        _gender.value = p.gender
        _profileCity.value = p.city
        p
    }

    suspend fun completeProfile(
        nickname: String,
        gender: String,
        city: String,
        isStudent: Boolean = false,
        universityId: String? = null,
        universityNameCustom: String? = null,
    ): Result<UserProfile> = runCatchingSb {
        val p = remote.patchProfile(
            ProfilePatchRequest(
                nickname = nickname,
                gender = gender,
                city = city,
                isStudent = isStudent,
                universityId = universityId,
                universityNameCustom = universityNameCustom,
            ),
        ).toUserProfile()
        _verifyLevel.value = p.verifyLevel
        _gender.value = p.gender
        _profileCity.value = p.city
        p
    }

    suspend fun editProfile(
        nickname: String,
        city: String,
        coverUrl: String? = null,
        isStudent: Boolean? = null,
        universityId: String? = null,
        universityNameCustom: String? = null,
    ): Result<UserProfile> = runCatchingSb {
        val p = remote.editProfile(
            ProfileEditRequest(
                nickname = nickname,
                city = city,
                coverUrl = coverUrl,
                isStudent = isStudent,
                universityId = universityId,
                universityNameCustom = universityNameCustom,
            ),
        ).toUserProfile()
        _verifyLevel.value = p.verifyLevel
        _gender.value = p.gender
        _profileCity.value = p.city
        p
    }

    // The device token delete is attempted only when push reports a device id, but the request
    // sends the id from the device context instead.
    suspend fun logout(): Result<Unit> = runCatchingSb {
        // Server-side cleanup is best effort; the local session is always cleared.
        if (push.deviceId.value != null) {
            runCatching { remote.deleteDeviceToken(deviceContextProvider().deviceId) }
                .onFailure { e -> log.w("AuthRepository", "device token delete failed (continuing)", e) }
        }
        val refresh = tokenStore.refreshToken()
        // Without a stored refresh token, no server logout call is made and only local state is
        // cleared.
        if (refresh != null) {
            runCatching { remote.logout(LogoutRequest(refreshToken = refresh)) }
                .onFailure { e -> log.w("AuthRepository", "logout API call failed (continuing local clear)", e) }
        }
        clearLocalSession()
    }

    // Clears tokens and auth state first, then the operator cache, then the socket. A socket
    // disconnect failure is logged and does not stop the flows from being reset.
    private suspend fun clearLocalSession() {
        tokenStore.clear()
        authStateHolder.clear()
        operator.clearCache()
        runCatching { socket.disconnect() }
            .onFailure { e -> log.w("AuthRepository", "socket disconnect on logout failed", e) }
        _verifyLevel.value = null
        _gender.value = null
        _profileCity.value = null
    }

    suspend fun deleteAccount(): Result<Unit> = runCatchingSb {
        // Local state is cleared only after the remote delete succeeds; if it throws, the user
        // stays signed in and the failure is returned.
        remote.deleteAccount()
        clearLocalSession()
    }

    suspend fun upsertDeviceToken(provider: String, token: String): Result<Unit> = runCatchingSb {
        val deviceId = deviceContextProvider().deviceId
        remote.upsertDeviceToken(
            DeviceTokenUpsertRequest(
                deviceId = deviceId,
                provider = provider,
                token = token,
                platform = clientOs,
            ),
        )
    }

    // Each call launches a separate collector in the given scope. The combined value is the device
    // id only while authenticated and non-blank, otherwise null. For example, a sign-out turns a
    // collected id into null, so signing in again with the same id upserts it once more, because
    // distinctUntilChanged sees null in between.
    fun startPushTokenSync(scope: CoroutineScope) {
        scope.launch {
            combine(authStateHolder.state, push.deviceId) { auth, did ->
                if (auth is AuthState.Authenticated && !did.isNullOrBlank()) did else null
            }
                .distinctUntilChanged()
                .filterNotNull()
                .collect { did ->
                    upsertDeviceToken(provider = "aliyun", token = did)
                        .onFailure { e -> log.w("AuthRepository", "push token upsert failed", e) }
                }
        }
    }

    // Reads the current value without suspending or contacting the server.
    fun currentVerifyLevel(): VerifyLevel? = _verifyLevel.value

    // Lets other code publish a new level without refetching the profile.
    fun onVerifyLevelChanged(level: VerifyLevel) {
        _verifyLevel.value = level
    }

    private suspend fun persistSession(
        accessToken: String,
        refreshToken: String,
        expiresIn: Long,
    ) {
        // expiresIn is in seconds. For example, 7200 gives an expiry 7,200,000 ms after the
        // current epoch time.
        val expiresAtMillis = epochMillis() + expiresIn * 1000L
        authStateHolder.setSession(accessToken, refreshToken, expiresAtMillis)
        // Failures of the session callback do not fail the login.
        runCatching { onSessionEstablished() }
    }

    // requireNotNull throws IllegalArgumentException, so a null verifyLevel is caught alongside
    // unknown names and reported as UNKNOWN_ERROR. A null gender simply stays null.
    private fun ProfileDto.toLoginResult(isNewUser: Boolean): LoginResult {
        val vl = try {
            VerifyLevel.valueOf(requireNotNull(verifyLevel) { "verifyLevel is null" })
        } catch (e: IllegalArgumentException) {
            throw SbErrorException(
                SbError(code = "UNKNOWN_ERROR", message = "未识别的 verifyLevel 值: $verifyLevel"),
            )
        }
        return LoginResult(
            verifyLevel = vl,
            isNewUser = isNewUser,
            nickname = nickname,
            gender = gender?.let { g ->
                try {
                    Gender.valueOf(g)
                } catch (e: IllegalArgumentException) {
                    throw SbErrorException(
                        SbError(code = "UNKNOWN_ERROR", message = "未识别的 gender 值: $g"),
                    )
                }
            },
            city = city,
        )
    }

    // verifyLevel and status must be non-null known names, while gender may be null. Any unknown
    // name fails the surrounding call with UNKNOWN_ERROR.
    private fun ProfileDto.toUserProfile(): UserProfile = UserProfile(
        id = id,
        nickname = nickname,
        gender = gender?.let { g ->
            try {
                Gender.valueOf(g)
            } catch (e: IllegalArgumentException) {
                throw SbErrorException(
                    SbError(code = "UNKNOWN_ERROR", message = "未识别的 gender 值: $g"),
                )
            }
        },
        city = city,
        verifyLevel = try {
            VerifyLevel.valueOf(requireNotNull(verifyLevel) { "verifyLevel is null" })
        } catch (e: IllegalArgumentException) {
            throw SbErrorException(
                SbError(code = "UNKNOWN_ERROR", message = "未识别的 verifyLevel 值: $verifyLevel"),
            )
        },
        phoneMasked = phoneMasked,
        status = try {
            AccountStatus.valueOf(requireNotNull(status) { "status is null" })
        } catch (e: IllegalArgumentException) {
            throw SbErrorException(
                SbError(code = "UNKNOWN_ERROR", message = "未识别的 status 值: $status"),
            )
        },
        createdAt = createdAt,
        lastLoginAt = lastLoginAt,
        isStudent = isStudent,
        universityId = universityId,
        universityName = universityName,
    )

    // recoverCatching rethrows inside the recovery, so the Result stays a failure carrying the
    // mapped exception. An existing SbErrorException passes through, an HTTP error is wrapped with
    // its server error, and anything else becomes NETWORK_UNAVAILABLE.
    private inline fun <T> runCatchingSb(block: () -> T): Result<T> = runCatching(block).recoverCatching { t ->
        when (t) {
            is SbErrorException -> throw t
            is SbHttpException -> throw SbErrorException(t.error)
            else -> throw SbErrorException(
                SbError(code = "NETWORK_UNAVAILABLE", message = t.message ?: "网络不可用"),
            )
        }
    }
}

private const val TAG = "AuthRepository"

/**
 * 把枚举串转换为枚举值；null 或未知值统一抛 [SbErrorException]（UNKNOWN_ERROR），
 * 不让 [IllegalArgumentException] 直接穿透。
 */
private inline fun <reified T : Enum<T>> safeValueOf(name: String?, fieldName: String): T {
    return try {
        // A null name also ends up in the catch block, because requireNotNull throws
        // IllegalArgumentException, which yields a message naming the field with the value null.
        enumValueOf<T>(requireNotNull(name) { "$fieldName is null" })
    } catch (e: IllegalArgumentException) {
        throw SbErrorException(
            SbError(
                code = "UNKNOWN_ERROR",
                message = "未识别的 $fieldName 值: $name",
            ),
        )
    }
}

/** 同 [safeValueOf]，但 null 直接返回 null；未知值仍抛 [SbErrorException]。 */
private inline fun <reified T : Enum<T>> safeValueOfOrNull(name: String?, fieldName: String): T? =
    name?.let {
        // Only non-null names reach this conversion; an unknown name throws instead of returning
        // null.
        try {
            enumValueOf<T>(it)
        } catch (e: IllegalArgumentException) {
            throw SbErrorException(
                SbError(
                    code = "UNKNOWN_ERROR",
                    message = "未识别的 $fieldName 值: $it",
                ),
            )
        }
    }
