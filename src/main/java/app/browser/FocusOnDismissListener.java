/*
 * Dialog button listener that dismisses the dialog, then returns focus to the given EditText. With
 * a null field it only dismisses.
 */
package app.browser;

import android.content.DialogInterface;
import android.widget.EditText;

public final class FocusOnDismissListener implements DialogInterface.OnClickListener {

    public final EditText editText;

    public FocusOnDismissListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (editText != null)
            editText.requestFocus();
    }
}
