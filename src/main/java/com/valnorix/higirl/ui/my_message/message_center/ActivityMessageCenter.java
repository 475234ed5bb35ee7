/*
 * Shows the message center, a paged list of chat sessions kept in the shared SessionManager
 * singleton, and sends each tap to a group chat, the comment/like list or a private chat. Data
 * flows one way: SessionManager refresh and loadMore calls report whether more pages exist, and
 * SESSION_UPDATE events push the full session list into the adapter. A search header above the
 * list scrolls the surrounding ScrollLinearLayoutForMessageCenter up and then reveals
 * ViewSearchFriend. While the screen is in the foreground, NotificationHelper is muted. Back
 * navigation reopens MainActivity when the screen was started with a "from" extra.
 */
package com.valnorix.higirl.ui.my_message.message_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.im.model2.Conversation;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.im.quickreply.NotificationHelper;
import com.valnorix.higirl.im.quickreply.ResultCallback2;
import com.valnorix.higirl.im.adapter.SessionListAdapter;
import com.valnorix.higirl.im.event.SessionUpdateEvent;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromList;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMessageCenter extends BaseActivity implements View.OnClickListener, RefreshListView.LoadListener {
    public static String refreshDataAction = "refresh_data_action";

    private ImageView backButton;
    private TextView titleView;
    private ViewSearchFriend searchFriendView;
    private ScrollLinearLayoutForMessageCenter scrollLayout;
    private RefreshListView listView;
    private SessionListAdapter adapter;
    private TextView emptyView;
    
    private Context context;
    private SessionManager sessionManager = SessionManager.getInstance();
    /**
     * True only when the launching intent carries a "from" extra; both the header back button and
     * the system back key then start MainActivity before this screen closes.
     */
    private boolean fromMainScreen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.context = this;
        useEventbus();
        if(getIntent() != null) {
            fromMainScreen = getIntent().hasExtra("from");
        }

        // The layout is set before super.onCreate, so the view tree already exists by the time the
        // base class's onCreate runs.
        setContentView(R.layout.activity_message_center);
        super.onCreate(savedInstanceState);
        
        // Loads the first page of sessions. Only the success callback is handled: it ends the
        // list's refresh state and allows loading more only when the manager reports another page.
        sessionManager.refresh(new ResultCallback2<Boolean>() {
            @Override
            public void onSuccess(Boolean hasNext) {
                listView.onRefreshComplete();
                listView.setCanLoadMore(hasNext);
            }
        });
    }

    @Override
    protected void onResume() {
        // Muting here and unmuting in onPause keeps the two calls paired, so NotificationHelper is
        // muted only while this screen is in the foreground.
        NotificationHelper.getInstance().setMuted(true);
        super.onResume();
    }

    @Override
    protected void onPause() {
        NotificationHelper.getInstance().setMuted(false);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionEvent(SessionUpdateEvent event) {
        // Any other event value is ignored. On an update, the adapter is given the manager's whole
        // list rather than only the changed session.
        if(event == SessionUpdateEvent.SESSION_UPDATE) {
            adapter.setSessions(sessionManager.getAll());
        }
    }

    @Override
    protected void getViews() {
        backButton = (ImageView)findViewById(R.id.tv_head_left);
        titleView = (TextView)findViewById(R.id.tv_head_title);
        searchFriendView = (ViewSearchFriend)findViewById(R.id.searchFriend);
        scrollLayout = (ScrollLinearLayoutForMessageCenter)findViewById(R.id.scrollRL);
        listView = (RefreshListView)findViewById(R.id.listView);

        // Tapping this header opens the search UI, using the same 400 ms timing that
        // hideSearchView reverses.
        View searchHeaderView = LayoutInflater.from(this).inflate(R.layout.view_friend_search_header, null);
        listView.addHeaderView(searchHeaderView);
        searchHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content container is pinned to the layout's full height first, so it still
                // fills the screen once the header scrolls out of view.
                scrollLayout.fillContentHeight();
                scrollLayout.expandHeader(400);
                // The 400 ms delay matches the expandHeader duration, so the search view, keyboard
                // and focus appear only after the scroll has finished.
                scrollLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchFriendView.setVisibility(View.VISIBLE);
                        CommonUtils.toggleKeyboard(ActivityMessageCenter.this);
                        searchFriendView.findViewById(R.id.searchView).requestFocus();
                    }
                }, 400);
            }
        });
        
        emptyView = (TextView)findViewById(R.id.emptyText);
    }

    @Override
    protected void initViews() {
        titleView.setText("消息中心");

        adapter = new SessionListAdapter(this);
        // Pull-to-refresh is turned off. Later pages arrive only through onLoadMore, because this
        // activity is registered as the load listener.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(true);
        listView.setOnLoadListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        this.backButton.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pinned session opens a group chat with its draft value. The session whose id
                // equals SessionManager.maxKey is split into counts: with unreadCount 7 and extra
                // 3, comments = 7 - 3 = 4 and likes = 3, passed on as "4" and "3". Every other
                // session opens a private chat with its id.
                Conversation session = adapter.getSession(position-2);//跳过两个header
                if(session.pinned) {
                    ActivityGroupChat.launch(context, session.draft);
                } else if(session.sessionId.equals(SessionManager.maxKey)) {
                    int zanCount = (Integer)session.extra;
                    int commentCount = session.unreadCount-zanCount;
                    CommentListActivity.start(context, String.valueOf(commentCount), String.valueOf(zanCount));
                } else {
                    ActivityChatFromList.start(context, session.sessionId, "enter_with_mls_user_id");
                }
            }
        });
    }

    /**
     * Reverses the header click: the search view is hidden at once, the header scrolls back over
     * 400 ms, and only then is the container shrunk back.
     */
    public void hideSearchView() {
        searchFriendView.setVisibility(View.GONE);

        scrollLayout.collapseHeader(400);
        scrollLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollLayout.shrinkContentHeight();
            }
        }, 400);
    }

    @Override
    public void onLoadMore() {
        // Asks the manager for the next page. On success the footer loading state ends, and
        // load-more stays enabled only if hasNext is true.
        sessionManager.loadMore(new ResultCallback2<Boolean>() {
            @Override
            public void onSuccess(Boolean hasNext) {
                listView.onLoadComplete();
                listView.setCanLoadMore(hasNext);
            }
        });
    }

    /**
     * Reached only from the header back button. It closes this screen, and when it was opened with
     * the "from" extra it starts MainActivity first.
     */
    private void goBack() {
        if(!fromMainScreen) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search view and stays on this screen. Otherwise it behaves
        // like goBack, with the default back handling doing the finish.
        if(searchFriendView.getVisibility() == View.VISIBLE)  {
            hideSearchView();
        } else {
            if(fromMainScreen) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_head_left:
                goBack();
                break;
        }
    }
}
