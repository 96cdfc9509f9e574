/*
 * Styler for ProgressBar targets covering indeterminate mode (1026), progress (1027) and maximum
 * (1028). Each value is parsed from the property and skipped when it fails the RenderUtils type
 * check, and the ViewStyler base runs first.
 */
package com.fentenor;

import android.view.View;
import android.widget.ProgressBar;

public class ProgressBarStyler extends ViewStyler {
  @Override
  void render(View view, RenderProperty property, RenderRuleSet bean) {
    super.render(view, property, bean);
    ProgressBar progressBar = (ProgressBar) view;
    int type = PropertyTypes.getType(property.getName());
    switch (type) {
      case 1026:
        applyIndeterminate(progressBar, property);
        break;
      case 1027:
        applyProgress(progressBar, property);
        break;
      case 1028:
        applyMax(progressBar, property);
        break;
      default:
        break;
    }
  }

  public void applyProgress(ProgressBar progressBar, RenderProperty property) {
    final String valueString = property.getValue();
    if (RenderUtils.isInt(valueString)) {
      final int valueInt = Integer.parseInt(valueString);
      // ProgressBar clamps progress to its current max and ignores it while indeterminate, so
      // order matters. With the default max of 100, progress "150" is stored as 100, and a later
      // max of "200" does not raise it.
      progressBar.setProgress(valueInt);
    }
  }

  public void applyMax(ProgressBar progressBar, RenderProperty property) {
    final String valueString = property.getValue();
    if (RenderUtils.isInt(valueString)) {
      final int valueInt = Integer.parseInt(valueString);
      progressBar.setMax(valueInt);
    }
  }

  public void applyIndeterminate(ProgressBar progressBar, RenderProperty property) {
    final String valueString = property.getValue();
    if (RenderUtils.isBoolean(valueString)) {
      final boolean valueBoolean = Boolean.parseBoolean(valueString);
      progressBar.setIndeterminate(valueBoolean);
    }
  }

  @Override
  public boolean canRender(View view) {
    return view instanceof ProgressBar;
  }
}
