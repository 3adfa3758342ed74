package com.rensavan.feature.activity.compose

import kotlinx.serialization.Serializable

/** Persisted form of the compose screen's draft. */
@Serializable
internal data class StoredActivityDraft(
    val uid: String? = null,
    val draft: ActivityComposeDraft? = null,
    val form: ComposeForm? = null,
)
