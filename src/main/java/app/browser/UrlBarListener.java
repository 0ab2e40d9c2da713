package app.browser;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.ads.FileUtils;

import com.elbedex.facebook.rokhwv.WvrokhActivityS;

import java.util.regex.Pattern;

public class UrlBarListener {

    public WvrokhActivityS activity;

    public UrlBarListener(WvrokhActivityS activity) {
        this.activity = activity;
        activity.addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button hides only when the field is fully empty. It shows only once
                // the text has a non-blank character, so typing only spaces keeps it hidden.
                if(activity.clearButton.getVisibility() == View.VISIBLE){
                    if(activity.addressEditText.getText().toString().isEmpty())
                        activity.clearButton.setVisibility(View.GONE);
                } else {
                    if(activity.addressEditText.getText().toString().trim().isEmpty())
                        return;
                    activity.clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        activity.addressEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down Enter is consumed. Key-up events and other keys return false, so
                // the EditText handles them normally.
                if(event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;
                if(keyCode != KeyEvent.KEYCODE_ENTER)
                    return false;

                EditText addressEditText = (EditText) v;

                String url = addressEditText.getText().toString().trim();
                if(url.isEmpty()){
                    FileUtils.showMessage(activity,"Error","Enter a valid URL to proceed.",addressEditText);
                    return true;
                }

                // bare host names such as "example.com" get a scheme
                if(!url.contains("://")){
                    String host = Uri.parse("http://" + url).getHost();
                    if(host != null && host.matches(".+" + Pattern.quote(".") + "[a-zA-Z]+$")){
                        url = "http://" + url;
                    }
                }

                // anything that is still not a web address becomes a search
                if(!url.matches("(?i)https?://.+")){
                    url = "https://www.google.com/search?q=" + Uri.encode(url);
                }

                activity.progressBar.setProgress(5);
                activity.progressBar.setVisibility(View.VISIBLE);

                if(FileUtils.startsWith(url, "https", true))
                    activity.lockIcon.setVisibility(View.VISIBLE);
                else
                    activity.lockIcon.setVisibility(View.GONE);

                activity.addressBar.setText(url);

                addressEditText.setVisibility(View.GONE);
                activity.clearButton.setVisibility(View.GONE);
                activity.addressBar.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                activity.webView.loadUrl(url);
                return true;
            }
        });
    }
}
