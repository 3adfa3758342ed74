package com.rensavan.design.component

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Cabecera de pantalla project-wide.
 *
 * Estilo: `CenterAlignedTopAppBar` (título centrado) con `containerColor` que el caller
 * puede sobrescribir. Por defecto fondo superficie neutral.
 *
 * 0/1/2 action slots. Si recibe más de 2, sólo se renderizan los primeros 2.
 *
 * Los IconButtons reciben `contentDescription` del [IconAction].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SbTopBar(
    title: String,
    modifier: Modifier = Modifier,
    action: IconAction? = null,
    trailing: List<IconAction> = emptyList(),
    containerColor: Color = SbColors.Neutral.surface,
) {
  // Sólo se renderizan los primeros 2 trailing icons; el resto se descarta.
  val effectiveTrailing = trailing.take(2)
  // The title's color is set both here and on the Text below, and the Text's explicit color takes
  // precedence. Changing only this value leaves the title color unchanged.
  val colors =
      TopAppBarDefaults.centerAlignedTopAppBarColors(
          containerColor = containerColor,
          titleContentColor = SbColors.Neutral.ink,
      )
  CenterAlignedTopAppBar(
      modifier = modifier,
      title = { Text(text = title, style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink) },
      navigationIcon = {
        if (action != null) {
          // When action is null, the navigation slot renders nothing.
          IconButton(onClick = action.onClick) {
            // A null tint falls back to ink so the icon matches the title instead of using the
            // bar's default icon color.
            Icon(
                imageVector = action.icon,
                contentDescription = action.contentDescription,
                tint = action.tint ?: SbColors.Neutral.ink,
            )
          }
        }
      },
      actions = {
        effectiveTrailing.forEach { a ->
          IconButton(onClick = a.onClick) {
            // Trailing icons use the same ink fallback for a null tint.
            Icon(
                imageVector = a.icon,
                contentDescription = a.contentDescription,
                tint = a.tint ?: SbColors.Neutral.ink,
            )
          }
        }
      },
      colors = colors,
  )
}
