/*
 * A bordered, multi-line text box with a square cancel icon pinned to its top right, which reports
 * edits and cancel taps to listeners keyed by this view's id. Construction builds both children
 * and registers the box as the icon's click listener and as the field's text watcher.
 * afterTextChanged and onClick then forward each event to whichever listener is set at that
 * moment; if none is set, the event is dropped. setEnabled passes its flag on to both children.
 */
package com.cytavel.uiassets.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import app.ui.cancel.CancelIconView;
import com.telvelio.postwrap.R;

public class TextBoxView extends RelativeLayout implements View.OnClickListener, TextWatcher {

    private OnCancelListener cancelListener;
    private OnTextChangedListener textChangedListener;

    private ImeEditText editText;
    private CancelIconView cancelView;

    public TextBoxView(Context context, int id) {
        super(context);
        // Set before any listener can fire, since every report carries getId(); the XML
        // constructor takes its id from the attributes instead.
        setId(id);
        initViews(context);
    }

    public TextBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundDrawable(getResources().getDrawable(R.drawable.text_box_background));
        float padding = getResources().getDimension(R.dimen.cancel_icon_size);

        editText = (ImeEditText) LayoutInflater.from(context).inflate(R.layout.ime_edit_text, this, false);
        // The field's content is not saved to or restored from view state, so an owner that needs
        // it after recreation must call setText itself.
        editText.setSaveEnabled(false);
        editText.setSingleLine(false);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Right padding is cleared and replaced by a right margin the size of the icon, so text
        // wraps before it reaches the icon.
        editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), 0, editText.getPaddingBottom());
        editText.setBackgroundDrawable(null);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setHint(R.string.input_text_hint);
        editText.requestFocus();
        RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editTextParams.setMargins(0, 0, (int) padding, 0);
        addView(editText, editTextParams);

        cancelView = new CancelIconView(context);
        cancelView.setLineColor(R.color.cancel_line_color);
        cancelView.setLineWidth(R.dimen.cancel_line_width);
        // The icon is a square of the same size as the margin left for it beside the field.
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams((int) padding, (int) padding);
        cancelParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        cancelParams.addRule(ALIGN_PARENT_TOP, TRUE);
        addView(cancelView, cancelParams);
        cancelView.setOnClickListener(this);

        editText.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (textChangedListener != null) {
            // Runs after every edit, including setText calls, and hands over the whole current
            // text rather than the changed range.
            textChangedListener.onTextChanged(getId(), editable.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onClick(View view) {
        // Only clicks on the cancel icon are reported.
        if (view instanceof CancelIconView) {
            if (cancelListener != null) {
                cancelListener.onCancel(getId());
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnTextChangedListener(OnTextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // ViewGroup.setEnabled does not reach child views, so both children are set explicitly.
        cancelView.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public ImeEditText getEditText() {
        return editText;
    }

    public View getCancelView() {
        return cancelView;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * id is the view id of the reporting box, so one listener can serve several boxes.
     */
    public static interface OnTextChangedListener {
        public void onTextChanged(int id, String text);
    }

    public static interface OnCancelListener {
        public void onCancel(int id);
    }

}
