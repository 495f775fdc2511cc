/*
 * Backs a Spinner with DicVO entries, showing each entry's name in a one-line text row. The
 * caller's list is kept for getListData, while the rows come from a copy. addSelect can put a
 * "请选择" placeholder in front of that copy, and getItem and getView positions then count the
 * placeholder.
 */
package com.norvizo.utils.dic;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 自定义Spinner 真正的adapter
 */

public class DicSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private List<DicVO> listData;
    private List<DicVO> chooiceList;
    private LayoutInflater inflater;

    public DicSpinnerAdapter(List<DicVO> listData, Context mContext) {

        this.listData = listData;
        // listData must not be null; later changes to it do not show in the spinner.
        chooiceList = new ArrayList<>(listData);
        inflater = LayoutInflater.from(mContext);
    }


    /**
     * 添加选择选项
     */
    public void addSelect() {

        // Each call inserts another placeholder at index 0 and shifts every real entry by one; the
        // placeholder has only its name set.
        if (chooiceList != null) {

            DicVO dicVO = new DicVO();
            dicVO.setName("请选择");
            chooiceList.add(0, dicVO);
        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return chooiceList.size();
    }

    public List<DicVO> getListData() {
        return listData;
    }

    @Override
    public DicVO getItem(int position) {

        // Positions past the end get an empty DicVO instead of an exception.
        if (position >= chooiceList.size()) {

            return new DicVO();
        }
        return chooiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 重新View方式实现
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call; BaseAdapter's getDropDownView calls getView, so the
        // dropdown list uses this same row.
        View rowView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
        TextView textView = (TextView) rowView.findViewById(android.R.id.text1);

        if (chooiceList == null) {
            return rowView;
        }

        if (position >= chooiceList.size()) {
            return rowView;
        }
        try {
            textView.setText(chooiceList.get(position).getName());
        } catch (Exception e) {
            Log.i("DicSpinnerAdapter", "name is null " + position);
        }

        return rowView;
    }


}
