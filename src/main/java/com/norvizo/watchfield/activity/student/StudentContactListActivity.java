/*
 * Lists the contacts of the class chosen in the app's block list, on two tabs that share one
 * adapter data list. Startup and the query button send a class contacts request (message what 1);
 * the handler stores the result in contacts, redraws, and then requests school contacts (what 2)
 * into sortedContacts. refreshContactList works on the list of the checked tab. It sorts the list
 * by pinyin, gives each contact an index letter or "#", and moves the "#" group to the end. It
 * then fills adapterData and a map from each letter to its first row, and shows one XListView
 * while hiding the other. The letter side bar is built once, after its layout has a height, and
 * scrolls the visible list to the touched letter.
 */
package com.norvizo.watchfield.activity.student;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beizi.fusion.R;
import com.norvizo.drarivik.client.vo.hjapp.BlockInfoVo;
import com.norvizo.drarivik.client.vo.hjapp.edu.ContactsVo;
import com.norvizo.watchfield.activity.BaseActivity;
import com.norvizo.watchfield.app.App;
import com.norvizo.watchfield.util.FormatUtil;
import com.norvizo.watchfield.util.ListUtils;
import com.norvizo.watchfield.util.NetworkUtil;
import com.norvizo.watchfield.util.PinyinUtils;
import com.norvizo.watchfield.util.LookdoorApi;
import com.norvizo.watchfield.util.ToastUtils;
import com.norvizo.watchfield.view.LoadingDialog;
import com.norvizo.watchfield.view.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联系人列表页
 * 
 */

@SuppressLint("ClickableViewAccessibility")
public class StudentContactListActivity extends BaseActivity implements View.OnClickListener{
	// xlistview
	private XListView listViewFirst, listViewSecond;
	// listview 源数据
	private List<Map<String, ?>> adapterData = new ArrayList<Map<String, ?>>();

	/**
	 * Created lazily by getHandler; the same instance receives the replies to both requests.
	 */
	private Handler handler;
	// 联系人列表
	private List<ContactsVo> contacts = new ArrayList<ContactsVo>();
	/**
	 * Filled from the what 2 reply and shown on the second tab; PhoneAdapter reads it by row
	 * position.
	 */
	private List<ContactsVo> sortedContacts = new ArrayList<ContactsVo>();
	// 页面控件
	private TextView blockNameView, letterHint;
	private LinearLayout errorLayout, contentLayout, sideBarLayout;
	private String blockCode;
	private CheckBox firstTabCheckBox,secondTabCheckBox;
	private Button queryButton;
	/**
	 * Letter to first row index for each tab's list, rebuilt on every refresh and read by the side
	 * bar touch listener.
	 */
	private HashMap<String, Integer> indexPositions,sortedIndexPositions;

	// 右边侧滑条原始高度
	private boolean sideBarReady = false;
	private int sideBarItemHeight = 0;
	// 侧滑条字母
	private String[] indexLetters = new String[]
	{
	 "↑", "A", "B", "C", "D", "E", "F", "G", "H",
	 "I", "J", "K", "L", "M", "N", "O", "P",
	 "Q", "R", "S", "T", "U", "V", "W", "X",
	 "Y", "Z", "#" };

	public StudentContactListActivity() {
		new Handler();
	}
	
	@Override
	public void onClick(View clickId) {
		switch (clickId.getId()) {
		// 返回
		case R.id.header_left_img_btn:
			finish();
			break;
		// 查询
		case R.id.btn_query:
			List<BlockInfoVo> blocks = App.getInstance().getHelper().getBlockList();
			if(!ListUtils.isEmpty(blocks)){
				blockCode = blocks.get(App.getInstance().getHelper().getBlockIndex(this)).getBlockCode();
				progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
				LookdoorApi.getClassContacts(1, -1, blockCode, getHandler());
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_contact_list);
		initViews();
	}
	
	// 更新联系人列表
	private void refreshContactList(){
		adapterData.clear();
		if(secondTabCheckBox.isChecked()){
			// Sorting by the whole pinyin string comes first; groupByIndexLetter keeps that order
			// inside each group.
			Collections.sort(sortedContacts, new ContactNameComparator());
			for(ContactsVo contact:sortedContacts){
				String name = contact.getName();
				String index = "";
				if(FormatUtil.isBlank(name)){
					index =  PinyinUtils.toPinyin(name).toUpperCase(Locale.getDefault());
				}else{
					index = PinyinUtils.toPinyin(name).substring(0, 1).toUpperCase(Locale.getDefault());
				}
				// A name whose pinyin starts with a letter gets that letter in upper case; one
				// starting with a digit or symbol gets "#".
				if(isLetter(index)){
					contact.setIndex(index);
				}else{
					contact.setIndex("#");
				}
			}
			sortedContacts = groupByIndexLetter(sortedContacts);
			// Only the first row of each letter is kept. Example: indexes A, A, B, # give A to 0,
			// B to 2 and # to 3; "↑" never gets an entry.
			sortedIndexPositions = new HashMap<String, Integer>();
			for(int i = 0; i < sortedContacts.size(); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				// Stops scanning the letter table once the row's index has been matched.
				for (String name : indexLetters) {
					if (sortedContacts.get(i).getIndex().equalsIgnoreCase(name)) {
						if (sortedIndexPositions.get(name) == null) {
							sortedIndexPositions.put(name, i);
						}
						break;
					}
				}
				item.put("NAME", sortedContacts.get(i).getName());
				item.put("PHONE", sortedContacts.get(i).getPhone());
				adapterData.add(item);
			}
			// NAME and PHONE keys feed the two text views of each row through SimpleAdapter.
			PhoneAdapter adapter = new PhoneAdapter(this, adapterData, R.layout.contact_list_item_tab, new String[] { "NAME", "PHONE" }, new int[] { R.id.tv_name, R.id.tv_phone_number });
			listViewSecond.setAdapter(adapter);
			listViewSecond.setVisibility(View.VISIBLE);
			listViewFirst.setVisibility(View.GONE);
		}else{
			Collections.sort(contacts, new ContactNameComparator());
			for(ContactsVo contact:contacts){
				String name = contact.getName();
				String index = "";
				if(FormatUtil.isBlank(name)){
					index =  PinyinUtils.toPinyin(name).toUpperCase(Locale.getDefault());
				}else{
					index = PinyinUtils.toPinyin(name).substring(0, 1).toUpperCase(Locale.getDefault());
				}
				if(isLetter(index)){
					contact.setIndex(index);
				}else{
					contact.setIndex("#");
				}
			}
			contacts = groupByIndexLetter(contacts);
			indexPositions = new HashMap<String, Integer>();
			for(int i = 0; i < contacts.size(); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				for (String name : indexLetters) {
					if (contacts.get(i).getIndex().equalsIgnoreCase(name)) {
						if (indexPositions.get(name) == null) {
							indexPositions.put(name, i);
						}
						break;
					}
				}
				item.put("NAME", contacts.get(i).getName());
				item.put("PHONE", contacts.get(i).getPhone());
				adapterData.add(item);
			}
			ContactAdapter adapter = new ContactAdapter(this, adapterData, R.layout.contact_list_item, new String[] { "NAME", "PHONE" }, new int[] { R.id.name, R.id.phone });
			listViewFirst.setAdapter(adapter);
			listViewFirst.setVisibility(View.VISIBLE);
			listViewSecond.setVisibility(View.GONE);
		}
		// Called after every refresh, but the side bar is only built the first time a height is
		// found.
		measureSideBar();
	}

	@Override
	protected void initViews() {
		super.initViews();
		initListeners();
		errorLayout = (LinearLayout)findViewCompat(R.id.no_net_layout);
		contentLayout = (LinearLayout)findViewCompat(R.id.content_layout);
		queryButton = (Button)findViewCompat(R.id.btn_query);
		queryButton.setOnClickListener(this);
		
		letterHint = (TextView)findViewCompat(R.id.tv_letter_hint);
		listViewFirst = (XListView)findViewCompat(R.id.listview);
		listViewFirst.setPullLoadEnable(false);
		listViewFirst.setPullRefreshEnable(false);
		listViewSecond = (XListView)findViewCompat(R.id.listview_tab);
		listViewSecond.setPullLoadEnable(false);
		listViewSecond.setPullRefreshEnable(false);
		sideBarLayout = (LinearLayout)findViewCompat(R.id.side_bar);
		
		firstTabCheckBox = (CheckBox)findViewCompat(R.id.rd_first_tab_select);
		List<BlockInfoVo> blocks = App.getInstance().getHelper().getBlockList();
		if(!ListUtils.isEmpty(blocks)){
			String defaultClassName;
			int defaultClassKey = App.getInstance().getHelper().getBlockIndex(this);
			// A stored index outside the list falls back to the first block and is saved. Example:
			// 3 blocks and stored index 5 show block 0 and store 0.
			if(defaultClassKey<blocks.size()&&defaultClassKey>=0){
				 defaultClassName =	blocks.get(defaultClassKey).getBlockName();
			}else{
				defaultClassName =	blocks.get(0).getBlockName();
				defaultClassKey = 0;
				App.getInstance().getHelper().setBlockIndex(defaultClassKey, this);
			}
			blockNameView.setText(defaultClassName);
		}
		// The two check boxes act as tabs: the checked one disables itself, the other is enabled
		// and unchecked, then the list is redrawn.
		firstTabCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					secondTabCheckBox.setEnabled(true);
					firstTabCheckBox.setEnabled(false);
					secondTabCheckBox.setTextColor(ContextCompat.getColor(StudentContactListActivity.this, R.color.app_blue_2));
					firstTabCheckBox.setTextColor(ContextCompat.getColor(StudentContactListActivity.this, R.color.white));
					secondTabCheckBox.setChecked(false);
					refreshContactList();
				}
			}
		});
		
		// Assigned before the first box is checked below, because that listener touches this box.
		secondTabCheckBox = (CheckBox)findViewCompat(R.id.rd_second_tab_select);
		secondTabCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				if(isChecked){
					secondTabCheckBox.setEnabled(false);
					firstTabCheckBox.setEnabled(true);
					firstTabCheckBox.setTextColor(ContextCompat.getColor(StudentContactListActivity.this, R.color.app_blue_2));
					secondTabCheckBox.setTextColor(ContextCompat.getColor(StudentContactListActivity.this, R.color.white));
					firstTabCheckBox.setChecked(false);
					refreshContactList();
				}
			}
		});
		// Fires the first tab's listener, which draws the still empty list and starts measuring
		// the side bar.
		firstTabCheckBox.setChecked(true);
		
		// Startup request for the class contacts; its reply chains into the school contacts
		// request.
		int defaultKey = App.getInstance().getHelper().getBlockIndex(this);
		if(!ListUtils.isEmpty(blocks)){
			blockCode = App.getInstance().getHelper().getBlockList().get(defaultKey).getBlockCode();
			progressDialog = LoadingDialog.show(this, getString(R.string.loading), true, null);
			LookdoorApi.getClassContacts(1, -1, blockCode, getHandler());
		}
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		blockNameView = (TextView)findViewCompat(R.id.header_text_txt);
	
		findViewCompat(R.id.header_left_img_btn).setOnClickListener(this);
	}
	
	/**
	 * Checks once a second, and keeps checking, until the side bar has a measured height, then
	 * builds it.
	 */
	public void measureSideBar(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(sideBarLayout.getMeasuredHeight()!=0){
					initSideBar(sideBarLayout.getMeasuredHeight());
				}else{
					measureSideBar();
				}
			}
		}, 1000);
	}
	
	/**
	 * Adds one centred text view per letter, each as tall as sideBarItemHeight.
	 */
	public void buildSideBar() {
	  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	    LinearLayout.LayoutParams.MATCH_PARENT, sideBarItemHeight);
	  for (final String s : indexLetters) {
		  final TextView item = new TextView(this);
		  item.setLayoutParams(params);
		  item.setText(s);
		  item.setGravity(Gravity.CENTER);
		  item.setTextColor(ContextCompat.getColor(StudentContactListActivity.this, R.color.app_font_gray));
		  item.setTextSize(13);
		  sideBarLayout.addView(item);
		  // The listener goes on the whole layout, not on each letter; each pass of the loop
		  // replaces it with an equal one.
		  sideBarLayout.setOnTouchListener(new View.OnTouchListener() {
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
				  HashMap<String, Integer> positions;
				  ListView listView;
				  // Example: an 840 px bar gives items of 30 px, so y = 95 gives 3, which is "C";
				  // y = -40 gives -1 and is ignored.
				  int pos = (int) event.getY() / sideBarItemHeight;
				  String name = "";
				  if (pos < indexLetters.length && pos > -1) {
					  name = indexLetters[pos];
					  if(secondTabCheckBox.isChecked()){
						  positions = sortedIndexPositions;
						  listView = listViewSecond;
					  }else{
						  positions = indexPositions;
						  listView = listViewFirst;
					  }
					  // A letter with no contacts leaves the list where it is; header rows are
					  // added to the stored position.
					  if (positions.containsKey(name)) {
						  int position = positions.get(name);
						  if (listView.getHeaderViewsCount() > 0) {
					  		listView.setSelectionFromTop(position + listView.getHeaderViewsCount(), 0);
						  } else {
							  listView.setSelectionFromTop(position,0);
						  }
					  }
					  
					  // "↑" jumps to the top of the list.
					  if(name.equals("↑")){
							  listView.setSelectionFromTop(0,0);
					  }
				  }
				  if (!name.equals("")) {
					  letterHint.setText(name);
					  letterHint.setVisibility(View.VISIBLE);
				  }

				  // The hint stays up while the finger moves and is hidden on release or cancel.
				  int action = event.getAction();
				  if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
						  || action == MotionEvent.ACTION_OUTSIDE) {
					  letterHint.setVisibility(View.GONE);
				  }
				  return true;
			  }
		  });
		}
	}

	static class ContactViewHolder {
		ImageView avatarView;
		ImageView smsButton;
		ImageView callButton;
	}
	
	/**
	 * Holds the activity weakly so pending replies do not keep it alive; replies to a gone or
	 * finishing activity are dropped.
	 */
	static class ActivityHandler extends Handler{
		private WeakReference<StudentContactListActivity> activityRef;

		public ActivityHandler(StudentContactListActivity contactListActivity)
		{
			activityRef = new WeakReference<StudentContactListActivity>(contactListActivity);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StudentContactListActivity activity = activityRef.get();
			if(activity != null){
				if (!activity.isFinishing()){
					String code = "";
					String message = "";
					switch (msg.what) {
					// 获取班级信息接口
					case 1:
						code = msg.getData().get("code").toString();
						message = msg.getData().get("message").toString();
						if (code.equals("200")){
							activity.errorLayout.setVisibility(View.GONE);
							activity.contentLayout.setVisibility(View.VISIBLE);
							if (msg.obj != null) {
								activity.contacts = (List<ContactsVo>) msg.obj;
								activity.refreshContactList();
								LookdoorApi.getSchoolContacts(2, -2, activity.blockCode, this);
							}else{
								LookdoorApi.getSchoolContacts(2, -2, activity.blockCode, this);
							}
						} else {
							activity.dismissProgress();
							if (!FormatUtil.isBlank(message)) {
								if (!NetworkUtil.isNetworkAvailable(activity)) {
									activity.errorLayout.setVisibility(View.VISIBLE);
									activity.contentLayout.setVisibility(View.GONE);
								} else {
									ToastUtils.showShort(activity, message);
								}
							} else {
								if (!NetworkUtil.isNetworkAvailable(activity)) {
									activity.errorLayout.setVisibility(View.VISIBLE);
									activity.contentLayout.setVisibility(View.GONE);
								} else {
									ToastUtils.showShort(activity, activity.getString(R.string.server_exception)
											);
								}
							}
						}
						break;
					// School contacts reply; the loading dialog is dismissed here on either
					// outcome.
					case 2:
						code = msg.getData().get("code").toString();
						message = msg.getData().get("message").toString();
						activity.dismissProgress();
						if (code.equals("200")){
							if (msg.obj != null) {
								activity.sortedContacts = (List<ContactsVo>) msg.obj;
								activity.refreshContactList();
							}
						} else {
							activity.showErrorToast(activity, code, message, true);
						}
						break;

					// -1 is the other code passed to getClassContacts and is handled like the
					// failure branch above.
					case -1:
						code = msg.getData().get("code").toString();
						message = msg.getData().get("message").toString();
						activity.dismissProgress();
						if (!FormatUtil.isBlank(message)) {
							if (!NetworkUtil.isNetworkAvailable(activity)) {
								activity.errorLayout.setVisibility(View.VISIBLE);
								activity.contentLayout.setVisibility(View.GONE);
							} else {
								ToastUtils.showShort(activity, message);
							}
						} else {
							ToastUtils.showShort(activity, activity.getString(R.string.server_exception));
						}
						break;

					// 接口返回异常
					case -2:
						code = msg.getData().get("code").toString();
						message = msg.getData().get("message").toString();

						activity.showErrorToast(activity, code, message, true);
						break;
					default:
						// 未知异常
						activity.dismissProgress();
						ToastUtils.showShort(activity, activity.getString(R.string.server_exception));
						break;
					}
				}
			}
		}
	}

	/**
	 * Both requests share this single handler instance.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new ActivityHandler(this);
		}

		return handler;
	}
	
	// 是否全部为字母
	public boolean isLetter(String str) {
		Pattern p = Pattern.compile("[a-zA-Z]*");
		Matcher m = p.matcher(str);
		return m.matches();
	}
	
	// init SideBar
	public void initSideBar(int sideBarLayoutHeight) {
		if (!sideBarReady) {
			sideBarItemHeight = sideBarLayoutHeight / indexLetters.length;
			buildSideBar();
			sideBarReady = true;
			sideBarLayout.setVisibility(View.VISIBLE);
		}
	}
	
	// 按姓名拼音排序
	public class ContactNameComparator implements Comparator<ContactsVo> {
		@Override
		public int compare(ContactsVo lhs, ContactsVo rhs) {
			return PinyinUtils.toPinyin(lhs.getName()).
					compareToIgnoreCase(PinyinUtils.toPinyin(rhs.getName()));
		}
	}
	
	// 联系人分组：字母开头的在前，其余在后
	private List<ContactsVo> groupByIndexLetter(List<ContactsVo> sourceList) {
		List<ContactsVo> countryResourceTemp = new ArrayList<ContactsVo>();
		List<ContactsVo> countryResourceLetters = new ArrayList<ContactsVo>();
		List<ContactsVo> countryResourceNumerals = new ArrayList<ContactsVo>();
		for (ContactsVo item : sourceList) {
			if (isLetter(item.getIndex())) {
				countryResourceLetters.add(item);
			} else {
				countryResourceNumerals.add(item);
			}
		}

		countryResourceTemp.clear();
		countryResourceTemp.addAll(countryResourceLetters);
		countryResourceTemp.addAll(countryResourceNumerals);

		return countryResourceTemp;
	}
	
	// 信息列表
	@SuppressLint("ResourceAsColor")
	class ContactAdapter extends SimpleAdapter{

		public ContactAdapter(Context context,List<? extends Map<String,?>> data,int resource,String[] from,int[] to){
			super(context,data,resource,from,to);
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			ContactViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ContactViewHolder();
				// Inflated without a parent; SimpleAdapter then binds name and phone into this
				// view when it is passed on as convertView.
				view = LayoutInflater.from(StudentContactListActivity.this).inflate(R.layout.contact_list_item,null);
				viewHolder.avatarView = (ImageView) view.findViewById(R.id.photo);
				viewHolder.callButton = (ImageView)view.findViewById(R.id.call_phone);
				viewHolder.smsButton = (ImageView)view.findViewById(R.id.send_msg);
				TextView name = (TextView) view.findViewById(R.id.name);
				TextView phone = (TextView) view.findViewById(R.id.phone);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ContactViewHolder) view.getTag();
			}
			// Listeners are set again on every bind because a recycled row now stands for a
			// different position.
			viewHolder.smsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// smsto opens a message composer for the number; ACTION_DIAL below only fills
					// in the dialer and does not place the call.
					Uri smsToUri = Uri.parse("smsto:" + contacts.get(position).getPhone());
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					startActivity(intent);
				}
			});
			viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Uri phoneToUri = Uri.parse("tel:" + contacts.get(position).getPhone());
					Intent intent = new Intent(Intent.ACTION_DIAL, phoneToUri);      
					startActivity(intent); 
				}
			});
			if (contacts != null && contacts.size() > 0) {
				String headImgPath = contacts.get(position).getHeaderImagUrl();
				// A blank image path shows the default avatar instead of loading.
				if (!FormatUtil.isBlank(headImgPath)) {
					ListUtils.loadImage(true, R.drawable.default_avatar, headImgPath, viewHolder.avatarView);
				} else {
					viewHolder.avatarView.setImageResource(R.drawable.default_avatar);
				}
			}
			viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
				      
					// Shows a notice only when the contact has no login id; otherwise a tap does
					// nothing.
					String loginId = contacts.get(position).getLoginId();
					if(loginId==null)
						ToastUtils.showShort(StudentContactListActivity.this,"该同学信息不完整");
				}
			});
			return super.getView(position, view, parent);
		}
	}
	
	static class PhoneViewHolder {
		ImageView callButton;
	}

	@SuppressLint("ResourceAsColor")
	class PhoneAdapter extends SimpleAdapter{

		public PhoneAdapter(Context context,List<? extends Map<String,?>> data,int resource,String[] from,int[] to){
			super(context,data,resource,from,to);
		}
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			PhoneViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new PhoneViewHolder();
				view = LayoutInflater.from(StudentContactListActivity.this).inflate(R.layout.contact_list_item_tab,null);
				TextView name = (TextView) view.findViewById(R.id.tv_name);
				TextView phone = (TextView) view.findViewById(R.id.tv_phone_number);
				viewHolder.callButton = (ImageView)view.findViewById(R.id.iv_phone_call);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (PhoneViewHolder) view.getTag();
			}
			
			// Set on every bind, since recycled rows change position.
			viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Uri phoneToUri = Uri.parse("tel:" + sortedContacts.get(position).getPhone());
					Intent intent = new Intent(Intent.ACTION_DIAL, phoneToUri);      
					startActivity(intent); 
				}
			});
			return super.getView(position, view, parent);
		}
	}
}
