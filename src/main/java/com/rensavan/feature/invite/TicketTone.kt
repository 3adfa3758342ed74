/*
 * The four ticket colour tones; ticketTone picks one from the channel and sport.
 */
package com.rensavan.feature.invite

enum class TicketTone { APRICOT, SAGE, SAND, MIST }
