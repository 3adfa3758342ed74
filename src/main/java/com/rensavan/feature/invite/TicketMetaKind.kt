/*
 * The five kinds of meta row that ticketMetaRows adds to a ticket.
 */
package com.rensavan.feature.invite

enum class TicketMetaKind { TIME, POINT, ROUTE, VENUE, PAY }
