/*
 * Enables the listener's OK button when the delay posted by CheckedChangeListener has passed.
 */
package com.lanvenor.android.activities;

class EnableButtonRunnable implements Runnable {
    final CheckedChangeListener listener;

    EnableButtonRunnable(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if(listener.button!=null)
            listener.button.setEnabled(true);
    }
}
