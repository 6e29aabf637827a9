/*
 * Connects an ActivityMain to views in its layout. The constructor looks up each required view by
 * resource id, stores five of them in the activity's fields, and gives four action views click
 * listeners that call the matching activity handler. unbind reverses this by clearing the activity
 * fields and the listeners, and it may run only once per binding. The listeners debounce, so a
 * click that arrives before the previous click has been handled is ignored.
 */
package kr.fendenex.radon_eye;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ActivityMain_ViewBinding implements Unbinder {
  private ActivityMain target;

  private View enableLocationView;
  private View enableBluetoothView;
  private View grantLocationPermissionView;
  private View permissionSettingsView;

  public ActivityMain_ViewBinding(ActivityMain target) {
    // Uses the window's decor view as the search root, so views anywhere in the activity's window
    // are found.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityMain_ViewBinding(final ActivityMain target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException quoting the description string if the id is
    // absent, so a layout without one of these views fails at bind time rather than leaving a null
    // field.
    target.mNoLocationPermissionView = Utils.findRequiredView(source, R.id.no_location_permission,
        "field 'mNoLocationPermissionView'");
    target.mEmptyView = Utils.findRequiredView(source, R.id.no_devices, "field 'mEmptyView'");
    target.mNoLocationView = Utils.findRequiredView(source, R.id.no_location, "field 'mNoLocationView'");
    target.mNoBluetoothView = Utils.findRequiredView(source, R.id.bluetooth_off, "field 'mNoBluetoothView'");
    target.mDeviceList = Utils.findRequiredView(source, R.id.recycler_view_ble_devices, "field 'mDeviceList'");
    view = Utils.findRequiredView(source, R.id.action_enable_location, "method 'onEnableLocationClicked'");
    // Kept so that unbind can detach this listener later.
    enableLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnableLocationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_enable_bluetooth, "method 'onEnableBluetoothClicked'");
    enableBluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnableBluetoothClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_grant_location_permission, "method 'onGrantLocationPermissionClicked'");
    grantLocationPermissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGrantLocationPermissionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_permission_settings, "method 'onPermissionSettingsClicked'");
    permissionSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPermissionSettingsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityMain target = this.target;
    // A null target marks the binding as already cleared, so a second unbind throws instead of
    // silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoLocationPermissionView = null;
    target.mEmptyView = null;
    target.mNoLocationView = null;
    target.mNoBluetoothView = null;
    target.mDeviceList = null;

    // Removing the listeners stops later clicks from reaching the detached activity.
    enableLocationView.setOnClickListener(null);
    enableLocationView = null;
    enableBluetoothView.setOnClickListener(null);
    enableBluetoothView = null;
    grantLocationPermissionView.setOnClickListener(null);
    grantLocationPermissionView = null;
    permissionSettingsView.setOnClickListener(null);
    permissionSettingsView = null;
  }
}
