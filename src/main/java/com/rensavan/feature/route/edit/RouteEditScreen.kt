/*
 * Renders the edit form for a route, backed by RouteEditViewModel: the screen collects its ui
 * state and calls its setters and save for each change. Loading is requested once on entry, and
 * the screen pops itself off the back stack once the state reports done. Until a route is present,
 * only a progress indicator or an error text is shown. After that, the track appears as a
 * read-only map preview, and the form edits name, sport, difficulty, cover and public visibility.
 * Cover upload progress is kept locally in the composable, while the uploaded result goes to the
 * model.
 */
package com.rensavan.feature.route.edit

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import coil3.compose.AsyncImage

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.SbMapMode
import com.rensavan.feature.route.map.SbMapState
import com.rensavan.feature.route.map.SbMapView
import com.rensavan.feature.route.ui.RouteSportChips

import org.koin.compose.viewmodel.koinViewModel

/**
 * Редактирование маршрута: название, вид спорта, сложность, видимость и обложка.
 * Форма трека не редактируется и показывается только как превью.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RouteEditScreen(
  navController: NavController,
  model: RouteEditViewModel = koinViewModel(),
) {
  val s by model.ui.collectAsState()
  // Keyed on Unit, so load runs once when the screen enters composition, not on every
  // recomposition.
  LaunchedEffect(Unit) { model.load() }

  // Keyed on done, so the effect restarts each time the flag changes and navigates back only when
  // it becomes true.
  LaunchedEffect(s.done) {
    if (s.done) navController.popBackStackSafely()
  }

  // Замена обложки через AvatarPicker.
  var coverUploading by remember { mutableStateOf(false) }
  // The picker writes its upload progress into coverUploading and passes its Result to setCover
  // only on success. A failed Result is dropped, so the current cover stays as it was.
  val pickCover = rememberAvatarPicker(
    onUploading = { coverUploading = it },
    onResult = { result -> result.getOrNull()?.let(model::setCover) },
    biz = "ACTIVITY_IMAGE",
  )

  // Saving needs a non-blank name and a chosen sport, and is blocked while a save is in flight.
  // For example, a name of three spaces counts as blank, so the button stays disabled.
  val canSave = s.name.isNotBlank() && s.sport != null && !s.saving

  SbScreenScaffold(
    topBar = {
      CenterAlignedTopAppBar(
        title = { Text("Редактировать") },
        navigationIcon = {
          IconButton(onClick = { navController.popBackStackSafely() }) {
            Icon(Icons.Default.Close, "Закрыть")
          }
        },
        actions = {
          TextButton(onClick = model::save, enabled = canSave) {
            // The label colour follows canSave, so the disabled state also shows in the text
            // colour.
            Text("Сохранить", color = if (canSave) SbColors.Brand.primary else SbColors.Neutral.ink3)
          }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = SbColors.Neutral.surface),
      )
    },
    containerColor = SbColors.Neutral.background,
  ) { pad ->
    val route = s.route
    // Without a route the form cannot render. The loading flag chooses the spinner; otherwise the
    // model's error is shown, or a fallback literal when error is null.
    if (route == null) {
      Column(Modifier.fillMaxSize().padding(pad), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        if (s.loading) CircularProgressIndicator(color = SbColors.Brand.primary)
        else Text(s.error ?: "\u52a0\u8f7d\u5931\u8d25", color = SbColors.Neutral.ink2, style = SbTypeGenerated.bodyMd)
      }
      // Returns from the scaffold content lambda only, skipping the form below for this
      // composition.
      return@SbScreenScaffold
    }

    // imePadding comes before verticalScroll, so the scrollable area shrinks above the keyboard
    // and focused fields stay reachable.
    Column(
      Modifier.fillMaxSize().padding(pad).imePadding().verticalScroll(rememberScrollState()).padding(horizontal = SbSpacingGenerated.lg),
      verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
      // Read-only превью трека: точки пути [lat, lng] и статичная карта.
      SbMapView(
        SbMapState(
          route.path.map { LatLng(it[0], it[1]) },
          staticMapUrl = route.staticMapUrl,
        ),
        SbMapMode.View,
        modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(SbRadiusGenerated.md)),
      )
      Text(
        "\u8def\u7ebf\u5f62\u72b6\u4e0d\u53ef\u7f16\u8f91\uff1b\u5982\u9700\u6539\u8d70\u5411\u8bf7\u5220\u9664\u540e\u91cd\u5efa\u3002",
        color = SbColors.Neutral.ink3,
        style = SbTypeGenerated.labelSm,
      )

      Text("\u8def\u7ebf\u540d\u79f0 *", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
      // Input longer than 60 characters is ignored entirely rather than cut, so pasting 61
      // characters keeps the old name. maxLength passes the same limit to the field itself.
      SbTextField(
        value = s.name,
        onValueChange = { if (it.length <= 60) model.setName(it) },
        modifier = Modifier.fillMaxWidth(),
        placeholder = "1-60 \u5b57\uff0c\u7b80\u6d01\u63cf\u8ff0\u8def\u7ebf\u7279\u8272",
        maxLength = 60,
      )

      Text("\u8fd0\u52a8\u7c7b\u578b *", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
      // The chips receive the current sport's name, or null when no sport is chosen; a null sport
      // is also what keeps canSave false.
      RouteSportChips(selected = s.sport?.name, onSelect = { model.setSport(it) })

      Text("\u96be\u5ea6", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
      // The index passed to setDifficulty is a position in the three-option list, so 0, 1 or 2.
      // difficultyIndex has to stay in that range to match an option.
      SbSegmentedControl(
        options = listOf("\u5165\u95e8", "\u8fdb\u9636", "\u9ad8\u96be"),
        selectedIndex = s.difficultyIndex,
        onSelect = { model.setDifficulty(it) },
        modifier = Modifier.fillMaxWidth(),
      )

      Text("\u5c01\u9762\u56fe\u7247\uff08\u9009\u586b\uff09", color = SbColors.Neutral.ink2, style = SbTypeGenerated.labelMd)
      // Upload progress takes precedence: while uploading, the existing cover is hidden even if
      // coverUrl is set. Otherwise, a present cover becomes a tap target for replacement, and an
      // absent one shows a plain button.
      if (coverUploading) {
        Row(
          Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          CircularProgressIndicator(Modifier.size(18.dp), color = SbColors.Brand.primary, strokeWidth = 2.dp)
          Text("\u5c01\u9762\u4e0a\u4f20\u4e2d\u2026", color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
        }
      } else if (s.coverUrl != null) {
        // The whole column is clickable, so tapping either the image or the caption below it
        // reopens the picker.
        Column(
          Modifier.fillMaxWidth().clickable { pickCover() },
          verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        ) {
          AsyncImage(
            model = s.coverUrl,
            contentDescription = "\u5c01\u9762\u9884\u89c8",
            modifier = Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(SbRadiusGenerated.md)),
            contentScale = ContentScale.Crop,
          )
          Text("\u70b9\u51fb\u66f4\u6362\u5c01\u9762", color = SbColors.Brand.primary, style = SbTypeGenerated.labelMd)
        }
      } else {
        TextButton(onClick = { pickCover() }, modifier = Modifier.fillMaxWidth()) {
          Text("选择封面")
        }
      }

      Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Column {
          Text("\u516c\u5f00\u8def\u7ebf", color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyMd)
          Text("\u5f00\u542f\u540e\u4ed6\u4eba\u53ef\u53d1\u73b0\u6b64\u8def\u7ebf", color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelSm)
        }
        // The switch shows visibilityPublic from the model and only forwards changes. It holds no
        // local state, so it moves only after the model updates ui.
        Switch(
          checked = s.visibilityPublic,
          onCheckedChange = { model.setVisibility(it) },
          colors = SwitchDefaults.colors(
            checkedThumbColor = SbColors.Brand.primary,
            checkedTrackColor = SbColors.Brand.primary.copy(alpha = 0.3f),
          ),
        )
      }

      // The error is also shown here once the route is loaded, so errors set after loading appear
      // beneath the form.
      s.error?.let {
        Text(it, color = SbColors.Semantic.danger, style = SbTypeGenerated.labelSm)
      }
      // An empty column of fixed height adds bottom space after the last item inside the scrolling
      // area.
      Column(Modifier.height(SbSpacingGenerated.lg)) {}
    }
  }
}
