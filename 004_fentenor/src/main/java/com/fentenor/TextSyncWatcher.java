/*
 * removeAdhocWatcher reads TextView's private listener list by reflection to detect the first
 * TextSyncWatcher attached, and removes it when asked. onTextChanged puts the fixed string back
 * whenever the text differs.
 */
package com.fentenor;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.fentenor.editor.AdhocEditorUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Pins a TextView to a fixed text: any edit is reverted unless the visual editor is on.
 */
public class TextSyncWatcher implements TextWatcher {
    public String text;
    public TextView textView;

    public TextSyncWatcher(String text, TextView textView) {
        this.text = text;
        this.textView = textView;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AdhocLog.debug("AdhocTextWatcher", "onTextChanged: " + s.toString());


        if (AdhocEditorUtils.isEditing()) {
            return;
        }

        if (s.toString().equals(text)) {
            return;
        } else {
            // Detached during setText so that restoring the text does not call back into this
            // watcher and recurse. It is re-attached afterwards, which places it at the end of the
            // listener list.
            textView.removeTextChangedListener(this);
            textView.setText(text);
            textView.addTextChangedListener(this);
        }

    }

    public void afterTextChanged(Editable s) {
    }

    /**
     * @param doAction  true 删除
     */
    public static boolean removeAdhocWatcher(final TextView textView, boolean doAction) {
        // Returns true if a TextSyncWatcher is attached, removing the first one found when
        // doAction is true. Returns false for a null view, a missing field or list, or a
        // reflection failure.
        if (textView == null) {
            return false;
        }
        Field field = null;
        // Looks up the private mListeners field, naming android.widget.TextView so that subclasses
        // such as EditText resolve to the same field.
        try {
            /**
             * 查找mListeners字段
             */
            field = ReflectUtils.getField(textView.getClass(), "mListeners", "android.widget.TextView");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field == null) {
            return false;
        }
        List<Object> watcherList = null;
        Object listObject = null;
        try {
            listObject = ReflectUtils.getFieldValue(field, textView);
            // TextView creates this list only when a first listener is added, so null means no
            // watcher is attached.
            if (listObject == null) {
                return false;
            } else {
                watcherList = (List) listObject;
                /**
                 * 遍历 mListeners
                 */
                for (Object watcher : watcherList) {
                    if (watcher instanceof TextSyncWatcher) {
                        if (doAction) {
                            // Returning right after the removal stops the for-each from continuing
                            // over the list it just changed, which would throw
                            // ConcurrentModificationException.
                            textView.removeTextChangedListener((TextWatcher) watcher);
                        }
                        return true;
                    }
                }
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // Other failures, such as a failed cast to List, give false without logging.
            return false;
        }
        return false;
    }
}
