/*
 * Feeds the shared earnings view model from the repository's per-year earnings query.
 */
package com.rensavan.feature.profile.seller.earnings

import com.rensavan.feature.coach.booking.data.CoachBookingRepository

class CoachEarningsViewModel(repo: CoachBookingRepository) : EarningsViewModel({ year -> repo.earnings(year) })
