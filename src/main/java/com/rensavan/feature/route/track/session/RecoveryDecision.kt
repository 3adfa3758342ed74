package com.rensavan.feature.route.track.session

/** Решение восстановления из чистой функции [decideRecovery]: поднять офер или забыть сессию. */
internal enum class RecoveryDecision { OFFER, DISCARD }
