/*
 * Runs one solution chat: it finds the chat, shows its header and live message list, sends
 * messages and keeps both sides' chat records up to date. onCreate resolves chatInfo either
 * straight from the intent or through findNotifiedChat. Both paths end in setupChat, which derives
 * chatId, providerSide and the two record references that every later step relies on. Sending
 * pushes a message and, once it is stored, recordChat creates or updates the records. The
 * chatRecorded flag, set by markChatViewed or by recording this side, gates the lifecycle writes
 * of inChat and lastViewTimestamp.
 */
package com.priredex.android.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.ChatMessageViewHolder;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.ChatInfo;
import com.priredex.android.domain.SolutionChatMessage;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;
import com.squareup.picasso.Picasso;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Chat between a user and the provider of a solution, opened with the "chatInfo" extra (a
 * ChatInfo as JSON, see PriredexUtils.openChat) or, from a message push, with "discussionUid" and
 * "authorUid" (the sender), which are looked up among the user's chats.
 *
 * Database shape (chatId = the ChatInfo's uid, or solutionUid_userUid for a new chat):
 * chats/<chatId>/<pushKey> holds the SolutionChatMessage records. Each side keeps a ChatInfo
 * record of the chat: the user under userSolutionChats/<userUid>/<chatId>; the provider under
 * userSolutionChats/<providerUid>/<chatId> for a chat about a discussion's solution, or under
 * solutionProviderChatInfo/<solutionUid>/<chatId> for a chat without a discussion (a solution
 * on click or support). The records are written with the first message; every message sets
 * their lastMessageTimestamp, and solutions/<solutionUid>/lastMessageTimestamp when that
 * solution record exists. A side's lastViewTimestamp and inChat say when it last looked and
 * whether it is looking now.
 */
public class SolutionChatActivity extends AppCompatActivity implements DbStructure {

    private static final String TAG = "SolutionChatAct";

    @BindView(R.id.chat_progressBar)
    protected ProgressBar mProgressBar;
    @BindView(R.id.chat_messageRecyclerView)
    protected RecyclerView mMessageRecyclerView;
    @BindView(R.id.chat_infoWrap)
    protected RelativeLayout chatInfoWrap;
    @BindView(R.id.chat_username)
    protected TextView chatInfoUsername;
    @BindView(R.id.chat_userPicture)
    protected CircularImageView chatInfoUserPicture;
    @BindView(R.id.chat_chatDescription)
    protected TextView chatInfoDescription;
    @BindView(R.id.chatTitleTxt)
    protected TextView chatTitleTxt;

    private EditText mMessageEditText;
    private Button mSendButton;

    private DatabaseReference dbRootRef;
    private FirebaseUser firebaseUser;
    private ChatInfo chatInfo;
    /**
     * Null until setupChat runs; sending and the message list both depend on it.
     */
    private String chatId;
    /**
     * True when the current user is not the chat's user, so answers for the solution (its author,
     * or an admin in retail mode).
     */
    private boolean providerSide;
    /**
     * This side's ChatInfo record and the other side's. Which one is which depends on
     * providerSide.
     */
    private DatabaseReference myChatRef;
    private DatabaseReference otherChatRef;
    /**
     * Kept as a path string because each message row is bound with it.
     */
    private String otherChatPath;
    /**
     * Set once this side's chat record is known to exist; only then are its view fields written.
     */
    private boolean chatRecorded;
    private FirebaseRecyclerAdapter<SolutionChatMessage, ChatMessageViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solution_chat_act);
        ButterKnife.bind(this);

        mMessageEditText = findViewById(R.id.chat_messageEditText);
        mSendButton = findViewById(R.id.chat_sendButton);
        // Taps before a chat is resolved do nothing, because onSendClicked returns while chatInfo
        // is null.
        mSendButton.setOnClickListener(this::onSendClicked);

        dbRootRef = FirebaseDatabase.getInstance().getReference();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // If parsing or setup throws, the progress bar is hidden and a loading error is shown
        // instead of a chat.
        try {
            String chatInfoJson = getIntent().getStringExtra("chatInfo");

            // An empty or absent chatInfo extra means the screen was opened from a push, so the
            // chat has to be looked up.
            if (!StringUtils.isEmpty(chatInfoJson)) {
                chatInfo = new Gson().fromJson(chatInfoJson, ChatInfo.class);
                setupChat();
            } else {
                findNotifiedChat(getIntent().getStringExtra("discussionUid"), getIntent().getStringExtra("authorUid"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while loading chat! Message: " + e.getMessage(), e);
            mProgressBar.setVisibility(View.GONE);
            SnackbarUtils.showSnackbar(mMessageRecyclerView, R.string.comm_loading_error);
        }
    }

    /**
     * A push tap brings only the discussion and the sender: the chat is the newest of the user's
     * chats with that sender (about that discussion, when one is given).
     */
    private void findNotifiedChat(final String discussionUid, final String authorUid) {
        Log.d(TAG, "Looking for chat; Discussion UID = " + discussionUid + "; Author UID = " + authorUid);

        // Reads the current user's whole chat list once. Chats kept only under
        // solutionProviderChatInfo are not in it, so they cannot be found this way.
        dbRootRef.child(DB_USER_SOLUTION_CHATS).child(firebaseUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    ChatInfo found = null;
                    for (DataSnapshot chatSnapshot : dataSnapshot.getChildren()) {
                        ChatInfo candidate = chatSnapshot.getValue(ChatInfo.class);
                        // With no discussion uid every chat passes this test, and only the sender
                        // decides.
                        boolean sameDiscussion = StringUtils.isEmpty(discussionUid) || discussionUid.equals(candidate.getDiscussionUid());
                        // The sender may be on either side of the chat. A null authorUid matches
                        // nothing, which ends in "chat not found".
                        boolean sameSender = authorUid != null && (authorUid.equals(candidate.getSolutionProviderUid()) || authorUid.equals(candidate.getUserUid()));

                        // Keeps the chat with the highest timestamp, and on a tie the first one
                        // seen. For example, chats stamped 100, none and 250 give the one at 250.
                        if (sameDiscussion && sameSender && (found == null || timestampOf(candidate) > timestampOf(found))) {
                            found = candidate;
                        }
                    }

                    if (found != null) {
                        chatInfo = found;
                        setupChat();
                    } else {
                        Log.w(TAG, "Chat not found!");
                        mProgressBar.setVisibility(View.GONE);
                        SnackbarUtils.showSnackbar(mMessageRecyclerView, R.string.chat_not_found);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error while looking for chat! Message: " + e.getMessage(), e);
                    mProgressBar.setVisibility(View.GONE);
                    SnackbarUtils.showSnackbar(mMessageRecyclerView, R.string.comm_loading_error);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "Error loading chats: " + databaseError.getMessage());
                mProgressBar.setVisibility(View.GONE);
                SnackbarUtils.showSnackbar(mMessageRecyclerView, R.string.comm_loading_error);
            }
        });
    }

    private static long timestampOf(ChatInfo chat) {
        // A chat with no lastMessageTimestamp counts as 0, so it loses to any chat that has one.
        return chat.getLastMessageTimestamp() != null ? chat.getLastMessageTimestamp() : 0L;
    }

    protected void setupChat() {
        Log.d(TAG, "Opening chat: " + chatInfo);

        // A chat without a uid gets a deterministic id, for example solution "s1" and user "u9"
        // give "s1_u9". Reopening a new chat for the same pair therefore reaches the same node.
        // The id is written back so records created from chatInfo carry it.
        chatId = !StringUtils.isEmpty(chatInfo.getUid()) ? chatInfo.getUid() : chatInfo.getSolutionUid() + "_" + chatInfo.getUserUid();
        chatInfo.setUid(chatId);
        // Anyone who is not the chat's user counts as the provider, including an admin answering
        // for the solution.
        providerSide = !firebaseUser.getUid().equals(chatInfo.getUserUid());

        String userChatPath = DB_USER_SOLUTION_CHATS + "/" + chatInfo.getUserUid() + "/" + chatId;
        String providerChatPath;
        // Chats without a discussion keep the provider's record under the solution rather than
        // under a user.
        if (chatInfo.isSolOnclickChat()) {
            providerChatPath = DB_SOLUTION_PROVIDER_CHAT_INFO_PATH + "/" + chatInfo.getSolutionUid() + "/" + chatId;
        } else {
            providerChatPath = DB_USER_SOLUTION_CHATS + "/" + chatInfo.getSolutionProviderUid() + "/" + chatId;
        }

        // For example, when the provider opens a discussion chat, myChatRef is
        // userSolutionChats/<providerUid>/<chatId> and otherChatPath is
        // userSolutionChats/<userUid>/<chatId>.
        myChatRef = dbRootRef.child(providerSide ? providerChatPath : userChatPath);
        otherChatPath = providerSide ? userChatPath : providerChatPath;
        otherChatRef = dbRootRef.child(otherChatPath);

        // Must come after the references and chatId are set, because the message list needs chatId
        // and otherChatPath and markChatViewed needs myChatRef.
        populateChatInfo();
        setupMessageList();
        markChatViewed();

        AnalyticsHub.getInstance().logEvent("ChatOpen", "chatUid", chatId, "solUid", chatInfo.getSolutionUid(), "provider", String.valueOf(providerSide));
    }

    /**
     * The header shows the other side: the user for the provider, otherwise the solution (hidden
     * in an anonymous chat).
     */
    private void populateChatInfo() {
        String name;
        String avatar;

        if (providerSide) {
            name = chatInfo.getUserDisplayName();
            avatar = chatInfo.getUserAvatarLink();
        } else if (chatInfo.isAnonymous()) {
            name = "Anonymous";
            avatar = null;
        } else {
            name = chatInfo.getSolutionName();
            avatar = chatInfo.getSolutionAvatarLink();
        }

        chatTitleTxt.setText(chatInfo.getTitle());
        chatInfoUsername.setText(name);
        // The subtitle only tells a chat without a discussion apart from a discussion chat.
        chatInfoDescription.setText(chatInfo.isSolOnclickChat() ? R.string.chat_description_solution : R.string.chat_description_p2p);

        // With no link the default image is set directly. With a link, Picasso shows the default
        // while loading and again if the load fails.
        if (!StringUtils.isEmpty(avatar)) {
            Picasso.with(this).load(avatar).fit().placeholder(R.drawable.i_default_avatar).error(R.drawable.i_default_avatar).into(chatInfoUserPicture);
        } else {
            chatInfoUserPicture.setImageResource(R.drawable.i_default_avatar);
        }
    }

    private void setupMessageList() {
        // Messages are the children of chats/<chatId>. With no explicit order they come in key
        // order, which for push keys is the order they were created.
        final DatabaseReference messagesRef = dbRootRef.child(DB_CHATS).child(chatId);

        // Tied to this activity's lifecycle, so FirebaseUI starts and stops listening on its own
        // and no start or stop call is needed here.
        FirebaseRecyclerOptions<SolutionChatMessage> options = new FirebaseRecyclerOptions.Builder<SolutionChatMessage>()
                .setQuery(messagesRef, SolutionChatMessage.class)
                .setLifecycleOwner(this)
                .build();

        adapter = new FirebaseRecyclerAdapter<SolutionChatMessage, ChatMessageViewHolder>(options) {
            @Override
            protected void onBindViewHolder(ChatMessageViewHolder holder, int position, SolutionChatMessage message) {
                // The read marker of a message follows the other side's chat record.
                holder.bindToItem(message, otherChatPath, chatInfo, 0);
            }

            @Override
            public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
                return new ChatMessageViewHolder(view);
            }

            @Override
            public void onViewRecycled(ChatMessageViewHolder holder) {
                // A recycled row no longer follows its message's read state.
                holder.removeListeners();
            }
        };

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Rows fill from the bottom, so a short conversation sits next to the input field.
        layoutManager.setStackFromEnd(true);
        mMessageRecyclerView.setLayoutManager(layoutManager);

        // New messages arrive at the end; the list follows them.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Jumps to the newest row on every insertion, including the rows added by the
                // first load.
                mMessageRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        });

        mMessageRecyclerView.setAdapter(adapter);

        // A separate one-time read used only to hide the progress bar. An empty chat never
        // triggers an insertion in the adapter, but this read still completes with zero children.
        messagesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d(TAG, "Messages loaded: " + dataSnapshot.getChildrenCount());
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "Error loading messages: " + databaseError.getMessage());
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Stamps this side's record as viewed and in the chat, if the chat was recorded already.
     */
    private void markChatViewed() {
        // A chat with no messages has no record yet. Nothing is written then, so opening a chat
        // does not create a partial record holding only view fields.
        myChatRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    chatRecorded = true;
                    setInChat(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "Error loading chat record: " + databaseError.getMessage());
            }
        });
    }

    private void setInChat(boolean inChat) {
        // Uses the device clock, unlike the creation date that NewUserActivity stores.
        myChatRef.child(DB_PROP_LAST_VIEW_TIMESTAMP).setValue(System.currentTimeMillis());
        myChatRef.child(DB_PROP_IN_CHAT).setValue(inChat);
    }

    private void onSendClicked(View v) {
        try {
            // Trimmed, so a message made only of whitespace is ignored.
            final String text = mMessageEditText.getText().toString().trim();

            if (StringUtils.isEmpty(text) || chatInfo == null) {
                return;
            }

            // One time value shared by the message's creation date and every timestamp that
            // recordChat writes, so they all match.
            final long now = System.currentTimeMillis();
            final SolutionChatMessage message = new SolutionChatMessage();
            message.setAuthorUid(firebaseUser.getUid());
            // Each side writes under the identity its chat record shows for it.
            if (providerSide) {
                message.setAuthorName(chatInfo.getSolutionName());
                message.setAuthorAvatarLink(chatInfo.getSolutionAvatarLink());
            } else {
                message.setAuthorName(chatInfo.getUserDisplayName());
                message.setAuthorAvatarLink(chatInfo.getUserAvatarLink());
            }
            message.setMessage(text);
            message.setCreationDate(now);

            // The input is cleared below as soon as the write is started, not when it completes.
            // On error the user only sees the snackbar.
            dbRootRef.child(DB_CHATS).child(chatId).push().setValue(message, (error, ref) -> {
                if (error != null) {
                    Log.w(TAG, "Message not sent: " + error.getMessage());
                    SnackbarUtils.showSnackbar(mSendButton, R.string.chat_send_error);
                    return;
                }

                Log.v(TAG, "Message sent: " + ref.getKey());
                // Records are touched only after the message is stored, so a failed send leaves
                // them unchanged.
                recordChat(now);
            });

            mMessageEditText.setText("");
            AnalyticsHub.getInstance().logEvent("ChatMsgSent", "chatUid", chatId, "provider", String.valueOf(providerSide));
        } catch (Exception e) {
            Log.e(TAG, "Error sending message! Message: " + e.getMessage(), e);
            SnackbarUtils.showSnackbar(mSendButton, R.string.chat_send_error);
        }
    }

    /**
     * Writes both sides' records on the first message and moves their lastMessageTimestamp on
     * every later one; the other side's view fields are left to that side.
     */
    private void recordChat(final long now) {
        // The two sides are read and written independently. One side's record can exist while the
        // other's is still being created.
        recordChatSide(myChatRef, true, now);
        recordChatSide(otherChatRef, false, now);

        // The exists check keeps chats about a solution with no record, such as support chats,
        // from creating a stub solutions node that holds only a timestamp.
        final DatabaseReference solutionRef = dbRootRef.child(DB_SOLUTIONS_PATH).child(chatInfo.getSolutionUid());
        solutionRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    solutionRef.child(DB_PROP_LAST_MESSAGE_TIMESTAMP).setValue(now);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "Error loading solution: " + databaseError.getMessage());
            }
        });
    }

    /**
     * Reads the record once. An existing record only has its timestamps moved, and a missing one
     * is created from chatInfo.
     */
    private void recordChatSide(final DatabaseReference chatRef, final boolean mine, final long now) {
        chatRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    chatRef.child(DB_PROP_LAST_MESSAGE_TIMESTAMP).setValue(now);
                    if (mine) {
                        // Writing to this side also means the author is looking at the chat right
                        // now.
                        setInChat(true);
                    }
                } else {
                    // The Gson round trip builds a separate object, so the fields set below do not
                    // change the chatInfo that the other side's call also copies.
                    ChatInfo record = new Gson().fromJson(new Gson().toJson(chatInfo), ChatInfo.class);
                    // Keeps a creation date that chatInfo already carries. Otherwise the first
                    // message's time is used.
                    if (record.getCreationDate() == null) {
                        record.setCreationDate(now);
                    }
                    record.setState(DB_C_CHAT_STATE_OPEN);
                    record.setLastMessageTimestamp(now);
                    // The other side starts with lastViewTimestamp 0 and inChat false, which is
                    // how it learns there is a message it has not viewed.
                    record.setLastViewTimestamp(mine ? now : 0L);
                    record.setInChat(mine);
                    chatRef.setValue(record);
                }

                if (mine) {
                    // Set when the write is issued, not when it is confirmed. From here on,
                    // onPause and onResume toggle inChat.
                    chatRecorded = true;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "Error loading chat record: " + databaseError.getMessage());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Skipped until the record exists, so leaving an unrecorded chat does not create a
            // record with only two fields.
            if (chatRecorded) {
                setInChat(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error leaving chat! Message: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // On the first resume this is usually still false, because markChatViewed sets it
            // asynchronously and then writes the same fields itself.
            if (chatRecorded) {
                setInChat(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error entering chat! Message: " + e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles every row, so that their read listeners are removed with the screen.
        mMessageRecyclerView.setAdapter(null);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
