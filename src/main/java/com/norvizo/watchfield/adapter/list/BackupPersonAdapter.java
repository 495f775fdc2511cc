/*
 * Shows backup persons as rows of name, certificate number and certificate address, each with a
 * section title that is shown or hidden by position. The first item gets the landlord title. When
 * showSecondHeader is set, the second item gets the tenant title, and every later row hides its
 * title. View holders cached in the row tag spare repeated view lookups on recycled rows.
 */
package com.norvizo.watchfield.adapter.list;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvizo.drarivik.client.vo.hjapp.filing.BackupPerson;
import com.norvizo.watchfield.R;

public class BackupPersonAdapter extends ArrayAdapter<BackupPerson> {

    private Context context;
    /**
     * When true, position 1 also shows a section title, marking where the tenant entries begin.
     */
    private boolean showSecondHeader;

    public BackupPersonAdapter(Context context, boolean showSecondHeader) {
        super(context, 0);
        this.context = context;
        this.showSecondHeader = showSecondHeader;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BackupPersonViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.hjapp_filing_item_backup_person, null);
            viewHolder = new BackupPersonViewHolder();
            viewHolder.sectionTitle = (TextView) convertView.findViewById(R.id.section_title);
            viewHolder.detailText = (TextView) convertView.findViewById(R.id.person_details);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BackupPersonViewHolder) convertView.getTag();
        }

        // && binds tighter than ||, so the title shows at position 0 always and at position 1 only
        // when showSecondHeader is true; position 2 and beyond are always GONE. Visibility is set
        // on every bind because a recycled row may still carry VISIBLE from an earlier position.
        viewHolder.sectionTitle.setVisibility(position == 0 || showSecondHeader && position == 1 ? View.VISIBLE : View.GONE);
        // The text is set even when the title is hidden; every position other than 0 receives the
        // tenant title.
        viewHolder.sectionTitle.setText(position == 0 ? "房东信息" : "租客信息");

        final BackupPerson backupPerson = getItem(position);

        String details = "姓名：" + backupPerson.getName() + "\n";
        details += "证件号码：" + backupPerson.getCertificateNo() + "\n";
        details += "证件地址：" + backupPerson.getAddress();
        viewHolder.detailText.setText(details);

        return convertView;
    }

    class BackupPersonViewHolder {
        TextView detailText;
        TextView sectionTitle;
    }
}
