/*
 * Backs an expandable Android list in which each group is a course and each child is one of its
 * files, showing download progress and a play or open action per file. Group and child rows are
 * built in getGroupView and getChildView, which also fill two caches keyed by file ID: the row
 * view and whether its group is expanded. Download events arriving through EventBus on the main
 * thread are parsed and passed to updateProgressAndStatusView, which redraws only the cached row
 * of that file, and only when its group is expanded. Calling notifyDataSetChanged empties both
 * caches, so rows register again as the list redraws them.
 */
package com.branoro.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branoro.common.sdk.log.MLog;
import com.branoro.course.R;
import com.branoro.course.bean.DownloadBean;
import com.branoro.course.database.CourseEntityDao;
import com.branoro.course.event.CourseEvent;
import com.branoro.course.model.CourseEntityInfo;
import com.branoro.course.model.CourseInfo;
import com.branoro.course.model.DownloadStateType;
import com.branoro.course.util.OutUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adapter that holds the course list by reference and must be released with onDestroy, because the
 * constructor registers it with the default EventBus.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<CourseInfo> courseInfoList;
    /**
     * File ID to the row view currently showing that file, used by event-driven refreshes.
     */
    private ConcurrentHashMap<String, View> cacheItemsView;
    /**
     * Expanded flags: group rows store theirs under a key built from course ID plus group
     * position, and child rows copy that value under their file ID.
     */
    private ConcurrentHashMap<String, Boolean> cacheExpandedMap;
    /**
     * When true, group rows show a checkbox that adds or removes the group position in
     * groupSelectedSet.
     */
    private boolean isGroupSelectMode;
    private Set<Integer> groupSelectedSet;
    private Set<Integer> childSelectedSet;
    private CheckListener checkListener;
    private PlayListener playListener;
    private DownloadBean downloadBean;
    private Gson gson;

    /**
     * Format strings read once from resources: downloaded and total size, total size alone, and
     * the file count of a course.
     */
    String out_size_down;
    String out_size;
    String out_total_course;
    public ExpandableListAdapter(Context context) {
        this.context = context;
        this.courseInfoList = new ArrayList<>();
        this.cacheItemsView = new ConcurrentHashMap<>();
        this.cacheExpandedMap = new ConcurrentHashMap<>();
        this.groupSelectedSet = new HashSet<>();
        this.childSelectedSet = new HashSet<>();
        downloadBean = DownloadBean.getInstance(context);
        gson = new Gson();
        out_size_down=context.getString(R.string.out_size_down);
        out_size=context.getString(R.string.out_size);
        out_total_course=context.getString(R.string.out_total_course);
        // Registration lets the onEvent methods receive download events; without the matching
        // onDestroy call the bus keeps a reference to this adapter.
        EventBus.getDefault().register(this);
    }

    /**
     * Must be called when the owning screen is torn down, so events stop reaching this adapter and
     * its cached views.
     */
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Stores the list itself rather than a copy and does not refresh; callers follow it with
     * notifyDataSetChanged.
     */
    public void setCourseInfoList(List<CourseInfo> courseInfoList) {
        this.courseInfoList = courseInfoList;
    }


    @Override
    public void notifyDataSetChanged() {
        if(cacheItemsView != null) {
            cacheItemsView.clear();
        }
        if(cacheExpandedMap != null) {
            cacheExpandedMap.clear();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return courseInfoList != null ? courseInfoList.size(): 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        if(courseInfoList != null) {
            CourseInfo courseInfo = courseInfoList.get(groupPosition);
            if(courseInfo != null) {
                List<CourseEntityInfo> courseEntityInfoList = courseInfo.getList();
                return (courseEntityInfoList != null && !courseEntityInfoList.isEmpty()) ?
                        courseEntityInfoList.size() : 0;
            }
        }

        return 0;
    }

    @Override
    public CourseInfo getGroup(int groupPosition) {
        if(courseInfoList != null && !courseInfoList.isEmpty()){
            return courseInfoList.get(groupPosition);
        }

        return null;
    }

    @Override
    public CourseEntityInfo getChild(int groupPosition, int childPosition) {
        if(courseInfoList != null) {
            CourseInfo courseInfo = courseInfoList.get(groupPosition);
            if(courseInfo != null) {
                List<CourseEntityInfo> courseEntityInfoList = courseInfo.getList();
                if(courseEntityInfoList != null && !courseEntityInfoList.isEmpty()) {
                    return courseEntityInfoList.get(childPosition);
                }
            }
        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_out_lesson_header, null);
            convertView.setTag(new GroupViewHolder(convertView));
        }
        holder = (GroupViewHolder) convertView.getTag();
        try {
            // A position counts as selected only while it is in groupSelectedSet, so selections
            // follow list positions, not courses.
            boolean isSelected = this.groupSelectedSet.contains(groupPosition);
            if(isGroupSelectMode) {
                // The listener is attached before setChecked, so setChecked fires it whenever the
                // recycled checkbox held a different state, updating the set and notifying
                // checkListener.
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        if(checked) {
                            groupSelectedSet.add(groupPosition);
                        }
                        else {
                            groupSelectedSet.remove(groupPosition);
                        }

                        if(checkListener != null) {
                            checkListener.onClick(checked, groupPosition);
                        }
                    }
                });
                holder.checkbox.setChecked(isSelected);
                holder.checkbox.setVisibility(View.VISIBLE);
            }
            else {
                // Outside select mode a drawn group drops its selection, so leaving select mode
                // clears selections as groups are redrawn.
                if(isSelected) {
                    groupSelectedSet.remove(groupPosition);
                }
                holder.checkbox.setChecked(false);
                holder.checkbox.setVisibility(View.GONE);
            }

            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MLog.d("CheckBox click");
                }
            });
            CourseInfo courseInfo = getGroup(groupPosition);
            if(null != courseInfo) {
                // Records this group's expanded state for getChildView, which copies it to each
                // file; group rows therefore need to be drawn before their children for the copy
                // to find a value.
                cacheExpandedMap.put(courseInfo.getCourseID() + groupPosition, isExpanded);
                holder.header.setText(courseInfo.getName());
                holder.count.setTextColor(Color.DKGRAY);
                // When the format string contains the character 个 the formatted count stands
                // alone; otherwise an English word is appended, for example 3 gives " Coursewares"
                // and 1 gives " Courseware".
                if(out_total_course.contains("个")){
                    holder.count.setText(String.format(out_total_course,getChildrenCount(groupPosition)));
                }
                else {
                    holder.count.setText(String.format(out_total_course,getChildrenCount(groupPosition)) + (getChildrenCount(groupPosition) > 1 ? " Coursewares" : " Courseware"));
                }
            }
            ImageView expandTag = convertView.findViewById(R.id.expandTag);
            if(isExpanded){
                expandTag.setImageResource(R.drawable.out_arrow_down);
            }else {
                expandTag.setImageResource(R.drawable.out_arrow_right);
            }
        }
        catch (Exception e) {
            // Any failure while binding is logged and the view is still returned, possibly showing
            // stale content.
            MLog.e(e.getMessage());
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_out_lesson_item, null);
            convertView.setTag(new ChildViewHolder(convertView));
        }
        holder = (ChildViewHolder) convertView.getTag();
        try {
            final CourseInfo courseInfo = getGroup(groupPosition);
            final CourseEntityInfo courseEntityInfo = getChild(groupPosition, childPosition);
            // Only the first child of a group shows the top divider.
            holder.topLine.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
            if(null != courseEntityInfo) {
                if(courseInfo != null) {
                    // The file inherits the expanded flag of its group, which
                    // updateProgressAndStatusView requires before it will refresh this row.
                    cacheExpandedMap.put(courseEntityInfo.getFileID(), cacheExpandedMap.get(courseInfo.getCourseID() +   groupPosition));
                }
                // Maps the file ID to this row's view so download events can update it directly
                // without a full redraw. A recycled view first drops the file it showed before, so
                // that file's events no longer redraw it.
                cacheItemsView.values().remove(convertView);
                cacheItemsView.put(courseEntityInfo.getFileID(), convertView);
                // A non-empty extra string is JSON holding size, down_length, date and a numeric
                // state; a missing or unparsable value throws into the catch below, and the title
                // is then left unset.
                if(!TextUtils.isEmpty(courseEntityInfo.getExtra())) {
                    Map<String, String> extra = gson.fromJson(courseEntityInfo.getExtra(), HashMap.class);
                    long size = Long.parseLong(extra.get("size"));
                    long downLen = Long.parseLong(extra.get("down_length"));
                    String d = extra.get("date");
                    final DownloadStateType state = DownloadStateType.getType(Integer.parseInt(extra.get("state")));
                    // Runs after the row is cached and its flag copied, because
                    // updateProgressAndStatusView finds the view through those caches and returns
                    // early without them.
                    updateProgressAndStatusView(courseEntityInfo, courseEntityInfo.getFileID(), size,
                            downLen, d, state, courseEntityInfo.isVideoType());
                }
                else {
                    final ImageView play = convertView.findViewById(R.id.play);
                    // A recycled view drops the click listeners bound to the file it showed before.
                    convertView.setOnClickListener(null);
                    convertView.setClickable(false);
                    play.setOnClickListener(null);
                    play.setClickable(false);
                    // No download record yet: the row shows the ready-to-download text and has no
                    // click action.
                    play.setImageResource(R.drawable.out_ic_pause);
                    holder.progress.setText(R.string.out_ready_download);
                    holder.progress.setVisibility(View.VISIBLE);
                }
                holder.title.setText(courseEntityInfo.getFilename());
            }
        }
        catch (Exception e) {
            MLog.e(e.getMessage());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setGroupSelectMode(boolean groupSelectMode) {
        isGroupSelectMode = groupSelectMode;
    }

    /**
     * Returns the live set, so changes made by the caller affect the adapter directly.
     */
    public Set<Integer> getGroupSelectedSet() {
        return groupSelectedSet;
    }

    public Set<Integer> getChildSelectedSet() {
        return childSelectedSet;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Caches the group row subviews so recycled rows skip repeated lookups.
     */
    static class GroupViewHolder {
        CheckBox checkbox;
        TextView header;
        TextView count;
        LinearLayout headerLayout;
        ImageView expandTag;

        GroupViewHolder(View view) {
            this.checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            this.header = (TextView) view.findViewById(R.id.header);
            this.count = (TextView) view.findViewById(R.id.count);
            this.headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
            this.expandTag = (ImageView) view.findViewById(R.id.expandTag);
        }
    }

    /**
     * Caches the child row subviews; the method that refreshes rows from events looks them up on
     * the view again instead.
     */
    static class ChildViewHolder {
        View topLine;
        TextView title;
        TextView progress;
        TextView date;
        LinearLayout titleLayout;
        ImageView play;
        RelativeLayout itemLayout;
        ChildViewHolder(View view) {
            this.topLine = view.findViewById(R.id.top_line);
            this.title = (TextView) view.findViewById(R.id.title);
            this.progress = (TextView) view.findViewById(R.id.progress);
            this.date = (TextView) view.findViewById(R.id.date);
            this.titleLayout = (LinearLayout) view.findViewById(R.id.title_layout);
            this.play = (ImageView) view.findViewById(R.id.play);
            this.itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
        }
    }

    /**
     * Receives each group checkbox change in select mode, including ones triggered while rows are
     * rebound.
     */
    public interface CheckListener {
        public void onClick(boolean isChecked, int groupPosition);
    }

    /**
     * Receives the file record read again from the database by file ID when a finished row or its
     * icon is clicked.
     */
    public interface PlayListener {
        public void onClick(CourseEntityInfo courseEntityInfo);
    }

    /**
     * Redraws the row cached under key from the given sizes, date and state; it returns without
     * change when no view is cached for key or its group is not marked expanded.
     */
    void updateProgressAndStatusView(final CourseEntityInfo courseEntityInfo, final String key, final long size,
                                     final long down_length, final String date, final DownloadStateType state, boolean isVideoType) {
        try {
            if (cacheItemsView == null)
                return;
            View view = cacheItemsView.get(key);
            if (view == null)
                return;

            // only rows of expanded groups are refreshed
            Boolean isExpaned = cacheExpandedMap.get(key);
            if (isExpaned == null || !isExpaned)
                return;

            String progressStr = null;
            final TextView progress = (TextView) view.findViewById(R.id.progress);

            TextView date_ = (TextView) view.findViewById(R.id.date);
            // The date view is hidden in every state, though its text is still updated below.
            date_.setVisibility(View.INVISIBLE);
            final ImageView play = (ImageView) view.findViewById(R.id.play);
            // Listeners of an earlier file or state are dropped; each state below sets its own.
            view.setOnClickListener(null);
            view.setClickable(false);
            play.setOnClickListener(null);
            play.setClickable(false);
            switch (state) {
                // Paused: shows downloaded over total size, for example from downLen 512 and size
                // 2048 formatted by OutUtil; clicking the icon switches it at once to the pause
                // image and resumes the download.
                case PAUSE:
                    progressStr = String.format(out_size_down,
                            OutUtil.showSuitableLength(down_length),
                            OutUtil.showSuitableLength(size));
                    play.setImageResource(R.drawable.out_ic_download);
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            play.setImageResource(R.drawable.out_ic_pause);
                            try {
                                // The record is read again by key at click time, so the download
                                // uses the stored state rather than the one this row was bound
                                // with.
                                downloadBean.download(CourseEntityDao.getInstance(context).query(key));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    break;
                // Starting and downloading share one display; clicking the icon shows the download
                // image and pauses, and later events correct the icon if the call fails.
                case START:
                case DOWNLOADING:
                    progressStr = String.format(out_size_down,
                            OutUtil.showSuitableLength(down_length),
                            OutUtil.showSuitableLength(size));
                    play.setImageResource(R.drawable.out_ic_pause);
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                play.setImageResource(R.drawable.out_ic_download);
                                downloadBean.pause(CourseEntityDao.getInstance(context).query(key));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                // Finished: shows only the total size, a play icon for video and an open-file icon
                // otherwise, and both the row and the icon send the stored record to playListener.
                case DONE:
                    progressStr = String.format(out_size, OutUtil.showSuitableLength(size));
                    if(isVideoType) {
                        play.setImageResource(R.drawable.out_ic_play);
                    }
                    else {
                        play.setImageResource(R.drawable.out_ic_open_file);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if(playListener != null) {
                                    playListener.onClick(CourseEntityDao.getInstance(context).query(key));
                                }

                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if(playListener != null) {
                                    playListener.onClick(CourseEntityDao.getInstance(context).query(key));
                                }

                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    break;
            }
            // For any state not handled above progressStr stays null, so the progress text is
            // cleared and the row has no click action.
            progress.setText(progressStr);
            date_.setText(date);
        }
        catch (Exception e) {
            // Errors, including a view without the expected children, are only logged.
            MLog.e(e.getMessage());
        }
    }

    /**
     * Each download event is delivered on the main thread, so the row views can be changed
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CourseEvent.DownLoadingEvent event) {
        handleEvent(event.getItem());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CourseEvent.DownDoneEvent event) {
        handleEvent(event.getItem());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CourseEvent.DownPauseEvent event) {
        handleEvent(event.getItem());
    }

    /**
     * Parses the event item's extra JSON just as getChildView does; a null item is ignored, but
     * parse errors here are not caught inside this method.
     */
    private void handleEvent(CourseEntityInfo courseEntityInfo) {
        if (courseEntityInfo == null) {
            return;
        }
        Map<String, String> extra = gson.fromJson(courseEntityInfo.getExtra(), HashMap.class);
        long size = Long.parseLong(extra.get("size"));
        long downLen = Long.parseLong(extra.get("down_length"));
        String d = extra.get("date");
        final DownloadStateType state = DownloadStateType.getType(Integer.parseInt(extra.get("state")));
        // The file ID selects the cached row, so only a visible row of an expanded group is
        // redrawn and other events have no effect.
        updateProgressAndStatusView(courseEntityInfo, courseEntityInfo.getFileID(), size,
                downLen, d, state, courseEntityInfo.isVideoType());
    }
}
