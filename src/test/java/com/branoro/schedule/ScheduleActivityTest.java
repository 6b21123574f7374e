/*
 * Robolectric tests of the schedule module: the month calendar, adding items and meetings through
 * the remind and repeat pickers, another user's shared calendar, and a creator editing and
 * cancelling a meeting. Screens are chained by reading each started intent from Robolectric's
 * shadows and building the next activity from it. Pickers hand their results back through
 * receiveResult, and ActivityController pause/resume makes a screen load its data again. Expected
 * date text is derived from the month the test started in, so the checks hold in any month.
 */
package com.branoro.schedule;

import static com.branoro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.AppTestSupport;
import com.branoro.schedule.activity.MeetingAddActivity;
import com.branoro.schedule.activity.MeetingEditActivity;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.PersonListActivity;
import com.branoro.schedule.activity.RemindActivity;
import com.branoro.schedule.activity.RepeatCycleActivity;
import com.branoro.schedule.activity.ScheduleActivity;
import com.branoro.schedule.activity.ScheduleAddActivity;
import com.branoro.schedule.activity.ScheduleListActivity;
import com.branoro.schedule.activity.ShareUserListActivity;
import com.branoro.schedule.rest.ScheduleRest;
import com.branoro.schedule.rest.result.CalendarInfoResult.DataBean.CalendarsBean.UnitsBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test instance so every derived date refers to the same instant.
     */
    private final Calendar now = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.backend();
        AppTestSupport.login("zhangsan", "123456");
    }

    private String month(String pattern, int add) {
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, add);
        // Digits and colons in a pattern are literal, so "yyyy-MM-01 09:00" gives the 1st of the
        // target month at 09:00.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
    }

    /** Opens the schedule as ModuleUIHelper.openSchedule does: the implicit action, category DEFAULT. */
    private ActivityController<ScheduleActivity> openSchedule() {
        // The action plus CATEGORY_DEFAULT must resolve through the manifest to ScheduleActivity.
        // The controller is returned so tests can pause and resume the screen to make it reload.
        Intent intent = new Intent("com.branoro.connect.ScheduleActivity").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ScheduleActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(ScheduleActivity.class, intent).setup();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the captured intent targets the expected class before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks an action-bar item, then an item of the bubble popup it shows. */
    private void popup(Activity activity, int menuId, int itemId) {
        // clickMenuItem returns false when the menu has no such item, so the assert catches a
        // missing entry. The item is then taken from the most recent popup window.
        assertTrue(shadowOf(activity).clickMenuItem(menuId));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
    }

    private static ListAdapter units(Activity calendar) {
        return ((ListView) calendar.findViewById(R.id.list_units)).getAdapter();
    }

    private static String title(Activity activity, int position) {
        // ScheduleActivity lists units in list_units and the other screens use listView; either
        // row shows its text in text1.
        ListView list = activity.findViewById(activity instanceof ScheduleActivity ? R.id.list_units : R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    private static void text(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Resetting makes the next call wait for a new toast instead of returning this one again.
        ShadowToast.reset();
        return text;
    }

    private static String title(Activity activity) {
        // The screens put their month or screen name in the support action bar title.
        return ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getTitle().toString();
    }

    /** The row of a calendar day in the month grid. */
    private static int dayPosition(GridView grid, int day) {
        // Returns the first grid position whose item equals the day number; a day not in the grid
        // makes the loop run past the adapter's end.
        for (int i = 0; ; i++) {
            if ((Integer) grid.getAdapter().getItem(i) == day) {
                return i;
            }
        }
    }

    @Test
    public void calendarTitleFollowsTheMonthAndTheSelectedDay() {
        ScheduleActivity schedule = openSchedule().get();
        assertEquals(month("yyyy年M月", 0), title(schedule));
        // One step forward and two back leave the calendar one month before the start.
        schedule.findViewById(R.id.btn_next_month).performClick();
        assertEquals(month("yyyy年M月", 1), title(schedule));
        schedule.findViewById(R.id.btn_prev_month).performClick();
        schedule.findViewById(R.id.btn_prev_month).performClick();
        assertEquals(month("yyyy年M月", -1), title(schedule));

        GridView grid = schedule.findViewById(R.id.grid_days);
        // Selecting a day appends it to the title, and selecting it again clears the selection.
        grid.performItemClick(null, dayPosition(grid, 3), 0);
        assertEquals(month("yyyy年M月", -1) + "3日", title(schedule));
        grid.performItemClick(null, dayPosition(grid, 3), 0);
        assertEquals(month("yyyy年M月", -1), title(schedule));
    }

    @Test
    public void addScheduleItemWithRemindAndRepeatThenMeetingWithTwoParticipants() {
        ActivityController<ScheduleActivity> calendar = openSchedule();
        popup(calendar.get(), R.id.action_add, R.id.add_item);
        ScheduleAddActivity add = start(ScheduleAddActivity.class, next(calendar.get()));
        text(add, R.id.et_subject, "写周报");
        text(add, R.id.et_start, month("yyyy-MM-01 09:00", 0));
        text(add, R.id.et_end, month("yyyy-MM-01 09:30", 0));

        add.findViewById(R.id.tv_remind).performClick();
        // The picker is started for result, and its result intent is handed back to the add screen
        // by hand.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        RemindActivity remind = start(RemindActivity.class, pick.intent);
        // With no fdid extra, the checkBox box starts checked.
        assertTrue(((CheckBox) remind.findViewById(com.branoro.connect.R.id.checkBox)).isChecked());
        remind.findViewById(R.id.tv_15).performClick();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(remind).getResultIntent());
        add.findViewById(R.id.tv_repeat).performClick();
        pick = shadowOf(add).getNextStartedActivityForResult();
        RepeatCycleActivity repeat = start(RepeatCycleActivity.class, pick.intent);
        repeat.findViewById(com.branoro.connect.R.id.tv_week).performClick();
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(repeat).getResultIntent());
        // The add screen shows both picked values once their results arrive.
        assertEquals("提醒：提前 15 分钟", ((TextView) add.findViewById(R.id.tv_remind)).getText().toString());
        assertEquals("重复：每周", ((TextView) add.findViewById(R.id.tv_repeat)).getText().toString());
        add.findViewById(R.id.btn_save).performClick();
        waitFor(add::isFinishing);
        assertEquals("已保存", toast());

        popup(calendar.get(), R.id.action_add, R.id.add_meeting);
        // MeetingAddActivity is used through its ScheduleAddActivity type and also shows the
        // participants field.
        ScheduleAddActivity meeting = start(MeetingAddActivity.class, next(calendar.get()));
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.et_participants).getVisibility());
        text(meeting, R.id.et_subject, "项目评审");
        text(meeting, R.id.et_start, month("yyyy-MM-02 14:00", 0));
        text(meeting, R.id.et_end, month("yyyy-MM-02 15:00", 0));
        text(meeting, R.id.et_place, "一号楼 301");
        // Participants are split on ASCII and full-width commas with spaces trimmed. An unknown
        // uid blocks the save, and the screen stays open.
        text(meeting, R.id.et_participants, "lisi, nobody");
        meeting.findViewById(R.id.btn_save).performClick();
        assertEquals("参与人不存在：nobody", toast());
        assertFalse(meeting.isFinishing());
        text(meeting, R.id.et_participants, "lisi，wangwu");
        meeting.findViewById(R.id.btn_save).performClick();
        waitFor(meeting::isFinishing);

        // the item repeats weekly from the 1st, the meeting is on the 2nd
        int weeks = (now.getActualMaximum(Calendar.DAY_OF_MONTH) - 1) / 7 + 1;
        // A weekly item from the 1st occurs (days - 1) / 7 + 1 times: 5 in a 29-, 30- or 31-day
        // month and 4 in a 28-day February. The meeting adds one more unit. Pausing and resuming
        // makes the calendar load them again.
        calendar.pause().resume();
        waitFor(() -> units(calendar.get()).getCount() == weeks + 1);
        assertEquals("写周报", title(calendar.get(), 0));
        assertEquals("[会议] 项目评审", title(calendar.get(), 1));

        // Reads the user's own items straight from the REST client, blocking for the first result,
        // to check the stored fields.
        List<UnitsBean> mine = ScheduleRest.get(app).getMine().blockingFirst().getData();
        assertEquals(15, mine.get(0).getRemind());
        // Repeat value 2 is the weekly cycle, the picker's third row.
        assertEquals(2, mine.get(0).getRepeat());
        assertEquals(Arrays.asList("lisi", "wangwu"), mine.get(1).getParticipants());
        assertEquals("一号楼 301", mine.get(1).getPlace());

        popup(calendar.get(), R.id.action_list, R.id.create_me);
        ScheduleListActivity list = start(ScheduleListActivity.class, next(calendar.get()));
        // The own-items list shows the item and the meeting.
        waitFor(() -> ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount() == 2);
        assertEquals("[会议] 项目评审", title(list, 1));
    }

    @Test
    public void sharedCalendarOfAnotherUserOpensWithoutMenusAndItsMeetingIsNotMine() {
        ActivityController<ScheduleActivity> calendar = openSchedule();
        popup(calendar.get(), R.id.action_list, R.id.look_other);
        // Exactly one user shares a calendar with the logged-in user.
        ShareUserListActivity users = start(ShareUserListActivity.class, next(calendar.get()));
        ListView userList = users.findViewById(R.id.listView);
        waitFor(() -> userList.getAdapter().getCount() == 1);
        userList.performItemClick(null, 0, 0);
        ScheduleActivity other = start(ScheduleActivity.class, next(users));
        // Another user's calendar puts their name before the month and has no add menu item.
        assertEquals("李四 " + month("yyyy年M月", 0), title(other));
        assertNull(shadowOf(other).getOptionsMenu().findItem(R.id.action_add));
        // lisi's weekly meeting, on each Monday
        waitFor(() -> units(other).getCount() > 3);
        // More than three units means the weekly meeting is expanded across the month.
        assertEquals("[会议] 测试部周会", title(other, 0));

        ((ListView) other.findViewById(R.id.list_units)).performItemClick(null, 0, 0);
        MeetingEditInfoActivity info = start(MeetingEditInfoActivity.class, next(other));
        // A non-creator's edit tap gives a toast and starts nothing; the cancel entry, taken from
        // the latest popup, is refused the same way.
        popup(info, R.id.action_more, R.id.edit_meeting);
        assertEquals("您不是该日程的创建者,无法修改!", toast());
        assertNull(next(info));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.cancle_meeting).performClick();
        assertEquals("您不是该日程的创建者,无法修改!", toast());

        Intent stranger = new Intent(app, ScheduleActivity.class).putExtra("uid", "wangwu");
        // A user who has not shared a calendar gets a toast instead of their calendar.
        Robolectric.buildActivity(ScheduleActivity.class, stranger).setup();
        assertEquals("对方未向你共享日历", toast());
    }

    @Test
    public void creatorSeesParticipantsEditsAndCancelsTheMeeting() {
        // Logs in as the meeting's creator so that editing and cancelling are allowed.
        AppTestSupport.login("lisi", "654321");
        ActivityController<ScheduleActivity> calendar = openSchedule();
        waitFor(() -> units(calendar.get()).getCount() > 3);
        ((ListView) calendar.get().findViewById(R.id.list_units)).performItemClick(null, 0, 0);
        Intent open = next(calendar.get());
        // The controller is kept so the info screen can be paused and resumed after the edit.
        ActivityController<MeetingEditInfoActivity> infoController =
                Robolectric.buildActivity(MeetingEditInfoActivity.class, open).setup();
        MeetingEditInfoActivity info = infoController.get();
        assertEquals("会议信息", title(info));
        assertEquals("二号楼 201", ((TextView) info.findViewById(R.id.tv_place)).getText().toString());

        info.findViewById(R.id.tv_participants).performClick();
        PersonListActivity persons = start(PersonListActivity.class, next(info));
        ListView personList = persons.findViewById(R.id.listView);
        // Both participants are listed, with the second one's name in row 1.
        assertEquals(2, personList.getAdapter().getCount());
        assertEquals("王五", title(persons, 1));
        // A person list opened with no extras shows the empty text and leaves no dialog showing.
        PersonListActivity none = start(PersonListActivity.class, new Intent(app, PersonListActivity.class));
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_tv).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        popup(info, R.id.action_more, R.id.edit_meeting);
        MeetingEditActivity edit = start(MeetingEditActivity.class, next(info));
        // The edit form joins participants with commas and no spaces.
        assertEquals("lisi,wangwu", ((EditText) edit.findViewById(R.id.et_participants)).getText().toString());
        text(edit, R.id.et_subject, "测试部周会（改）");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        // Pausing and resuming the info screen makes it fetch the edited subject.
        infoController.pause().resume();
        TextView subject = info.findViewById(R.id.tv_subject);
        waitFor(() -> subject.getText().toString().equals("测试部周会（改）"));

        popup(info, R.id.action_more, R.id.cancle_meeting);
        waitFor(info::isFinishing);
        assertEquals("会议已取消", toast());
        calendar.pause().resume();
        // Cancelling removes every weekly occurrence, so the reloaded calendar has no units.
        waitFor(() -> units(calendar.get()).getCount() == 0);

        popup(calendar.get(), R.id.action_list, R.id.share_me);
        ShareUserListActivity shares = start(ShareUserListActivity.class, next(calendar.get()));
        // This creator shares the calendar with exactly one user.
        waitFor(() -> ((ListView) shares.findViewById(R.id.listView)).getAdapter().getCount() == 1);
        assertEquals("张三", title(shares, 0));
    }

    @Test
    public void pickersReturnTheChosenValues() {
        // Rows pair by index with minutes: -1 means no reminder, and the last row is two days,
        // 2880 minutes.
        int[] rows = {R.id.tv_no, R.id.tv_0, R.id.tv_5, R.id.tv_15, R.id.tv_30, R.id.tv_1h, R.id.tv_2h,
                R.id.tv_12h, R.id.tv_1d, R.id.tv_2d};
        int[] minutes = {-1, 0, 5, 15, 30, 60, 120, 720, 1440, 2880};
        for (int i = 0; i < rows.length; i++) {
            RemindActivity remind = Robolectric.buildActivity(RemindActivity.class,
                    new Intent(app, RemindActivity.class).putExtra("fdid", 60)).setup().get();
            assertTrue(((CheckBox) remind.findViewById(com.branoro.connect.R.id.checkBox_1h)).isChecked());
            remind.findViewById(rows[i]).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(remind).getResultCode());
            // Each row sets RESULT_OK with its minutes in the remind extra; -9 would show the
            // extra was absent.
            assertEquals(minutes[i], shadowOf(remind).getResultIntent().getIntExtra("remind", -9));
        }
        int[] cycles = {com.branoro.connect.R.id.tv_time, com.branoro.connect.R.id.tv_day,
                com.branoro.connect.R.id.tv_week, com.branoro.connect.R.id.tv_month};
        for (int i = 0; i < cycles.length; i++) {
            // Started without extras, the picker returns the tapped cycle's index, 0 to 3, in the
            // repeat extra and finishes.
            RepeatCycleActivity repeat = Robolectric.buildActivity(RepeatCycleActivity.class).setup().get();
            repeat.findViewById(cycles[i]).performClick();
            assertTrue(repeat.isFinishing());
            assertEquals(i, shadowOf(repeat).getResultIntent().getIntExtra("repeat", -9));
        }
    }
}
