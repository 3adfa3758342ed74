package com.rensavan.feature.review

// Asks the platform for an app store review; silently does nothing inside the
// dedup window or if the platform bridge declines the request.
interface AppReviewGate {
    /**
     * Only a request the platform bridge accepts starts a new dedup window.
     */
    suspend fun maybePrompt()
}
