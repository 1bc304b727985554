/*
 * Shows and sends chat messages between the logged-in user and one contact, using the local
 * message table as the only store. The contact's id and display name come from the intent, and the
 * user's own id comes from preferences. Each send inserts a row and then reloads the whole
 * conversation into a new adapter. The adapter picks a sent or received row layout depending on
 * who sent each message.
 */
package com.obvinia.main.ui.chatting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvinia.main.R;
import com.obvinia.main.common.base.BaseTitleActivity;
import com.obvinia.main.storage.ContactSqlManager;
import com.obvinia.main.storage.ContactSqlManager.Message;
import com.obvinia.main.util.PreferenceUtils;
import com.obvinia.main.util.view.image.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 聊天界面:和一个联系人的消息保存在本地数据库
 * (替代:聊天云服务不重建,消息只保存并显示在本机)
 */
public class ChattingActivity extends BaseTitleActivity implements View.OnClickListener{
	private ListView listView;
	private EditText etContent;
	private String recipients;// 对方的contactid
	private String myContactid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.chatting_activity);
		bindView();
	}

	@Override
	public void bindView() {
		recipients = getIntent().getStringExtra("recipients");
		setTitle(getIntent().getStringExtra("contact_user"));
		myContactid = PreferenceUtils.getString("contactid");
		listView = (ListView) findViewById(R.id.chatting_history_lv);
		etContent = (EditText) findViewById(R.id.chatting_content_et);
		findViewById(R.id.chatting_send_btn).setOnClickListener(this);
		showMessages();
	}

	/**
	 * Re-queries the whole conversation and replaces the adapter, so the list always matches the
	 * table in _id order.
	 */
	private void showMessages() {
		List<Message> messages = ContactSqlManager.queryMessages(myContactid, recipients);
		listView.setAdapter(new MyAdapter(this, 0, messages));
	}

	@Override
	public void onClick(View v) {
		String content = etContent.getText().toString().trim();
		// Empty or whitespace-only input is ignored, and the text box is left as it was.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		ContactSqlManager.insertMessage(myContactid, recipients, content);
		etContent.setText("");
		showMessages();
	}

	class MyAdapter extends ArrayAdapter<Message>{
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())	// 圆形图片
				.build();

		public MyAdapter(Context context, int textViewResourceId,
				List<Message> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let ListView recycle sent and received rows separately, so a recycled
			// convertView always has the layout that matches its position's type.
			return 2;
		}

		// 0:我发的 1:对方发的
		@Override
		public int getItemViewType(int position) {
			// A message whose sender equals this user's contact id counts as sent; any other
			// sender, such as the contact, counts as received.
			return getItem(position).sender.equals(myContactid) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			boolean mine = getItemViewType(position) == 0;
			if (convertView == null) {
				convertView = View.inflate(getContext(), mine ? R.layout.chatting_item_to : R.layout.chatting_item_from, null);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) convertView.findViewById(R.id.chatting_avatar_iv);
				holder.tvContent = (TextView) convertView.findViewById(R.id.chatting_content_itv);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Avatars come from preference keys rather than from the message, so all sent rows
			// share one image and all received rows share another.
			String logo = PreferenceUtils.getString(mine ? "my_logo" : "friend_img");
			ImageLoader.getInstance().displayImage(logo, holder.ivAvatar, options);
			holder.tvContent.setText(getItem(position).content);
			return convertView;
		}

		class ViewHolder{
			ImageView ivAvatar;
			TextView tvContent;
		}
	}
}
