package com.norvizo.watchfield.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norvizo.watchfield.common.ContactsInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsReader {
    ContactsInfo phoneContact;
    ContactsInfo simContact;
    Context context;
    public ContactsReader(Context context){
        this.context=context;
    }

    List<ContactsInfo> phoneContacts = new ArrayList<>();
    List<ContactsInfo> simContacts = new ArrayList<>();

    /**
     * 读取联系人电话
     * Uri :ContactsContract.CommonDataKinds.Phone.CONTENT_URI
     */
    public List<ContactsInfo> getPhoneContacts() {
        Cursor cursor1 = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            // 获取手机联系人
            String[] PHONES_PROJECTION = new String[]{
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID};

            cursor1 = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
            if (cursor1 != null) {
                while (cursor1.moveToNext()) {
                    phoneContact=new ContactsInfo();
                    String phoneNum=cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String phoneName=cursor1.getString(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    cursor1.getLong(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    cursor1.getLong(cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
                    phoneContact.setContactsPhone(phoneNum);
                    phoneContact.setContactsName(phoneName);
                    Log.d("--联系人电话--", "" + phoneContact.getContactsPhone());
                    //放入数组
                    phoneContacts.add(phoneContact);
                }
                cursor1.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phoneContacts;
    }



    /**
     * sim接口部分
     */
    public List<ContactsInfo> getSimContacts() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        System.out.println("---------SIM--------");
        Uri uri = Uri.parse("content://icc/adn");
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    simContact=new ContactsInfo();
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String phone = cursor.getString(cursor.getColumnIndex("number"));
                    simContact.setContactsName(name);
                    simContact.setContactsPhone(phone);
                    simContacts.add(simContact);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("getSIMContactsInfos", "error " + e.getMessage());
        }
        return simContacts;
    }
}
