/*
 * Binds the mock payment layout, whose only state is a dirty flag guarded by the object's lock.
 * setVariable accepts only BR id 1, stores it and marks the binding dirty. executeBindings only
 * clears the flag, so hasPendingBindings is true from construction until the first binding pass.
 */
package com.daltemex.sdk.upi.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout_mock_payment_activity. The layout binds no expressions, so its one variable,
 * data (BR id 1), is only kept.
 */
public class LayoutMockPaymentActivityBindingImpl extends ViewDataBinding {
  private static final int BR_DATA = 1;

  private Object mData;
  private boolean mDirty;

  public LayoutMockPaymentActivityBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The 0 declares no observable local fields, which matches onFieldChange never reporting a
    // change.
    super(bindingComponent, root, 0);
    root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId != BR_DATA) {
      return false;
    }
    mData = variable;
    invalidateAll();
    return true;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirty = true;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirty;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirty = false;
    }
  }
}
