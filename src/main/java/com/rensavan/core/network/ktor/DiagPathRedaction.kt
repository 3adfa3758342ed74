package com.rensavan.core.network.ktor

/**
 * Pure redaction of a captured request path for diagnostics.
 *
 * ONLY the per-share code is replaced by the fixed literal `{code}`; the `/shares`
 * collection tail (`.../shares`, `.../shares/send`, `.../shares/claim`) and every fixed
 * prefix are emitted UNCHANGED. So `/api/v1/shares/ABC123XYZ456` -> `/api/v1/shares/{code}`,
 * while `/api/v1/shares`, `/api/v1/shares/send`, `/api/v1/shares/claim` pass through untouched.
 *
 * The dynamic segment is recognised POSITIONALLY — the path segment directly after a
 * `shares` collection segment — never by regex shape.
 * A non-share path is returned unchanged.
 */
fun redactDiagPath(path: String): String {
    // A leading slash yields an empty first segment that joinToString puts back, so the output
    // keeps the input's slashes.
    val segments = path.split('/')
    // Only the first "shares" segment counts; later segments, such as "/shares/X/extra", keep
    // everything after {code}.
    val sharesIdx = segments.indexOf("shares")
    if (sharesIdx < 0) return path
    val dynIdx = sharesIdx + 1
    if (dynIdx >= segments.size) return path
    val dyn = segments[dynIdx]
    // Only actual per-share variable segments are replaced. Empty or literal sub-routes
    // (`send`, `claim`) are emitted unchanged.
    if (dyn.isEmpty() || dyn == "send" || dyn == "claim") return path
    return segments.mapIndexed { idx, s -> if (idx == dynIdx) "{code}" else s }.joinToString("/")
}
