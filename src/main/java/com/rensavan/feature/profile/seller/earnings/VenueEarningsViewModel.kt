package com.rensavan.feature.profile.seller.earnings

import com.rensavan.feature.venue.operate.VenueOperateRepository

/** 场馆收入：数据来自 [VenueOperateRepository.earnings]。 */
class VenueEarningsViewModel(repo: VenueOperateRepository) :
    EarningsViewModel({ repo.earnings(it) })
