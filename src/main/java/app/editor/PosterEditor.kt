/*
 * Defines the contract between the poster editing screen and its state holder. Output reaches the
 * UI as LiveData: the rendered bitmap, the selection box, mode changes, the randomize availability
 * flags, and one-shot prompts and events typed as Unit that carry no payload. The UI sends input
 * through plain method calls such as tool execution, colour changes, node creation, undo and redo.
 * generatePoster starts a session, while getMode and getCurrentNode are read directly instead of
 * observed.
 */
package app.editor

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import app.actions.ActionType
import app.panel.item.EffectControl
import app.panel.item.EnumItem
import app.panel.item.Item
import app.panel.item.ItemType
import app.randomize.RandomizeAction
import app.selection.Selection
import com.cytavel.data.data.Node
import com.cytavel.data.files.Poster
import kotlinx.coroutines.flow.Flow

interface PosterEditor {

    fun getEffectControls(): LiveData<List<EffectControl>>
    fun getAddFontsPrompt(): LiveData<Unit>
    fun getMode(): EditorMode
    fun selectionBoxCurrent(): LiveData<Selection>
    fun getUndoneNode(): LiveData<Node>
    fun getSelectedColor(): LiveData<Int>
    fun getRatePrompt(): LiveData<Unit>
    fun getAddTextEvent(): LiveData<Unit>
    fun getPickImageEvent(): LiveData<Unit>
    fun getMigrationPrompt(): LiveData<Unit>
    fun getInvalidateMenu(): LiveData<Unit>
    fun getSelectionApplied(): LiveData<Unit>
    fun isSaving(): LiveData<Boolean>
    fun isColorSelectorVisible(): LiveData<Boolean>
    fun canRandomizeLayout(): LiveData<Boolean>
    fun canRandomizeFont(): LiveData<Boolean>
    fun canRandomizeColor(): LiveData<Boolean>
    fun canRandomizeEffect(): LiveData<Boolean>
    fun getShareIntent(): LiveData<Intent>
    fun getCurrentNode(): Node
    fun getPosterSize(): LiveData<Poster.Size>
    fun getBitmap(): LiveData<Bitmap>
    fun togglePendingAction(type: RandomizeAction)
    fun executeTool(id: Int)
    fun createTextNode(text: String)
    fun setColor(color: Int)
    fun redo()
    fun setMode(value: EditorMode)
    /**
     * Callers may omit value and source, in which case they receive -10101 and null.
     */
    fun randomize(action: RandomizeAction, value: Int = -10101, source: ItemType? = null)
    fun setEffectSelected(id: Int, selected: Boolean)
    fun isToolVisible(id: Int): Boolean
    fun loadFonts()
    /**
     * Selections come in here as a Flow and go back out through selectionBoxCurrent as LiveData.
     */
    fun observeSelectionBox(selections: Flow<Selection>)
    fun drawPoster()
    fun setSize(width: Int, height: Int)
    fun saveToGallery(copy: Boolean)

    fun createImageNode(uri: Uri)

    fun applyPickedColor(color: Int)

    fun addNode(type: EnumItem.ShapeType)

    fun renderSelection(type: ActionType)
    fun getOptionItems(): LiveData<List<Item<*, *>>>
    /**
     * Carries the previous mode first and the new mode second.
     */
    fun getModeChange(): LiveData<Pair<EditorMode, EditorMode>>
    fun undo()
    fun showRatePromptIfDue(): Boolean
    /**
     * Starts a fresh poster from texts, images and a size, or opens the saved poster at path.
     */
    fun generatePoster(
        text: List<String>?,
        imageUrls: List<PosterImage>?,
        path: String?,
        size: Poster.Size?
    )
    fun handleBack(): Boolean
    fun setScreenSize(width: Int, height: Int)
    fun onAppRated()
    fun migrateFonts()
    fun checkFontMigrationPrompt()
}
