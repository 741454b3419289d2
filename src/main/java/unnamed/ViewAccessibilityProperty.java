/*
 * Reads, compares and writes one of four accessibility properties on a View, chosen by kind: 0
 * screen-reader focusable, 1 pane title, 2 state description, any other value heading. The
 * constructor also stores the tag key, value type, content-change type and minimum SDK in
 * inherited fields.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

public final class ViewAccessibilityProperty extends IteratorBase {
	public final int kind;

	public ViewAccessibilityProperty(int tagKey, Class valueType, int contentChangeType, int minSdk, int kind) {
		super(0);
		this.kind = kind;
		super.tagKey = tagKey;
		super.valueType = valueType;
		super.contentChangeType = contentChangeType;
		super.minSdk = minSdk;
	}

	@Override
	public final Object get(View view) {
		switch (kind) {
			case 1:
				return ViewAccessibilityAccess.getPaneTitle(view);
			case 0:
				return ViewAccessibilityAccess.isScreenReaderFocusable(view);
			case 2:
				return ViewStateDescriptionAccess.getStateDescription(view);
			default:
				return ViewAccessibilityAccess.isHeading(view);
		}
	}

	@Override
	public final boolean differs(Object value1, Object value2) {
		boolean z;
		switch (kind) {
			case 0:
				Boolean _value1 = (Boolean) value1;
				Boolean _value2 = (Boolean) value2;
				// Boolean kinds treat null as false, so null against FALSE does not differ, while
				// null against TRUE does.
				z = (_value1 != null && _value1.booleanValue()) != (_value2 != null && _value2.booleanValue());
				return z;
			case 1:
				// TextUtils.equals treats two nulls as equal and compares characters otherwise, so
				// different CharSequence classes holding the same text do not differ.
				return !TextUtils.equals((CharSequence) value1, (CharSequence) value2);
			case 2:
				return !TextUtils.equals((CharSequence) value1, (CharSequence) value2);
			default:
				Boolean _value3 = (Boolean) value1;
				Boolean _value4 = (Boolean) value2;
				z = (_value3 != null && _value3.booleanValue()) != (_value4 != null && _value4.booleanValue());
				return z;
		}
	}

	@Override
	public final void set(View view, Object value) {
		// Kind 0 and the default kind cast the value to Boolean, and kinds 1 and 2 cast it to
		// CharSequence; a value of another class throws ClassCastException.
		switch (kind) {
			case 1:
				ViewAccessibilityAccess.setPaneTitle(view, (CharSequence) value);
				break;
			case 0:
				 ViewAccessibilityAccess.setScreenReaderFocusable(view, (Boolean) value);
				break;
			case 2:
				ViewStateDescriptionAccess.setStateDescription(view, (CharSequence) value);
				break;
			default:
				 ViewAccessibilityAccess.setHeading(view, (Boolean) value);
				break;
		}
	}
}
