package org.calteno.yamibo.novel.ui.widget.reader

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.calteno.yamibo.novel.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The reader's own status bar while the system bars are hidden: the time, [title] and the battery. */
@Composable
fun CustomStatusBar(
    modifier: Modifier,
    statusBarHeight: Dp,
    backgroundColor: Color,
    contentColor: Color,
    title: String,
) {
    val context = LocalContext.current
    val time = remember { mutableStateOf("") }
    val battery = remember { mutableIntStateOf(100) }
    LaunchedEffect(Unit) {
        while (true) {
            time.value = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
            battery.intValue = batteryPercent(context)
            delay(30_000)
        }
    }
    val icon = when {
        battery.intValue >= 95 -> R.drawable.ic_battery_full
        battery.intValue >= 80 -> R.drawable.ic_battery_5
        battery.intValue >= 60 -> R.drawable.ic_battery_4
        battery.intValue >= 40 -> R.drawable.ic_battery_3
        battery.intValue >= 20 -> R.drawable.ic_battery_2
        else -> R.drawable.ic_battery_1
    }
    Row(
        modifier = modifier.background(backgroundColor).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(time.value, color = contentColor, fontSize = (statusBarHeight.value * 0.45f).coerceIn(9f, 14f).sp)
        Spacer(Modifier.width(8.dp))
        Text(title, color = contentColor, fontSize = 12.sp, maxLines = 1, modifier = Modifier.weight(1f))
        Icon(painterResource(icon), contentDescription = "电量 ${battery.intValue}%", tint = contentColor, modifier = Modifier.size(18.dp))
    }
}

private fun batteryPercent(context: Context): Int {
    val intent: Intent? = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
    val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
    return if (level >= 0 && scale > 0) level * 100 / scale else 100
}
