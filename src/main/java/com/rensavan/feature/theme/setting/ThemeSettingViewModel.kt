/*
 * Holds the theme settings screen state and saves changes through the repository. load reads the
 * current style and hide flag, then overlays server labels onto the options by matching enum
 * names. select and setHideCompetitiveData both go through put, which marks saving, sends both
 * values, adopts the server's reply and emits a one-shot toast event.
 */
package com.rensavan.feature.theme.setting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rensavan.core.common.api.SbErrorException
import com.rensavan.core.theme.ClientThemeStyle
import com.rensavan.feature.theme.data.ThemeRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ThemeSettingViewModel(
    private val repo: ThemeRepository,
) : ViewModel() {

    private val _ui = MutableStateFlow(ThemeSettingUiState())
    val ui: StateFlow<ThemeSettingUiState> = _ui.asStateFlow()

    /**
     * With no replay, events emitted while nothing collects are dropped; the two extra slots let
     * tryEmit succeed while a slow collector catches up.
     */
    private val _events = MutableSharedFlow<ThemeSettingEvent>(extraBufferCapacity = 2)
    val events: SharedFlow<ThemeSettingEvent> = _events.asSharedFlow()

    fun load() {
        viewModelScope.launch {
            // The two requests run one after the other; if get fails, selected and the flag keep
            // their previous values and listThemes still runs.
            repo.get().onSuccess { resp ->
                _ui.update {
                    it.copy(
                        selected = parseStyle(resp.themeStyle),
                        hideCompetitiveData = resp.hideCompetitiveData,
                    )
                }
            }
            repo.listThemes().onSuccess { resp ->
                val labels = resp.themes.associate { it.style to it.label }
                _ui.update { s ->
                    s.copy(options = s.options.map { opt ->
                        opt.copy(label = labels[opt.style.name] ?: opt.label)
                    })
                }
            }
        }
    }

    fun select(style: ClientThemeStyle) {
        // 「自定义」暂不可选，忽略点击
        if (style == ClientThemeStyle.CUSTOM) return
        val current = _ui.value
        // Clicks while a save is pending, and re-selecting the current style, do nothing.
        if (current.saving || style == current.selected) return
        put(style = style, hide = current.hideCompetitiveData, successToast = "已切换")
    }

    fun setHideCompetitiveData(hide: Boolean) {
        val current = _ui.value
        if (current.saving || hide == current.hideCompetitiveData) return
        put(style = current.selected, hide = hide, successToast = "已保存")
    }

    private fun put(style: ClientThemeStyle, hide: Boolean, successToast: String) {
        viewModelScope.launch {
            _ui.update { it.copy(saving = true) }
            // Both fields are sent every time, so the one not being changed keeps its current
            // value.
            repo.update(style, hide)
                .onSuccess { resp ->
                    _ui.update {
                        it.copy(
                            selected = parseStyle(resp.themeStyle),
                            hideCompetitiveData = resp.hideCompetitiveData,
                            saving = false,
                        )
                    }
                    _events.tryEmit(ThemeSettingEvent.Success(successToast))
                }
                .onFailure { err ->
                    _ui.update { it.copy(saving = false) }
                    // Falls back to the generic text when the error is not an SbErrorException or
                    // carries no message.
                    val msg = (err as? SbErrorException)?.error?.message ?: "保存失败，请重试"
                    _events.tryEmit(ThemeSettingEvent.Error(msg))
                }
        }
    }

    /**
     * The match is exact, so "minimal" or any unknown value yields DEFAULT.
     */
    private fun parseStyle(raw: String): ClientThemeStyle =
        ClientThemeStyle.entries.firstOrNull { it.name == raw } ?: ClientThemeStyle.DEFAULT
}

fun builtinOptions(): List<ThemeOption> = listOf(
    ThemeOption(ClientThemeStyle.DEFAULT, "默认", enabled = true),
    ThemeOption(ClientThemeStyle.FEMALE_FRIENDLY, "女性友好", enabled = true),
    ThemeOption(ClientThemeStyle.MINIMAL, "极简", enabled = true),
    ThemeOption(ClientThemeStyle.CUSTOM, "自定义", enabled = false),
)
