/*
 * Edits one contact field, the name when modifyType is 1 and the phone number otherwise, and
 * returns it to the caller. The field starts from a Base64 draft kept in preferences, and falls
 * back to the value passed in the intent when the decoded draft is blank. Leaving by the system
 * back button or the title back button stores the trimmed text as a new draft and sets no result.
 * Saving non-blank text removes the draft and returns the value with RESULT_OK.
 */
package com.norvizo.watchfield.activity.help;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.PreferenceUtil;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.TextInputFilter;

public class ModifyContactActivity extends BaseActivity implements View.OnClickListener{

    /**1 修改联系人；其他 修改联系电话**/
    private int modifyType = 1;
    /**
     * Start values from the intent; the field being edited is overwritten on save and then
     * returned.
     */
    private String contactName;
    private String contactPhone;

    private TextView titleView;
    private EditText contentEdit;
    private TextView saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_contact);

        // A missing extra means name editing; any value other than 1 selects phone editing.
        modifyType = getIntent().getIntExtra("modifyType", 1);
        contactName = getIntent().getStringExtra("contactName");
        contactPhone = getIntent().getStringExtra("contactPhone");
        initViews();
    }
    
    @Override
    protected void initViews() {
        super.initViews();
        initListeners();

        titleView = (TextView) findViewCompat(R.id.modify_title);
        titleView.setText(modifyType == 1 ? "联系人:" : "联系电话:");

        contentEdit = (EditText) findViewCompat(R.id.edit_modify_content);
        contentEdit.setInputType(modifyType == 1 ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE);
        // The draft key follows modifyType, so name and phone drafts are kept apart.
        String modifyPerson = PreferenceUtil.getString2(ModifyContactActivity.this, modifyType == 1 ? "MODIFY_PERSON" : "MODIFY_PHONE", "");
        // Drafts are Base64-encoded when written by onBackPressed and the title back button, and
        // are decoded here before use.
        String decodePerson = new String(Base64.decode(modifyPerson, Base64.DEFAULT));
        contentEdit.setFilters(TextInputFilter.getInstance().getFilters());
        contentEdit.setText(FormatUtil.isBlank(decodePerson) ? (modifyType == 1 ? contactName : contactPhone) : decodePerson);
        findViewCompat(R.id.modify_content_clear).setOnClickListener(this);
    }
    
    @Override
    protected void initListeners() {
        super.initListeners();

        TextView titleText = (TextView) findViewCompat(R.id.tv_title_content);
        titleText.setText(getString(modifyType == 1 ? R.string.set_alert_contact_person : R.string.alert_sms_hint1));

        saveButton = (TextView) findViewCompat(R.id.tv_title_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.store));
        saveButton.setOnClickListener(this);
        findViewCompat(R.id.title_back_img).setOnClickListener(this);
    }

    private void returnResult() {
        // Removing the draft on save makes the next visit start from the caller's value again.
        PreferenceUtil.remove2(ModifyContactActivity.this, modifyType == 1 ? "MODIFY_PERSON" : "MODIFY_PHONE");
        Intent resultIntent = new Intent();
        // Only the edited field is returned, under the same extra key it arrived with.
        resultIntent.putExtra(modifyType == 1 ? "contactName" : "contactPhone",
                modifyType == 1 ? contactName : contactPhone);
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    public void onBackPressed() {
        // Stores the same Base64 draft as the title back button before closing, with no result
        // set.
        String contactPerson = contentEdit.getText().toString().trim();
        PreferenceUtil.putString(ModifyContactActivity.this, modifyType == 1 ? "MODIFY_PERSON" : "MODIFY_PHONE",
                Base64.encodeToString(contactPerson.getBytes(), Base64.DEFAULT));
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
        // The keyboard is hidden on every click, and the text is read once before the switch for
        // the save branch.
        String content = contentEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.title_back_img:
                String contactPerson = contentEdit.getText().toString().trim();
                PreferenceUtil.putString(ModifyContactActivity.this, modifyType == 1 ? "MODIFY_PERSON" : "MODIFY_PHONE",
                        Base64.encodeToString(contactPerson.getBytes(), Base64.DEFAULT));
                finish();
                break;
                case R.id.tv_title_save:
                    // Blank or whitespace-only input is refused with a toast, and the screen stays
                    // open.
                    if (FormatUtil.isBlank(content)) {
                        ToastUtils.showShort(this, modifyType == 1 ? "请填写联系人" : "请填写联系电话");
                        return;
                    }
                    if (modifyType == 1) {
                        contactName = content;
                    } else {
                        contactPhone = content;
                    }
                    returnResult();
                    finish();
                    break;
                case R.id.modify_content_clear:
                    // Only empties the field; the stored draft changes when the screen is left.
                    contentEdit.setText("");
                    break;
            default:
                break;
        }
    }
}
