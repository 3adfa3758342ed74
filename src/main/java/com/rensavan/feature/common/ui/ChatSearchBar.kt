/*
 * Search row for chat history: a text field takes the spare width, and a cancel label sits beside
 * it. The caller owns the query. The field shows only the query it is passed and reports each edit
 * through onQueryChange, so the caller has to store and pass back the new text for the typing to
 * appear. Cancel only calls onClose and leaves clearing the query to the caller.
 */
package com.rensavan.feature.common.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

@Composable
fun ChatSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the field all the width the cancel label does not use.
        SbTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.weight(1f),
            label = "查找聊天记录",
            leadingIcon = Icons.Filled.Search,
            singleLine = true,
        )
        // Tapping this label calls onClose and does nothing else.
        Text(
            text = "取消",
            color = SbColors.Brand.primary,
            style = SbTypeGenerated.labelMd,
            modifier = Modifier.clickable(onClick = { onClose() }),
        )
    }
}
