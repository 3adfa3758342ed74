/*
 * Shows a bottom sheet form for reporting a user: a single-choice list of reasons, an optional
 * note and a submit button. The chosen reason and the note live in remembered Compose state inside
 * this call. On submit, the category id and the note (null when blank) go to onSubmit, and
 * dismissal is left to onDismiss through the sheet.
 */
package com.rensavan.feature.profile.report

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Each pair maps the id sent to onSubmit to the label shown beside its radio button. List order is
 * the display order, and the first entry is the default choice.
 */
private val CATEGORIES = listOf(
    "HARASSMENT" to "骚扰/骚扰行为",
    "SPAM" to "垃圾广告",
    "FAKE_PROFILE" to "虚假资料",
    "INAPPROPRIATE_CONTENT" to "不当内容",
    "OTHER" to "其他",
)

@Composable
fun ReportModal(
    onSubmit: (category: String, detail: String?) -> Unit,
    onDismiss: () -> Unit,
    reportedName: String? = null,
) {
    // Starts on the first id, HARASSMENT, so a submit always carries a category even if the user
    // never taps a reason.
    var category by remember { mutableStateOf(CATEGORIES.first().first) }
    var detail by remember { mutableStateOf("") }

    SbBottomSheet(onDismiss = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SbSpacingGenerated.lg)
                .padding(bottom = SbSpacingGenerated.xl),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        ) {
            // Uses a generic title when no name is passed.
            Text(
                text = if (reportedName != null) "举报 $reportedName" else "举报用户",
                style = SbTypeGenerated.titleMd,
            )
            Text(
                text = "选个原因就好，我们会认真处理，也会保护你的隐私",
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink2,
            )
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            // Both the whole row and its radio button set the same state, so tapping the label
            // also selects that reason.
            CATEGORIES.forEach { (id, label) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { category = id }
                        .padding(vertical = SbSpacingGenerated.xs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = category == id, onClick = { category = id })
                    Text(label, style = SbTypeGenerated.bodyLg)
                }
            }
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            SbTextField(
                value = detail,
                onValueChange = { detail = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "补充说明(可选)",
                maxLength = 200,
            )
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            // ifBlank turns an empty or whitespace-only note into null, so "  " is sent as null,
            // while other text is passed untrimmed. This handler does not call onDismiss.
            SbButton(
                text = "提交举报",
                onClick = { onSubmit(category, detail.ifBlank { null }) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
