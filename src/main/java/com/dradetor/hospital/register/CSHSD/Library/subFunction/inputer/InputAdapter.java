/*
 * Turns a list of InputFieldElement entries into form rows for an adapter view; getView picks a
 * layout by each element's type and fills it from the element. Edits and check toggles go back
 * through ValueCallback with the row position, and taps on button rows through EventCallback, so
 * the owning screen keeps the values. initCustom must run before any row is drawn, because every
 * builder indexes backgroundDrawable by shape and the callbacks are called without null checks.
 */
package com.dradetor.hospital.register.CSHSD.Library.subFunction.inputer;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dradetor.hospital.register.CSHSD.R;

import java.util.ArrayList;

public class InputAdapter  extends ArrayAdapter<InputFieldElement> {

    /**
     * This is the same list object handed to the superclass, so changes made through either
     * reference are seen by both.
     */
    private ArrayList<InputFieldElement> inputFieldElements;
    /**
     * Background resources are indexed by each element's shape, so the array needs an entry for
     * every shape in use; the default shape 3 needs at least four entries.
     */
    private int[] backgroundDrawable;
    private ValueCallback valueCallback;
    private EventCallback eventCallback;

    public InputAdapter(@NonNull Context context, int resource, @NonNull ArrayList<InputFieldElement> objects) {
        super(context, resource, objects);
        this.inputFieldElements = objects;
    }

    public void initCustom(int[] backgroundDrawable, ValueCallback valueCallback, EventCallback eventCallback) {
        this.backgroundDrawable = backgroundDrawable;
        this.eventCallback = eventCallback;
        this.valueCallback = valueCallback;
    }

    /**
     * A new row is inflated on every call and convertView is ignored. Because case 0 falls
     * through, types 0 and 4 both build an edit row; type 1 builds a button row, 2 a memo row and
     * 3 a check row. Any other type gets an unfilled memo layout.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        InputFieldElement showData = inputFieldElements.get(position);

        switch (showData.getType()) {
            case 0:{

            }
            case 4:{
                return createEditCell(parent, layoutInflater, showData, position);
            }
            case 1:{
                return createButtonCell(parent, layoutInflater, showData, position);
            }
            case 2:{
                return createMemoCell(parent, layoutInflater, showData, position);
            }
            case 3:{
                return createCheckCell(parent, layoutInflater, showData, position);
            }
            default:{
                return layoutInflater.inflate(R.layout.input_memo_cell, parent, false);
            }
        }


    }


    private View createEditCell(ViewGroup parent, LayoutInflater layoutInflater, InputFieldElement showData, int position) {
        View convertView = layoutInflater.inflate(R.layout.input_edit_cell, parent, false);
        // Edit rows are tagged with the string Position-N while the other builders tag with the
        // Integer position, so a findViewWithTag lookup must use the matching form.
        convertView.setTag(String.format("Position-%d", position));
        ConstraintLayout constraintLayout = convertView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[showData.getShape()]);

        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        titleTextView.setTextSize(40);
        titleTextView.setText(showData.getTitle());
        titleTextView.setBackgroundResource(backgroundDrawable[showData.getShape()]);

        TextView memoTextView = convertView.findViewById(R.id.memoTextView);
        memoTextView.setTextSize(12);
        memoTextView.setText(showData.getPleaseHold());

        EditText editText = convertView.findViewById(R.id.inputEditText);
        // A read-only edit row loses focusability, which keeps the keyboard closed, but its text
        // is still set and shown.
        if (showData.getReadOnly() == 1) {
            editText.setFocusable(false);
        }
        editText.clearFocus();
        // The value is set before the watcher below is attached, so filling the row does not
        // report a change.
        editText.setText(showData.getValue());
        InputFilter[] FilterArray = new InputFilter[1];
        // maxLen caps the typed length; the default Integer.MAX_VALUE leaves it effectively
        // unlimited.
        FilterArray[0] = new InputFilter.LengthFilter(showData.getMaxLen());
        editText.setFilters(FilterArray);

        // Keyboard 1 gives digits, 2 a phone pad and 3 an email keyboard. Any other value gives
        // plain text, or masked password text when the row type is 4.
        switch (showData.getKeyboard()) {
            case 1: {
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            }
            case 2:{
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            }
            case 3:{
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            }
            default: {
                if (showData.getType() == 4) {
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The full current text is reported on every change along with this row's
                // position, not only when editing ends.
                valueCallback.inputValueDidFinish(position, editText.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return convertView;
    }

    private View createButtonCell(ViewGroup parent, LayoutInflater layoutInflater, InputFieldElement showData, int position) {
        View convertView = layoutInflater.inflate(R.layout.input_button_cell, parent, false);
        convertView.setTag(position);
        ConstraintLayout constraintLayout = convertView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[showData.getShape()]);

        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        titleTextView.setTextSize(40);
        titleTextView.setText(showData.getTitle());
        titleTextView.setBackgroundResource(backgroundDrawable[showData.getShape()]);

        TextView answerTextview = convertView.findViewById(R.id.answerTextview);
        // Shows the element's value; this row never writes value itself.
        answerTextview.setText(showData.getValue());

        TextView memoTextView = convertView.findViewById(R.id.memoTextView);
        memoTextView.setTextSize(12);
        memoTextView.setText(showData.getPleaseHold());

        Button inputButton = convertView.findViewById(R.id.inputButton);

        // Only rows whose readOnly is 0 get a click listener, so a read-only row's button does
        // nothing.
        if (showData.getReadOnly() == 0) {
            inputButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventCallback.buttonClick(position);
                }
            });
        }
        return convertView;
    }

    private View createMemoCell(ViewGroup parent, LayoutInflater layoutInflater, InputFieldElement showData, int position) {
        View convertView = layoutInflater.inflate(R.layout.input_memo_cell, parent, false);
        convertView.setTag(position);
        ConstraintLayout constraintLayout = convertView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[showData.getShape()]);

        TextView memoTextView = convertView.findViewById(R.id.memoTextView);
        // Memo rows show only the title, in large text, and take no input.
        memoTextView.setTextSize(40);
        memoTextView.setText(showData.getTitle());
        return convertView;
    }

    private View createCheckCell(ViewGroup parent, LayoutInflater layoutInflater, InputFieldElement showData, int position) {
        View convertView = layoutInflater.inflate(R.layout.input_check_cell, parent, false);
        convertView.setTag(position);
        ConstraintLayout constraintLayout = convertView.findViewById(R.id.inputConstraintLayout);
        constraintLayout.setBackgroundResource(backgroundDrawable[showData.getShape()]);

        TextView titleTextView = convertView.findViewById(R.id.memoTextView);
        titleTextView.setText(showData.getTitle());
        ImageButton checkBox = convertView.findViewById(R.id.checkImageButton);
        // value must be non-null here. Exactly "true" selects the box, and any other text, such as
        // "TRUE" or "", leaves it clear.
        checkBox.setSelected(showData.getValue().equals("true"));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read-only rows ignore taps entirely, so neither the element nor the callback
                // sees a change.
                if (showData.getReadOnly() == 1) {
                    return;
                }
                if (checkBox.isSelected()) {
                    checkBox.setSelected(false);
                    // The toggle writes "true" or "false" straight into the element, so its value
                    // is current before the callback runs.
                    showData.setValue("false");
                } else {
                    checkBox.setSelected(true);
                    showData.setValue("true");
                }
                valueCallback.inputValueDidFinish(position, showData.getValue());
            }
        });
        if (showData.getReadOnly() == 1) {
            checkBox.setFocusable(false);
        }
        return convertView;
    }

    public interface ValueCallback {
        public void inputValueDidFinish(int position, String value);
    }

    public interface EventCallback {
        public void buttonClick(int position);
    }
}
