/*
 * Lists household members with a name, a relation label and an avatar. Relation code 99 is treated
 * as a pet, with a fixed label and a pet placeholder image. For any other code the label is first
 * set from the resident-relationship enum. It may then be replaced when the relation dictionary
 * callback returns a name with a matching code.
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

import com.norvizo.drarivik.client.enums.EnumStatus;
import com.norvizo.drarivik.client.enums.StatusType;
import com.norvizo.drarivik.client.vo.hjapp.resident.ResidentBaseInfoVo;
import com.norvizo.utils.dic.DicUtils;
import com.norvizo.utils.dic.DicVO;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;

import java.util.List;

/**
 * 住户适配器
 */
public class ResidentAdapter extends ArrayAdapter<ResidentBaseInfoVo> {
    private Context context;

    public ResidentAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        final ResidentBaseInfoVo item;
        ResidentViewHolder holder;
        if (convertView == null) {
            holder = new ResidentViewHolder();
            convertView = LayoutInflater.from(context).inflate(2131362241, null);
            holder.nameText = convertView.findViewById(2131232250);
            holder.relationText = convertView.findViewById(2131232610);
            holder.avatarView = convertView.findViewById(2131231198);
            convertView.setTag(holder);
        } else {
            holder = (ResidentViewHolder) convertView.getTag();
        }
        item = getItem(position);
        // The cell's current member: a late relation label is set only while the cell shows it.
        holder.relationText.setTag(item);
        holder.nameText.setText(item.getResidentname());
        // 99 marks a pet; every other code is a person relation.
        if (item.getRelation() != 99) {
            // The enum label is shown at once, so the row is not blank while the dictionary loads.
            // It also stays when the dictionary call fails.
            holder.relationText.setText(EnumStatus.getDescByType(StatusType.resident_relationship, item.getRelation()));
            // The dictionary is requested on every bind, and only a successful callback can change
            // the label.
            DicUtils.getInstance().getDicList("EnumRelationOfHouseHolder", new DicUtils.IDicCallback() {
                @Override
                public void onSuccessList(List<DicVO> dicVOList) {
                    // A null list, a null entry, no matching code or a cell that shows another
                    // item now leaves the label in place.
                    if (dicVOList == null || holder.relationText.getTag() != item) return;
                    for (DicVO d : dicVOList) {
                        if (d == null) continue;
                        // Compares the relation as an int with each entry's code; the first match
                        // sets the label and stops the loop.
                        if (item.getRelation().intValue() == d.getCode()) {
                            holder.relationText.setText(d.getName());
                            break;
                        }
                    }
                }

                @Override
                public void onError(String msg) {

                }
            });
            String photo = item.getHeaderImagUrl();
            if (!FormatUtil.isBlank(photo)) { //说明存在有效头像
                // Loads the photo through ListUtils, which also receives the default person
                // avatar.
                ListUtils.loadImage(true, 2131165535, photo, holder.avatarView);
            } else {
                // A blank URL resets to the default avatar, replacing any photo left on a recycled
                // row.
                holder.avatarView.setImageResource(2131165535);
            }
        } else { //顺便算宠物
            holder.relationText.setText("萌宠");
            String photo = item.getHeaderImagUrl();
            if (!FormatUtil.isBlank(photo)) { //说明存在有效头像
                // Pets get their own placeholder resource, both in the loader call and in the
                // blank-URL case.
                ListUtils.loadImage(true, 2131165983, photo, holder.avatarView);
            } else {
                holder.avatarView.setImageResource(2131165983);
            }
        }

        return convertView;
    }

    //保存数据，只包括控件而已
    class ResidentViewHolder {
        TextView nameText;
        TextView relationText;
        ImageView avatarView;
    }
}
