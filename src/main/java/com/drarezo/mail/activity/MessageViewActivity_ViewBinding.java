/*
 * Connects MessageViewActivity to its view tree. The constructor looks up each required view and
 * stores it in the activity's fields, then sets debounced click listeners on six action views that
 * call the matching activity method. unbind undoes both: it clears the fields and removes the
 * listeners. The one-argument constructor binds against the window's decor view.
 */
package com.drarezo.mail.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarezo.mail.R;
import com.drarezo.mail.view.MultiAddressLayout;
import com.drarezo.mail.view.NonLockingScrollView;
import com.drarezo.mail.view.OptionLayout;

/**
 * Binds the activity's views and click handlers from a view tree. The views are found by the constants
 * the fields' @BindView name (layout constants, which activity_message_view gives the views as ids).
 * unbind() clears them and may be called only once.
 */
public class MessageViewActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, and that null is the sign that bindings are already cleared.
   */
  private MessageViewActivity target;

  /**
   * Six fields, one for each clickable action view in the order they are bound below. They are
   * kept only so unbind can remove each view's click listener.
   */
  private View view2131230895;

  private View view2131230896;

  private View view2131230897;

  private View view2131230898;

  private View view2131230899;

  private View view2131230900;

  /**
   * Marked for the main thread, because it reads and changes views.
   */
  @UiThread
  public MessageViewActivity_ViewBinding(MessageViewActivity target) {
    // Binds against the whole window, so the activity's content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessageViewActivity_ViewBinding(final MessageViewActivity target, View source) {
    this.target = target;

    // Each lookup throws when the view is missing, and the quoted field description appears in the
    // message, so a layout without any of these views fails at bind time instead of leaving a null
    // field. The class argument casts the found view to the field's type.
    target.senderAddress = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.view_num_keyboard, "field 'senderAddress'", MultiAddressLayout.class);
    target.sender = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.layout.view_more_menu2, "field 'sender'", TextView.class);
    target.calendarAcceptTv = Utils.findRequiredViewAsType(source, R.layout.abc_list_menu_item_icon, "field 'calendarAcceptTv'", TextView.class);
    target.calendarRejectTv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.layout.view_common_text_list_item, "field 'calendarRejectTv'", TextView.class);
    target.calendarEndTimeTv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.item_session_content, "field 'calendarEndTimeTv'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.layout.fragment_list, "field 'date'", TextView.class);
    target.calendarReplyTv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.view_contact_group_header, "field 'calendarReplyTv'", TextView.class);
    target.calendarDateTv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.fragment_main_contacts, "field 'calendarDateTv'", TextView.class);
    target.calendarStartTimeTv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.view_session_shortcut_item, "field 'calendarStartTimeTv'", TextView.class);
    target.labelCopy = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.recipient_token_item, "field 'labelCopy'", TextView.class);
    target.ccAddress = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.layout.brcode_camera, "field 'ccAddress'", MultiAddressLayout.class);
    // The toolbar, the coordinator layout and the app bar are bound like every other field here. A
    // failed cast throws at once, so each view's type must match its field.
    target.toolbar = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.ysf_emoji_layout, "field 'toolbar'", Toolbar.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.layout.file_picker_view_chat_gallery_item, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.requestMethod = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.view_contact_group_item, "field 'requestMethod'", LinearLayout.class);
    target.nonLockingScrollView = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.view_chat_bottom, "field 'nonLockingScrollView'", NonLockingScrollView.class);
    target.calendarTimeTv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.ysf_dialog_bot_product_detail, "field 'calendarTimeTv'", TextView.class);
    target.calendarAddressTv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.activity_message_search, "field 'calendarAddressTv'", TextView.class);
    target.stateFlagged = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.view_session_shortcut_layout, "field 'stateFlagged'", ImageView.class);
    // simpleHeader, detailHeader and line are bound as plain View without a cast. Any view type is
    // accepted for them.
    target.simpleHeader = Utils.findRequiredView(source, com.branoro.connect.R.layout.view_rich_voice, "field 'simpleHeader'");
    target.container = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.layout.file_picker_search, "field 'container'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.ysf_dialog_content_double_btn, "field 'title'", TextView.class);
    target.attachment = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.layout.activity_result, "field 'attachment'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.layout_contact_guide_tips, "field 'recyclerView'", RecyclerView.class);
    target.detailHeader = Utils.findRequiredView(source, com.branoro.connect.R.layout.fragment_pattern_lock, "field 'detailHeader'");
    target.calendarTitleTv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.activity_wxpage_demo, "field 'calendarTitleTv'", TextView.class);
    target.actionMore = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.activity_fragment_container, "field 'actionMore'", TextView.class);
    target.actionHide = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.activity_crop_image_activity, "field 'actionHide'", TextView.class);
    target.actionFlag = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.activity_contact_chooser, "field 'actionFlag'", OptionLayout.class);
    target.actionReply = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.activity_group_assistant, "field 'actionReply'", OptionLayout.class);
    target.actionReplyAll = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.activity_group_call, "field 'actionReplyAll'", OptionLayout.class);
    target.actionForward = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.activity_contact_search, "field 'actionForward'", OptionLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.activity_remarks_edit, "field 'appbar'", AppBarLayout.class);
    target.calendarUnSureTv = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.ysf_include_video_progress_layout, "field 'calendarUnSureTv'", TextView.class);
    target.calendarContent = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.activity_write_sn_code, "field 'calendarContent'", LinearLayout.class);
    target.line = Utils.findRequiredView(source, com.branoro.wrap.R.layout.sn_view_chat_message_from, "field 'line'");
    target.receiverAddress = Utils.findRequiredViewAsType(source, R.layout.view_common_line_margin_top, "field 'receiverAddress'", MultiAddressLayout.class);
    target.receiver = Utils.findRequiredViewAsType(source, com.branoro.connect.R.layout.view_common_line_margin_left, "field 'receiver'", TextView.class);
    // Click handlers follow: each action view is looked up by its own id and stored for unbind. It
    // then gets a DebouncingOnClickListener, which ignores a click that arrives before the
    // previous debounced click has been handled, so a quick double tap runs the action once.
    View view = Utils.findRequiredView(source, R.id.show_detail_header, "method 'showDetailHeader'");
    view2131230895 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener captures the constructor's final target parameter, not the field that
        // unbind clears.
        target.showDetailHeader();
      }
    });
    // Same pattern for the view that hides the detailed header.
    view = Utils.findRequiredView(source, R.id.hide_detail_header, "method 'hideDetailHeader'");
    view2131230896 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideDetailHeader();
      }
    });
    // Same pattern for the flag action, which calls clickFlagButton.
    view = Utils.findRequiredView(source, R.id.action_flag, "method 'clickFlagButton'");
    view2131230897 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFlagButton();
      }
    });
    // The reply action calls clickReplyButton.
    view = Utils.findRequiredView(source, R.id.action_reply, "method 'clickReplyButton'");
    view2131230898 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReplyButton();
      }
    });
    // The reply-all action calls clickReplyAllButton.
    view = Utils.findRequiredView(source, R.id.action_reply_all, "method 'clickReplyAllButton'");
    view2131230899 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReplyAllButton();
      }
    });
    // The forward action calls clickForward.
    view = Utils.findRequiredView(source, R.id.action_forward, "method 'clickForward'");
    view2131230900 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickForward();
      }
    });
  }

  /**
   * Marked CallSuper, so an override of unbind must call this one.
   */
  @Override
  @CallSuper
  public void unbind() {
    // target is checked and cleared first, so a second call throws before it touches any view.
    MessageViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is cleared, so the activity holds no views afterwards and must not use
    // them after unbinding.
    target.senderAddress = null;
    target.sender = null;
    target.calendarAcceptTv = null;
    target.calendarRejectTv = null;
    target.calendarEndTimeTv = null;
    target.date = null;
    target.calendarReplyTv = null;
    target.calendarDateTv = null;
    target.calendarStartTimeTv = null;
    target.labelCopy = null;
    target.ccAddress = null;
    target.toolbar = null;
    target.coordinatorLayout = null;
    target.requestMethod = null;
    target.nonLockingScrollView = null;
    target.calendarTimeTv = null;
    target.calendarAddressTv = null;
    target.stateFlagged = null;
    target.simpleHeader = null;
    target.container = null;
    target.title = null;
    target.attachment = null;
    target.recyclerView = null;
    target.detailHeader = null;
    target.calendarTitleTv = null;
    target.actionMore = null;
    target.actionHide = null;
    target.actionFlag = null;
    target.actionReply = null;
    target.actionReplyAll = null;
    target.actionForward = null;
    target.appbar = null;
    target.calendarUnSureTv = null;
    target.calendarContent = null;
    target.line = null;
    target.receiverAddress = null;
    target.receiver = null;

    // The listeners are removed before the stored views are dropped. Each listener captures the
    // activity, so leaving them attached would keep the activity reachable from its views.
    view2131230895.setOnClickListener(null);
    view2131230895 = null;
    view2131230896.setOnClickListener(null);
    view2131230896 = null;
    view2131230897.setOnClickListener(null);
    view2131230897 = null;
    view2131230898.setOnClickListener(null);
    view2131230898 = null;
    view2131230899.setOnClickListener(null);
    view2131230899 = null;
    view2131230900.setOnClickListener(null);
    view2131230900 = null;
  }
}
