/*
 * Styler for CheckBox views: after the TextViewStyler base applies its shared properties, the
 * property whose name maps to type code 1025 sets the checked state.
 */
package com.fentenor;

import android.view.View;
import android.widget.CheckBox;

public class CheckBoxStyler extends TextViewStyler {

  @Override
  void render(View view, RenderProperty property, RenderRuleSet bean) {
    super.render(view, property, bean);
    CheckBox checkBox = (CheckBox) view;
    int type = PropertyTypes.getType(property.getName());
    switch (type) {
      case 1025:
        applyChecked(checkBox, property);
        break;
      default:
        break;
    }
  }

  @Override
  public boolean canRender(View view) {
    return view instanceof CheckBox;
  }

  public void applyChecked(CheckBox checkBox, RenderProperty property) {
    final String valueString = property.getValue();
    // Values RenderUtils.isBoolean rejects leave the checked state as it was.
    if (RenderUtils.isBoolean(valueString)) {
      final boolean valueBoolean = Boolean.parseBoolean(valueString);
      checkBox.setChecked(valueBoolean);
    }
  }

}
