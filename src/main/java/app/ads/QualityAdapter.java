/*
 * Lists download quality options from a JSON array as single-choice radio buttons in a
 * RecyclerView, and remembers the chosen row in selectedIndex. The constructor parses the options
 * once. onBindViewHolder draws each row and rechecks only the selected one, and the view holder's
 * click handler moves the selection by unchecking the previous button. No row starts selected.
 */
package app.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elbedex.facebook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class QualityAdapter extends RecyclerView.Adapter {

    /**
     * The button last known to be checked. It is set during binding or on a click, and is used
     * only to uncheck it when another row is picked.
     */
    public RadioButton selectedButton;
    /**
     * -1 means nothing is chosen; otherwise the value is an index from 0 to options.length - 1.
     */
    public int selectedIndex = -1;

    public VideoOption[] options;
    @Override
    public int getItemCount() {
        return options.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        QualityViewHolder holder = (QualityViewHolder) viewHolder;
        final VideoOption option = options[index];

        // The extra text is shown only for options flagged simple_hd.
        int visibility = View.GONE;
        if (option.isSimpleHd) visibility = View.VISIBLE;
        holder.othersText.setVisibility(visibility);

        holder.radioButton.setText(option.quality);
        // Setting the checked state on every bind keeps recycled RadioButtons from showing an old
        // state. Only the row at selectedIndex ends up checked, and its button is remembered.
        holder.radioButton.setChecked(index == selectedIndex);
        if (index == selectedIndex) selectedButton = holder.radioButton;
    }

    public static class QualityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public QualityAdapter adapter;
        public RadioButton radioButton;
        public TextView othersText;
        public QualityViewHolder(QualityAdapter adapter, View layout) {
            super(layout);
            this.adapter = adapter;
            radioButton = layout.findViewById(R.id.dl_options_radio);
            radioButton.setOnClickListener(this);
            othersText = (TextView) layout.findViewById(R.id.dl_options_others);
        }
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Clicking the row that is already selected does nothing. A RadioButton checks itself
            // when clicked, so only the old button needs unchecking.
            if (adapter.selectedIndex == position) return;
            // A new RadioButton is selected.
            if (adapter.selectedButton != null) adapter.selectedButton.setChecked(false);
            adapter.selectedButton = (RadioButton) view;
            adapter.selectedIndex = position;
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QualityViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.approkh_dl_options_rv_s, parent, false));
    }

    /**
     * A missing name, quality or url, or a non-object entry, ends the loop, and options keeps only
     * the entries before it. url_extra may be null;
     * simple_hd defaults to false.
     */
    public QualityAdapter(JSONArray JSONArr) {
        try {
            int optionCount = JSONArr.length();
            // The array is sized to the full length up front. Slots left unfilled stay null, and
            // the catch relies on that.
            options = new VideoOption[optionCount];
            for (int i = 0; i < optionCount; i++) {
                JSONObject json = JSONArr.getJSONObject(i);
                VideoOption videoOption = new VideoOption();
                videoOption.name = json.getString("name");
                videoOption.quality = json.getString("quality");
                videoOption.url = json.getString("url");
                videoOption.urlExtra = json.optString("url_extra", null);
                videoOption.isSimpleHd = json.optBoolean("simple_hd");
                options[i] = videoOption;
            }
        } catch (JSONException e) {
            // The array is cut at the first null slot. For example, 5 entries where entry 2 lacks
            // "url" give an options array of length 2.
            options = Arrays.copyOf(options, Arrays.asList(options).indexOf(null));
        }
    }
}
