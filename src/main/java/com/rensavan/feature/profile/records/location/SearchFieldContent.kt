/*
 * A composable lambda object that draws a full-width search field bound to one MutableState. The
 * field shows the query's current value and writes each edit straight back to it.
 */
package com.rensavan.feature.profile.records.location

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.rensavan.design.component.SbTextField

// SbTextField 内容：搜索输入框。
private class SearchFieldContent(private val query: MutableState<String>) :
    @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading query.value during composition makes this content recompose whenever the query
        // changes, for example when a POI row click sets it to an empty string.
        SbTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = "搜索地点",
            leadingIcon = Icons.Filled.Search,
        )
    }
}
