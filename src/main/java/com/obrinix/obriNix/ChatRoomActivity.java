package com.obrinix.obriNix;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obrinix.obriNix.control.SessionManager;

/**
 * Chat room with a match, opened with the extras userMatchID, chatID and matchName. The heading
 * shows the match's name and the three are kept in the chat session.
 */
public class ChatRoomActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_room);

        String userMatchID = getIntent().getStringExtra("userMatchID");
        String chatID = getIntent().getStringExtra("chatID");
        String matchName = getIntent().getStringExtra("matchName");

        setHeading(matchName);

        SessionManager session = new SessionManager(getApplicationContext());
        session.createChatSession(chatID, matchName, userMatchID);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            goBackPrevious();
        }
    }
}
