/*
 * Feeds a sectioned contact list to a ListView. contacts holds both contact rows and
 * section-header rows, and sectionPositions lists the indices of the header rows, which get their
 * own layout and cannot be clicked. As a scroll listener it passes the first visible row to a
 * PinnedHeaderListView. getPinnedViewType and bindHeaderView are the PinnedHeaderAdapter side:
 * they decide whether the pinned header is hidden, shown or pushed up, and what it reads. Both
 * find the current section by matching a contact's pinyin initial against header row names, and
 * they share the sectionIndex and nextSectionIndex fields.
 */
package com.norvizo.watchfield.view.listviewfilter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.discover.InviteFamilyActivity;
import com.norvizo.watchfield.common.ContactsInfo;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 带有固定的section header的联系人列表 适配器
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressLint("InflateParams")
public class ContactSectionAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderAdapter, Filterable {
    Context context;
    ArrayList<ContactsInfo> contacts;
    ArrayList<Integer> sectionPositions;
    LayoutInflater inflater;
    /**
     * getView compares this to "InviteFamilyActivity" to decide whether to set the invite label.
     */
    String callerName;


    public ContactSectionAdapter(Context context, ArrayList<ContactsInfo> dublicateList,
                                 ArrayList<Integer> sectionPositions, String simpleName) {
        this.context = context;
        this.contacts = dublicateList;
        this.sectionPositions = sectionPositions;
        this.callerName = simpleName;
        if (this.context != null) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /*
     * 根据给定的列表位置，获取需要pin住的View的类型
     * 0: header hidden, 1: header visible, 2: header being pushed up
     */
    @Override
    public int getPinnedViewType(int position) {

        // Stays 0 (hidden) for an empty list, a negative position or a header row.
        int viewType = 0;
        if (getCount() != 0) {
            if (position >= 0) {
                if (sectionPositions.indexOf(position) != -1) {
                    viewType = 0;
                } else {
                    // When position is past the end of contacts the section fields are not
                    // recomputed, so values left by the previous call decide the result.
                    if (contacts.size() > position) {
                        sectionIndex = findSectionStart(position);
                        nextSectionIndex = findNextSectionPosition(sectionIndex);
                    }
                    if (nextSectionIndex != -1) {
                        // The last contact before the next header gives 2. Example: with headers
                        // at 0, 4 and 9, position 3 finds start 0 and next 4, and 3 == 4 - 1 gives
                        // 2, while position 2 gives 1.
                        if (position == nextSectionIndex - 1) {
                            viewType = 2;
                        } else {
                            viewType = 1;
                        }
                    } else {
                        viewType = 1;
                    }
                }
            }
        }
        return viewType;

    }

    /**
     * Scratch state overwritten by each getPinnedViewType and bindHeaderView call.
     */
    int sectionIndex = 0;
    int nextSectionIndex = 0;

    /**
     * 找到最接近当前位置的（即当前section的开始位置）
     *
     * @param realPosition
     * @return
     */
    public int findSectionStart(int realPosition) {
        int result = 0;
        String strName = contacts.get(realPosition).getContactsName();
        String initial;
        // When FormatUtil.isBlank reports the name blank, the whole name is converted. Otherwise
        // only the first character is converted, and the result is upper-cased to compare with
        // header row names.
        if (FormatUtil.isBlank(strName))
            initial = PinyinUtils.toPinyin(strName).toUpperCase(Locale.getDefault());
        else
            initial = PinyinUtils.toPinyin(strName.substring(0, 1)).toUpperCase(Locale.getDefault());

        // Takes the first row whose name equals the initial as the section's header, or 0 if none
        // matches.
        for (int i = 0; i < contacts.size(); i++) {
            if (initial.equals(contacts.get(i).getContactsName())) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * 找到某一section的开始位置，找到下一个section，并返回下一个section的开始位置
     *
     * @param sectionStart
     * @return
     */
    public int findNextSectionPosition(int sectionStart) {

        int nextIndex;
        int nextSectionPosition;
        // The entry after the current start in sectionPositions is the next section's start. For
        // the last section the same start is returned again, so headers [0, 4, 9] give 9 for start
        // 4 and 9 for start 9. A start missing from the list gives index -1 and so returns the
        // first header.
        int indexOfCurSection = sectionPositions.indexOf(sectionStart);
        if (indexOfCurSection + 1 < sectionPositions.size()) {
            nextIndex = indexOfCurSection + 1;
            nextSectionPosition = sectionPositions.get(nextIndex);
        } else {
            nextIndex = indexOfCurSection;
            nextSectionPosition = sectionPositions.get(nextIndex);
        }

        return nextSectionPosition;
    }


    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Filter getFilter() {
        // context must be an InviteFamilyActivity, because ContactsFilter is an inner class of it.
        return ((InviteFamilyActivity) context).new ContactsFilter();
    }


    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return contacts.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header row and 0 a contact row; both must stay below getViewTypeCount's 2.
        return sectionPositions.contains(position) ? 1 : 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int curType = getItemViewType(position);
        ViewHolder viewHolder;
        // Only a contact-row holder gets the phone, initial, container, icon and invite views; a
        // header holder has just nameText, so their use below is guarded by the type check.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            switch (curType) {
                case 0:
                    convertView = inflater.inflate(R.layout.contacts_listitem, null);
                    viewHolder.phoneText = (TextView) convertView.findViewById(R.id.tvmobile);
                    viewHolder.initialText = (TextView) convertView.findViewById(R.id.initial);
                    viewHolder.container = (LinearLayout) convertView.findViewById(R.id.container1);
                    viewHolder.container.setVisibility(View.VISIBLE);
                    viewHolder.iconView = (ImageView) convertView.findViewById(R.id.ivcontacticon);
                    viewHolder.inviteText = (TextView) convertView.findViewById(R.id.item_invite_tv);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.contacts_listitem_section, null);
                    break;
            }
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tvname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (curType == 0) {
            if (contacts.size() > position) {
                ContactsInfo contact = contacts.get(position);
                //显示联系人的电话列表
                viewHolder.phoneText.setText(contact.getContactsPhone());
                String name = contact.getContactsName();
                // Names longer than two characters show their last two in the avatar; for example,
                // a four-character name shows characters 3 and 4.
                if (!FormatUtil.isBlank(name) && name.length() > 2)
                    viewHolder.initialText.setText(name.substring(name.length() - 2));
                else
                    viewHolder.initialText.setText(name);
                // The avatar colour cycles with position % 3: 0 is dark blue, 1 red and 2 green,
                // so position 7 is red; positions 0 to 2 use the same mapping directly.
                if (position >= 3) {
                    switch (position % 3) {
                        case 0:
                            viewHolder.initialText.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_darkblue));
                            break;
                        case 1:
                            viewHolder.initialText.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_red));
                            break;
                        case 2:
                            viewHolder.initialText.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_green));
                            break;
                    }
                } else {
                    switch (position) {
                        case 0:
                            viewHolder.initialText.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_darkblue));
                            break;
                        case 1:
                            viewHolder.initialText.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_red));
                            break;
                        case 2:
                            viewHolder.initialText.setBackground(context.getResources().getDrawable(R.drawable.shape_circle_green));
                            break;
                    }
                }

                viewHolder.iconView.setVisibility(View.GONE);

                if (callerName.equals("InviteFamilyActivity")) {
                    viewHolder.inviteText.setText("发送邀请");
                }

            }
        }

        // Runs for both row types, so header rows show their own name in tvname.
        if (contacts.size() > position) {
            ContactsInfo contact = contacts.get(position);
            //显示联系人的姓名
            if (!FormatUtil.isBlank(contact.getContactsName())) {
                viewHolder.nameText.setText(contact.getContactsName());
            } else {
                viewHolder.nameText.setText("");
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list ask isEnabled per row, which keeps header rows from being clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !sectionPositions.contains(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /*
     * 控制header所呈现的 内容
     */
    @Override
    public void bindHeaderView(View view, int realPosition) {
        TextView mTextView = (TextView) view;
        // Out-of-range positions leave the header text unchanged. Otherwise it shows the section's
        // header row name and updates the shared sectionIndex.
        if (contacts.size() > realPosition && realPosition >= 0) {
            sectionIndex = findSectionStart(realPosition);
            mTextView.setText(contacts.get(sectionIndex).getContactsName());
        }
    }


    public class ViewHolder {
        public TextView nameText;
        public ImageView iconView;
        public TextView phoneText;
        public TextView initialText;
        public LinearLayout container;
        public TextView inviteText;
    }
}
