package app.editor

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import app.action.ActionType
import app.panel.item.EffectControl
import app.panel.item.EnumItem
import app.panel.item.Item
import app.panel.item.ItemType
import app.randomize.RandomizeAction
import app.selection.Selection
import com.cytavel.data.data.Node
import com.cytavel.data.files.Poster

/**
 * Contract between the poster editing screen and its view model; one-shot events are exposed as
 * LiveData.
 */
interface PosterEditor {


    val items: LiveData<List<EffectControl>>
    val navigation: LiveData<a8.q_2>
    val mode: EditorMode
    val edit:LiveData<Boolean>
    val template:LiveData<Selection>
    val nodes: LiveData<Node>
    val selectedIndex:LiveData<Int>
    val toast:LiveData<a8.q_2>
    val loadEvent:LiveData<a8.q_2>
    val navigateBack:LiveData<a8.q_2>
    val isSaving:LiveData<Boolean>
    val showDialog:LiveData<a8.q_2>
    val isProcessing:LiveData<Boolean>
    val error:LiveData<a8.q_2>
    val shareIntent:LiveData<Intent>
    val currentNode:Node?
    val posterSize:LiveData<Poster.Size>
    val isSharing:LiveData<Boolean>
    val preview:LiveData<Bitmap>
    fun applyRandomization(action:RandomizeAction)
    fun selectItem(index:Int)
    fun setText(text:String)
    fun selectTemplate(index:Int)
    fun redo()
    fun setMode(mode:EditorMode)
    /**
     * The default index -10101 is a marker value meaning no index was passed.
     */
    fun randomize(action:RandomizeAction,index:Int = -10101,type:ItemType? = null)
    fun setVisibility(index:Int,visibility: Boolean)
    fun isVisible(index:Int): Boolean
    fun refresh()
    fun reset()
    fun collectItems(touchPoint:x8.f_2<Selection>)
    fun save()
    fun share()
    fun setSize(width: Int, height: Int)
    fun setLocked(
        locked: Boolean
    )

    fun loadImage(uri: Uri)

    fun setColorIndex(colorIndex:Int)

    /**
     * Despite its name, this takes the shape type to use.
     */
    fun setShapeListener(listener: EnumItem.ShapeType)

    fun isEmpty() : LiveData<Boolean>
    fun setDrawListener(listener: ActionType?)
    val colorPairs: LiveData<List<Item<Any, Any>>>
    /**
     * Carries a pair of modes, presumably previous and new; the pair's order is not fixed here.
     */
    val modeChange: LiveData<a8.j_2<EditorMode,EditorMode>>
    fun undo()
    fun canUndo(): Boolean
    /**
     * Starts a fresh poster from texts, images, a name and a size, unlike the no-argument reset.
     */
    fun reset(
        text: List<String>,
        images: List<Image>,
        name: String,
        size: Poster.Size
    )
    val removeAt: LiveData<Boolean>
    fun moveItem(from: Int, to: Int)
    val clearAll: LiveData<a8.q_2>
    val hasChanges:Boolean
    fun onResume()
}
