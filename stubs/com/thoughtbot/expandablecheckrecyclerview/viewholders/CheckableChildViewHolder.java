// Stand-in for thoughtbot expandablecheckrecyclerview: a child row whose tap toggles its Checkable.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;

public abstract class CheckableChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnChildCheckedListener {
        void onChildCheckChanged(View view, boolean checked, int flatPos);
    }

    private OnChildCheckedListener listener;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract Checkable getCheckable();

    public void onBindViewHolder(int flatPos, boolean checked) {
        getCheckable().setChecked(checked);
    }

    public void setOnChildCheckedListener(OnChildCheckedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        getCheckable().toggle();
        if (listener != null) {
            listener.onChildCheckChanged(v, getCheckable().isChecked(), getAdapterPosition());
        }
    }
}
