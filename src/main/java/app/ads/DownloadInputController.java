/*
 * Handles the download URL field in MainActivity, which a dummy view covers while it is not being
 * edited. Tapping the dummy hides it, focuses the field, selects all its text and opens the soft
 * keyboard. Pressing Enter in the field calls browse_fb with the download button view, just as a
 * press of that button would. hideDummy undoes the tap, and its return value tells the caller
 * whether anything was undone.
 */
package app.ads;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.elbedex.facebook.MainActivity;
import com.elbedex.facebook.R;

public class DownloadInputController {
    public EditText inputText;
    public View inputDummy;

    public DownloadInputController(final MainActivity activity) {
        this.inputText  = (EditText)activity.findViewById(R.id.download_input_text);
        this.inputDummy = activity.findViewById(R.id.download_input_dummy);

        inputDummy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View self) {
				self.setVisibility(View.GONE);
				inputText.requestFocus();
				inputText.selectAll();
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
        inputText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one Enter press calls browse_fb once instead of on
				// both down and up; returning true consumes it.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
					activity.browse_fb(activity.findViewById(R.id.download_input_btn));
					return true;
				}
				return false;
			}
		});
    }

    /**
     * Restores the dummy and returns true when the field was in edit mode. Returns false and
     * changes nothing when the dummy is already visible.
     */
    public boolean hideDummy() {
        if(inputDummy.getVisibility() != View.VISIBLE){
            inputText.setSelection(0);
            inputDummy.setVisibility(View.VISIBLE);
            inputText.clearFocus();
            return true;
        }
        return false;
    }
}
