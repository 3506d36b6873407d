/*
 * Binds LanguageItem rows to a RecyclerView as a name and a checkbox. Each Holder registers itself
 * as its row's click listener and calls select with the row's adapter position. select keeps three
 * things in step: the items' checked flags, LanguageActivity.checkedStates at the same indexes,
 * and the saved "Key". It then redraws every row.
 */
package com.calvelia.mynameringtonemaker.ringtone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvelia.mynameringtonemaker.ringtone.LanguageActivity;
import com.calvelia.mynameringtonemaker.ringtone.MainActivity;
import com.calvelia.wordtopdfconverter.R;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    private final Context context;
    /**
     * The caller's list is kept by reference, so the checked flags select changes are visible to
     * its owner.
     */
    private final ArrayList<LanguageItem> items;

    public LanguageAdapter(Context context, ArrayList<LanguageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_language, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LanguageItem item = items.get(position);
        holder.nameView.setText(item.name);
        // Set on every bind because rows are recycled; a reused row would otherwise keep the state
        // of the item it showed before.
        holder.checkBox.setChecked(item.checked);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The tapped row becomes the only checked one, and its index is stored under "Key". */
    void select(int position) {
        // Example: tapping position 3 of 8 sets index 3 true and the other seven false in both
        // lists. The loop needs checkedStates to have an entry for every index of items.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).checked = i == position;
            LanguageActivity.checkedStates.set(i, i == position);
        }
        // The stored value is the row index, such as 5, which LanguageActivity reads back on its
        // next start.
        MainActivity.preferences.edit().putInt("Key", position).apply();
        // Every row is rebound, since the row that was checked before can be anywhere in the list.
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final CheckBox checkBox;

        Holder(View row) {
            super(row);
            nameView = (TextView) row.findViewById(R.id.language_name);
            checkBox = (CheckBox) row.findViewById(R.id.language_check);
            row.setOnClickListener(this);
        }

        public void onClick(View v) {
            // getAdapterPosition gives -1 while the row has no position; select then unchecks
            // every row and stores -1.
            select(getAdapterPosition());
        }
    }
}
