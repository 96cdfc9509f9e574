/*
 * Applies text-specific properties to a TextView after the base renderer has handled the common
 * ones. onApplyProperty maps the property name to a numeric code and calls one setter. Each setter
 * reads the property's new value as a string, and most of them return without any change when that
 * value does not parse. canRender limits this work to TextView and its subclasses; the base
 * applyProperty checks it before calling onApplyProperty.
 */
package com.fentenor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class TextViewRenderer extends ViewRenderer{
	
	@Override
	void onApplyProperty(View view, ViewProperty property, RenderData data) {
		TextView tVw = (TextView) view;
		// Codes not listed here fall through with no effect; this is the same set of codes that
		// createRenderer routes to this class.
		switch(PropertyCodes.codeOf(property.getName())) {
		case 1012: // text
			setText(tVw, property);
			break;
		case 1013: //text_color
			setTextColor(tVw, property);
			break;
		case 1014: // text_size
			setTextSize(tVw, property);
			break;
		case 1015: // ellipsize
			setEllipsize(tVw, property);
			break;
		case 1016: // max_lines
			setMaxLines(tVw, property);
			break;
		case 1019: // gravity
			setGravity(tVw, property);
			break;
		case 1032: // typeface
			setTypeface(tVw, property);
			break;
		case 1033: // text_selectable
			setTextSelectable(tVw, property);
			break;
		case 1022: // hint
			setHint(tVw, property);
			break;
		}
	}
	
	public void setText(TextView tVw, ViewProperty property) {
		// The old text and the stored old value are read only for the log line.
		String old_text = tVw.getText().toString();
		String new_text = property.getNewValue();
		String old_value  = property.getOldValue();
		AdhocLog.debug("TextViewRender", "setText -------- valueText = " + old_text + "new_value = " + new_text + "old_value = " + old_value);
		tVw.setText(new_text);
	}
	
	
	public void setEllipsize(TextView tVw, ViewProperty property) {
		
		String value = property.getNewValue();
		
		// Only these two spellings clear the ellipsize. Any other value must match a TruncateAt
		// constant name exactly, such as "END"; otherwise valueOf throws, and the exception ends
		// the whole renderView loop.
		if((value.equals("none") || value.equals("NONE"))) {
			tVw.setEllipsize(null);
			return;
		}
		
		TextUtils.TruncateAt t = TextUtils.TruncateAt.valueOf(value);
		
		switch(t) {
		case START:
			tVw.setEllipsize(TextUtils.TruncateAt.START);
			break;
		case MIDDLE:
			tVw.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			break;
		case END:
			tVw.setEllipsize(TextUtils.TruncateAt.END);
			break;
		case MARQUEE:
			// A repeat limit of -1 makes the marquee repeat forever, and the marquee runs only
			// while the view is selected, hence setSelected(true).
			tVw.setMarqueeRepeatLimit(-1);
			tVw.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tVw.setSelected(true);
			break;
		}
	}
	
	
	public void setMaxLines(TextView tVw, ViewProperty property) {
		
		String value  = property.getNewValue();
		if(!RenderUtils.isInt(value)) {
			return;
		}
		int max_lines = Integer.parseInt(value);
		
		// A value of 1 switches to single-line mode instead of calling setMaxLines. Any other
		// value turns single-line mode off first, so an earlier value of 1 does not keep the text
		// on one line.
		if(max_lines == 1) {
			tVw.setSingleLine(true);
		}else {
			tVw.setSingleLine(false);
			tVw.setMaxLines(max_lines);
		}
	}
	
	public void setTextColor(TextView tVw, ViewProperty property) {
		
		String value = property.getNewValue();
		AdhocLog.debug("TextViewRender", "setTextColor -------- text_color = " + value);
		
		if(RenderUtils.parsesAsColor(value)) {
			tVw.setTextColor(Color.parseColor(value));
		}else {
			try{
				// A plain integer is read as a packed ARGB value, for example 16711680 becomes
				// "#ff0000" and 255 "#0000ff"; with a zero top byte it is read as RGB.
				int color = Integer.parseInt(value);
				value = String.format(color >>> 24 == 0 ? "#%06x" : "#%08x", color);
				tVw.setTextColor(Color.parseColor(value)); 
			}catch(Throwable t) {
				AdhocLog.logThrowable(t);
			}
		}
		
	}
	
	public void setTextSize(TextView tVw, ViewProperty property) {
		
		String value = property.getNewValue();
		AdhocLog.debug("TextViewRender", "setTextSize -------- " + value);
		
		// Non-numeric sizes are ignored; in either mode the number is taken as dp, so "14" gives
		// 14dp.
		if(!RenderUtils.isFloat(value)) {
			return;
		}
		
		if(RenderConfig.getInstance().resetMode) {
			tVw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(value));
		}else {
			tVw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(value));
		}
	}
	
	public void setGravity(TextView tVw, ViewProperty property) {
		
		String value = property.getNewValue();
		// The integer is passed straight through as Gravity flags; for example, 17 is CENTER.
		if(RenderUtils.isInt(value)) {
			tVw.setGravity(Integer.parseInt(value));
		}
	}
	
	public void setTypeface(TextView tVw, ViewProperty property) {
		String value = property.getNewValue();
		// the value is an Android typeface style; italic styles also get a text skew
		if(RenderUtils.isInt(value)) {
				int typeface = Integer.parseInt(value);
				tVw.setTypeface(null, typeface);
				// Only styles 0 to 3 reach a case. Any other integer still sets the typeface style
				// but leaves the current skew as it was.
				switch(typeface) {
				case Typeface.NORMAL:
				case Typeface.BOLD:
					tVw.getPaint().setTextSkewX(0f);
					break;
				case Typeface.ITALIC:
				case Typeface.BOLD_ITALIC:
					tVw.getPaint().setTextSkewX(-0.25f);
					break;
				}
		}
	}
	
	public void setTextSelectable(TextView tVw, ViewProperty property) {
		// Only "true", in any letter case, enables selection, and anything else, including null,
		// disables it. Below API 11 the call is skipped entirely.
		boolean selectable = Boolean.valueOf(property.getNewValue());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			tVw.setTextIsSelectable(selectable);
		}
	}
	
	public void setHint(TextView tVw, ViewProperty property) {
		tVw.setHint(property.getNewValue());
	}
	
	@Override
	public boolean canRender(View view) {
		return view instanceof TextView;
	}
	
	
}
