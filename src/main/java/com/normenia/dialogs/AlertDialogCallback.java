/*
 * Single-method callback through which a dialog button passes a value of type T back to its owner.
 */
package com.normenia.dialogs;

public interface AlertDialogCallback<T> {
    void alertDialogCallback(T ret);
}
