/*
 * Forwards a tap on a dialog list item to the params' click listener, passing the tapped position.
 * It then dismisses the controller's dialog unless keepOpen is set.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final DialogParams alertController;
    public final DialogController dialogInterface;

    public DialogItemClickListener(DialogParams dialogParams, DialogController controller) {
        this.alertController = dialogParams;
        this.dialogInterface = controller;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        DialogParams dialogParams = this.alertController;
        DialogInterface.OnClickListener onClickListener = dialogParams.onClickListener;
        DialogController controller = this.dialogInterface;
        // The listener runs before any dismissal, with the item position as its which argument, so
        // it acts while the dialog is still showing.
        onClickListener.onClick(controller.dialog, position);
        if (dialogParams.keepOpen) {
            return;
        }
        controller.dialog.dismiss();
    }
}
