/*
 * Draws the global search page: a top bar with a length-capped query field above one lazy list
 * whose body follows the view model's search phase. Typing sends each edit to
 * SearchViewModel.onQueryChange, while the IME search key, the 搜索 label, history words, hot-sport
 * chips and intent rows go through onSubmit. The screen keeps its own TextFieldValue, so it can
 * hold the cursor and selection, and copies the view model's query into it only when the two texts
 * differ. Results are laid out as up to five titled groups, and the internal helpers at the end
 * build their one-line subtitles.
 */
package com.rensavan.feature.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForwardIos
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSkeleton
import com.rensavan.design.component.SkeletonShape
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.search.data.SearchResponseDto
import com.rensavan.feature.search.data.isAllEmpty
import com.rensavan.feature.shell.home.distanceLabel
import com.rensavan.feature.shell.home.genderLabel
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel
import kotlin.math.roundToInt

/**
 * Limit in characters, enforced inside the field's onValueChange rather than by the view model, so
 * neither onQueryChange nor the local input ever holds a longer string.
 */
private const val MAX_QUERY_LENGTH = 30

/**
 * 全局搜索页。
 */
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenVenue: (String) -> Unit,
    onOpenCoach: (String) -> Unit,
    onOpenActivity: (String) -> Unit,
    onOpenRoute: (String) -> Unit,
    onIntentBuddy: (SportType?) -> Unit,
    onIntentVenue: (SportType) -> Unit,
    onIntentActivity: (SportType) -> Unit,
    onOpenMore: (kind: String) -> Unit,
    onOpenSquare: () -> Unit,
    model: SearchViewModel = koinViewModel(),
) {
    // The State holder is kept as well as the delegated value because the empty-phase item is
    // handed the holder itself, not a snapshot of it.
    val stateDelegate = model.state.collectAsState()
    val state by stateDelegate
    // One requester is shared by the top bar's text field and the one-shot effect below, which
    // focuses the field on first composition.
    val focus = remember { FocusRequester() }
    // 光标置于末尾。
    var input by remember {
        // remember runs only on first composition, so later query changes do not reach this
        // initializer; the LaunchedEffect below covers them.
        mutableStateOf(TextFieldValue(state.query, TextRange(state.query.length)))
    }
    // ViewModel 侧 query 变化时同步到输入框。
    LaunchedEffect(state.query) {
        // The inequality check matters because each keystroke already set input before calling
        // onQueryChange; when the view model echoes the same text, the user's cursor and selection
        // are left alone. Only an outside change, for example submitting a history word, replaces
        // the value and moves the cursor to the end.
        if (state.query != input.text) {
            input = TextFieldValue(state.query, TextRange(state.query.length))
        }
    }
    // 打开即聚焦输入框。
    LaunchedEffect(Unit) { focus.requestFocus() }

    // The top bar owns all text editing; the list reads only from state, so it updates whenever
    // the view model publishes a new state.
    SbScreenScaffold(
        topBar = {
            SearchTopBar(
                input = input,
                onInputChange = { tfv ->
                    input = tfv
                    model.onQueryChange(tfv.text)
                },
                onClear = {
                    input = TextFieldValue("")
                    model.onQueryChange("")
                },
                onSubmit = { model.onSubmit(input.text) },
                onBack = onBack,
                focusRequester = focus,
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // 识别到运动意图时，在列表顶部展示意图引导卡片。
            state.intentSport?.let { sport ->
                item(key = "intent") {
                    // The card receives state.query, not the local input, so its rows submit the
                    // text the view model last accepted.
                    IntentCard(
                        type = sport,
                        input = state.query,
                        onSubmit = model::onSubmit,
                        onIntentBuddy = onIntentBuddy,
                        onIntentVenue = onIntentVenue,
                        onIntentActivity = onIntentActivity,
                    )
                }
            }
            // Exactly one branch adds body items, placed between the optional intent card and the
            // bottom spacer; the fixed keys let the list tell the phases' items apart.
            when (state.phase) {
                // A tap on a history word or a hot-sport chip goes straight to onSubmit with that
                // word, so it starts a search without going through the text field.
                SearchPhase.Idle -> item(key = "idle") {
                    IdleSection(
                        history = state.history,
                        onWordClick = model::onSubmit,
                        onDelete = model::removeHistory,
                        onClear = model::clearHistory,
                    )
                }
                // The loading item is a placeholder only and takes no part in the state.
                SearchPhase.Searching -> item(key = "loading") { SearchLoadingList() }
                SearchPhase.Results -> {
                    // 已有意图引导且结果全空时，结果区只展示轻提示。
                    if (state.result.isAllEmpty() && state.intentSport != null) {
                        // An intent card is already offering actions at the top, so a bare hint
                        // replaces the empty groups. Without an intent, an all-empty result still
                        // goes to resultGroups, which then adds no group items.
                        item(key = "resultsEmptyHint") { ResultsEmptyHint() }
                    } else {
                        // resultGroups is not an extension, so the current LazyListScope is passed
                        // in explicitly; it adds items directly into this list.
                        resultGroups(
                            scope = this,
                            result = state.result,
                            onOpenProfile = onOpenProfile,
                            onOpenVenue = onOpenVenue,
                            onOpenCoach = onOpenCoach,
                            onOpenActivity = onOpenActivity,
                            onOpenRoute = onOpenRoute,
                            onOpenMore = onOpenMore,
                        )
                    }
                }
                SearchPhase.Empty -> item(key = "empty") {
                    // EmptyResultItem's return value is invoked with the LazyItemScope as its
                    // argument. It is given the State holder so it can read the state itself.
                    EmptyResultItem(onIntentBuddy, onOpenSquare, stateDelegate)(this)
                }
                // The error item receives the whole view model rather than single callbacks.
                SearchPhase.Error -> item(key = "error") { SearchScreenItemContent(model) }
            }
            // 底部留白，避免末项贴底。
            item(key = "bottomSpacer") {
                // Three times the xxl spacing token of empty space after every phase, including
                // Idle.
                Box(Modifier.fillMaxWidth().height(SbSpacingGenerated.xxl * 3))
            }
        }
    }
}

/**
 * Holds no state: the caller owns the TextFieldValue and decides what onInputChange, onClear and
 * onSubmit do. The only rule applied here is the length cap.
 */
@Composable
fun SearchTopBar(
    input: TextFieldValue,
    onInputChange: (TextFieldValue) -> Unit,
    onClear: () -> Unit,
    onSubmit: () -> Unit,
    onBack: () -> Unit,
    focusRequester: FocusRequester,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(SbColors.Neutral.surface)
            .statusBarsPadding()
            .padding(horizontal = SbSpacingGenerated.sm, vertical = SbSpacingGenerated.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
    ) {
        // Back only calls the caller's lambda; it neither clears the query nor touches the view
        // model.
        IconButton(onClick = onBack) {
            BackIcon()
        }
        // weight(1f) makes the pill take all the width left between the back button and the 搜索
        // label.
        Box(
            Modifier
                .weight(1f)
                .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                .background(SbColors.Neutral.background)
                .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
            ) {
                Icon(
                    Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = SbColors.Neutral.ink3,
                )
                Box(Modifier.weight(1f)) {
                    val textStyle = SbTypeGenerated.bodyLg.copy(color = SbColors.Neutral.ink)
                    // The keyboard's search action and the 搜索 label both call the same onSubmit,
                    // so they behave alike. singleLine keeps line breaks out of the query.
                    BasicTextField(
                        value = input,
                        onValueChange = { tfv ->
                            // 长度校验：超长输入截断并保持选区在范围内。
                            if (tfv.text.length <= MAX_QUERY_LENGTH) onInputChange(tfv) else {
                                // For example, a paste that produces 35 characters with the cursor
                                // at 35 keeps the first 30. Both selection ends are clamped to
                                // 0..30, so the cursor lands at 30 and never points past the text.
                                val trimmed = tfv.text.take(MAX_QUERY_LENGTH)
                                // The rebuilt value drops any composition range from the original
                                // edit and carries only text and selection.
                                onInputChange(
                                    TextFieldValue(
                                        trimmed,
                                        TextRange(
                                            tfv.selection.start.coerceIn(0, trimmed.length),
                                            tfv.selection.end.coerceIn(0, trimmed.length),
                                        ),
                                    ),
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                        textStyle = textStyle,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { onSubmit() }),
                        singleLine = true,
                        cursorBrush = SolidColor(SbColors.Brand.primary),
                        decorationBox = { innerTextField ->
                            if (input.text.isEmpty()) {
                                // The placeholder is drawn in the same box as the inner field and
                                // only while input.text is empty, so it disappears on the first
                                // character.
                                Text(
                                    "搜运动 / 搭子 / 场馆",
                                    color = SbColors.Neutral.ink3,
                                    style = SbTypeGenerated.bodyLg,
                                )
                            }
                            innerTextField()
                        },
                    )
                }
                // 输入非空时展示清除按钮。
                if (input.text.isNotEmpty()) {
                    // The clear icon shows only while there is text. Its onClear resets both the
                    // local input and the view model's query.
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = "清除",
                        modifier = Modifier
                            .size(16.dp)
                            .clickable(onClick = onClear),
                        tint = SbColors.Neutral.ink3,
                    )
                }
            }
        }
        // 「搜索」按钮：按当前输入提交搜索。
        Text(
            "搜索",
            color = SbColors.Brand.primary,
            style = SbTypeGenerated.labelMd,
            modifier = Modifier
                .clickable(onClick = onSubmit)
                .padding(horizontal = SbSpacingGenerated.xs),
        )
    }
}

/**
 * Each row submits the current query before firing its navigation callback. Order: onSubmit first,
 * then the sport-specific action with the same SportType.
 */
@Composable
internal fun IntentCard(
    type: SportType,
    input: String,
    onSubmit: (String) -> Unit,
    onIntentBuddy: (SportType) -> Unit,
    onIntentVenue: (SportType) -> Unit,
    onIntentActivity: (SportType) -> Unit,
) {
    SbCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
        padding = 0.dp,
    ) {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The label is built from type.label; for a sport labelled 羽毛球 this row reads 找羽毛球搭子.
            IntentRow(Icons.Filled.People, "找${type.label}搭子") {
                onSubmit(input)
                onIntentBuddy(type)
            }
            HorizontalDivider(color = SbColors.Neutral.divider)
            IntentRow(Icons.Filled.Place, "附近${type.label}场馆") {
                onSubmit(input)
                onIntentVenue(type)
            }
            HorizontalDivider(color = SbColors.Neutral.divider)
            IntentRow(Icons.Filled.Groups, "${type.label}组队活动") {
                onSubmit(input)
                onIntentActivity(type)
            }
        }
    }
}

/**
 * A full-width clickable row: a brand-tinted leading icon, text that takes the remaining width
 * through weight(1f), and a small trailing arrow.
 */
@Composable
private fun IntentRow(icon: ImageVector, text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = SbColors.Brand.primary,
        )
        Text(
            text,
            modifier = Modifier.weight(1f),
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.bodyLg,
        )
        Icon(
            Icons.AutoMirrored.Filled.ArrowForwardIos,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = SbColors.Neutral.ink3,
        )
    }
}

/** 空闲态：历史搜索 + 热门运动。 */
@Composable
internal fun IdleSection(
    history: List<String>,
    onWordClick: (String) -> Unit,
    onDelete: (String) -> Unit,
    onClear: () -> Unit,
) {
    // The history block, with its header, rows and trailing spacer, appears only when history is
    // non-empty; the 热门运动 block is always shown.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = SbSpacingGenerated.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (history.isNotEmpty()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = SbSpacingGenerated.sm),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("历史搜索", color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
                Text(
                    "清空",
                    color = SbColors.Neutral.ink3,
                    style = SbTypeGenerated.labelMd,
                    modifier = Modifier.clickable(onClick = onClear),
                )
            }
            // The delete icon has its own clickable nested inside the row's clickable, so a tap on
            // it takes the inner handler and removes only that word.
            history.forEach { word ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable { onWordClick(word) }
                        .padding(vertical = SbSpacingGenerated.sm),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The word is shown as it is stored, so an entry up to the field's
                    // 30-character cap can run long on a row.
                    Text(word, color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyLg)
                    Icon(
                        Icons.Filled.Close,
                        contentDescription = "删除",
                        modifier = Modifier
                            .size(16.dp)
                            .clickable { onDelete(word) },
                        tint = SbColors.Neutral.ink3,
                    )
                }
            }
            // The large spacer only separates history from the hot-sport header, so it is skipped
            // together with the history.
            Spacer(Modifier.height(SbSpacingGenerated.lg))
        }
        Text(
            "热门运动",
            modifier = Modifier.padding(vertical = SbSpacingGenerated.sm),
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.titleMd,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            // A chip submits its sport's label text as the query, the same path a history word
            // takes.
            HOT_SPORTS.forEach { sport ->
                SbChip(
                    label = sport.label,
                    onClick = { onWordClick(sport.label) },
                )
            }
        }
    }
}

/** 结果五组：搭子 / 场馆 / 教练 / 组队活动 / 路线；hasMore 时组标题旁展示「查看更多」。 */
private fun resultGroups(
    scope: LazyListScope,
    result: SearchResponseDto,
    onOpenProfile: (String) -> Unit,
    onOpenVenue: (String) -> Unit,
    onOpenCoach: (String) -> Unit,
    onOpenActivity: (String) -> Unit,
    onOpenRoute: (String) -> Unit,
    onOpenMore: (kind: String) -> Unit,
) {
    // Each group adds at most one lazy item, in the fixed order user, venue, coach, activity,
    // route, and only when its list is non-empty. With all five empty, nothing is added.
    if (result.users.isNotEmpty()) {
        scope.item(key = "group-user") {
            // The kind string passed to onOpenMore ("user", "venue", "coach", "activity", "route")
            // is the only thing that tells the caller which group asked for more.
            ResultGroup(title = "搭子", hasMore = result.hasMore.users, onMore = {
                onOpenMore("user")
            }) {
                // The rows helper gets the whole response, not only users, plus the matching open
                // callback.
                SearchUserRows(result, onOpenProfile)
            }
        }
    }
    if (result.venues.isNotEmpty()) {
        scope.item(key = "group-venue") {
            ResultGroup(title = "场馆", hasMore = result.hasMore.venues, onMore = {
                onOpenMore("venue")
            }) {
                SearchVenueRows(result, onOpenVenue)
            }
        }
    }
    if (result.coaches.isNotEmpty()) {
        scope.item(key = "group-coach") {
            ResultGroup(title = "教练", hasMore = result.hasMore.coaches, onMore = {
                onOpenMore("coach")
            }) {
                SearchCoachRows(result, onOpenCoach)
            }
        }
    }
    if (result.activities.isNotEmpty()) {
        scope.item(key = "group-activity") {
            ResultGroup(title = "组队活动", hasMore = result.hasMore.activities, onMore = {
                onOpenMore("activity")
            }) {
                SearchActivityRows(result, onOpenActivity)
            }
        }
    }
    if (result.routes.isNotEmpty()) {
        scope.item(key = "group-route") {
            ResultGroup(title = "路线", hasMore = result.hasMore.routes, onMore = {
                onOpenMore("route")
            }) {
                SearchRouteRows(result, onOpenRoute)
            }
        }
    }
}

/**
 * Lays out a title row, with an optional 查看更多 link on the right, then the given rows below it;
 * hasMore alone controls whether the link is shown.
 */
@Composable
private fun ResultGroup(
    title: String,
    hasMore: Boolean,
    onMore: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.padding(bottom = SbSpacingGenerated.sm),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(title, color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
            if (hasMore) {
                // The text and arrow share one clickable Row, so a tap anywhere on the link calls
                // onMore.
                Row(
                    modifier = Modifier.clickable(onClick = onMore),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        "查看更多",
                        color = SbColors.Neutral.ink3,
                        style = SbTypeGenerated.labelMd,
                    )
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowForwardIos,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = SbColors.Neutral.ink3,
                    )
                }
            }
        }
        content()
    }
}

/** 搜索中：三行骨架占位。 */
@Composable
private fun SearchLoadingList() {
    // Three identical rows, each an avatar block beside two lines of 160 dp and 100 dp width,
    // roughly the shape of a result row.
    Column(
        modifier = Modifier.fillMaxWidth().padding(SbSpacingGenerated.md),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
        repeat(3) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            ) {
                SbSkeleton(SkeletonShape.Avatar)
                Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                    SbSkeleton(SkeletonShape.Line, width = 160.dp)
                    SbSkeleton(SkeletonShape.Line, width = 100.dp, height = 12.dp)
                }
            }
        }
    }
}

/** 已展示意图卡片且结果为空时的轻提示。 */
@Composable
private fun ResultsEmptyHint() {
    // Plain text with no action; the intent card above is the only next step on offer.
    Text(
        "暂无相关结果，试试上方的推荐",
        modifier = Modifier.fillMaxWidth().padding(SbSpacingGenerated.lg),
        color = SbColors.Neutral.ink3,
        style = SbTypeGenerated.bodyMd,
    )
}

@Composable
private fun BackIcon() {
    // The description 返回 gives the back button an accessible label, unlike the decorative icons
    // elsewhere that pass null.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = SbColors.Neutral.ink)
}

// ——— 副信息格式化 ———

internal fun buddySubtitle(gender: String?, distanceM: Int?): String? {
    // Gender is added only when genderLabel returns non-empty text, and distance only when
    // distanceLabel returns non-null.
    val parts = buildList {
        genderLabel(gender).takeIf { it.isNotEmpty() }?.let(::add)
        distanceLabel(distanceM?.toDouble())?.let(::add)
    }
    // Returns null rather than an empty string when both parts are missing; otherwise the parts
    // are joined with " · ", e.g. gender label then distance label.
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" · ")
}

/**
 * Never returns null: the address is always the first part, and the distance follows only when
 * distanceLabel gives a value.
 */
internal fun venueSubtitle(address: String, distanceM: Int?): String {
    val parts = buildList {
        add(address)
        distanceLabel(distanceM?.toDouble())?.let(::add)
    }
    return parts.joinToString(" · ")
}

/**
 * reviewCount appears only inside the rating part, so a coach with no avgRating shows no count
 * even if reviewCount is non-zero.
 */
internal fun coachSubtitle(sportLabel: String?, avgRating: Double?, reviewCount: Int): String? {
    val parts = buildList {
        sportLabel?.let(::add)
        // For avgRating 4.26 and reviewCount 12 the part reads 4.3分（12 评）.
        avgRating?.let { add("${formatRating(it)}（$reviewCount 评）") }
    }
    return parts.takeIf { it.isNotEmpty() }?.joinToString(" · ")
}

private fun formatRating(r: Double): String {
    // Rounds to tenths with integer math, so there is no locale-dependent decimal formatting: 4.26
    // becomes 42.6, which rounds to 43.
    val rounded = (r * 10).roundToInt()
    // 43 splits into 43 / 10 = 4 and 43 % 10 = 3, giving 4.3分; a whole rating like 3.0 still keeps
    // one decimal as 3.0分.
    return "${rounded / 10}.${rounded % 10}分"
}

internal fun activitySubtitle(startAt: Long, signupCount: Int, capacity: Int?): String {
    // With capacity 10 and 3 signed up this reads 已报 3/10 人; with null capacity it is 已报 3 人, with
    // no limit shown.
    val signup = if (capacity != null) {
        "已报 $signupCount/$capacity 人"
    } else {
        "已报 $signupCount 人"
    }
    // The date comes first, so the result reads like 9月5日 08:05 · 已报 3/10 人.
    return "${formatActivityDateShort(startAt)} · $signup"
}

private fun formatActivityDateShort(ms: Long): String {
    // Converts with the device's current time zone, so the same startAt can show a different day
    // or hour on devices set to different zones.
    val dt = Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.currentSystemDefault())
    // Hour and minute are zero-padded to two digits, but month and day are not: 5 September at
    // 8:05 gives 9月5日 08:05.
    val h = dt.hour.toString().padStart(2, '0')
    val m = dt.minute.toString().padStart(2, '0')
    // No year is included, so dates in different years look the same.
    return "${dt.monthNumber}月${dt.dayOfMonth}日 $h:$m"
}

internal fun formatRouteLengthKm(m: Int): String {
    // Adding 50 before integer division rounds to the nearest 100 m with halves going up: 1249 m
    // gives 1299 / 100 = 12, and 1250 m gives 13.
    val tenths = (m + 50) / 100
    // The tenths are split with integer division, so 12 prints as 1.2 km, 13 as 1.3 km, and 0 m as
    // 0.0 km.
    return "${tenths / 10}.${tenths % 10} km"
}
