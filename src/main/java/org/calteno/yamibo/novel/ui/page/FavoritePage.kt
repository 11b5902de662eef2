package org.calteno.yamibo.novel.ui.page

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.calteno.yamibo.novel.ui.vm.FavoriteVM

@Composable
private fun ManageDoneButton(vm: FavoriteVM, color: Color) {
    // Size is applied before padding, so the button keeps its 44dp footprint and the 4dp end
    // padding is taken from inside it.
    IconButton(
        onClick = { vm.toggleManageMode() },
        modifier = Modifier
            .size(44.dp)
            .padding(end = 4.dp)
    ) {
        Icon(
            Icons.Default.Check,
            contentDescription = "完成",
            modifier = Modifier.size(24.dp),
            tint = color
        )
    }
}

@Composable
fun ManageActionButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    content: @Composable () -> Unit
) {
    // Clip comes before clickable so the press ripple stays inside the rounded corners. Padding
    // comes after, so the padded area still responds to taps.
    Row(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        content()
        Spacer(Modifier.width(4.dp))
        // The label never wraps and stays on a single line.
        Text(text, color = color, fontSize = 13.sp, softWrap = false, maxLines = 1)
    }
}
