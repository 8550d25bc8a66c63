package com.tordara.ocr.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tordara.ocr.R;
import com.tordara.ocr.ui.camera.CameraView;
import com.tordara.ocr.ui.view.StringScrollPicker;

import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * Binds CameraActivity's fields to views under source and sends clicks on seven views to
 * target.onClick; unbind undoes both.
 */
public class CameraActivity_ViewBinding implements Unbinder {
  private CameraActivity target;

  /**
   * These view fields hold the clicked views only so unbind can detach their listeners.
   */
  private View view2131165561;

  private View view2131165516;

  private View view2131165515;

  private View view2131165214;

  private View view2131165351;

  private View view2131165500;

  private View view2131165514;

  @UiThread
  public CameraActivity_ViewBinding(CameraActivity target) {
    // Binds against the decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent under source; the quoted text names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.top_lift_view, "field 'take_cur' and method 'onClick'");
    // castView throws if the found view is not a LinearLayout, so the layout and the field type
    // must agree.
    target.take_cur = Utils.castView(view, R.id.top_lift_view, "field 'take_cur'", LinearLayout.class);
    view2131165514 = view;
    // The debouncing listener ignores a click that arrives before the previous debounced click has
    // been handled, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every bound click goes to the same onClick, which must tell views apart by p0.
        target.onClick(p0);
      }
    });
    target.pop_layout = Utils.findRequiredViewAsType(source, R.id.pop_layout, "field 'pop_layout'", LinearLayout.class);
    target.ll_crop = Utils.findRequiredViewAsType(source, R.id.ll_crop, "field 'll_crop'", LinearLayout.class);
    target.ll_delete1 = Utils.findRequiredViewAsType(source, R.id.ll_delete1, "field 'll_delete1'", LinearLayout.class);
    target.ll_retake_photo1 = Utils.findRequiredViewAsType(source, R.id.ll_retake_photo1, "field 'll_retake_photo1'", LinearLayout.class);
    target.rightTopView = Utils.findRequiredViewAsType(source, R.id.rightTopView, "field 'rightTopView'", LinearLayout.class);
    target.ll_no_power = Utils.findRequiredViewAsType(source, R.id.ll_no_power, "field 'll_no_power'", RelativeLayout.class);
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
    target.iv_light = Utils.findRequiredViewAsType(source, R.id.iv_light, "field 'iv_light'", ImageView.class);
    target.tv_light = Utils.findRequiredViewAsType(source, R.id.tv_light, "field 'tv_light'", TextView.class);
    view = Utils.findRequiredView(source, R.id.top_right_view, "field 'take_setting' and method 'onClick'");
    target.take_setting = Utils.castView(view, R.id.top_right_view, "field 'take_setting'", ImageView.class);
    view2131165515 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_bottom_right = Utils.findRequiredViewAsType(source, R.id.iv_bottom_right, "field 'iv_bottom_right'", ImageView.class);
    target.iv_bottom_left = Utils.findRequiredViewAsType(source, R.id.iv_bottom_left, "field 'iv_bottom_left'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.top_right_vip, "field 'top_right_vip' and method 'onClick'");
    target.top_right_vip = Utils.castView(view, R.id.top_right_vip, "field 'top_right_vip'", ImageView.class);
    view2131165516 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_bottom_right = Utils.findRequiredViewAsType(source, R.id.tv_bottom_right, "field 'tv_bottom_right'", TextView.class);
    target.tv_bottom_left = Utils.findRequiredViewAsType(source, R.id.tv_bottom_left, "field 'tv_bottom_left'", TextView.class);
    target.tv_free_times = Utils.findRequiredViewAsType(source, R.id.free_times, "field 'tv_free_times'", TextView.class);
    target.bt_tips = Utils.findRequiredViewAsType(source, R.id.bt_tips, "field 'bt_tips'", Button.class);
    target.cropView1 = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'cropView1'", CropImageView.class);
    target.mPickerView = Utils.findRequiredViewAsType(source, R.id.alivc_video_picker_view, "field 'mPickerView'", StringScrollPicker.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.imagelist, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.album_button, "field 'album_button' and method 'onClick'");
    target.album_button = Utils.castView(view, R.id.album_button, "field 'album_button'", LinearLayout.class);
    view2131165214 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.light_button, "field 'light_button' and method 'onClick'");
    target.light_button = Utils.castView(view, R.id.light_button, "field 'light_button'", LinearLayout.class);
    view2131165351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", FrameLayout.class);
    target.rl_bottom = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'rl_bottom'", RelativeLayout.class);
    // take_photo_button and tv_request_power are bound for clicks only; no target field holds
    // them.
    view = Utils.findRequiredView(source, R.id.take_photo_button, "method 'onClick'");
    view2131165500 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_request_power, "method 'onClick'");
    view2131165561 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraActivity target = this.target;
    // A second unbind throws; target is cleared before the fields so any later call fails at this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind these fields are null, so the activity must not touch them.
    target.take_cur = null;
    target.pop_layout = null;
    target.ll_crop = null;
    target.ll_delete1 = null;
    target.ll_retake_photo1 = null;
    target.rightTopView = null;
    target.ll_no_power = null;
    target.cameraView = null;
    target.iv_light = null;
    target.tv_light = null;
    target.take_setting = null;
    target.iv_bottom_right = null;
    target.iv_bottom_left = null;
    target.top_right_vip = null;
    target.tv_bottom_right = null;
    target.tv_bottom_left = null;
    target.tv_free_times = null;
    target.bt_tips = null;
    target.cropView1 = null;
    target.mPickerView = null;
    target.recyclerView = null;
    target.album_button = null;
    target.light_button = null;
    target.contentView = null;
    target.rl_bottom = null;

    // Removing listeners drops the views' references back to target through the click handlers.
    view2131165514.setOnClickListener(null);
    view2131165514 = null;
    view2131165515.setOnClickListener(null);
    view2131165515 = null;
    view2131165516.setOnClickListener(null);
    view2131165516 = null;
    view2131165214.setOnClickListener(null);
    view2131165214 = null;
    view2131165351.setOnClickListener(null);
    view2131165351 = null;
    view2131165500.setOnClickListener(null);
    view2131165500 = null;
    view2131165561.setOnClickListener(null);
    view2131165561 = null;
  }
}
