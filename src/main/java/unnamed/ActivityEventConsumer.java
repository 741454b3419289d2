/*
 * Forwards an activity callback to the activity's controller: whether the event carries a
 * configuration or an intent, the controller's state is refreshed.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;

public final class ActivityEventConsumer implements Callback {

	public final int eventType;
	public final BaseActivity activity;

	public ActivityEventConsumer(BaseActivity activity, int type) {
		this.eventType = type;
		this.activity = activity;
	}

	@Override
	public final void accept(Object value) {
		// Type 0 expects a Configuration and any other type an Intent; a value of the wrong class
		// throws ClassCastException before the refresh.
		switch (eventType) {
			case 0: {
				Configuration configuration = (Configuration) value;
				BaseActivity baseActivity = activity;
				baseActivity.controller.refreshState();
				break;
			}
			default: {
				Intent intent = (Intent) value;
				BaseActivity baseActivity = activity;
				baseActivity.controller.refreshState();
				break;
			}
		}
	}
}
