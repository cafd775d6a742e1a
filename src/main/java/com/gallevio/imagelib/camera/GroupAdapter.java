/*
 * Binds one tab for each CameraStickerGroup in groups, read by position. A tab's selected state
 * comes from faceListView.scrollPosition at bind time, so the marked tab changes only when items
 * are rebound. A click reads the holder's current adapter position rather than the bound one and
 * sets the pager to that index, so tab order and page order must match.
 */
package com.gallevio.imagelib.camera;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallevio.baselib.sns.data.response.CameraStickerGroup;
import com.gallevio.imagelib.R;

import java.util.List;

/**
 * The sticker picker's group tabs. A tab's item id is its numeric group id; a click turns the
 * pager to its page, and the tab of the page shown is marked.
 */
final class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.Holder> {
    private final FaceListView faceListView;
    private final List<CameraStickerGroup> groups;
    private final Context context;

    GroupAdapter(FaceListView faceListView, List<CameraStickerGroup> groups, Context context) {
        this.faceListView = faceListView;
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public long getItemId(int position) {
        // Group ids must be numeric strings, or Long.parseLong throws NumberFormatException; for
        // example "14" gives 14.
        return Long.parseLong(groups.get(position).id);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.face_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        String id = groups.get(position).id;
        // Group id "14" gets the clip label, and any other id is formatted into the face_group
        // string.
        holder.name.setText("14".equals(id) ? context.getString(R.string.face_group_clip) : context.getString(R.string.face_group, id));
        holder.itemView.setSelected(position == faceListView.scrollPosition);
        holder.itemView.setOnClickListener(v -> faceListView.viewPager.setCurrentItem(holder.getAdapterPosition()));
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.face_group_name);
        }
    }
}
