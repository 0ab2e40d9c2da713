/*
 * Backs an info list by splitting one string into rows, each shown as a label and a value.
 * Fragments are split on the literal "<|>", and each row is cut at its first "=".
 */
package app.filebrowser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbedex.facebook.R;

import java.util.regex.Pattern;

public class InfoAdapter extends BaseAdapter {

    public String[] lines;

    public InfoAdapter(String infoData) {
        // Pattern.quote is needed because "|" would otherwise mean alternation in a regex;
        // "File=a.txt<|>Size=3 KB" gives two rows.
        lines = infoData.split(Pattern.quote("<|>"));
    }

    @Override
    public int getCount() {
        return lines.length;
    }

    @Override
    public Object getItem(int position) {
        return lines[position];
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable IDs, so every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent
                    .getContext());
            // Rows are inflated only when there is no recycled view to reuse.
            v = inflater.inflate(R.layout.filerokh_info_lv_s, null);
        }
        String frag = lines[position];
        // Every fragment must contain "=": "Size=3 KB" shows "Size" and "3 KB", while a fragment
        // without one gives -1 and substring(0, -1) throws.
        final int index = frag.indexOf("=");
        TextView ask = (TextView) v.findViewById(R.id.lxfm_fol_act_info_que);
        TextView answer = (TextView) v.findViewById(R.id.lxfm_fol_act_info_ans);
        ask.setText(frag.substring(0, index));
        answer.setText(frag.substring(index + 1));
        return v;
    }
}
