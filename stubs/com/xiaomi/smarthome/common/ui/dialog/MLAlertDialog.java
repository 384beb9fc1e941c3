// Stand-in for the Xiaomi UI kit's MLAlertDialog (an alert dialog with a builder, list items, an
// input field with a warning line, and dismiss callbacks), written from its callers over Android's AlertDialog.
package com.xiaomi.smarthome.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * An AlertDialog built by {@link Builder}. A {@link DismissCallBack} hears just before and just
 * after the dialog is dismissed.
 */
public class MLAlertDialog extends AlertDialog {

    private DismissCallBack dismissCallBack;

    protected MLAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        if (dismissCallBack != null) {
            dismissCallBack.beforeDismissCallBack();
        }
        super.dismiss();
        if (dismissCallBack != null) {
            dismissCallBack.afterDismissCallBack();
        }
    }

    public void setDismissCallBack(DismissCallBack dismissCallBack) {
        this.dismissCallBack = dismissCallBack;
    }

    public interface DismissCallBack {
        void beforeDismissCallBack();

        void afterDismissCallBack();
    }

    /**
     * Collects the dialog's parts; show() (or create()) builds the dialog.
     */
    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private int[] viewSpacing;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;
        private int checkedItem = -1;
        private boolean singleChoice;
        private boolean cancelable = true;
        private DismissCallBack dismissCallBack;
        private EditText inputView;
        private EditText inputWithWarnView;
        private TextView warnView;
        private boolean emojiCheckOpen = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setView(View view) {
            this.view = view;
            this.viewSpacing = null;
            return this;
        }

        /**
         * The view with the given spacing around it (pixels); the last flag is kept for callers
         * that pass it and has no further effect.
         */
        public Builder setView(View view, int left, int top, int right, int bottom, boolean spacingSpecified) {
            this.view = view;
            this.viewSpacing = new int[]{left, top, right, bottom};
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            this.singleChoice = false;
            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            this.checkedItem = checkedItem;
            this.singleChoice = true;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDismissCallBack(DismissCallBack dismissCallBack) {
            this.dismissCallBack = dismissCallBack;
            return this;
        }

        /**
         * Whether emoji typed into the input fields are dropped (on by default).
         */
        public Builder setEmojiCheckOpen(boolean open) {
            this.emojiCheckOpen = open;
            return this;
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
        }

        private EditText newInput(String text, boolean selectAll) {
            EditText editText = new EditText(context);
            editText.setSingleLine(true);
            editText.setText(text);
            if (selectAll && text != null) {
                editText.setSelectAllOnFocus(true);
                editText.selectAll();
            } else if (text != null) {
                editText.setSelection(text.length());
            }
            return editText;
        }

        /**
         * A text field holding text, all of it selected when selectAll is true.
         */
        public Builder setInputView(String text, boolean selectAll) {
            inputView = newInput(text, selectAll);
            LinearLayout box = new LinearLayout(context);
            box.setPadding(dp(20), dp(8), dp(20), 0);
            box.addView(inputView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return setView(box);
        }

        /**
         * A text field with a warning line under it; warnTextId (0 for none) is shown in that
         * line, and the watcher hears every change of the text.
         */
        public Builder setInputViewWithWarn(String text, boolean selectAll, int warnTextId, TextWatcher watcher) {
            inputWithWarnView = newInput(text, selectAll);
            if (watcher != null) {
                inputWithWarnView.addTextChangedListener(watcher);
            }
            warnView = new TextView(context);
            if (warnTextId != 0) {
                warnView.setText(warnTextId);
            }
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setPadding(dp(20), dp(8), dp(20), 0);
            box.addView(inputWithWarnView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            box.addView(warnView);
            return setView(box);
        }

        public EditText getInputView() {
            return inputView;
        }

        public EditText getInputWithWarnViewInputView() {
            return inputWithWarnView;
        }

        public TextView getWarnView() {
            return warnView;
        }

        private static final InputFilter EMOJI_FILTER = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        if (kept == null) {
                            kept = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (kept != null) {
                        kept.append(source.charAt(i));
                    }
                }
                return kept;
            }
        };

        public MLAlertDialog create() {
            MLAlertDialog dialog = new MLAlertDialog(context);
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (emojiCheckOpen) {
                for (EditText editText : new EditText[]{inputView, inputWithWarnView}) {
                    if (editText != null) {
                        editText.setFilters(new InputFilter[]{EMOJI_FILTER});
                    }
                }
            }
            View content = view;
            if (items != null) {
                final ListView listView = new ListView(context);
                int layout = singleChoice ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1;
                listView.setAdapter(new ArrayAdapter<>(context, layout, items));
                if (singleChoice) {
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    if (checkedItem >= 0) {
                        listView.setItemChecked(checkedItem, true);
                    }
                }
                listView.setOnItemClickListener((parent, itemView, position, id) -> {
                    if (itemsListener != null) {
                        itemsListener.onClick(dialog, position);
                    }
                    if (!singleChoice) {
                        dialog.dismiss();
                    }
                });
                content = listView;
            }
            if (content != null) {
                if (viewSpacing != null) {
                    dialog.setView(content, viewSpacing[0], viewSpacing[1], viewSpacing[2], viewSpacing[3]);
                } else {
                    dialog.setView(content);
                }
            }
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            dialog.setDismissCallBack(dismissCallBack);
            return dialog;
        }

        public MLAlertDialog show() {
            MLAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
