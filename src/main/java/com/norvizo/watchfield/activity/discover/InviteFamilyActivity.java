/*
 * Shows the device's phone and SIM contacts as a list grouped under letter headers, and sends a
 * visitor invitation by SMS either to a tapped contact or to a typed mobile number. initViews
 * reads every contact on the calling thread. LoadContactsTask then sorts the contacts by pinyin in
 * the background and rebuilds displayContacts (header rows mixed with contacts) together with
 * sectionPositions. setupContactList hands those same two lists to the adapter, the pinned header
 * and the index bar. onSaveInstanceState stores the built rows, positions and search text so that
 * onCreate can restore the list without running the task again.
 */
package com.norvizo.watchfield.activity.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.cache.CommunityDao;

import com.norvizo.drarivik.client.vo.hjapp.ResidentLiveVo;
import com.norvizo.watchfield.R;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.common.ContactsInfo;
import com.norvizo.watchfield.util.ContactsReader;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.PinyinUtils;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.TextInputFilter;
import com.norvizo.watchfield.view.listviewfilter.ContactSectionAdapter;
import com.norvizo.watchfield.view.listviewfilter.IndexBarView;
import com.norvizo.watchfield.view.listviewfilter.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 被邀请人手机联系人列表
 */
public class InviteFamilyActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView inviteButton;
	EditText searchEdit;
	ImageView clearButton;
	PinnedHeaderListView contactListView;
	TextView emptyView;
	ProgressBar progressBar;
	
	/**
	 * Full contact list, built once in initViews. It is the input for the first load task and the
	 * source that ContactsFilter scans.
	 */
	ArrayList<ContactsInfo> allContacts;
	/**
	 * Indices into displayContacts that mark where each letter section starts. The adapter and the
	 * index bar read this list, so it must change together with displayContacts.
	 */
	ArrayList<Integer> sectionPositions;
	/**
	 * Rows the list shows. Header rows are ContactsInfo objects with only the name set to a letter
	 * key, placed before their contacts. Item clicks index straight into this list.
	 */
	ArrayList<ContactsInfo> displayContacts;

	ContactSectionAdapter contactsAdapter;

	/**
	 * Kept so that onSaveInstanceState can tell whether a build is still running.
	 */
	private LoadContactsTask loadContactsTask;
	
	private ResidentLiveVo residentLiveVo;
	/**
	 * Overwritten on each sendInviteSms call with the password for the current house.
	 */
	private String doorPassword;
	
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Do nothing
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The invite button is enabled only while there is text. The clear button becomes
			// INVISIBLE rather than GONE, so it keeps its space in the layout.
			if(s.length() > 0) {
				inviteButton.setEnabled(true);
				clearButton.setVisibility(View.VISIBLE);
			} else {
				inviteButton.setEnabled(false);
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * 获取全部联系人
	 */
	private List<ContactsInfo> loadContacts() {
		ContactsReader contactsReader = new ContactsReader(this);
		List<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
		// Phone contacts come first, then SIM contacts. Entries present in both sources are not
		// merged here.
		contacts.addAll(contactsReader.getPhoneContacts());
		contacts.addAll(contactsReader.getSimContacts());
		return contacts;
	}

	/**
	 * doInBackground fills the activity's shared lists; onPostExecute then reads them on the UI
	 * thread to choose between the list view and the empty view.
	 */
	private class LoadContactsTask extends AsyncTask<ArrayList<ContactsInfo>, Void, Void> {
		/**
		 * Displays a progress indicator.
		 */
		@Override
		protected void onPreExecute() {
			// The progress bar replaces the list and the empty view before the background work
			// starts.
			showProgressOnly(contactListView, progressBar, emptyView);
			super.onPreExecute();
		}

		/**
		 * Display the filtered result.
		 */
		@Override
		protected void onPostExecute(Void result) {

			// A cancelled task leaves all three views as they are.
			if (!isCancelled()) {
				if (ListUtils.isEmpty(displayContacts)) {
					showEmptyOnly(contactListView, progressBar, emptyView);
				} else {
					setupContactList();
					showListOnly(contactListView, progressBar, emptyView);
				}
			}
			super.onPostExecute(result);
		}

		/**
		 * Sorts the contacts and builds the list with letter headers.
		 */
		@Override
		protected Void doInBackground(ArrayList<ContactsInfo>... params) {

			// Clear the accumulation
			displayContacts.clear();
			// Both lists are emptied before the rebuild, so every run starts from nothing rather
			// than adding to an earlier result.
			sectionPositions.clear();

			// The passed list is sorted in place. The guard below tests allContacts, while the
			// list that is sorted and walked is the parameter.
			ArrayList<ContactsInfo> contactsResult = params[0];

			//sort
			if (!ListUtils.isEmpty(allContacts)) {
				// sorting
				Collections.sort(contactsResult, new ContactNameComparator());

				// Starts empty, so the first contact opens a section whenever its key is not
				// empty.
				String beforeChar = "";
				for (ContactsInfo contact : contactsResult) {
					
					String contactName = contact.getContactsName();
					String currentChar;
					// The section key is the uppercased pinyin of the whole name when isBlank
					// holds, and otherwise of the name's first character only.
					if(FormatUtil.isBlank(contactName)){
						currentChar = PinyinUtils.toPinyin(contactName).toUpperCase(Locale.getDefault());
					} else {
						currentChar = PinyinUtils.toPinyin(contactName.substring(0, 1)).toUpperCase(Locale.getDefault());
					}

					// A header is inserted each time the key differs from the previous contact's
					// key, and the header is followed by the contact that opened it.
					if (!beforeChar.equals(currentChar)) {
						beforeChar = currentChar;

						ContactsInfo sectionHeader = new ContactsInfo();
						sectionHeader.setContactsName(currentChar);
						displayContacts.add(sectionHeader);  //add letter header
						displayContacts.add(contact);

						//indexer
						for (int i = 0; i < displayContacts.size(); i++) {
							int pos = PinyinUtils.toPinyin(displayContacts.get(i).getContactsName()).indexOf(currentChar);
							if (pos == 0) {
								sectionPositions.add(i);
								break;  //break for loop
							}
						}
					} else {
						displayContacts.add(contact);
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Comparator to sort the list of contact by display name.
	 */
	public class ContactNameComparator implements Comparator<ContactsInfo> {
		
		@Override
		public int compare(ContactsInfo contact1, ContactsInfo contact2) {
			// Compares the pinyin of the full name, ignoring case. Grouping in the task uses only
			// the first character.
			return (PinyinUtils.toPinyin(contact1.getContactsName())).compareToIgnoreCase(PinyinUtils.toPinyin(contact2.getContactsName()));
		}
	}
	/**
	 * Filter to search for a matching contact display name.
	 */
	public class ContactsFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// A contact is kept when the pinyin of its name, lowercased in the default locale,
			// starts with the lowercased typed text.
			String filterPinyin = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults results = new FilterResults();

			if (constraint == null || constraint.toString().length() <= 0) {

				//  Add the complete set of contacts to filter.
				synchronized (this) {
					// An empty constraint passes allContacts itself, so the load task then sorts
					// allContacts in place.
					results.count = allContacts.size();
					results.values = allContacts;
				}
			} else {

				ArrayList<ContactsInfo> filterResults = new ArrayList<ContactsInfo>();

				// The lock is this filter instance, not the contact list.
				synchronized (this) {
					for (ContactsInfo contact : allContacts) {
						String contactPinyin = PinyinUtils.toPinyin(contact.getContactsName()).toLowerCase(
								Locale.getDefault());

						if (contactPinyin.startsWith(filterPinyin)) {
							filterResults.add(contact);
						}
					}
					results.count = filterResults.size();
					results.values = filterResults;
				}
			}

			return results;
		}

		/**
		 * Accepts the filtered contacts and reloads the list.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			final ArrayList<ContactsInfo> filtered = (ArrayList<ContactsInfo>) results.values;

			// The index bar is hidden while filter text is present.
			updateIndexBarVisibility(constraint.toString());

			//display filter result.
			loadContactsTask = new LoadContactsTask();
			// Every result starts a new task, and an earlier task is not cancelled here. Since
			// both tasks clear and refill the same lists, they share those lists while running.
			loadContactsTask.execute(filtered);
		}
	}
	
	/**
	 * Each of these three helpers leaves exactly one of the list, progress and empty views visible
	 * and sets the other two to GONE.
	 */
	private void showListOnly(View listView, View progressView, View emptyView) {
		listView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	private void showEmptyOnly(View listView, View progressView, View emptyView) {
		listView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
	}

	private void showProgressOnly(View listView, View progressView, View emptyView) {
		listView.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
	}
	
	@SuppressLint("ShowToast")
	private void setupContactList() {
		
		// The adapter receives the same list objects that the load task fills, and it is rebuilt
		// on every call.
		contactsAdapter = new ContactSectionAdapter(this, displayContacts, sectionPositions, "InviteFamilyActivity");
		contactListView.setAdapter(contactsAdapter);
		
		//单击邀请入住
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The click position is used directly as an index into displayContacts, and that
				// list includes header rows.
				sendInviteSms(displayContacts.get(index).getContactsPhone());
			}
		});
		
		//data and auto bind listener
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// pinned header
		View pinnedHeader = layoutInflater.inflate(R.layout.view_contact_list_fast_alpha_pinghead, contactListView, false);
		contactListView.setPinnedHeaderView(pinnedHeader);
		// go to target group
		IndexBarView indexBarView = (IndexBarView) layoutInflater.inflate(R.layout.view_contact_list_fast_alpha_indexer_letter, contactListView, false);
		// The index bar gets the same rows and positions, so it jumps to the section starts the
		// task recorded.
		indexBarView.setData(contactListView, displayContacts, sectionPositions);
		contactListView.setIndexBarView(indexBarView);
		// preview current selected letter.
		View previewTextView = layoutInflater.inflate(R.layout.view_contact_list_fast_alpha_preview, contactListView, false);
		contactListView.setPreviewView(previewTextView);
		// The adapter also acts as the scroll listener, which it needs to drive the pinned header.
		contactListView.setOnScrollListener(contactsAdapter);
	}
	
	
	@Override
	protected void initViews() {
		super.initViews();
		// Runs first, so the title and back button are wired before the other views are looked up.
		initListeners();
		
		searchEdit = (EditText) findViewCompat(R.id.searchTextEdit);
		searchEdit.setFilters(TextInputFilter.getInstance().getFilters()); // 输入过滤器
		
		clearButton = (ImageView) findViewCompat(R.id.clearBtn);
		clearButton.setOnClickListener(this);
		
		inviteButton = (TextView) findViewCompat(R.id.inviteButton);
		inviteButton.setOnClickListener(this);
		inviteButton.setEnabled(false);

		progressBar = (ProgressBar) findViewCompat(R.id.loading_progressbar);
		contactListView = (PinnedHeaderListView) findViewCompat(R.id.contactListView);
		emptyView = (TextView) findViewCompat(R.id.emptyListView);

		//读取通讯录
		allContacts = new ArrayList<ContactsInfo>(loadContacts());
		
		// Both lists start empty for the task to fill. A restore in onCreate may replace them with
		// the saved lists.
		sectionPositions = new ArrayList<Integer>();
		displayContacts = new ArrayList<ContactsInfo>();
		
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		titleView = (TextView) findViewCompat(R.id.title);
		titleView.setText(R.string.invitefamilylogin);
		
		findViewCompat(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.clearBtn: //清除
				searchEdit.setText("");
				break;

			case R.id.inviteButton: // 邀请入住
				// The number must be non-blank and must pass isMobile; any other text only shows a
				// toast.
				if(!FormatUtil.isBlank(searchEdit.getText().toString()) && FormatUtil.isMobile(searchEdit.getText().toString())){
					sendInviteSms(searchEdit.getText().toString());
				} else{
					ToastUtils.showShort(this, "请输入手机号");
				}
				break;

			case R.id.back: //返回
				finish();
				break;

		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_bookfamilylogin);
		
		// The chosen house. sendInviteSms reads its block code and address from it.
		residentLiveVo = (ResidentLiveVo) getIntent().getSerializableExtra("ResidentLiveVo");
		
		initViews();
		// A restored activity reuses the saved rows instead of rerunning the load task. The list
		// is set up only when both rows and positions were saved; otherwise the load task runs.
		if (savedInstanceState != null) { //更新UI
			
			ArrayList<ContactsInfo> savedItems = (ArrayList<ContactsInfo>) savedInstanceState.getSerializable("mListItems");
			ArrayList<Integer> savedPositions = savedInstanceState.getIntegerArrayList("mListSectionPos");
			
			if(!ListUtils.isEmpty(savedItems) && !ListUtils.isEmpty(savedPositions)) {
				displayContacts = savedItems;
				sectionPositions = savedPositions;
				setupContactList();
			} else {
				loadContactsTask = new LoadContactsTask();
				loadContactsTask.execute(allContacts);
			}
			
			// Restored text is set before onPostCreate attaches searchWatcher, so the watcher does
			// not see it and the invite button stays disabled.
			String filterText = savedInstanceState.getString("constraint");
			if (!FormatUtil.isBlank(filterText)) {
				searchEdit.setText(filterText);
				updateIndexBarVisibility(filterText);
			}
		} else {
			loadContactsTask = new LoadContactsTask();
			loadContactsTask.execute(allContacts);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		
		// Attached here rather than in initViews, so text restored during creation does not
		// trigger it.
		searchEdit.addTextChangedListener(searchWatcher);

		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// The keys must match the ones read back in onCreate. Empty lists, or lists still being
		// built, are not saved, so a restore then reruns the load task.
		boolean loading = loadContactsTask != null && loadContactsTask.getStatus() != AsyncTask.Status.FINISHED;
		if(!loading && !ListUtils.isEmpty(displayContacts)) {
			outState.putSerializable("mListItems", displayContacts);
		}
		if(!loading && !ListUtils.isEmpty(sectionPositions)) {
			outState.putIntegerArrayList("mListSectionPos", sectionPositions);
		}
		
		String constraint = searchEdit.getText().toString();
		if (constraint != null && constraint.length() > 0) {
			outState.putString("constraint", constraint);
		}
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 发送短信邀请入住
	 */
	private void sendInviteSms(String mobile) {
		// ACTION_SENDTO with an smsto URI opens a messaging app with the recipient filled in, and
		// the sms_body extra fills in the text.
		Uri smsToUri = Uri.parse("smsto:" + mobile);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		
		String residentName = ListUtils.getLoginUser(this).getResidentName();
		//根据blockCode获取的密码
		doorPassword = new CommunityDao(App.getInstance()).getOpenDoorPwd(residentLiveVo.getBlockCode());
				//获取密码
				if (TextUtils.isEmpty(doorPassword)) {
					doorPassword = getIntent()
							.getStringExtra("psw");
				}
		String message = residentName + "邀请您来" + ListUtils.getResidentAddress(residentLiveVo) + "做客，请在门禁点击【密码开门】，输入【"+ doorPassword +"】验证开门。当日有效。【守望领域】";
		
		intent.putExtra("sms_body", message);
		this.startActivity(intent);
	}
	
	private void updateIndexBarVisibility(String constraint) {
		// The index bar is shown only when the constraint is null or empty.
		if (constraint != null && constraint.length() > 0) {
			contactListView.setIndexBarVisibility(false);
		} else {
			contactListView.setIndexBarVisibility(true);
		}
	}

}
