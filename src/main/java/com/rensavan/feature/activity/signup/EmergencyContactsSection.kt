/*
 * Lists the emergency contacts from the UI state as rows inside a column, then adds one more row
 * for creating a new contact. Picking a contact sends its id to the view model and hides the sheet
 * through the caller-owned showContacts flag. The add row hides the sheet and then hands control
 * to onAddContact.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.rensavan.feature.activity.race.RaceCheck
import com.rensavan.feature.activity.race.RaceRow
import com.rensavan.feature.activity.race.RaceRowText
import com.rensavan.feature.activity.race.RaceSheetHeader

@Composable
fun ColumnScope.EmergencyContactsSection(
    onAddContact: () -> Unit,
    showContacts: MutableState<Boolean>,
    ui: State<ActivitySignupUiState>,
    vm: ActivitySignupViewModel,
) {
    RaceSheetHeader(title = "紧急联系人", onClose = { showContacts.value = false })
    // Rows are keyed by contact name but selected by id, and the phone is shown through maskPhone.
    // If the list is empty, only the add row appears.
    ui.value.contacts.forEach { contact ->
        RaceRow(
            key = contact.name,
            onClick = { vm.selectContact(contact.id); showContacts.value = false },
            value = {
                RaceRowText(
                    text = maskPhone(contact.phone),
                    trailing = {
                        if (contact.id == ui.value.selectedContactId) {
                            // Only the row whose id equals selectedContactId shows the check. If
                            // no id matches, no row is checked.
                            RaceCheck(checked = true)
                        }
                    },
                )
            },
        )
    }
    // The flag is cleared before onAddContact runs. This row has no value content.
    RaceRow(
        key = "新增",
        onClick = { showContacts.value = false; onAddContact() },
    ) {}
}
