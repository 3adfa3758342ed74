/*
 * Outcome of saving an image to the album; NoopSocialShare always returns UNSUPPORTED.
 */
package com.rensavan.feature.share.social

enum class SaveResult { SAVED, DENIED, UNSUPPORTED, FAILED }
