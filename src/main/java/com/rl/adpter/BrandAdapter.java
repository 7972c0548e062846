/*
 * Shows each brand item's "label" text with a white strip between rows, and hides the strip on the
 * last row. It also answers SectionIndexer lookups by scanning the items for the first one whose
 * "firstCharacter" starts with the requested letter.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

import java.util.Map;

public class BrandAdapter extends LZBaseAdapter implements SectionIndexer {

    private Context context;


    public BrandAdapter(Context context) {
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brand, null);
            holder = new ViewHolder();
            holder.brand_logo = (ImageView) convertView.findViewById(R.id.brand_logo);
            holder.brand_name = (TextView) convertView.findViewById(R.id.brand_name);
            holder.line = convertView.findViewById(R.id.brand_name_line);
            holder.strip = convertView.findViewById(R.id.white_strip);
            holder.strip.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> mItem = (Map<String, Object>) getItem(position);
        String label = (String) mItem.get("label");
        // The strip is reset on every bind, so a recycled row that was last before no longer hides
        // it.
        if (position == getCount() - 1) {
            holder.strip.setVisibility(View.GONE);
        } else {
            holder.strip.setVisibility(View.VISIBLE);
        }
        // An empty or missing label leaves the previous text of a recycled row in place.
        if (!TextUtils.isEmpty(label)) {
            holder.brand_name.setText(label);
        }


        return convertView;
    }

    class ViewHolder {
        ImageView brand_logo;
        TextView brand_name;
        View line;
        View strip;
    }


    @SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int sectionIndex) {
    	for (int i = 0; i < getCount(); i++){
    		Map<String,Object> mItem = (Map<String, Object>) getItem(i);
    		// Every item needs a non-empty "firstCharacter", or toUpperCase or charAt(0) throws.
    		String s = (String) mItem.get("firstCharacter");
			char fristChar = s.toUpperCase().charAt(0);
			if (fristChar == sectionIndex){
				return i+1;
			}
    	}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
