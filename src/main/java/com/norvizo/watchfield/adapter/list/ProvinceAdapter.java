/*
 * Lists provinces by name, one text row each, with the label found once per inflated row and kept
 * in a holder stored in the view's tag.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.filing.ProvinceVo;
import com.norvizo.watchfield.R;

public class ProvinceAdapter extends ArrayAdapter<ProvinceVo> {

    private Context context;

    public ProvinceAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProvinceViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_repair_province_list, null);
            viewHolder = new ProvinceViewHolder();
            ImageView provinceImage = (ImageView) convertView.findViewById(R.id.imageview);

            viewHolder.provinceName = (TextView) convertView.findViewById(R.id.name);
        } else {
            // Reused rows carry the holder stored by setTag below on their first pass.
            viewHolder = (ProvinceViewHolder) convertView.getTag();
        }

        ProvinceVo item = getItem(position);
        // The displayed name is whatever getY returns for the province.
        String name = item.getY();
        viewHolder.provinceName.setText(name);

        // Setting the tag on every call is harmless for reused rows and needed for new ones, which
        // the inflate branch does not tag.
        convertView.setTag(viewHolder);
        return convertView;
    }

    class ProvinceViewHolder {
        TextView provinceName;
    }
}
