package com.elvelin.framework.cloud_sign;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;

/**
 * A titled list to pick one entry from; each entry shows its second value.
 */
public class ListDialog extends DialogFragment {

    public static class APair<F, S> {
        public final F first;
        public final S second;

        public APair(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }

    public interface AListener {
        void onItemClick(APair item);
    }

    private String title;
    private ArrayList<? extends APair> items;
    private AListener listener;

    public static ListDialog create(String title, ArrayList<? extends APair> items, AListener listener) {
        ListDialog dialog = new ListDialog();
        dialog.title = title;
        dialog.items = items;
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Recreated by the system (after a rotation, say), the dialog has lost its items and listener:
     * it closes, and the user opens the list again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (items == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).second.toString();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(labels, (dialog, which) -> listener.onItemClick(items.get(which)))
                .create();
    }
}
