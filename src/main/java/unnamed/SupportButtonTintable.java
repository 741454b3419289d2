/*
 * Contract for a button whose tint list can be read and replaced and whose tint blending mode can
 * be set.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface SupportButtonTintable {

	ColorStateList getSupportButtonTintList();

	void setSupportButtonTintList(ColorStateList tint);

	void setSupportButtonTintMode(PorterDuff.Mode tintMode);
}
