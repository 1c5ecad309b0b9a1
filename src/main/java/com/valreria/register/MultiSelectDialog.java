/*
 * Shows a list of strings in a dialog with check boxes so the user can pick any number of them,
 * then reports the result to a MultiSelectListener. The constructor stores the items, button
 * texts, listener and a comma-separated string of preselected values; onCreateView parses that
 * string into the list the OptionAdapter uses as its selection. Taps on rows add or remove an item
 * in that shared list, and the confirm button passes the same list to the listener. onStart then
 * stretches the dialog to full width.
 */
package com.valreria.register;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.RecyclerItemTouchListener;
import com.valreria.register.adapter.OptionAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")

public class MultiSelectDialog extends DialogFragment {

    public OptionAdapter adapter;
    RecyclerView recyclerView;
    List<String> items = new ArrayList<>();
    Context context;
    TextView titleView, selectView, cancelView;
    AppConfig theme;
    String title, selectText, cancelText;
    Typeface typeface;
    /**
     * Comma-separated preselected values; it must be non-null, since onCreateView calls trim on
     * it.
     */
    String selectedCsv;
    public MultiSelectListener listener;

    /**
     * After onCreateView this same list object is the adapter's selection, so row taps change it
     * directly.
     */
    List<String> selectedItems = new ArrayList<>();

    public MultiSelectDialog() {
    }

    public MultiSelectDialog(Context context, String title, String selectText, String cancelText, List<String> content, MultiSelectListener listener, String selectedCsv) {

        this.context = context;
        this.title = title;
        this.selectText = selectText;
        this.cancelText = cancelText;
        this.listener = listener;
        this.items = content;
        this.selectedCsv = selectedCsv;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Recreated by the framework (rotation, process restore) the dialog has lost its items and
        // listener, so it closes.
        if (listener == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        View root = inflater.inflate(R.layout.frg_dropdown, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        theme = new AppConfig(context);

        // A fixed placeholder word or a value equal to the title means nothing was chosen yet, so
        // the list stays empty. Otherwise the string is split on commas without trimming: "A,B"
        // gives ["A", "B"], while "A, B" gives "A" and " B", which would not match an item "B".
        if (!selectedCsv.trim().equals("انتخاب") && !selectedCsv.equals(title)) {
            selectedItems = new ArrayList<>();
            String[] extrnals_items_arr = selectedCsv.split(",");
            for (int i = 0; i < extrnals_items_arr.length; i++) {
                selectedItems.add(extrnals_items_arr[i]);
            }
        }

        typeface = theme.getFontTypeface();
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "font/fontawesome-webfont.ttf");

        recyclerView = (RecyclerView) root.findViewById(R.id.frg_dropdown_recy);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The "chack_box" mode string is passed as written; the same adapter and layout serve
        // SingleSelectDialog with "radio_button".
        adapter = new OptionAdapter(context, R.layout.cell_dropdown, items, "chack_box");
        adapter.selected = selectedItems;
        recyclerView.setAdapter(adapter);


        recyclerView.addOnItemTouchListener(
                new RecyclerItemTouchListener(context, new RecyclerItemTouchListener.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Each tap toggles the tapped item: remove drops its first matching entry
                        // by value, add appends it, and the whole list is redrawn so the marks
                        // update.
                        if (adapter.isSelected(items.get(position))) {
                            adapter.selected.remove(items.get(position));
                        } else {
                            adapter.selected.add(items.get(position));
                        }
                        adapter.notifyDataSetChanged();
                    }
                })
        );


        titleView = root.findViewById(R.id.frg_dropdown_title);
        titleView.setTypeface(typeface);
        titleView.setText(title);


        selectView = root.findViewById(R.id.frg_dropdown_txt_select);
        selectView.setTypeface(typeface);
        selectView.setText(selectText);


        cancelView = root.findViewById(R.id.frg_dropdown_txt_cancle);
        cancelView.setTypeface(typeface);
        cancelView.setText(cancelText);


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
                listener.onCancel();
            }
        });
        // The listener receives the adapter's live list rather than a copy, in the order the items
        // were picked, with preselected ones first.
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
                listener.onConfirm(adapter.selected);
            }
        });


        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        Dialog dialog = getDialog();
        // Returns early when no dialog exists, so the layout call below never runs on a missing
        // dialog.
        if (dialog == null) {
            return;
        }

        // Full width and content height are set in onStart because the dialog window has its final
        // size settings only once it is shown.
        getDialog().getWindow().setLayout(width, height);

    }

    public interface MultiSelectListener {
        void onConfirm(List<String> selectedItems);

        void onCancel();
    }
}
