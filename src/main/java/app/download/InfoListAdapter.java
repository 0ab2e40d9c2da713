/*
 * Shows key/value rows in a list. The constructor splits one string on the literal "<|>"
 * separator, and getView splits each piece at its first '=' to fill the two text views of an
 * inflated row.
 */
package app.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbedex.facebook.R;

import java.util.regex.Pattern;

public class InfoListAdapter extends BaseAdapter {
    public String[] items;

    public InfoListAdapter(String val) {
        this.items = val.split(Pattern.quote("<|>"));
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public Object getItem(int pos) {
        return this.items[pos];
    }

    @Override
    public long getItemId(int pos) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dlrokh_dia_info_lv_s, null);
        }
        String cur = this.items[pos];
        // Each piece must contain '='; for "Size=12 MB" the first view shows "Size" and the second
        // "12 MB".
        int index = cur.indexOf("=");
        ((TextView) view.findViewById(R.id.fxdl_info_lv_q)).setText(cur.substring(0, index));
        ((TextView) view.findViewById(R.id.fxdl_info_lv_a)).setText(cur.substring(index + 1));
        return view;
    }
}
