/*
 * Binds address item maps to rows that show a name, a phone number, an address line and a default
 * marker. Rows are recycled through a Holder kept in the view's tag. The address line joins the
 * district label and the street with a space. Taps on edit, delete and the radio button each pass
 * the row's map to the one OnMyAdressEventListener supplied at construction.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

import java.util.Map;

/**
 * Address rows. Each item map must hold "defaultAddress" as a Boolean, plus "districtLabel",
 * "street", "mobile" and "firstName".
 */
public class AdressAdapter extends LZBaseAdapter {

    /**
     * Caches a row's views so that recycled rows skip the findViewById lookups.
     */
    class Holder {
        TextView is_default; //是否默认
        TextView phone;
        TextView adress; //地址
        TextView firstname; //名字(昵称)
        TextView adress_edit; //编辑
        TextView adress_delete;
        ImageView radio_btn;

    }

    private Context poContext;
    private OnMyAdressEventListener adressListener;

    /**
     * Without a listener, tapping edit, delete or the radio button throws a NullPointerException,
     * because the click classes call the listener without a check.
     */
    public AdressAdapter(Context poCon) {
        poContext = poCon;
    }

    public AdressAdapter(Context poCon, OnMyAdressEventListener adressListener) {
        poContext = poCon;
        this.adressListener = adressListener;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(poContext).inflate(R.layout.list_item_address, null);
            holder = new Holder();

            holder.is_default = (TextView) convertView.findViewById(R.id.is_default);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.adress = (TextView) convertView.findViewById(R.id.adress);
            holder.adress_edit = (TextView) convertView.findViewById(R.id.adress_edit);
            holder.adress_delete = (TextView) convertView.findViewById(R.id.adress_delete);
            holder.radio_btn = (ImageView) convertView.findViewById(R.id.radioButton1);
            holder.firstname = (TextView) convertView.findViewById(R.id.name);


            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final Map<String, Object> mItem = (Map<String, Object>) getItem(position);

        // Unboxing throws here if "defaultAddress" is missing or is not a Boolean.
        boolean defaultAddress = (boolean) mItem.get("defaultAddress");
        // A null "street" throws from toString(), while a null district label prints as "null".
        holder.adress.setText((String) mItem.get("districtLabel") + " " + (mItem.get("street")).toString());
        holder.phone.setText((String) mItem.get("mobile"));
        holder.firstname.setText((String) mItem.get("firstName"));

        // The marker uses INVISIBLE rather than GONE, so it keeps its space and the row layout
        // does not shift between default and other addresses.
        if (defaultAddress) {
            holder.is_default.setVisibility(View.VISIBLE);
            holder.radio_btn.setSelected(true);
        } else {
            holder.is_default.setVisibility(View.INVISIBLE);
            holder.radio_btn.setSelected(false);
        }

        // New listeners are set on every bind, so a recycled row reports the map of the item it
        // now shows, not the one it was inflated for.
        holder.adress_edit.setOnClickListener(new EditAdressClick(mItem));
        holder.adress_delete.setOnClickListener(new DeleteAdressClick(mItem));
        holder.radio_btn.setOnClickListener(new ChoiceDefaultClick(mItem));

        return convertView;
    }

    /**
     * Holds the row's map, captured at bind time, and passes it unchanged to the listener.
     */
    class EditAdressClick implements View.OnClickListener {

        private Map<String, Object> mItem;

        public EditAdressClick(Map<String, Object> mItem) {
            this.mItem = mItem;
        }

        @Override
        public void onClick(View v) {
            adressListener.editListener(mItem);
        }
    }

    class DeleteAdressClick implements View.OnClickListener {

        private Map<String, Object> mItem;

        public DeleteAdressClick(Map<String, Object> mItem) {
            this.mItem = mItem;
        }

        @Override
        public void onClick(View v) {
            adressListener.deleteListener(mItem);
        }

    }


    class ChoiceDefaultClick implements View.OnClickListener {

        private Map<String, Object> mItem;

        public ChoiceDefaultClick(Map<String, Object> mItem) {
            this.mItem = mItem;
        }

        @Override
        public void onClick(View v) {
            adressListener.setDefaultListener(mItem);
        }
    }


    /**
     * Callbacks for the three row taps; each receives the item map that was bound to the tapped
     * row.
     */
    public interface OnMyAdressEventListener {
        void editListener(Map<String, Object> mItem);

        void deleteListener(Map<String, Object> mItem);

        void setDefaultListener(Map<String, Object> mItem);

    }

}
