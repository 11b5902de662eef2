/*
 * Draws the outlined frame around a search text field, with a placeholder and a clear button,
 * reading and writing the shared search state.
 */
package org.calteno.yamibo.novel.ui.widget

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

internal class SearchDecoration(
    private val searchInteraction: MutableInteractionSource,
    private val searchState: MutableState<String>
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(innerTextField: @Composable () -> Unit) {
        // The value and interaction source passed here must be the same ones the inner text field
        // uses, so the outline's focus look and the placeholder follow the real field; the
        // placeholder shows only while the value is empty.
        OutlinedTextFieldDefaults.DecorationBox(
            value = searchState.value,
            innerTextField = innerTextField,
            enabled = true,
            singleLine = true,
            visualTransformation = VisualTransformation.None,
            interactionSource = searchInteraction,
            isError = false,
            placeholder = { Text(text = "搜索版块或帖子", maxLines = 1) },
            trailingIcon = {
                if (searchState.value.isNotBlank()) {
                    // The button appears only while the query has non-blank text; clicking it sets
                    // the state to an empty string, which hides the button again and brings the
                    // placeholder back.
                    IconButton(
                        onClick = { searchState.value = "" },
                        modifier = Modifier.size(36.dp)
                    ) {
                        Icon(Icons.Default.Clear, contentDescription = "清空搜索")
                    }
                }
            },
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
        )
    }
}
