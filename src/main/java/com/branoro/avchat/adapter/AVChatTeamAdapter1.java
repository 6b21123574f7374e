/*
 * Inflates the team tile layout and records each bound holder under a key built from the item's
 * type, team id and account; it fills in no view content. Old entries are never removed, so a
 * recycled holder also stays under the keys of items it was bound to earlier.
 */
package com.branoro.avchat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.avchat.R;
import com.branoro.avchat.common.AVChatTeamItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVChatTeamAdapter1 extends RecyclerView.Adapter<AVChatTeamAdapter1.TeamViewHolder> {

  private Context context;
  private List<AVChatTeamItem> data;
  private Map<String, TeamViewHolder> holderMap = new HashMap<>();

  public AVChatTeamAdapter1(Context context, List<AVChatTeamItem> data) {
    this.context = context;
    this.data = data;
  }

  @Override
  public AVChatTeamAdapter1.TeamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new TeamViewHolder(
        LayoutInflater.from(context).inflate(R.layout.view_av_chat_team_item, parent, false));
  }

  @Override public void onBindViewHolder(AVChatTeamAdapter1.TeamViewHolder holder, int position) {
    AVChatTeamItem item = data.get(position);
    holderMap.put(getItemKey(item), holder);
  }

  @Override public int getItemCount() {
    return data.size();
  }

  private String getItemKey(AVChatTeamItem item) {
    // For example, type 1, team "t1" and account "bob" give "1_t1_bob".
    return item.type + "_" + item.teamId + "_" + item.account;
  }

  public class TeamViewHolder extends RecyclerView.ViewHolder {

    public TeamViewHolder(View itemView) {
      super(itemView);
    }
  }
}
