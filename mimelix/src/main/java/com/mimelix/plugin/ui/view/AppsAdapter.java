/*
 * Shows a list of BkAppInfo entries as rows that each have a name and a switch, and writes every
 * switch change straight back into the BkAppInfo taken from that list. The caller's list is
 * therefore both the input and the place where the user's choices end up. View holders are marked
 * as not recyclable. Rows with one of four fixed labels are always shown as on and cannot be
 * changed.
 */
package com.mimelix.plugin.ui.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.mimelix.plugin.R;
import com.mimelix.plugin.deviceowner.BkAppInfo;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself rather than a copy, so toggles change the caller's objects
     * and getItemCount follows the list's current size.
     */
    List<BkAppInfo> appList;
    public AppsAdapter(List<BkAppInfo> appList){
        this.appList=appList;
    }




    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app,parent,false);
        ViewHolder holder = new ViewHolder(view);
        // With recycling turned off, RecyclerView makes a fresh row for each position instead of
        // reusing a bound one, at the cost of inflating more views.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Removing the old listener first keeps the setChecked calls below from firing it and
        // writing this row's state into the BkAppInfo that listener captured.
        holder.switchOn.setOnCheckedChangeListener(null);

        final BkAppInfo appInfo=appList.get(position);
        holder.textView.setText(appInfo.getAppName());

        if(appInfo.isSwitchOn()){
            holder.switchOn.setChecked(true);
        }else {
            holder.switchOn.setChecked(false);
        }
        // Rows whose label matches one of these four names are forced on and locked, in the
        // shared BkAppInfo too, since the listener is attached only afterwards.
        if (appInfo.getAppName().equalsIgnoreCase("设置")||appInfo.getAppName().equalsIgnoreCase("电话")||appInfo.getAppName().equalsIgnoreCase("短信")||appInfo.getAppName().equalsIgnoreCase("相机")) {
            appInfo.setSwitchOn(true);
            holder.switchOn.setChecked(true);
            holder.switchOn.setEnabled(false);
        }else{
            holder.switchOn.setEnabled(true);
        }

        // The listener captures this row's appInfo, so a toggle only changes that object in memory
        // and nothing here saves it.
        holder.switchOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appInfo.setSwitchOn(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * Looks up the switch and the name view once from item_app, so binding does not search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        Switch switchOn;
        TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            switchOn=(Switch)itemView.findViewById(R.id.strategy_item_apps_switch);
            textView=(TextView)itemView.findViewById(R.id.strategy_item_apps_name);
        }
    }
}
