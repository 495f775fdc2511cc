/*
 * Turns each filing backup record into a list row that shows its record number, a joined house
 * address, a formatted lease start date and a lease period. getView inflates the row layout only
 * when no recycled view is offered. It then caches the text views in a BackupInfoViewHolder stored
 * as the view tag, so later binds only read the holder back and rewrite the texts. Rows come from
 * the ArrayAdapter's own item list, which callers fill through the inherited add methods.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.filing.BackupInfo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.util.FormatUtil;

public class BackupInfoAdapter extends ArrayAdapter<BackupInfo> {

    private Context context;

    public BackupInfoAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout and never falls back
        // to the inherited default view.
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BackupInfoViewHolder viewHolder;

        // A null convertView means the list has no recycled row to offer; otherwise the holder
        // saved in the tag at creation time is reused as is.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hjapp_filing_item_backup, null);
            viewHolder = new BackupInfoViewHolder();
            final TextView nameText = (TextView) convertView.findViewById(R.id.lessee_name);
            viewHolder.recordNo = (TextView) convertView.findViewById(R.id.lessee_no);
            viewHolder.leaseStart = (TextView) convertView.findViewById(R.id.lessee_start);
            viewHolder.address = (TextView) convertView.findViewById(R.id.lessee_address);
            viewHolder.leasePeriod = (TextView) convertView.findViewById(R.id.lessee_period);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BackupInfoViewHolder) convertView.getTag();
        }

        final BackupInfo backupInfo = getItem(position);
        viewHolder.recordNo.setText("编号：" + backupInfo.getRecordNo());

        // The four name parts are joined with no separator, in block, building, unit, house order;
        // a null part appears in the text as "null".
        String address = backupInfo.getBlockName() + backupInfo.getBuildingName() + backupInfo.getUnitName() +
                backupInfo.getHouseName();
        viewHolder.address.setText("房屋地址：" + address);
        // The same start time is formatted twice with two patterns: here as a long date for the
        // start field, and below in dashed form as the first half of the period text.
        viewHolder.leaseStart.setText(FormatUtil.formatDate(backupInfo.getLeaseStartTime(), "yyyy年MM月dd日"));

        String leasePeriod = "租期：" + FormatUtil.formatDate(backupInfo.getLeaseStartTime(), "yyyy-MM-dd")
                + "至" + FormatUtil.formatDate(backupInfo.getLeaseEndTime(), "yyyy-MM-dd");
        viewHolder.leasePeriod.setText(leasePeriod);

        return convertView;
    }

    class BackupInfoViewHolder {
        TextView address;
        TextView recordNo;
        TextView leaseStart;
        TextView leasePeriod;
    }
}
