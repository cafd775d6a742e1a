/*
 * Callback contract for four distinct actions, each receiving the item it was triggered on.
 */
package com.gallevio.photogrid.store.ui.adapter;

public interface ItemActionListener<T> {
    void onPrimaryAction(T item);

    void onSecondaryAction(T item);

    void onTertiaryAction(T item);

    void onQuaternaryAction(T item);
}
