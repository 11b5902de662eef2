/*
 * Provides two themed Material 3 sliders for the reader: a thin continuous progress slider and a
 * labeled setting slider with discrete steps. Both clamp the incoming value into the range and
 * pass every change straight back, so the caller owns the state.
 */
package org.calteno.yamibo.novel.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.ui.theme.yamiboSliderColors

@Composable
fun ReaderProgressSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    modifier: Modifier = Modifier,
    onValueChangeFinished: (() -> Unit)? = null
) {
    // Clamping draws an out-of-range value, such as 1.2 with range 0f..1f, at the nearest end.
    val currentValue = value.coerceIn(valueRange.start, valueRange.endInclusive)
    // steps = 0 keeps the slider continuous; onValueChangeFinished, when given, runs once the user
    // lets go.
    Slider(
        value = currentValue,
        onValueChange = onValueChange,
        modifier = modifier.height(24.dp),
        valueRange = valueRange,
        steps = 0,
        onValueChangeFinished = onValueChangeFinished,
        colors = yamiboSliderColors(),
    )
}

@Composable
fun ReaderSettingSlider(
    label: String,
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    val currentValue = value.coerceIn(valueRange.start, valueRange.endInclusive)
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 82 dp label width lines up sliders across stacked setting rows.
        Text(
            text = label,
            modifier = Modifier.width(82.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp
        )
        // Takes the width left after the label; steps counts positions between the ends, so
        // 0f..10f with 9 steps snaps to whole numbers.
        Slider(
            value = currentValue,
            onValueChange = onValueChange,
            modifier = Modifier
                .weight(1f)
                .height(32.dp),
            valueRange = valueRange,
            steps = steps,
            onValueChangeFinished = null,
            colors = yamiboSliderColors(),
        )
    }
}
