/*
 * Builds list cells through SimpleCursorAdapter and, once per new cell, looks up the view bound to
 * the first target id and keeps it in a ViewHolder set as the cell's tag, so binding code can
 * reach it without another lookup.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * A SimpleCursorAdapter whose cells carry a ViewHolder with the cell's first bound text view.
 */
public class HolderCursorAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView textView;
    }

    public HolderCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        // mTo holds the ids passed as to, so that array needs at least one entry.
        holder.textView = view.findViewById(mTo[0]);
        view.setTag(holder);
        return view;
    }
}
