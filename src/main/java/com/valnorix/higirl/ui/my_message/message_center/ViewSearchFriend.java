/*
 * A search panel inside ActivityMessageCenter that looks up friends by nickname as the user types
 * and lists the matching ChatMessage entries. Each text change and each IME search action calls
 * search, which asks searchMessageListPath for matches, parses the raw JSON reply itself and fills
 * friendList. showResult switches between the result list and the no-friends layout. Showing or
 * hiding the panel through setVisibility resets the text, the results and the keyboard. The cancel
 * button hands closing back to the activity.
 */
package com.valnorix.higirl.ui.my_message.message_center;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.my_message.model.ChatMessage;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ViewSearchFriend extends FrameLayout implements View.OnClickListener{
    private EditText searchInput;
    private FrameLayout deleteButton;
    private TextView cancelButton;
    private RefreshListView resultList;
    private LinearLayout noFriendsLayout;
    private ActivityMessageCenter messageCenter;
    private SearchResultAdapter resultAdapter;
    private List<ChatMessage> friendList = new ArrayList<>();

    public ViewSearchFriend(Context context) {
        super(context);
        init(context);
    }

    public ViewSearchFriend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewSearchFriend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        // The constructor's Context must be an ActivityMessageCenter; any other context makes this
        // cast throw ClassCastException.
        messageCenter = (ActivityMessageCenter)context;
        LayoutInflater.from(context).inflate(R.layout.view_search_friend, this, true);
        searchInput = (EditText) findViewById(R.id.searchView);
        deleteButton = (FrameLayout) findViewById(R.id.btn_delete);
        cancelButton = (TextView) findViewById(R.id.bnCancel);
        resultList = (RefreshListView) findViewById(R.id.searchResultList);
        noFriendsLayout = (LinearLayout) findViewById(R.id.layout_noFriends);
        resultList.setCanRefresh(false);
        resultList.setCanLoadMore(false);
        resultAdapter = new SearchResultAdapter();
        resultList.setAdapter(resultAdapter);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                // Fires on every edit, including this class's own setText("") calls. Clearing the
                // field therefore runs search(""), which shows the empty layout without sending a
                // request.
                search(key);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Repeats the search for the current text when the keyboard's search key is
                // pressed, then hides the keyboard. Returning true consumes that action, and any
                // other action is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString();
                    search(key);
                    CommonUtils.hideKeyboard(messageCenter,searchInput);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Every call, visible or not, wipes the query and the results. The setText("") below also
     * reaches search("") through the watcher, which calls showResult(true). The list ends GONE
     * here but INVISIBLE after showResult, and both leave the no-friends layout showing.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            CommonUtils.showKeyboard(messageCenter,searchInput);
        }else{
            CommonUtils.hideKeyboard(messageCenter,searchInput);
        }
        searchInput.setText("");
        friendList.clear();
        resultAdapter.notifyDataSetChanged();
        resultList.setVisibility(View.GONE);
        noFriendsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索
     * @param value
     */
    private void search(String value){
        // An empty query sends no request and only shows the no-friends layout.
        if(TextUtils.isEmpty(value)){
            showResult(true);
        }else{
            List params = new ArrayList<>();
            // The typed text is sent untrimmed as the nick_name parameter.
            params.add(new BasicNameValuePair("nick_name", value));
            // The callback type is String, so the body is parsed here into PrivateMsgListResponse
            // with the app helper's fromJson.
            RequestHelper.getWithLogin(messageCenter, params, ApiEndpoints.searchMessageListPath,
                    new ApiCallback<String>() {

                        @Override
                        public void onComplete(String result) {
                            handleResponse(result);
                        }

                        @Override
                        public void onException(ApiException e) {
                            showResult(true);
                        }

                        public void handleResponse(String result) {
                            if(!TextUtils.isEmpty(result)){
                                PrivateMsgListResponse response = HiGirl.getInstance().getHelper()
                                        .fromJson(result, PrivateMsgListResponse.class);
                                if(response != null && response.statusCode == 0){
                                    // Old results are dropped as soon as any code-0 reply arrives,
                                    // even one with no matches.
                                    friendList.clear();
                                    resultAdapter.notifyDataSetChanged();
                                    // Example: a code-0 reply with three entries shows the list
                                    // with those three. Code 0 with an empty or missing
                                    // privatemsgList shows the no-friends layout.
                                    if(response.data != null && response.data.privateMessages != null
                                            && response.data.privateMessages.size() != 0){
                                        showResult(false);
                                        friendList.addAll(response.data.privateMessages);
                                        resultAdapter.notifyDataSetChanged();
                                    }else{
                                        showResult(true);
                                    }
                                }else{
                                    // An unparsable or non-zero-code reply, an empty body or a
                                    // request error all show the no-friends layout and leave
                                    // friendList untouched.
                                    showResult(true);
                                }
                            }else{
                                showResult(true);
                            }
                        }
                    });
        }
    }

    /**
     * 显示结果
     * @param isFailure
     */
    public void showResult(boolean isFailure){
        // isFailure=true means there is nothing to show, which also covers an empty query. It only
        // toggles visibility and never touches friendList.
        if(isFailure){
            resultList.setVisibility(View.INVISIBLE);
            noFriendsLayout.setVisibility(View.VISIBLE);
        }else{
            resultList.setVisibility(View.VISIBLE);
            noFriendsLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bnCancel://隐藏搜索框
                // Clearing the text first resets the view through the watcher before the activity
                // hides the panel.
                searchInput.setText("");
                messageCenter.hideSearchView();
                break;
            case R.id.btn_delete://清空编辑框
                // Clears the results explicitly as well, because the watcher's search("") only
                // changes visibility.
                friendList.clear();
                resultAdapter.notifyDataSetChanged();
                searchInput.setText("");
                showResult(true);
                break;
        }
    }

    /**
     * 适配器
     */
    class SearchResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchFriendItemView chatItemView;
            // Rows are SearchFriendItemView instances created here, so a recycled convertView is
            // cast to that type. setFriend rebinds it for each position.
            if(convertView == null){
                chatItemView = new SearchFriendItemView(messageCenter);
            }else{
                chatItemView = (SearchFriendItemView)convertView;
            }
            ChatMessage friend = friendList.get(position);
            chatItemView.setFriend(friend);
            return chatItemView;
        }
    }
}
