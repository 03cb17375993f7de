// Stand-in for thoughtbot expandablecheckrecyclerview: lists groups, each followed by its children while
// expanded; a tap on a group row expands/collapses it, a tap on a child row toggles the child's check.
package com.thoughtbot.expandablecheckrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class CheckableChildRecyclerViewAdapter<GVH extends GroupViewHolder, CCVH extends CheckableChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int GROUP = 2;
    private static final int CHILD = 1;

    private final List<? extends CheckedExpandableGroup> groups;
    private final boolean[] expanded;

    public CheckableChildRecyclerViewAdapter(List<? extends CheckedExpandableGroup> groups) {
        this.groups = groups;
        expanded = new boolean[groups.size()];
    }

    public List<? extends ExpandableGroup> getGroups() {
        return groups;
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expanded[groups.indexOf(group)];
    }

    public void toggleGroup(ExpandableGroup group) {
        int index = groups.indexOf(group);
        expanded[index] = !expanded[index];
        // Redraws the whole list, unlike the library, which notifies only the group row and the
        // inserted or removed range of child rows.
        notifyDataSetChanged();
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CCVH onCreateCheckChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindCheckChildViewHolder(CCVH holder, int flatPosition, CheckedExpandableGroup group, int childIndex);

    // {group index, child index or -1 for the group row}
    private int[] unflatten(int flatPos) {
        int pos = flatPos;
        for (int g = 0; g < groups.size(); g++) {
            if (pos == 0) {
                return new int[]{g, -1};
            }
            pos--;
            int children = expanded[g] ? groups.get(g).getItems().size() : 0;
            if (pos < children) {
                return new int[]{g, pos};
            }
            pos -= children;
        }
        throw new IndexOutOfBoundsException("position " + flatPos);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += 1 + (expanded[g] ? groups.get(g).getItems().size() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] == -1 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(new GroupViewHolder.OnGroupClickListener() {
                @Override
                public void onGroupClick(int flatPos) {
                    toggleGroup(groups.get(unflatten(flatPos)[0]));
                }
            });
            return holder;
        }
        CCVH holder = onCreateCheckChildViewHolder(parent, viewType);
        holder.setOnChildCheckedListener(new CheckableChildViewHolder.OnChildCheckedListener() {
            @Override
            public void onChildCheckChanged(View view, boolean checked, int flatPos) {
                int[] pos = unflatten(flatPos);
                groups.get(pos[0]).onChildClicked(pos[1], checked);
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] pos = unflatten(position);
        CheckedExpandableGroup group = groups.get(pos[0]);
        if (pos[1] == -1) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            CCVH child = (CCVH) holder;
            child.onBindViewHolder(position, group.isChildChecked(pos[1]));
            onBindCheckChildViewHolder(child, position, group, pos[1]);
        }
    }
}
