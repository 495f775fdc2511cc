/*
 * Writes a single contact into the system contacts: a fixed name, a note, the app logo as its
 * photo, and one mobile number per entry of the public_phone_numbers resource. onCreate loads the
 * numbers, and onStartCommand reads the isWrite flag and runs insertContact on a new thread.
 * insertContact calls deleteContact first when that flag is set, so the contact is replaced rather
 * than added again.
 */
package com.norvizo.watchfield.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.annotation.Nullable;

import com.norvizo.watchfield.R;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 读写两用 插电话本的服务
 */

public class InsertContactService extends Service {

    /**
     * Display name written on insert and matched by deleteContact, so both sides use this one
     * value.
     */
    private String contactName = "守望领域门禁";
    /**
     * Kept from the last start intent; a null intent on restart leaves the previous value in
     * place.
     */
    private boolean writeMode = false;
    private List<String> phoneNumbers = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        String[] strings = getResources().getStringArray(R.array.public_phone_numbers);
        // asList gives a fixed-size view of the array, which is enough because the list is only
        // read.
        phoneNumbers = Arrays.asList(strings);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            writeMode = intent.getBooleanExtra("isWrite", false);
        }
        // Contact provider writes run off the main thread, once writeMode is known.
        new Thread() {
            @Override
            public void run() {
                insertContact(contactName);
            }
        }.start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 添加联系人
     *
     * @param name
     */
    public void insertContact(String name) {
        // Any exception ends the insert silently, leaving whatever rows were already written.
        // Without isWrite, a second start adds another raw contact with the same name.
        try {
            /** （下次插入时可不删除）删除之前已经存在的联系人 */
            if (writeMode) {
                deleteContact();
            }

            ContentValues values = new ContentValues();
            // 首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
            Uri rawContactUri = App.getInstance().getContentResolver().insert(RawContacts.CONTENT_URI, values);
            // Every following Data row is tied to the contact through this raw contact id.
            long rawContactId = ContentUris.parseId(rawContactUri);
            values.clear();

            // 往mimetype为StructuredName的ContentProvider中插入内容
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            // 内容类型
            values.put(ContactsContract.Data.MIMETYPE,
                    StructuredName.CONTENT_ITEM_TYPE);
            // 写联系人的名字
            values.put(StructuredName.GIVEN_NAME, name);
            // 向联系人中插入数据
            App.getInstance().getContentResolver().insert(Data.CONTENT_URI, values);

            // 添加备注
            String note = "这是守望领域门禁专线电话，请不要删除哟";
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Note.NOTE, note);
            App.getInstance().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            //添加头像
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watchfield_logo);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            byte[] photo = os.toByteArray();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
            values.put(Photo.PHOTO, photo);
            getContentResolver().insert(Data.CONTENT_URI, values);

            // 向联系人电话号码中添加数据
            for (int i = 0; i < phoneNumbers.size(); i++) {
                values.clear();
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE,
                        Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER, phoneNumbers.get(i));
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                App.getInstance().getContentResolver().insert(Data.CONTENT_URI, values);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 根据指定的名字删除
     *
     * @throws Exception
     */
    public void deleteContact() throws Exception {
        LogUtils.logInfo("MainApplication", "testDelete");
        int id = 0;
        // Raw contacts are looked up by display_name, so this finds contacts whose shown name
        // equals contactName.
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver c = App.getInstance().getContentResolver();
        Cursor cursor = c.query(uri, new String[]{"_id"}, "display_name=?",
                new String[]{contactName}, null);
        // Only the first matching raw contact id is read, but the first delete removes every raw
        // contact with that display name, while the data delete covers only that first id.
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
            c.delete(uri, "display_name=?", new String[]{contactName});
            uri = Uri.parse("content://com.android.contacts/data");
            c.delete(uri, "raw_contact_id=?", new String[]{id + ""});
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
