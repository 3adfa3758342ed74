package com.rensavan.feature.match.candidates

import androidx.navigation.NavController

import com.rensavan.feature.match.data.model.Candidate

/**
 * Opens the candidate's profile directly, with no verification gate.
 */
private class OpenProfileAction(
    private val navController: NavController,
    private val candidate: Candidate,
) : () -> Unit {
    override fun invoke() { navController.navigate("profile/view/${candidate.userId}") }
}
